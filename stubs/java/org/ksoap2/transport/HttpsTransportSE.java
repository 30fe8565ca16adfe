// Stand-in for ksoap2-android 3.6.x (not served here): a small SOAP 1.1 client with the members the app calls.
package org.ksoap2.transport;

/** HttpTransportSE to https://host:port/file (file begins with "/"), over HttpsURLConnection. */
public class HttpsTransportSE extends HttpTransportSE {
    protected final String host;
    protected final int port;
    protected final String file;

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + file, timeout);
        this.host = host;
        this.port = port;
        this.file = file;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPath() {
        return file;
    }
}

// Stand-in for ksoap2-android 3.6.x (not served here): a small SOAP 1.1 client with the members the app calls.
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * call() POSTs the envelope to the URL (blocking; on a background thread) with Content-Type
 * text/xml;charset=utf-8 (SOAP 1.1) and the quoted SOAPAction header, then reads the reply into
 * envelope.bodyIn. Connect time-out: the constructor's; read time-out: setReadTimeout's, else the
 * constructor's. A time-out surfaces as java.net.SocketTimeoutException. HTTP 500 is read as a fault
 * reply; any other status but 200/202 is an IOException.
 */
public class HttpTransportSE {
    protected String url;
    protected int timeout;
    protected int readTimeout = -1;
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public String getUrl() {
        return url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        if (soapAction == null) {
            soapAction = "\"\"";
        } else {
            soapAction = "\"" + soapAction + "\"";
        }
        if (!(envelope instanceof SoapSerializationEnvelope)) {
            throw new IllegalArgumentException("a SoapSerializationEnvelope is needed");
        }
        SoapSerializationEnvelope soapEnvelope = (SoapSerializationEnvelope) envelope;
        String request = soapEnvelope.toRequestXml();
        byte[] body = request.getBytes(StandardCharsets.UTF_8);
        requestDump = debug ? request : null;
        responseDump = null;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(readTimeout >= 0 ? readTimeout : timeout);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            // No Accept-Encoding gzip header is sent and no gzip reply is unpacked here, unlike
            // ksoap2.
            connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
            if (envelope.version == SoapEnvelope.VER12) {
                connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
            } else {
                connection.setRequestProperty("SOAPAction", soapAction);
                connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            }
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.flush();
            out.close();

            int status = connection.getResponseCode();
            InputStream in;
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_ACCEPTED) {
                in = connection.getInputStream();
            } else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                in = connection.getErrorStream();
            } else {
                // This stub throws a plain IOException here, where ksoap2 throws its
                // HttpResponseException subclass, which also carries the status code.
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            byte[] reply = readAll(in);
            if (debug) {
                responseDump = new String(reply, StandardCharsets.UTF_8);
            }
            if (reply.length == 0) {
                if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    throw new IOException("HTTP request failed, HTTP status: " + status);
                }
                envelope.bodyIn = null;
                return;
            }
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            } catch (XmlPullParserException ignored) {
                // already on
            }
            parser.setInput(new ByteArrayInputStream(reply), null);
            soapEnvelope.parse(parser);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (in == null) {
            return buffer.toByteArray();
        }
        try {
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
        } finally {
            in.close();
        }
        return buffer.toByteArray();
    }
}

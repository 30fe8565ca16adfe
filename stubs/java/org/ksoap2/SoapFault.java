// Stand-in for ksoap2-android 3.6.x (not served here): a small SOAP 1.1 client with the members the app calls.
package org.ksoap2;

import java.io.IOException;

/** A soap:Fault reply (faultcode, faultstring, faultactor, detail text). */
public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;
    public String faultactor;
    public String detail;
    public int version;

    public SoapFault() {
        version = SoapEnvelope.VER11;
    }

    public SoapFault(int version) {
        this.version = version;
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "' faultactor: '"
                + faultactor + "' detail: " + detail;
    }
}

// Stand-in for the tracker backend (not rebuilt here): small helpers shared by the stand-in's
// handlers (request/reply, query and form parsing, SOAP envelopes, UTC times, coordinates).
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Http {

    private Http() {
    }

    /** One request as the handlers see it: host without port, path, query and body. */
    static final class Req {
        String method;
        String host;
        String path;
        Map<String, String> query;
        String body;
        String contentType;
        String soapAction;
    }

    /** One reply: status code, content type and text. */
    static final class Reply {
        final int code;
        final String type;
        final String text;

        Reply(int code, String type, String text) {
            this.code = code;
            this.type = type;
            this.text = text;
        }
    }

    interface Handler {
        Reply handle(Req req) throws Exception;
    }

    static Reply text(String text) {
        return new Reply(200, "text/plain; charset=utf-8", text);
    }

    static Reply json(String text) {
        return new Reply(200, "application/json; charset=utf-8", text);
    }

    static Reply xmlReply(String text) {
        return new Reply(200, "text/xml; charset=utf-8", text);
    }

    static Reply notFound(Req req) {
        return new Reply(404, "text/plain; charset=utf-8", "Not found: " + req.host + req.path);
    }

    static Req read(HttpExchange ex) throws Exception {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "";
        }
        host = host.trim().toLowerCase();
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(']') < colon) {
            host = host.substring(0, colon);
        }
        req.host = host;
        req.path = ex.getRequestURI().getRawPath();
        req.query = params(ex.getRequestURI().getRawQuery());
        req.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        req.soapAction = ex.getRequestHeaders().getFirst("SOAPAction");
        req.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        return req;
    }

    static void send(HttpExchange ex, Reply reply) throws Exception {
        byte[] bytes = reply.text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Query or form text to a map. Lenient: a value that does not decode is kept as sent. */
    static Map<String, String> params(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String xml(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reads a SOAP 1.1 request by local names only: the first element in Body is the method, its
     * child elements are the parameters (an element with i:null="true" or no text gives "").
     * The method name is stored under the key "" in the returned map.
     */
    static Map<String, String> soapCall(String body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
        f.setNamespaceAware(true);
        f.setExpandEntityReferences(false);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        Element bodyEl = null;
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "Body".equals(localName(n))) {
                bodyEl = (Element) n;
            }
        }
        if (bodyEl == null) {
            throw new IllegalArgumentException("no SOAP Body");
        }
        Element method = firstElement(bodyEl);
        if (method == null) {
            throw new IllegalArgumentException("empty SOAP Body");
        }
        Map<String, String> map = new LinkedHashMap<>();
        map.put("", localName(method));
        for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                map.put(localName(n), n.getTextContent());
            }
        }
        return map;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    /** The usual .NET ASMX reply: MethodResponse holding one MethodResult with the text only. */
    static Reply soapReply(String namespace, String method, String resultText) {
        return xmlReply("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body><" + method + "Response xmlns=\"" + namespace + "\">"
                + "<" + method + "Result>" + xml(resultText) + "</" + method + "Result>"
                + "</" + method + "Response></soap:Body></soap:Envelope>");
    }

    /** A SOAP 1.1 fault, for requests that are not SOAP calls this service knows. */
    static Reply soapFault(String message) {
        return new Reply(500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + xml(message)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
    }

    /** The ASMX "HTTP GET" reply form: one string element holding the text. */
    static Reply asmxString(String namespace, String text) {
        return xmlReply("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<string xmlns=\"" + namespace + "\">" + xml(text) + "</string>");
    }

    // ---- times: the backend speaks UTC ----

    static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        return f;
    }

    /** UTC yyyyMMddHHmmss. */
    static String stamp(long millis) {
        return utc("yyyyMMddHHmmss").format(new Date(millis));
    }

    static String now() {
        return stamp(System.currentTimeMillis());
    }

    /** Parses UTC yyyyMMddHHmmss; throws on anything else. */
    static long parseStamp(String s) throws ParseException {
        if (s == null || !s.matches("\\d{14}")) {
            throw new ParseException("not yyyyMMddHHmmss: " + s, 0);
        }
        return utc("yyyyMMddHHmmss").parse(s).getTime();
    }

    // ---- coordinates ----

    /** 25.033964 -> "N25.033964", -33.8 -> "S33.800000". */
    static String hemi(double v, char pos, char neg) {
        return (v < 0 ? neg : pos) + String.format(java.util.Locale.US, "%.6f", Math.abs(v));
    }

    static String coord(double v) {
        return String.format(java.util.Locale.US, "%.6f", v);
    }

    /** "lat,lng" with signed decimals, or null when it is not two numbers in range. */
    static double[] latLng(String s) {
        if (s == null) {
            return null;
        }
        String[] parts = s.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180 || Double.isNaN(lat) || Double.isNaN(lng)) {
                return null;
            }
            return new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371008.8;
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}

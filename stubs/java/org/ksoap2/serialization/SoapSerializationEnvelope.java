// Stand-in for ksoap2-android 3.6.x (not served here): a small SOAP 1.1 client with the members the app calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Vector;

/**
 * Writes bodyOut (a SoapObject) as the SOAP body and reads a reply into bodyIn: a SoapObject whose
 * properties are the result element's children (text-only ones as SoapPrimitive), or a SoapFault.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET services: the method's children are written in the method's namespace. */
    public boolean dotNet;
    /**
     * Never read in this stub, and no xsi:type attributes are written whatever its value, while
     * ksoap2 writes them unless implicitTypes is true.
     */
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * The result: null without a body or properties, the single property (a SoapPrimitive for a
     * text-only element), or a Vector of them; a fault is thrown.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn == null) {
            return null;
        }
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        if (body.getPropertyCount() == 0) {
            return null;
        }
        if (body.getPropertyCount() == 1) {
            return body.getProperty(0);
        }
        Vector<Object> all = new Vector<>();
        for (int i = 0; i < body.getPropertyCount(); i++) {
            all.add(body.getProperty(i));
        }
        return all;
    }

    // ------------------------------------------------------------------ writing

    /** The whole request document. */
    public String toRequestXml() {
        // toRequestXml exists only in this stub; its envelope has no Header element and uses the
        // soap prefix, where ksoap2 writes an empty Header and its own prefixes.
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:xsi=\"").append(xsi).append("\" xmlns:xsd=\"").append(xsd)
                .append("\" xmlns:soap=\"").append(env).append("\">");
        sb.append("<soap:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject method = (SoapObject) bodyOut;
            String ns = method.getNamespace();
            if (dotNet) {
                sb.append('<').append(method.getName());
                if (ns != null && ns.length() > 0) {
                    sb.append(" xmlns=\"").append(escape(ns)).append('"');
                }
                sb.append('>');
                writeProperties(sb, method);
                sb.append("</").append(method.getName()).append('>');
            } else {
                sb.append("<n0:").append(method.getName()).append(" xmlns:n0=\"").append(escape(ns == null ? "" : ns))
                        .append("\">");
                writeProperties(sb, method);
                sb.append("</n0:").append(method.getName()).append('>');
            }
        }
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    private void writeProperties(StringBuilder sb, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            if (value == null) {
                sb.append('<').append(name).append(" xsi:nil=\"true\" />");
            } else if (value instanceof SoapObject) {
                sb.append('<').append(name).append('>');
                writeProperties(sb, (SoapObject) value);
                sb.append("</").append(name).append('>');
            } else {
                sb.append('<').append(name).append('>').append(escape(value.toString()))
                        .append("</").append(name).append('>');
            }
        }
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ reading

    /** Reads a reply envelope (parser with namespaces on, before the document) into bodyIn. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
            // Any element with the local name Body ends the scan, whatever its namespace or place,
            // and nothing after the body's first child is read; ksoap2 requires Envelope and Body
            // in the envelope namespace and throws otherwise.
            if (type == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
                parseBody(parser);
                return;
            }
            type = parser.next();
        }
        throw new XmlPullParserException("no SOAP Body in the reply", parser, null);
    }

    private void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        int type = parser.nextTag();
        if (type != XmlPullParser.START_TAG) {
            return;
        }
        if ("Fault".equals(parser.getName())) {
            bodyIn = readFault(parser);
        } else {
            Object value = readElement(parser);
            bodyIn = value instanceof SoapObject ? value
                    : new SoapObject(parser.getNamespace(), parser.getName()).addProperty(parser.getName(), value);
        }
    }

    private SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        // A SOAP 1.2 fault becomes a plain SoapFault with its Code, Reason, Role and Detail text
        // put in the 1.1 fields, whereas ksoap2 builds a SoapFault12.
        SoapFault fault = new SoapFault(version);
        int depth = parser.getDepth();
        String current = null;
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT || (type == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                break;
            }
            if (type == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
                current = parser.getName();
            } else if (type == XmlPullParser.TEXT && current != null) {
                String text = parser.getText().trim();
                if (text.length() == 0) {
                    continue;
                }
                if ("faultcode".equals(current) || "Code".equals(current)) {
                    fault.faultcode = append(fault.faultcode, text);
                } else if ("faultstring".equals(current) || "Reason".equals(current)) {
                    fault.faultstring = append(fault.faultstring, text);
                } else if ("faultactor".equals(current) || "Role".equals(current)) {
                    fault.faultactor = append(fault.faultactor, text);
                } else if ("detail".equals(current) || "Detail".equals(current)) {
                    // Only the joined text of the detail element is kept, not the element tree
                    // ksoap2 stores.
                    fault.detail = append(fault.detail, text);
                }
            }
        }
        return fault;
    }

    private static String append(String a, String b) {
        return a == null ? b : a + " " + b;
    }

    /**
     * Reads the element the parser is on (to its end tag): text only -> SoapPrimitive; child elements
     * or nothing at all -> SoapObject (as ksoap2 does); xsi:nil="true" -> null.
     */
    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String ns = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = null;
        StringBuilder text = null;
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (type == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(ns, name);
                }
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser));
            } else if (type == XmlPullParser.TEXT || type == XmlPullParser.CDSECT
                    || type == XmlPullParser.ENTITY_REF) {
                if (text == null) {
                    text = new StringBuilder();
                }
                text.append(parser.getText());
            }
        }
        if (nil) {
            return null;
        }
        if (object != null) {
            return object;
        }
        if (text != null) {
            return new SoapPrimitive(ns, name, text.toString());
        }
        return new SoapObject(ns, name);
    }
}

// Stand-in for ksoap2 (not served by any registry we reach): writes a SOAP 1.2 request envelope
// from a SoapObject and reads the first result value out of the answer.
package org.ksoap2.serialization;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Parameters in the operation's namespace, as .NET services expect. */
    public boolean dotNet;
    private SoapObject request;
    private Object response;

    /** Only SOAP 1.2 (VER12) is written. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        this.request = request;
    }

    /** The first result value of the last answer; null when there was none. */
    public Object getResponse() {
        return response;
    }

    public String toXml() {
        String operation = dotNet ? request.name : "n0:" + request.name;
        String xmlns = dotNet ? " xmlns=\"" : " xmlns:n0=\"";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<v:Envelope xmlns:v=\"http://www.w3.org/2003/05/soap-envelope\"><v:Body><")
                .append(operation).append(xmlns).append(escape(request.namespace)).append("\">");
        for (Map.Entry<String, Object> p : request.properties.entrySet()) {
            xml.append('<').append(p.getKey()).append('>').append(escape(String.valueOf(p.getValue())))
                    .append("</").append(p.getKey()).append('>');
        }
        return xml.append("</").append(operation).append("></v:Body></v:Envelope>").toString();
    }

    /** Takes the text of the first element inside the body's answer element. */
    public void parse(InputStream in) throws XmlPullParserException, IOException {
        response = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, "UTF-8");
        int body = -1;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (body < 0 && "Body".equals(parser.getName())) {
                body = parser.getDepth();
            } else if (body > 0 && parser.getDepth() == body + 1 && "Fault".equals(parser.getName())) {
                throw new IOException("SOAP fault");
            } else if (body > 0 && parser.getDepth() == body + 2) {
                response = parser.nextText();
                return;
            }
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

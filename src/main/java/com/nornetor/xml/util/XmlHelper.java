/*
 * Static helpers around the XmlPullParser API. They create kXML parsers and serializers, read
 * attributes of the current tag by name, and advance a parser until a given event, or a given
 * event with a given tag name, is current.
 */
package com.nornetor.xml.util;

import java.io.IOException;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class XmlHelper {



    public static XmlPullParser newParser() {
        XmlPullParser parser= new KXmlParser();
        return parser;
    }

    public static XmlSerializer newSerializer() {
        XmlSerializer xmlSerializer = new KXmlSerializer();
        return xmlSerializer;
    }

    public static int getIntAttribute(XmlPullParser parser, String key, int notFoundValue) {
        String v = getAttribute(parser, key);
        // A present but non-numeric value throws NumberFormatException; only a missing attribute
        // yields notFoundValue.
        return ((v != null) ? Integer.parseInt(v) : notFoundValue); 
    }

    public static int getIntAttributeOrZero(XmlPullParser parser, String key) {
        return getIntAttribute(parser, key, 0); 
    }

    public static String getAttribute(XmlPullParser parser, String attribute) {
        // XmlPullParser reports -1 outside a start tag, so the loop is skipped and null is
        // returned; otherwise the first attribute whose name equals the key wins.
        int len = parser.getAttributeCount();
        for (int i = 0; i < len; i++) {
            if (parser.getAttributeName(i).equals(attribute)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }
    
    public static void skipToEvent(XmlPullParser parser, int eventType) throws IOException, XmlPullParserException {
        // Returns at once, without advancing, when the parser is already on that event.
        while (parser.getEventType() != eventType) {
            parser.next();
        }
    }

    public static void skipToTag(XmlPullParser parser, int eventType, String name) throws IOException, XmlPullParserException {
        // Both the event and the name must match: skipToTag(p, START_TAG, "item") passes over
        // <items> and stops on <item>.
        while ((parser.getEventType() != eventType) || !parser.getName().equals(name)) {
            parser.next();
        }
    }
}

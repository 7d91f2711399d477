/*
 * Models one value element: an optional locale, an optional file attribute and the text that
 * follows the start tag. A missing locale is stored as the empty string, which findValue in the
 * resource compares like any other locale.
 */
package com.nornetor.resource;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.core.Producer;
import com.nornetor.locale.LocaleUtils;
import com.nornetor.xml.XmlDataObject;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResourceValueXmlData extends XmlDataObject {
	private static final Producer factory = new ResourceValueFactory();

	private String locale;
	private String value;
	private String file;

	public static ObjectArray parseValueList(XmlPullParser p) throws IOException, XmlPullParserException {
		return XmlDataObject.readList(p, factory, null, "value", null, 1, 10);
	}

	@Override
	public void readAttributes(XmlPullParser p, Object state) throws IOException, XmlPullParserException {
		super.readAttributes(p, state);

		// Advances one event past the start tag and takes that event's text as the value.
		p.next();
		value = p.getText();
		
		// no locale attribute: treat as the default value
		if (locale == null) {
			locale = "";
		}
	}

	@Override
	protected boolean readAttribute(String aName, String val) {
		boolean ret = false;
		ret = super.readAttribute(aName, val);
		if (!ret) {
			if (aName.compareTo("locale") == 0) {
				// A locale that fails LocaleUtils.isValidLocale stops parsing with an exception
				// rather than being skipped.
				if (LocaleUtils.isValidLocale(val)) {
					locale = val;
					ret = true;
				} else throw new IllegalArgumentException("ResourceValueXmlData(): Invalid locale: " + val);
			} else if (aName.compareTo("file") == 0) {
				file = val;
				// An empty file attribute is rejected with an exception.
				if (file.length() > 0) {
					ret = true;
				} else throw new IllegalArgumentException("ResourceValueXmlData(): Invalid file: " + file);
			}
		}
		return ret;
	}

	public String getLocale() {
		return locale;
	}

	public String getValue() {
		return value;
	}
}

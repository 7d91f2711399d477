/*
 * Models one resource element: its name, its type and the localized values nested inside it.
 * readAttributes reads the nested values, then findLocales checks that no locale repeats and
 * records the distinct ones. The owning set merges these locales and uses findValue to pick each
 * resource's value for a locale.
 */
package com.nornetor.resource;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.ab.resource.ResourcePaths;
import com.nornetor.b.core.Producer;
import com.nornetor.b.text.StringUtil;
import com.nornetor.tags.TagUtil;
import com.nornetor.xml.XmlDataObject;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResourceXmlData extends XmlDataObject {
	private static final Producer factory = new ResourceFactory();

	private String resourceName;
	private ResourceValueXmlData[] values;
	private String[] locales;

	public static ObjectArray parseResourceList(XmlPullParser p) throws IOException, XmlPullParserException {
		return XmlDataObject.readList(p, factory, null, "resource", null, 1, 8);
	}

	/**
	 * Throws on a repeated locale, which is why findValue can stop at the first match; returns
	 * null, not an empty array, when there are no values.
	 */
	private String[] findLocales() {
		ObjectArray localeList = new ObjectArray(10, 10);
		for (int iVal = 0; iVal < values.length; iVal++) {
			String vLocale = values[iVal].getLocale();
			if (vLocale != null) {
				if (StringUtil.contains(localeList, vLocale)) {
					throw new IllegalStateException("ResourceXmlData.findSupportedLocales(): Duplicate locale found in resource with ID " + TagUtil.unpackString(getTag()));
				} else {
					localeList.add(vLocale);
				}
			}
		}
		int localeCount = localeList.getSize();
		String[] ret = null;
		if (localeCount > 0) {
			ret = new String[localeCount];
			localeList.copyTo(ret);
			ResourcePaths.moveEmptyFirst(ret);
		}
		return ret;
	}

	@Override
	public void readAttributes(XmlPullParser p, Object state) throws IOException, XmlPullParserException {
		super.readAttributes(p, state);

		ObjectArray valueList = ResourceValueXmlData.parseValueList(p);
		values = new ResourceValueXmlData[valueList.getSize()];
		valueList.copyTo(values);

		locales = findLocales();
	}

	@Override
	protected boolean readAttribute(String aName, String val) {
		boolean ret = super.readAttribute(aName, val);
		if (!ret) {
			// The id attribute is claimed without being stored here.
			if (aName.compareTo("id") == 0) {
				ret = true;
			} else if (aName.compareTo("name") == 0) {
				resourceName = val;
				if (resourceName.length() > 0) {
					ret = true;
				} else throw new IllegalArgumentException("ResourceXmlData(): Invalid name: " );
			}
		}
		return ret;
	}

	@Override
	public int parseType(String type) {
		final int ret; 
		if (type.compareTo("string") == 0) {
			ret = 1;
		} else if (type.compareTo("binary") == 0) {
			ret = 16;
		} else {
			ret = super.parseType(type);
		}
		return ret;
	}

	public ResourceValueXmlData findValue(String locale) {
		ResourceValueXmlData ret = null;
		for (int i = 0; i < values.length; i++) {
			// Matches by exact string comparison; a value with no locale attribute holds the empty
			// string, so it matches only an empty locale argument.
			if (values[i].getLocale().compareTo(locale) == 0) {
				ret = values[i];
				break;
			}
		}
		return ret;
	}

	public String[] getLocales() {
		return locales;
	}
}

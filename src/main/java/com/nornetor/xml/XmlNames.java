/*
 * Shared constant array whose single name is "xml".
 */
package com.nornetor.xml;

public class XmlNames
{
	public static final String[] XML_NAMES = new String[]{"xml"};
}

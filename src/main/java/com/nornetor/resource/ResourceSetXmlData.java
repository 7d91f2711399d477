/*
 * Models one set element: its setname attribute, the resources nested inside it and the union of
 * their locales. Parsing runs readAttribute for each attribute, then readAttributes reads the
 * nested resources and computes the locales. compileBytes turns the set into a binary table for
 * one locale: an 8-byte prefix, one 8-byte record per resource holding its tag, chunk type and
 * data offset, a closing record, and then the concatenated data.
 */
package com.nornetor.resource;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.ab.resource.ResourcePaths;
import com.nornetor.b.core.Producer;
import com.nornetor.b.text.StringUtil;
import com.nornetor.xml.XmlDataObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResourceSetXmlData extends XmlDataObject {
	private static final Producer factory = new ResourceSetFactory();
	
	private String setName;
	private ResourceXmlData[] resources;
	private String[] locales;

	public static ObjectArray parseSetList(XmlPullParser p) throws IOException, XmlPullParserException {
		return XmlDataObject.readList(p, factory, null, "set", null, 32, 12);
	}

	/**
	 * Packs the chunk type into the top byte and the offset into the low 24 bits, so offsets must
	 * stay below 2^24 for the two to stay apart; for type 1 and offset 40 the second int is
	 * 0x01000028.
	 */
	private void writeRecord(DataOutputStream os, int resourceId, int nChunkType, int offset) throws IOException {
		os.writeInt(resourceId);
		int extra = (nChunkType << 24) | offset;
		os.writeInt(extra);
	}

	/**
	 * Keeps each locale once, in first-seen order across resources; resources with no values
	 * contribute nothing.
	 */
	private String[] collectLocales() {
		ObjectArray collected = new ObjectArray(10, 10);
		for (int iResource = 0; iResource < resources.length; iResource++) {
			ResourceXmlData xml = resources[iResource]; 
			String[] resourceLocales = xml.getLocales();
			if (resourceLocales != null) {
				for (int iLocale = 0; iLocale < resourceLocales.length; iLocale++) {
					String locale = resourceLocales[iLocale];
					if (!StringUtil.contains(collected, locale)) {
						collected.add(locale);
					}
				}
			}
		}

		String[] detected = new String[collected.getSize()];
		collected.copyTo(detected);
		ResourcePaths.moveEmptyFirst(detected);
		return detected;
	}

	@Override
	public void readAttributes(XmlPullParser p, Object state) throws IOException, XmlPullParserException {
		super.readAttributes(p, state);
		// setname must already have been read by the attribute pass, or the set is rejected.
		if (setName == null) throw new IllegalArgumentException("ResourceSetXmlData(): 'setname' parameter not defined!");

		ObjectArray arr = ResourceXmlData.parseResourceList(p);
		resources = new ResourceXmlData[arr.getSize()];
		arr.copyTo(resources);
		// Throws unless the resource list ended exactly at the closing set tag.
		p.require(XmlPullParser.END_TAG, null, "set");
		locales = collectLocales();
	}

	@Override
	protected boolean readAttribute(String aName, String val) {
		boolean ret = super.readAttribute(aName, val);
		if (!ret) {
			if (aName.compareTo("setname") == 0) {
				setName = val;
				ret = true;
			}
		}
		return ret;
	}

	public byte[] compileBytes(String locale) {
		try {
			int count = resources.length;
			int nResourcesForLocale = 0;
			// This count must match the records written below, because it fixes the header length
			// before any record is written.
			for (int iRes = 0; iRes < count; iRes++) {
				ResourceXmlData res = resources[iRes];
				if (null != res.findValue(locale)) {
					nResourcesForLocale++;
				}
			}

			if (nResourcesForLocale > 0) {
				ByteArrayOutputStream header = new ByteArrayOutputStream();
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				DataOutputStream osHeader = new DataOutputStream(header);
				DataOutputStream osText = new DataOutputStream(text);
				osHeader.writeByte('G');
				osHeader.writeByte('L');
				osHeader.writeByte('O');
				osHeader.writeByte(16);
				// Each record is 8 bytes, one per resource plus the closing one, and offset adds
				// the 8-byte prefix; with two resources, headerLength is 24 and data starts at
				// byte 32, right after the 32-byte header.
				int headerLength = (1+nResourcesForLocale) *8;
				osHeader.writeInt(headerLength);
				
				int offset = headerLength + 8;
				// not reset per resource: types other than string or binary keep the previous data
				byte[] data = null;
				
				for (int iRes = 0; iRes < count; iRes++) {
					ResourceXmlData res = resources[iRes];
					ResourceValueXmlData val = res.findValue(locale);
					if (val != null) {
						int nChunkType = res.getRow();
						int resID = res.getTag(); 
						// Offsets are absolute in the final array: the start of the data area plus
						// the text written so far.
						writeRecord(osHeader, resID, nChunkType, offset + text.size());
						switch (nChunkType) {
						case 1: {
							String sVal = val.getValue();
							data = sVal.getBytes("UTF-8");
							}
							break;
						case 16: {
								// Binary entries write no data, so their record offset equals the
								// next record's offset.
								data = null;
							}
							break;
						}
						
						if (data != null) {
							osText.write(data);
						}
					}
				}
				
				// The closing record marks where the data ends, so each entry's length is the next
				// record's offset minus its own.
				writeRecord(osHeader, Integer.MIN_VALUE, 0, offset + text.size());

				osHeader.close();
				osText.close();
				byte[] headerBytes = header.toByteArray();
				byte[] dataBytes = text.toByteArray();
				
				byte[] ret = new byte[headerBytes.length + dataBytes.length];
				System.arraycopy(headerBytes, 0, ret, 0, headerBytes.length);
				System.arraycopy(dataBytes, 0, ret, headerBytes.length, dataBytes.length);
				return ret;
			}
		} catch (IOException iex) {
			
		}
		return null;
	}

	public String getSetName() {
		return setName;
	}

	public final String[] getLocales() {
		return locales;
	}
}

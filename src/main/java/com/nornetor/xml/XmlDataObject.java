/*
 * Base for objects filled from the attributes of an XML start tag. readAttributes feeds each
 * attribute to readAttribute, which handles fixed names, then any name listed in attributeDefs,
 * and throws on the first name nothing accepts. readList reads a run of same-named sibling tags
 * into a list, builds each element through a Producer and labels it with its position. Subclasses
 * extend readAttribute by calling super first, and override parseType and parseSubType, which
 * throw by default.
 */
package com.nornetor.xml;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.core.Producer;
import com.nornetor.flags.FlagTable;
import com.nornetor.flags.FlagUtil;
import com.nornetor.pool.BaseNode;
import com.nornetor.tags.NameIndex;
import com.nornetor.tags.TagUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlDataObject extends BaseNode {

	private static final int TYPE_XML = 2;

	private int label;
	private String comment;
	private String version;
	/**
	 * Flag tables indexed like the slots set through setBits; created empty by ensureSize.
	 */
	private FlagTable[] attributeDefs;

	public XmlDataObject() {
		super(0);
	}

	/*
		LOAD FLAGS:

			1: Call notifyLoaded() on each element once its attributes are read
			2: Advance to each element's end tag after reading it
			4: Skip to the first opening tag when no list tag is given
			8: Pass the list to each new element through onChildAdded()

	*/

	public static ObjectArray readList(
			XmlPullParser parser,
			Producer factory,
			String endTag,
			String sepTag,
			Object arg0,
			int capacity,
			int flags) throws IOException, XmlPullParserException {

		ObjectArray list = new ObjectArray(capacity, capacity);

		boolean notify = FlagUtil.hasAllBits(flags, 1);
		boolean attach = FlagUtil.hasAllBits(flags, 8);
		boolean autoSkip = FlagUtil.hasAllBits(flags, 2);

		// Both branches step onto a wrapper start tag, so the loop's first nextTag() lands on the
		// first child and the loop ends at the wrapper's end tag.
		if (endTag != null) {
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, endTag);
		} else if (FlagUtil.hasAllBits(flags, 4)) {
			while (parser.nextTag() != XmlPullParser.START_TAG) {
			}
		}

		while (parser.nextTag() != XmlPullParser.END_TAG) {

			parser.require(XmlPullParser.START_TAG, null, sepTag);

			XmlDataObject element = (XmlDataObject) factory.produce();

			element.readAttributes(parser, arg0);

			if (notify) {
				element.notifyLoaded();
			}

			if (attach) {
				element.onChildAdded(list);
			}

			// Labels count from 0 in document order, so the third element gets label 2.
			element.setLabel(list.getSize());
			list.add(element);

			// Without flag 2 the parser must already sit on the element's end tag, or require()
			// below throws.
			if (autoSkip) {
				parser.nextTag();
			}

			parser.require(XmlPullParser.END_TAG, null, sepTag);

		}

		return list;

	}

	public static int parseIndex(String name, String prefix) {
		// For "slot12" with prefix "slot" this returns 12; a non-numeric rest throws
		// NumberFormatException.
		return Integer.parseInt(name.substring(prefix.length()));
	}

	private int indexOfAttribute(String name) {

		return (attributeDefs == null)
				? -1 : NameIndex.indexOfNamedIn(attributeDefs, name);

	}

	/**
	 * Drops trailing digits: "item42" gives "item", while an all-digit or empty string gives an
	 * empty string.
	 */
	public static String stripDigitSuffix(String str) {

		int l = str.length() - 1;

		while (l >= 0 && Character.isDigit(str.charAt(l))) {

			--l;

		}

		if (l < 0) {
			return "";
		} else {
			return str.substring(0, l + 1);
		}

	}
	
	public static boolean parseBoolean(String value) {
	
		// Matches are exact and case-sensitive, so "TRUE" throws.
		if (value.equals("true")) {
		
			return true;
			
		} else if (value.equals("false")) {

			return false;
			
		} else {

			throw new IllegalArgumentException("XmlDataObject.parseBoolean(): Invalid value: " + value);
			
		}
	
	}

	/**
	 * attributeDefs must hold a table at this index; its keys and values go to FlagUtil.parseFlags
	 * with ',' as the separator.
	 */
	protected int parseAttributeValue(String value, int attributeIndex) {

		FlagTable attributeDef = attributeDefs[attributeIndex];

		return FlagUtil.parseFlags(value, ',', attributeDef.getKeys(), attributeDef.getValues());

	}

	protected void setAttributeDef(int attributeIndex, FlagTable attributeDef) {

		// ensureSize() must run first, since it creates the array.
		attributeDefs[attributeIndex] = attributeDef;

	}

	public void readAttributes(XmlPullParser parser, Object arg0) throws IOException, XmlPullParserException {

		int attributeCount = parser.getAttributeCount();

		for (int i = 0; i < attributeCount; i++) {

			String name = parser.getAttributeName(i);

			// Attributes before an unknown one have already been applied when the exception is
			// thrown.
			if (!readAttribute(name, parser.getAttributeValue(i))) {

				throw new IllegalArgumentException("XmlDataObject.read(): Invalid attribute in XML: " + name);

			}

		}

	}

	public int parseType(String type) {

		throw new IllegalArgumentException("XmlDataObject.parseType(): Invalid value: " + type);

	}

	public int parseSubType(String subType) {

		throw new IllegalArgumentException("XmlDataObject.parseSubType(): Invalid value: " + subType);

	}

	public int parseId(String id) {

		return TagUtil.packString(id);

	}

	public void onChildAdded(ObjectArray parent) {
	}

	/** Called by readList, with load flag 1, once the element's attributes are read. */
	protected void notifyLoaded() {
	}

	protected boolean readAttribute(String name, String value) {

		boolean parsed = false;
		int index;

		// Fixed names are tested before attributeDefs, so a def with one of these names is never
		// reached.
		if (name.equals("label")) {

			this.setLabel(value);
			parsed = true;

		} else if (name.equals("intID")) {

			this.setKind(this.parseId(value));
			parsed = true;

		} else if (name.equals("intIDNum")) {

			this.setKind(Integer.parseInt(value));
			parsed = true;

		} else if (name.equals("type")) {

			this.setRow(parseType(value));
			parsed = true;

		} else if (name.equals("subType")) {

			this.setColumn(parseSubType(value));
			parsed = true;

		} else if (name.compareTo("comment") == 0) {

			this.comment = value;
			parsed = true;

		} else if (name.equals("version")) {

			this.version = value;
			parsed = true;

		} else if ((index = indexOfAttribute(name)) != -1) {

			// The def's index doubles as the setBits slot for the parsed value.
			this.setBits(index, this.parseAttributeValue(value, index));
			parsed = true;

		}

		return parsed;

	}

	@Override
	public void ensureSize(int capacity) {

		super.ensureSize(capacity);
		// Each call replaces the array, dropping any defs set before it.
		attributeDefs = new FlagTable[capacity];

	}

	public final void read(XmlPullParser parser) throws IOException, XmlPullParserException {

		this.readAttributes(parser, null);

	}

	public final int getLabel() {

		return label;

	}

	public void setLabel(int label) {

		this.label = label;

	}

	@Override
	protected int getTypeId() {

		return TYPE_XML;

	}

}

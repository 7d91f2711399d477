/*
 * Base for objects built from nested XML by a pull parser. parseChildrenMatching walks events from
 * the parser's current position, reads each start tag with a wanted name through readElement,
 * which calls the subclass's parseElement, and links each result to its parent. It returns either
 * the first non-null child or, with flag 1, an array of all of them. The parent links are what
 * XmlObjectStack.leave follows.
 */
package com.nornetor.xml;

import com.nornetor.array.ArrayUtils;
import com.nornetor.array.ObjectArray;
import com.nornetor.b.core.Disposable;
import com.nornetor.b.stack.ObjectStack;
import com.nornetor.xml.util.XmlHelper;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlParseable implements Disposable {

	XmlParseable parent;

	private final Object readElement(XmlPullParser parser, Object arg0, boolean leaveOpen) throws IOException, XmlPullParserException {

		Object child;

		XmlHelper.skipToEvent(parser, XmlPullParser.START_TAG);

		String tagName = parser.getName();
		// The start depth lets the loop below find this element's own end tag, skipping whatever
		// parseElement left unread.
		int depth = parser.getDepth();

		child = parseElement(parser, tagName, arg0);

		if (!leaveOpen) {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !(eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
				eventType = parser.next();
			}
			// Steps past the end tag so the caller sees the event after the element.
			parser.next();
		}

		return child;

	}

	protected final Object parseChildren(XmlPullParser parser, XmlParseable parent, String tagName, int flags, Object arg0) throws IOException, XmlPullParserException {

		return parseChildrenMatching(parser, parent, (tagName == null) ? null : new String[] { tagName }, flags, arg0);

	}

	protected final Object parseChildrenMatching(
			XmlPullParser parser,
			XmlParseable parent,
			String[] tagNames,
			int flags,
			Object arg0) throws IOException, XmlPullParserException {

		ObjectArray array = null;
		Object[] result;
		Object lastChild = null;

		boolean done = false;
		// Walking starts at the current event, not the next one.
		int eventType = parser.getEventType();

		while (!done) {

			switch (eventType) {

				case XmlPullParser.START_TAG:

					// A start tag with another name ends the walk without being read.
					if (tagNames == null || ArrayUtils.lastIndexOfEquals(tagNames, parser.getName()) != -1) {
						
						// Flag 2 reads a single element and leaves its end tag unread
						if ((flags & 2) != 0) {
							done = true;
						}

						lastChild = readElement(parser, arg0, done);

						// A null child is skipped and the walk goes on.
						if (lastChild != null) {

							if (lastChild instanceof XmlParseable) {
								((XmlParseable) lastChild).setParent(parent);
							}

							if ((flags & 1) != 0) {

								if (array == null) {
									array = new ObjectArray(8, 8);
								}

								array.add(lastChild);

							} else {

								// Without flag 1 the first non-null child returns at once; with
								// flags 1 and 2 the array holds just one element.
								return lastChild;

							}

						}

						eventType = parser.getEventType();

					} else {

						done = true;

					}

					break;

				case XmlPullParser.END_DOCUMENT:
				case XmlPullParser.END_TAG:

					done = true;

					break;

				default:

					// Text, comments and other events are stepped over one at a time.
					eventType = parser.next();

					break;

			}

		}

		// With flag 1 but no match, the result is null, not an empty array.
		if (array == null) {

			result = null;

		} else {

			result = new Object[array.getSize()];
			array.copyTo(result);

		}

		return result;

	}

	protected final Object[] parseArray(XmlPullParser parser, XmlParseable parent, String tagName) throws IOException, XmlPullParserException {

		return parseArrayWith(parser, parent, tagName, null);

	}

	protected final Object[] parseArrayWith(XmlPullParser parser, XmlParseable parent, String tagName, Object arg0) throws IOException, XmlPullParserException {

		return (Object[]) parseChildrenMatching(parser, parent, (tagName == null) ? null : new String[] { tagName }, 1, arg0);

	}

	protected final Object parseObject(XmlPullParser parser, XmlParseable parent, String tagName) throws IOException, XmlPullParserException {

		return parseChildren(parser, parent, tagName, 0, null);

	}

	protected final Object parseObjectWith(XmlPullParser parser, XmlParseable parent, String tagName, Object arg0) throws IOException, XmlPullParserException {

		return parseChildren(parser, parent, tagName, 0, arg0);

	}

	protected abstract Object parseElement(XmlPullParser parser, String tagName, Object arg0) throws IOException, XmlPullParserException;

	public void onPrepare(ObjectStack objectStack) {
	}

	public void setParent(XmlParseable object) {

		this.parent = object;

	}

	@Override
	public void dispose() {

		this.parent = null;

	}

}

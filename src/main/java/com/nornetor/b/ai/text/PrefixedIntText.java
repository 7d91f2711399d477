/*
 * Adds a prefix string to the int-array sequence. stringAt formats the prefix with the looked-up
 * name of each code, while writeTo sends the prefix once and then one name per code. Each
 * constructor funnels into the last one: an index is looked up to become the prefix, and a single
 * count becomes a one-element array.
 */
package com.nornetor.b.ai.text;

import com.nornetor.b.text.LineListener;
import com.nornetor.b.text.StringUtil;
import com.nornetor.tags.NameLookup;
import com.nornetor.tags.TagUtil;

public class PrefixedIntText extends IntArrayText {
	private String prefix;

	public PrefixedIntText(
	NameLookup context, 
	int index, 
	int count) {
		this(context, index, new int[] { count });
	}

	public PrefixedIntText(
		NameLookup context, 
		int index, 
		int[] values) {
		this(context, 
			context.nameOf(index), 
			values);
	}
	
	public PrefixedIntText(
		NameLookup context, 
		String prefix, 
		int firstCode, 
		int length) {
		this(context, 
			prefix, 
			TagUtil.fillCodes(firstCode, 0, new int[length]));
	}
	
	public PrefixedIntText(
		NameLookup context, 
		String prefix, 
		int[] values) {
		super(context, values);
		this.prefix = prefix;
	}

	@Override
	public String stringAt(int index) {
		return StringUtil.format(prefix, 
			(Object) context.nameOf(intAt(index)));
	}

	@Override
	public void writeTo(LineListener out) {
		// Unlike stringAt, nothing is formatted here. The prefix is sent unchanged as its own
		// line, so the listener receives size() + 1 lines.
		out.onLine(prefix);
		int count = size();
		for (int i = 0; i < count; i++) {
			out.onLine(context.nameOf(intAt(i)));
		}
	}


}

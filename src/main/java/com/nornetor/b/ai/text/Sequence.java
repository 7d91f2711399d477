/*
 * Base of the text sequences. A subclass reports how many strings it has and returns each one by
 * index, and writeTo passes them in order to a line listener. The shared constants each hold one
 * fixed string with a null lookup context.
 */
package com.nornetor.b.ai.text;

import com.nornetor.b.text.LineListener;
import com.nornetor.tags.NameLookup;

public abstract class Sequence {
	public static final Sequence EMPTY = new StringText("");
	public static final Sequence SPACE = new StringText(" ");
	public static final Sequence NEWLINE = new StringText("\n");
	public static final Sequence DIGITS = new StringText("0123456789");
	protected final NameLookup context;
	
	public Sequence(NameLookup context) {
		super();
		this.context = context;
	}

	public abstract int size();

	public abstract String stringAt(int index);
	
	public void writeTo(LineListener out) {
		int count = size();
		for (int i = 0; i < count; i++) {
			out.onLine(stringAt(i));
		}
	}
	

}

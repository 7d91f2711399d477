/*
 * Holds an array of int codes as a sequence with one element per code. Each code becomes text
 * through the inherited name lookup.
 */
package com.nornetor.b.ai.text;

import com.nornetor.tags.NameLookup;

public class IntArrayText extends Sequence {
	private int[] values;

	public IntArrayText(NameLookup context, int[] values) {
		super(context);
		this.values = values;
	}

	@Override
	public int size() {
		return values.length;
	}

	@Override
	public String stringAt(int index) {
		return context.nameOf(values[index]);
	}

	protected final int intAt(int index) {
		return values[index];
	}

}

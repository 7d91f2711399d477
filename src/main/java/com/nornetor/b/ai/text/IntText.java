/*
 * A one-element sequence that wraps a single int code. stringAt ignores its index and returns the
 * lookup name of that code.
 */
package com.nornetor.b.ai.text;

import com.nornetor.tags.NameLookup;

public class IntText extends Sequence {
	protected int value;

	public IntText(NameLookup context, int value) {
		super(context);
		this.value = value;
	}

	@Override
	public int size() {
		return 1;
	}

	@Override
	public String stringAt(int index) {
		return context.nameOf(value);
	}

}

/*
 * A one-element sequence holding a fixed string with no lookup context. stringAt ignores the
 * index.
 */
package com.nornetor.b.ai.text;

public class StringText extends Sequence {
	private final String text;

	public StringText(String text) {
		super(null);
		this.text = text;
	}

	@Override
	public int size() {
		return 1;
	}

	@Override
	public String stringAt(int index) {
		return text;
	}
}

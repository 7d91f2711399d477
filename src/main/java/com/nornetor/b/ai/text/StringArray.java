/*
 * A mutable sequence backed by a string array whose slots can be replaced by index. The size
 * constructor leaves every slot null, and there is no lookup context.
 */
package com.nornetor.b.ai.text;

public class StringArray extends Sequence {
	protected String[] items;

	public StringArray(int size) {
		this(new String[size]);
	}

	public StringArray(String[] items) {
		super(null);
		this.items = items;
	}

	@Override
	public int size() {
		return items.length;
	}

	@Override
	public String stringAt(int index) {
		return items[index];
	}

	public void setAt(int index, String s) {
		items[index] = s;
	}

}

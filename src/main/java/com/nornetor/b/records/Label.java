/*
 * Immutable pairing of an index with a label text.
 */
package com.nornetor.b.records;

class Label {
	public final int index;
	public final String text;

	public Label(int index, String text) {
		this.index = index;
		this.text = text;
	}

}

package com.nornetor.b.ai.text;

import com.nornetor.b.text.LineListener;
import com.nornetor.b.text.StringUtil;

/**
 * Shows a range of values spread evenly from start to end
 * in place of a regular sequence.
 * 
 * writeTo writes the prefix text, then the digits 0 to 9:
 * "0123456789"
 */
public class RangeText extends StringText {
	private int start, end, count;

	public RangeText(String prefix, int start, int end) {
		// One step per whole number, so 3 to 7 gives 5 values: 3, 4, 5, 6 and 7.
		this(prefix, start, end, end - start + 1);
	}

	public RangeText(
			String prefix, 
			int start, 
			int end,
			int steps) {
		super(prefix);
		this.start = start;
		this.end = end;
		this.count = steps;
	}

	@Override
	public int size() {
		return count;
	}
	
	@Override
	public String stringAt(int index) {
		return formatValue(valueAt(index));
	}

	@Override
	public void writeTo(LineListener out) {
		// super.stringAt returns the raw prefix and skips the formatting done by this class's
		// stringAt.
		out.onLine(super.stringAt(0));
		out.onLine(DIGITS.stringAt(0));
	}

	public String formatValue(int value) {
		return StringUtil.format(
			super.stringAt(0), 
			new Integer(value));
	}

	/**
	 * Integer division truncates. For start 0, end 100 and count 5, index 2 gives 0 + 100 * 2 / 4
	 * = 50. The count == 1 case avoids dividing by zero.
	 */
	public int valueAt(int index) {
		return count == 1 ? 
			start : 
			start + (end - start) * index / (count - 1);
	}
}

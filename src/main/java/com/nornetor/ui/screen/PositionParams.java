package com.nornetor.ui.screen;

import com.nornetor.b.core.Copyable2;

/**
 * Both constructors set every field, so the field defaults never survive construction.
 */
public class PositionParams extends Copyable2 {

	public int kind = 0;
	public int count = 1;
	public float weight;

	public PositionParams(int kind, int count, float weight) {
		this.kind = kind;
		this.count = count;
		this.weight = weight;
	}

	public PositionParams(PositionParams copyItem) {
		super(copyItem);
		this.kind = copyItem.kind;
		this.count = copyItem.count;
		this.weight = copyItem.weight;
	}

	@Override
	public Object copy() {
		return new PositionParams(this);
	}
}

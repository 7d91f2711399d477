/*
 * Base for transforms with no scale or rotation: getScale always gives 1, fillDefaultVector sets
 * all ones, and setComponents ignores its input.
 */
package com.nornetor.b.r.transform;

import com.nornetor.render.vecmath.Vec3;

public abstract class UnitScaleTransform extends Transform {
protected UnitScaleTransform(int fType) {
	super(fType);
}

public UnitScaleTransform(UnitScaleTransform u) {
	super(u);
}

/**
 * Only type 4 is mapped, to a Translation whose own type bits are 1; any other type gives null.
 */
public static UnitScaleTransform create(int type) {
	UnitScaleTransform x = null;
	switch(type) {
	case 4:
		x = new Translation();
		break;
	default:
	}
	return x;
}
@Override
public void setComponents(int index, float x, float y, float z, float w) {
}
@Override
public float getScale(int component) {
	return 1.0F;
}
@Override
public void fillDefaultVector(Vec3 dest) {
	dest.setAll(1.0F);
}
}

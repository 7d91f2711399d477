/*
 * Node with type code 403 whose scale, angle, skew and mode are set directly or through animated
 * property values. The instance initializer supplies the defaults before each constructor body
 * runs, and the copy constructor then overwrites them with the source's values.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.render.vecmath.Vec4Math;

public class Light extends AnimatedNode {
	public Light(GeometryFactory factory) {
		super(factory, 403);
		// The initializer below has already run at this point, so these calls see the default
		// fields.
		setBits(2, 4);
		setArgb(0, 0xFFFFFF);
	}

	/**
	 * Copy constructor
	 */
	public Light(Light src) {
		super(src);
		mode = src.mode;
		scale = src.scale;
		angle = src.angle;
		skew = src.skew;
		scaleY = src.scaleY;
		offsetX = src.offsetX;
		offsetY = src.offsetY;
	}

	@Override
	public Object copy() {
		return new Light(this);
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setSkew(float skew) {
		this.skew = skew;
	}

	public void setLightMode(int mode) {
		this.mode = mode;
	}

	@Override
	public boolean fillValues(int propertyName, float[] value) {
		// The parent class gets the first chance; property codes 111, 106 and 112 are handled only
		// when it declines.
		boolean rv = super.fillValues(propertyName, value);
		if (!rv) {
			switch (propertyName) {
			case 111:
				// degrees to radians
				setAngle(value[0] * 0.017453292F);
				rv = true;
				break;
			case 106:
				setScale(value[0]);
				rv = true;
				break;
			case 112:
				setSkew(value[0]);
				rv = true;
				break;
			}
		}
		return rv;
	}

	protected static final float[] defaultValues = Vec4Math.originPoint;

	protected static final float[] upVector = { 0, 0, 1, 0 };

	protected int mode;
	protected float scale;
	protected float scaleY;
	protected float offsetX;
	protected float offsetY;
	protected float angle;
	protected float skew;

	{
		this.mode = 1;
		this.scale = 1;
		this.scaleY = 1;
		this.offsetX = 0;
		this.offsetY = 0;
		// 0.7853982 radians is 45 degrees.
		this.angle = 0.7853982F;
	}
}

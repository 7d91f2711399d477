/*
 * Abstract animated rig that can reshape its current frame's sprite paths into a requested box.
 * applyPose passes non-empty requests to blendPose. blendPose maps each path from the sprite
 * anchor rectangle into the request, then runs recalculate to refresh the bounding pose, the
 * summed area and limit. Subclasses supply rendering, transform application and copying.
 */
package com.nornetor.b.r.anim;

import com.nornetor.b.core.Copyable;
import com.nornetor.b.core.ReadyState;
import com.nornetor.flags.FlagHolder;
import com.nornetor.engine.level.sprite.SpriteFrame;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Rect2;
import com.nornetor.geometry.Shape2D;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.vecmath.Vec3;

public abstract class Rig extends FlagHolder implements ReadyState, Copyable {
	protected Object owner;
	private float limit;
	protected Frame frame;

	private Timeline timeline;
	private float totalLength;
	private float rawLength;
	/**
	 * Deformed copies of the frame's paths, created on first blend; while null, boneAt reads the
	 * sprite's own paths.
	 */
	private Shape2D bones[];
	private AxisBox pose = new AxisBox();
	private static final Vec3 scratch;
	
	static {
		scratch = new Vec3();
	}
	
public abstract void render(Transform t);
public abstract void applyTo(Transform t);
public void setOwner(Object o) {
	owner = o;
}
public final Timeline getTimeline() {
	return timeline;
}
/**
 * Sums every bone's area into both length fields and fits pose around them all. limit depends on
 * the frame. At index 1 with endTime at Float.MAX_VALUE it scales the total by startTime, so area
 * 50 and startTime 0.2 give 10. At index 1 with any other endTime it uses endTime, and at any
 * other index it is 0.
 */
private void recalculate() {
	int n = boneCount();
	Rect2 temp = Rect2.obtain();
	temp.initExpandToFit();
	float t = 0.0f;
	for(int i=0; i<n; i++) {
		Shape2D s = boneAt(i);
		t += s.area();
		temp.includeShape(s);
	}
	pose.setFromRect(temp);
	Rect2.recycle();
	rawLength = t;
	totalLength = t;
	if(frame.index == 1) {
		if(frame.endTime == Float.MAX_VALUE) {
			limit = totalLength * frame.startTime;
		}
		else {
			limit = frame.endTime;
		}
	}
	else {
		limit = 0f;
	}
}
public final void applyPose(AxisBox request) {
	// A zero-width request is ignored, leaving bones and the computed values unchanged.
	if(request.getWidth() != 0.0f) {
		blendPose(request);
	}
}
protected void blendPose(AxisBox request) {
	SpriteFrame sf = frame.skeleton;
	Rect2 start = sf.getAnchor();
	Rect2 dest = Rect2.obtain();
	dest.setFromBox(request);
	// If the anchor already matches the request, the shapes are not touched, but recalculate still
	// runs.
	if(!start.equalsRect(dest)) {
		int n = sf.getFrameCount();
		if(bones == null) {
			bones = new Shape2D[n];
		}
		for(int i=0; i<n; i++) {
			Shape2D src = sf.getFrame(i).getPath();
			// Each source path is copied once, then reshaped in place from anchor space to the
			// request on every blend.
			if(bones[i] == null) {
				bones[i] = (Shape2D) src.copy();
			}
			bones[i].transformBetween(src, start, dest);
		}
	}
	Rect2.recycle();
	recalculate();
}
protected final Shape2D boneAt(int i) {
	return bones != null ? bones[i] : frame.skeleton.getFrame(i).getPath();
}
protected final int boneCount() {
	return frame.skeleton.getFrameCount();
}
@Override
public abstract Object copy();
}

/*
 * Plain data holder pairing a sprite frame with an index and two time values.
 */
package com.nornetor.b.r.anim;

import com.nornetor.engine.level.sprite.SpriteFrame;

public class Frame {
public SpriteFrame skeleton;
public int index;
public float startTime;
public float endTime;
}

/*
 * Record table that also keeps an ordered list of image fragments and an optional clip box;
 * constructors add the given frames in array order, and the accessors read them back by position.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.records.RecordTable;
import com.nornetor.geometry.AxisBox;

public class FragmentSet extends RecordTable {
	private ObjectArray	fragments;
	private AxisBox		clipArea;

	public FragmentSet(int id, int type, String name, ImageFragment frag) {
		// Wraps the single values in one-element arrays for the array constructor.
		this(new int[] { id, type }, new String[] { name }, new ImageFragment[] { frag });
	}

	public FragmentSet(int[] usedKeys, String[] attrs, ImageFragment[] frames) {
		super(usedKeys, 2, attrs);

		if (frames != null) {
			for (int i = 0; i < frames.length; i++) {
				addFragment(frames[i]);
			}
		}
	}

	/**
	 * Needs at least one fragment, because only the first addFragment creates the list.
	 */
	public final ImageFragment getFragment() {
		return getFragmentAt(0);
	}

	public final ImageFragment getFragmentAt(int i) {
		return (ImageFragment) fragments.get(i);
	}

	/**
	 * Stores a new AxisBox built from rect and returns this so that calls can be chained.
	 */
	public FragmentSet withClip(AxisBox rect) {
		clipArea = new AxisBox(rect);
		return this;
	}

	public void addFragment(ImageFragment rg) {
		if (fragments == null) {
			fragments = new ObjectArray(1, 4);
		}

		fragments.add(rg);
	}

	public final AxisBox getClip() {
		return clipArea;
	}

	public final boolean hasClip() {
		return clipArea != null;
	}
}

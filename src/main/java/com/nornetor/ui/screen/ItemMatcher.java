/*
 * Contract for testing an int value and computing an index for an item.
 */
package com.nornetor.ui.screen;

import com.nornetor.world.entity.SceneNode;

public interface ItemMatcher {

	boolean accepts(int value);

	int computeIndex(SceneNode item, int offset);
}

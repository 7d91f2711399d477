/*
 * Drives a PropertyWalker over a node: apply binds owner and value, searches for a rank, then
 * clears the value and returns the node's value.
 */
package com.nornetor.engine.property;

import com.nornetor.b.core.Node;
import com.nornetor.b.stack.ObjectStack;

public class PropertyUtil {

	private static int depth = 0;
	private static final ObjectStack cache = new ObjectStack(32, 32);

	protected static int resolveRank(PropertyWalker w) {
		int currentRank = w.rank();
		if (currentRank == 0) {
			// descend into the children until one yields a non-zero rank
			final int len = w.childCount();
			if (len > 0) {
				// Depth-first in child order, stopping at the first non-zero rank; children ranked
				// 0, 5, 7 stop at 5 and never enter the third.
				for (int i = 0; i < len && currentRank == 0; i++) {
					w.enter(i);
					currentRank = resolveRank(w);
					w.leave();
				}
			}
		}
		return currentRank;
	}

	public static Object apply(Node node, PropertyWalker w, Object data) {
		w.setOwner(node);
		w.setValue(data);
		resolveRank(w);
		w.setRawValue(null);
		return node.getValue();
	}

	public static final boolean hasFlag1(int path) {
		return (path & 1) != 0;
	}

	public static final boolean hasFlag2(int path) {
		return (path & 2) != 0;
	}
}

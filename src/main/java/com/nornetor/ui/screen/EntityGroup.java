/*
 * Scene node that holds SelectableNode children without duplicates and keeps two counters, split
 * by ModeUtil.isExtendedState on each controller's column. add and remove change the counter and
 * the child list together. The counters therefore match the children only when every change goes
 * through these methods.
 */
package com.nornetor.ui.screen;

import com.nornetor.array.ObjectArray;
import com.nornetor.world.entity.SceneNode;

public class EntityGroup extends SceneNode {
	private int primaryCount;
	private int secondaryCount;

	public EntityGroup(WidgetScreen location) {
		super(location, 510);
		this.initChildren(2, 2, 2);
		this.addFlags(16);
		this.addFlags(4194304);
		this.addFlags(262144);
	}

	public final void addAll(ObjectArray list) {
		int count = list.getSize();
		for (int i = 0; i < count; i++) {
			SelectableNode controller = (SelectableNode) list.get(i);
			this.add(controller);
		}
	}

	/**
	 * Returns false and changes nothing when the controller is already present; otherwise it bumps
	 * one counter and appends the controller as a child.
	 */
	public boolean add(SelectableNode controller) {
		boolean adding = false;
		if (this.indexOf(controller) == -1) {
			if (ModeUtil.isExtendedState(controller.getColumn())) {
				primaryCount++;
			} else {
				com.nornetor.b.ak.scene.SceneNode dsgn = controller.getCurrentLayer();
				// only the first secondary entry gets switched on
				if (dsgn != null
						&& dsgn.getStateKey() == Integer.MIN_VALUE
						&& secondaryCount == 0) {
					dsgn.setKeyed(65541);
				}
				secondaryCount++;
			}
			this.appendChild(controller);
			adding = true;
		}
		return adding;
	}

	/**
	 * An absent controller is ignored. Which counter drops depends on the controller's column, as
	 * in add.
	 */
	public void remove(SelectableNode controller) {
		int index = this.indexOf(controller);
		if (index != -1) {
			if (ModeUtil.isExtendedState(controller.getColumn())) {
				primaryCount--;
			} else {
				secondaryCount--;
			}
			this.removeChildAt(index);
		}
	}

	/**
	 * Each element must be a SelectableNode; elements that are not in the group are skipped by
	 * remove.
	 */
	public final void removeAll(ObjectArray list) {
		int count = list.getSize();
		for (int i = 0; i < count; i++) {
			SelectableNode controller = (SelectableNode) list.get(i);
			this.remove(controller);
		}
	}

	public final SelectableNode getItem(int index) {
		return (SelectableNode) this.getChild(index);
	}

	public final int getItemCount() {
		return this.getChildCount();
	}
}

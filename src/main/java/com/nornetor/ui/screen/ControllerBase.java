/*
 * Scene node that keeps its children in fixed slots. Slot 1 holds the main child, and slot 2 holds
 * a right child that process fills with a pooled subtype-511 node when text arrives. Slot 3 holds
 * an EntityGroup of SelectableNode items, created on first use. Slots 4 and 5 hold AdSlot items
 * chosen by command 1210 or 1211, and slot 6 holds an extra child. createItem builds an item
 * through the screen and registers it through addEntity.
 */
package com.nornetor.ui.screen;

import com.nornetor.ads.AdSlot;
import com.nornetor.b.ai.text.Sequence;
import com.nornetor.b.ai.text.SequenceHolder;
import com.nornetor.world.entity.SceneNode;

public abstract class ControllerBase extends ChildContainer {

	protected int pendingCommand;
	protected int baseType = 502;
	protected int extraFlags = 0;

	protected ControllerBase(WidgetScreen town, int type, int flags) {
		super(town, type, flags);
		this.initChildrenWithMode(7, false);
	}

	public final SelectableNode createItem(int type, int mode) {
		SelectableNode item = ((WidgetScreen) this.getPool())
				.addGraphicWithTint(type, mode, 2);
		this.addEntity(item);
		return item;
	}

	/**
	 * Commands other than 1210 and 1211 are ignored, and only 1210 records the bit in
	 * pendingCommand.
	 */
	public void onCommand(int index, AdSlot item, int bit) {
		if (index == 1210) {
			this.setChildAt(4, item);
			this.pendingCommand = bit;
		} else if (index == 1211) {
			this.setChildAt(5, item);
		}
	}

	@Override
	public void onChildSet(SceneNode child) {
		this.setChildAt(1, child);
	}

	/**
	 * A null text clears slot 2 if it is filled; otherwise the existing or newly made child gets
	 * the text, but only if it is a SequenceHolder.
	 */
	public void process(Sequence text) {
		SceneNode child = this.getChild(2);
		if (text == null) {
			if (child != null) {
				this.setRightChild((SceneNode) null);
			}
		} else {
			if (child == null) {
				child = (SceneNode) this.getPool().newObjectOfSubtype(511, 0);
				this.setRightChild(child);
			}
			if (child instanceof SequenceHolder) {
				((SequenceHolder) child).process(text);
			}
		}
	}

	public void addEntity(SelectableNode controller) {
		EntityGroup list = this.getEntityList();
		if (list == null) {
			list = this.createEntityList();
		}
		list.add(controller);
	}

	public void removeEntity(SelectableNode item) {
		EntityGroup list = this.getEntityList();
		list.remove(item);
	}

	public void setRightChild(SceneNode child) {
		this.setChildAt(2, child);
	}

	public void setExtraChild(SceneNode child) {
		this.setChildAt(6, child);
	}

	/**
	 * Returns null for any command other than 1210 or 1211.
	 */
	public final AdSlot getSubItem(int command) {
		AdSlot retVal = null;
		if (command == 1210) {
			retVal = (AdSlot) this.getChild(4);
		} else if (command == 1211) {
			retVal = (AdSlot) this.getChild(5);
		}
		return retVal;
	}

	@Override
	public SceneNode getMainChild() {
		return this.getChild(1);
	}

	protected EntityGroup createEntityList() {
		EntityGroup list = (EntityGroup) this.getPool().newObjectOfTypeOnly(510);
		this.setChildAt(3, list);
		return list;
	}

	public final EntityGroup getEntityList() {
		return (EntityGroup) this.getChild(3);
	}

	/**
	 * Walks from the last index down so that each removal does not shift the indices still to
	 * visit; does nothing when no group exists yet.
	 */
	public void removeAllEntities() {
		EntityGroup list = this.getEntityList();
		if (list != null) {
			int count = list.getItemCount();
			for (int i = count - 1; i >= 0; i--) {
				SelectableNode item = list.getItem(i);
				this.removeEntity(item);
			}
		}
	}

	public final SceneNode getRightChild() {
		return this.getChild(2);
	}

	public final SceneNode getExtraChild() {
		return this.getChild(6);
	}
}

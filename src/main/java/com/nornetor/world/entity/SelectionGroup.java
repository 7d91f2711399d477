/*
 * Keeps selection consistent among its members by acting as the Handler2 attached to each one.
 * States 2 and 3 both count as selected. Layer 1 selects its first member and lets allow refuse to
 * deselect the last one, and every layer except 2 deselects the other members when one becomes
 * selected.
 */
package com.nornetor.world.entity;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.composite.Handler2;
import com.nornetor.b.composite.Tag;

public class SelectionGroup implements Handler2 {

	/**
	 * selectedCount changes only when a member moves into or out of state 2.
	 */
	private int selectedIndex, selectedCount;
	private boolean busy;
	private final int layer;
	private ObjectArray entities;
	
	
	public SelectionGroup(int layer, int environment, int index) {
		this.layer = layer;
		entities = new ObjectArray(environment, index);
		setSelectedIndex(-1);
	}
	
	
	/**
	 * Only kinds 0, 1 and 2 count as basic.
	 */
	public static boolean isBasicKind(int kind) {
		boolean result = true;
		switch (kind) {
		case 0:
		case 1:
		case 2:
			break;

		default:
			result = false;
			break;
		}
		return result;
	}
	
	
	protected static boolean isSelectedState(int state) {
		final int enableState = 3;
		return state == enableState || state == 2;
	}
	
	
	public final int getLayer() {
		return layer;
	}
	
	
	public void setSelected(int index, boolean selectState) {
		SceneNode entity = getEntityAt(index);
		boolean itemSelected = isSelectedState(entity.getState());
		if (selectState != itemSelected) {
			if (selectState) {
				entity.setState(3);
			} else {
				entity.setState(0);
			}
		}
	}
	
	
	public void addEntity(SceneNode entity) {
		entities.add(entity);
		entity.attach(this);
		if (layer == 1 && getCount() == 1) {
			setSelected(0, true);
		}
	}
	
	
	@Override
	public boolean allow(Tag e, int states, int state2) {
		boolean result = true;
		// In layer 1, moving from a selected state to an unselected one is blocked while
		// selectedCount is 1 or less.
		if (layer == 1 && !isSelectedState(state2) && isSelectedState(states)) {
			if (selectedCount <= 1) {
				result = false;
			}
		}
		return result;
	}
	
	
	public final int getCount() {
		return entities.getSize();
	}
	
	
	public final int indexOf(SceneNode entity) {
		int index = entities.indexOf(entity, 0);
		return index;
	}
	
	
	
	@Override
	public void dispatch(Tag e, int states, int state2) {
		SceneNode entity = (SceneNode) e;
		int index = indexOf(entity);
		boolean selectState;
		if (index != -1 && states != state2) {
			// busy is set while the loop below deselects others, so any nested dispatch leaves
			// selectedIndex on the member just chosen.
			if (!busy) {
				setSelectedIndex(index);
			}
			if (state2 == 2) {
				selectedCount++;
			} else if (states == 2) {
				selectedCount--;
			}
			selectState = isSelectedState(state2);
			// Example: in layer 1, member 2 entering state 3 sets members 0 and 1 to state 0 if
			// they were selected; layer 2 skips this and allows several selections.
			if (selectState && layer != 2) {
				int count = getCount();
				busy = true;
				for (int n = 0; n < count; n++) {
					if (n != index) {
						if (isSelectedAt(n)) {
							setSelected(n, false);
						}
					}
				}
				busy = false;
			}
		}
	}

	
	public final boolean isSelectedAt(int index) {
		SceneNode entity = getEntityAt(index);
		return isSelectedState(entity.getState());
	}
	
	
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}
	
	
	public final SceneNode getEntityAt(int index) {
		return (SceneNode) entities.get(index);
	}
	
	
}

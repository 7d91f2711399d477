/*
 * Sets up the game world for a BaseScreen from its app's scene, camera, layers and CPU_RATING
 * setting, and adds a ScreenUpdater. It creates AppScreen objects for types 2000, 2002 and 2003
 * and passes other types to the base world. It also holds the two PairList slots that
 * ScreenUpdater copies into screens.
 */
package com.nornetor.app.screen;

import com.nornetor.b.records.PairList;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.ui.screen.WidgetScreen;
import com.nornetor.world.entity.GameWorld;

public abstract class ScreenHost extends GameWorld {
	private PairList[] slots = new PairList[2];
	protected final BaseScreen screen;
	protected final WidgetScreen widgets;
	protected final ResourceBank resources;

	public ScreenHost(BaseScreen screen) {
		super(screen.getApp().getScene(), screen.getApp()
				.getRootNode().getCamera(), screen.getApp()
				.getRootNode().getLayers(), screen.getApp()
				.getConfig().getInt("CPU_RATING"));

		GameEngine engine = screen.getApp();
		this.screen = screen;
		this.widgets = engine.getRootNode();
		this.resources = engine.getScene();
		ScreenUpdater surface = new ScreenUpdater(this);

		addObject(surface);
	}

	/**
	 * Unlike AppScreen's version, this needs non-null data; the second size argument is at least
	 * 8.
	 */
	private final void createSlot(int index, PairList newData) {
		int count = newData.getElementCount();
		this.slots[index] = new PairList(count, Math.max(
				count, 8));
		this.slots[index].addAll(newData);
	}

	/**
	 * Null until setSlot fills that index; AppScreen.setSlot turns a first null into an empty
	 * list.
	 */
	public final PairList getSlotData(int index) {
		return this.slots[index];
	}

	@Override
	protected Object createObject(int type, int new1, Object old) {
		Object result;
		switch (type) {
		case 2000:
		case 2002:
		case 2003:
			result = new AppScreen(this, type,
					new1);
			break;
		default:
			result = super.createObject(type, new1, old);
			break;
		}

		return result;
	}

	protected final void setSlot(int index,
			PairList newData) {
		if (this.slots[index] == null)
			createSlot(index, newData);
		else
			this.slots[index].copyFrom(newData);
	}

	/**
	 * Returns the BaseScreen from the constructor, which AppScreen keeps as its host.
	 */
	public final BaseScreen initEntities() {
		return this.screen;
	}

	public final WidgetScreen getStateHolder() {
		return this.widgets;
	}

}

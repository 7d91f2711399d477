/*
 * Groups nodes into a row of ItemEntity children. updateLayout appends a fresh item and advances
 * currentIndex, visit adds a node to the item at currentIndex, and onBounds lays the items out as
 * a row. The constructor calls updateLayout once, so item 0 exists before any visit.
 */
package com.nornetor.b.ak.a.screen;

import com.nornetor.b.ai.text.Sequence;
import com.nornetor.geometry.AxisBox;
import com.nornetor.render.anim.BaseRenderContext;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.ui.screen.AnimatedNode;
import com.nornetor.ui.screen.WidgetScreen;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.engine.world.layout.ItemEntity;
import com.nornetor.engine.world.layout.LayoutUtils;

public class ItemList extends AnimatedNode {
	private int itemGap = 4;
	private boolean dirty;
	private float itemWidth;
	private int currentIndex = -1;

	public ItemList(GameScreen context) {
		super(context, 505, 0);
		initChildren(0, 8, 8);
		this.setProgress(16);
		this.setBits(2, 0x80);
		updateLayout();		
	}
	
	@Override
	public SceneNode setChildAt(int p, SceneNode e) {
		return super.setChildAt(p, e);
	}

	/**
	 * Starts a new item if the current one is not empty. Then, for each step, it puts one label
	 * painted with a space into the current item and opens another. With count 2 and an empty item
	 * 0, the labels land in items 0 and 1, and item 2 is left empty for the next visit.
	 */
	@Override
	public void applyStep(int count, TextLayout paint) {
		BaseRenderContext context = (WidgetScreen) (getPool());
		if (getItemAt(currentIndex).getChildCount() > 0) {
			updateLayout();
		}
		for (int i = 0; i < count; i++) {
			TextLabel child = context.createTextShape();
			child.paint(Sequence.SPACE, paint);
			visit(child);
			updateLayout();
		}
	}

	@Override
	protected void onBounds(AxisBox bounds) {
		if (children != null) {
			LayoutUtils.layoutRow(children, 0, 0, 0,
					1, getProgress(), 4);
		}
	}

	protected final ItemEntity getItemAt(int p) {
		return (ItemEntity) getChild(p);
	}
	
	@Override
	public void visit(SceneNode visitor) {
		// append the node to the current item:
		getItemAt(currentIndex).appendChild(visitor);
	}
	
	@Override
	public void updateLayout() {
		// append a new item:
		dirty = true;
		appendChild(createItemTemplate());
		dirty = false;
		currentIndex++;
	}

	protected SceneNode createItemTemplate() {
		ItemEntity template = (ItemEntity) getPool().newObjectOfTypeOnly(23);
		template.initChildren(0, 8, 8);
		template.setLayout(0, itemWidth, itemGap);		
		return template;
	}
}

/*
 * Lays out selectable items in one horizontal row. applyFilter sizes the row from the first item's
 * height and stores the margins that onBounds uses. applyFilter must therefore run before
 * onBounds, or the margins are still zero.
 */
package com.nornetor.b.ak.a.screen;

import com.nornetor.array.ObjectArray;
import com.nornetor.geometry.AxisBox;
import com.nornetor.ui.screen.EntityGroup;
import com.nornetor.ui.screen.ModeUtil;
import com.nornetor.ui.screen.SelectableNode;
import com.nornetor.ui.screen.WidgetScreen;
import com.nornetor.engine.world.layout.LayoutUtils;

public class RowLayout extends EntityGroup {
	private float leftMargin;
	private float offsetY;

	public RowLayout(WidgetScreen context) {
		super(context);
		this.setBits(2, 4);
	}

	@Override
	protected AxisBox applyFilter(AxisBox bounds, AxisBox childBounds) {
		int childCount = this.getItemCount();

		if (childCount == 0) {
			childBounds = null;
		} else {
			// A quarter of the first item's height becomes both the vertical offset and the side
			// margin. With a height of 40 that is 10, giving a row box of full width by 50.
			AxisBox firstBounds = getItem(0).getBounds();

			float width = bounds.getWidth();
			float childHeight = firstBounds.getHeight();
			offsetY = childHeight * 0.25f;
			leftMargin = offsetY;
			childHeight += offsetY;			
			childBounds.setFromXY(0, 0, width, childHeight);
		}

		return childBounds;
	}

	@Override
	protected void onBounds(AxisBox bounds) {
		int controllerCounter = getItemCount();

		if (controllerCounter > 0) {
			float totalSize = 0;	// sum of all children widths
			
			for (int i = 0; i < controllerCounter; i++) {
				AxisBox ctrlBounds = getItem(i).getBounds();		
				totalSize += ctrlBounds.getWidth();
			}			
			
			SelectableNode firstCtrl = getItem(0);
			float startX;
			
			// Right alignment needs exactly one item, flag 0x400000, and the item's extended mode
			// matching flag 262144.
			if ((controllerCounter == 1)
					&& hasAnyFlag(0x400000)
					&& (ModeUtil.isExtendedState(firstCtrl
							.getMode()) == hasAnyFlag(262144))) {
				// single control, aligned right:
				startX = bounds.maxX - leftMargin
						- firstCtrl.getBounds().getWidth();
			} else {
				// aligned left:
				startX = bounds.minX + leftMargin;
			}
			
			float w = bounds.getWidth() - 2 * leftMargin;		// total usable length
			float h = bounds.getHeight();
			ObjectArray colBoundsInfo = this.children;
			float colPosY = bounds.minY + (h - offsetY) / 2;
			float margin;

			// Spare width is shared between the gaps. A usable width of 300 with three items of 60
			// leaves 120, so each of the two gaps is 60.
			if ((w <= totalSize) || (controllerCounter == 1)) {
				margin = 0;
			} else {
				margin = (w - totalSize) / (controllerCounter - 1);
			}
			
			LayoutUtils.layoutRow(colBoundsInfo, startX, colPosY, 0,
					0, margin, -1);
		}
	}
}

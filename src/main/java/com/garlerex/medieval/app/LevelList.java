/*
 * Shows one LevelButton per wave type of a LevelScene, spread in a horizontal row. bindLevels
 * creates and binds the buttons and stores the scene, so it must run before findButtonFor.
 * onBounds places the children evenly across the constraint width, starting at its right edge and
 * moving left.
 */
package com.garlerex.medieval.app;

import com.garlerex.medieval.arena.LevelScene;
import com.nornetor.geometry.AxisBox;
import com.nornetor.world.entity.SceneNode;

public class LevelList extends SceneNode {
	private LevelScene levels;

	public LevelList(GameScene game, float viewWidth) {
		super(game, 529);
		setBits(2, 164);
	}

	@Override
	protected AxisBox applyFilter(AxisBox a, AxisBox b) {
		// Returns the first box unchanged and ignores the second.
		return a;
	}

	public void bindLevels(LevelScene scene) {
		levels = scene;

		int count; // entry count
		count = scene.getWaveTypeCount();
        if (count > 0) {
            GameScene game; // scene owner
            LevelButton button; // list row

            game = (GameScene) getPool();
            initChildrenWithMode(count, false); // allocate entries

            for (int i = 0; i < count; ++i) {
                // Wave type t is requested as subtype t + 56, so types 0 and 1 give buttons 56 and
                // 57. With no wave types, nothing is allocated.
                button = (LevelButton) game.newObjectOfSubtype(508, scene.getWaveType(i) + 56);
                button.bindLevel(scene, i);
                setChildAt(i, button);
            }
        }
	}

	@Override
	protected void onBounds(AxisBox constraint) {
		final int count = getChildCount();
		if (count > 0) {
			SceneNode child; // list item

            float width;
            width = constraint.getWidth(); // layout span
            for (int i = 0; i < count; ++i) {
                child = getChild(i); // slot node

                // The width is split into count - 1 gaps, so width 300 with 4 buttons gives
                // offsets 0, 100, 200 and 300. A lone button sits at 0, which also avoids dividing
                // by zero.
                float offset = count == 1 ? 0 : i * width / (count - 1); // even spacing

                // Subtracting the child's minY puts its lowest edge at y = 0.
                child.prepareTransform().setTranslation(constraint.maxX - offset, -child.getBounds().minY, 0); // align rows
            }
        }
	}

	/**
	 * Returns the child at the first index whose wave type equals specialId, or null. It relies on
	 * bindLevels having filled the slots in wave-type order.
	 */
	SceneNode findButtonFor(int specialId) {
		int count; // item count
        count = levels.getWaveTypeCount();
        for (int i = 0; i < count; ++i) {
            if (levels.getWaveType(i) == specialId) return getChild(i);
        }
		return null;
	}

}

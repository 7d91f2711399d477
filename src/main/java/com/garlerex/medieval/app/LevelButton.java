/*
 * Builds a level-list button whose art is one half of a two-frame bitmap, with an optional count
 * badge, and switches it between state 0 and state 2. bindLevel must run before process or
 * advanceDepth, because both read levelInfo without a null check. A press with event bit 0x10
 * while in state 0 spends a wave and turns the button on. advanceDepth turns it off again when the
 * scene's selection or boost timer ends. dispatch tints both slots red for value 2 and white for
 * value 0.
 */
package com.garlerex.medieval.app;

import com.garlerex.medieval.arena.LevelScene;
import com.nornetor.b.composite.Handler2;
import com.nornetor.b.composite.Tag;
import com.nornetor.render.anim.TintedSprite;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.ImageSprite;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.engine.event.Event;
import com.nornetor.geometry.AxisBox;
import com.nornetor.world.entity.SceneNode;

public class LevelButton extends SceneNode implements Handler2 {
	private int index;
	private LevelScene levelInfo;

	public LevelButton(GameScene scene, int priorityIndex, int anchor, Bitmap2 buttonImage) {
		super(scene, priorityIndex, anchor);
        setBits(2, 384);
        // Two child slots: the art goes in slot 0, and slot 1 stays empty until showCount first
        // creates the badge.
        initChildrenWithMode(2, false);

        ImageSprite sprite;
		sprite = scene.createImageShape();

		// Select frame from the kind (0 or 1)
		int frame = anchor - 56;

		int sliceWidth;
		// The bitmap holds two frames side by side. A 200-pixel-wide image gives 100-pixel slices,
		// so anchor 57 reads from x = 100.
		sliceWidth = buttonImage.getWidth() / 2;
		int sliceHeight;
		sliceHeight = buttonImage.getHeight();
		float dw;
		float dh;
		if (anchor == 56) {
			dw = 100f * scene.getAverageScale();
			dh = 100f * scene.getAverageScale();
		} else {
			dw = 100f * scene.getAverageScale();
			dh = 100f * scene.getAverageScale();
		}

		// Copies the chosen slice into a dw by dh rectangle, which is 100 units scaled by the
		// scene's average scale.
		sprite.drawBitmap(buttonImage, frame * sliceWidth, 0, sliceWidth, sliceHeight, 0, 0, 0, dw, dh, 36);
		setChildAt(0, sprite);

		getLayer().setFlagBits(7152);

		addListener(this);
	}

	/**
	 * Sets ARGB channel 0 of the child in the given slot. An empty slot is skipped, which matters
	 * for slot 1 before any count is shown.
	 */
	private void setSlotValue(int slotIndex, int color) {
        TintedSprite target; // button art
        target = (TintedSprite) getChild(slotIndex);
        if (target != null) target.setArgb(0, color);
    }

	/**
	 * A count of -1 leaves any existing badge untouched. Otherwise the label is built on first
	 * use, with the pool as GameScene and its node 0 as renderer, and then the number is written.
	 */
	private void showCount(int count) {
		TextLabel label; // count badge
		if (count != -1) {
			label = (TextLabel) getChild(1);
			if (label == null) { // lazy init
				GameScene scene; // spawn helper
				scene = (GameScene) getPool();
				label = scene.createTextShape(); // create label
				label.setRenderer(scene.getNode(0));
				label.setSize(18); // set text size
				setChildAt(1, label); // place in slot 1
			}

			label.setText(Integer.toString(count));
		}
	}

	private void setColors(int value) {
		setSlotValue(0, value);
		setSlotValue(1, value);
	}

	@Override
	protected void advanceDepth(int depth) {
		super.advanceDepth(depth);

		// Acts only in state 2. Column 56 goes off once no slot is selected (-1). Column 57 goes
		// off when the boost timer reaches zero, and also stops caching if no waves remain for
		// this index.
		if (state == 2) {
            switch (column) {
                case 56 -> {
                    if (levelInfo.getSelectedSlot() == -1) setState(0); // off
                }
                case 57 -> {
                    if (levelInfo.getBoostTimer() == 0) {
                        setState(0);

                        if (levelInfo.getWaveCount(index) == 0) setCacheable(false);
                    }
                }
                default -> {
                }
            }
        }
	}

	void bindLevel(LevelScene level, int orderIndex) {
		levelInfo = level;
		index = orderIndex;

		// Show initial count
		showCount(level.getWaveCount(orderIndex));

		boolean activeState;
		// Column 56 starts on only when slot 0 is selected, and column 57 only while the boost
		// timer is positive. Any other column starts in state 0.
		if (column == 56) {
			activeState = (level.getSelectedSlot() == 0);
		} else {
			// Check if active timer is running
			activeState = (column == 57 && level.getBoostTimer() > 0);
		}

		if (activeState) {
            setState(2);
        } else {
            setState(0);
        }
	}

	@Override
	public void process(Event event) {
		// Requires scene state 2, an accepted event and type bit 0x10. A press while the button is
		// already on changes nothing.
		if (levelInfo.getState() == 2) {
			int flags;
			flags = event.type;

			if (levelInfo.acceptsEvent(event)) {
				if ((flags & 0x10) != 0) {
					if (state == 0) { // off
                        levelInfo.consumeWave(index);
                        showCount(levelInfo.getWaveCount(index));
                        setState(2);
                    }
				}
			}
		}

		// The event is consumed on every path, including when the scene is in another state.
		event.consume(this);
	}

	@Override
	protected void onBounds(AxisBox constraint) {
		// Position count label relative to button
		TextLabel label = (TextLabel) getChild(1);
		if (label != null) {
			// Place the label near the corner of the button art

			AxisBox b = label.getBounds();

			AxisBox bg = getChild(0).getBounds();
			// For a 30-unit-tall label the offset is 6, so the label sits 6 units in x and 1.8
			// units in y back from the art's max corner.
			float offset = b.getHeight() * 0.2f;
			label.prepareTransform().setTranslation(bg.maxX - offset, bg.maxY - (offset * 0.3f), 0);
		}
	}

    @Override
    public boolean allow(Tag requestor, int type, int value) {
		// Every request is accepted.
		return true;
	}

	@Override
	public void dispatch(Tag requestor, int type, int value) {
		// Values other than 2 and 0 are ignored. The null check covers calls made before
		// bindLevel.
		switch (value) {
			case 2 -> setColors(0xFFFF0000);
			case 0 -> {
				if (levelInfo != null && levelInfo.getWaveCount(index) == 0) {
					setCacheable(false);
				}
				setColors(0xFFFFFFFF);
			}
		}
	}

}

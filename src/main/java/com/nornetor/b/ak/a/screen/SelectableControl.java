/*
 * A selectable node whose child 0 supplies a text label and an image sprite. Text, colour source
 * and size are mirrored onto them, and getCount reports the image's glyph count when the base
 * count is 1. Two typed key events step the value by -1 or +1.
 */
package com.nornetor.b.ak.a.screen;

import com.nornetor.b.ai.text.Sequence;
import com.nornetor.engine.event.Event;
import com.nornetor.render.anim.HasRootView;
import com.nornetor.drawable.sprite.ImageSprite;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.b.ak.b.event.TypedEvent;
import com.nornetor.ui.screen.ItemMatcher;
import com.nornetor.ui.screen.SelectableNode;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.world.entity.SceneNode;

public class SelectableControl extends SelectableNode implements
		ItemMatcher, HasRootView {
	private TextLabel sprite;
	private ImageSprite labelSprite;

	public SelectableControl(GameWorld world, int itemFlags,
			int screenGroup) {
		super(world, itemFlags, screenGroup);
		this.setBits(2, 0x280);
		// getMinimumItems is overridable and runs from this constructor, so an override must not
		// rely on its own subclass's fields.
		initChildrenWithMode(getMinimumItems(), false);
		getLayer();
	}

	@Override
	public boolean isStatePending() {
		// Without flag 0x400000, state 2 alone counts as pending.
		return ((!hasAnyFlag(0x400000) && (state == 2)) || super
				.isStatePending());
	}

	@Override
	public int computeIndex(SceneNode node, int pos) {
		// Only position 0 sets the value: 0 with flag 0x400000 and 1 without. Every position
		// returns 1.
		if (pos == 0) {
			this.applyValue(hasAnyFlag(0x400000) ? 0 : 1);
		}

		return 1;
	}
	
	@Override
	public SceneNode setChildAt(int p, SceneNode e) {
		SceneNode old = super.setChildAt(p, e);
		
		// Only child 0 is searched for a type 112 label and a type 113 image; a found label is
		// applied to this control (applyFrom).
		if (p == 0) {
			if (e == null) {
				this.sprite = null;
			} else {
				this.sprite = (TextLabel) NodeUtils.findAt(e, 112, -2);
				if (sprite != null) {
					applyFrom(sprite);
				}
				this.labelSprite = (ImageSprite) NodeUtils.findAt(e, 113, -2);
			}
		}
		
		return old;
	}

	public void setChild(SceneNode next) {
		setChildAt(0, next);
	}
	
	@Override
	public void process(Sequence text) {
		if (sprite != null) {
			sprite.process(text);
		}
		
		super.process(text);
	}

	@Override
	public void process(Event event) {
		// Any event type with a bit of 0x1af0 set is consumed here and never reaches the stepping
		// branch.
		if ((event.type & 0x1af0) != 0) {
			event.consume(this);
		} else {
			Sequence text = getText();

			// Stepping needs more than one text element, event type 1 and a layer with flag
			// 4194304 (0x400000). The two matched events are consumed even when this control's own
			// flag blocks the change.
			if ((text != null) && (text.size() > 1)
					&& (event.type == 1)
					&& getCurrentLayer().hasAllFlags(4194304)) {
				switch (((TypedEvent) event).type) {
				case 65538:
					if (!hasAnyFlag(0x400000)) {
						applyValue(-1);
					}
					event.consume(this);
					break;

				case 65539:
					if (!hasAnyFlag(0x400000)) {
						applyValue(+1);
					}
					event.consume(this);
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public void setColorSource(TextLayout paint) {
		super.setColorSource(paint);
			
		if (sprite != null) {
			sprite.setRenderer(paint);
		}
	}

	@Override
	public void setSize(int count) {
		super.setSize(count);
		
		// The size passes to the label and image only when it is below their own counts.
		if ((sprite != null) 
				&& (count < sprite.refreshChildren())) {
			sprite.setSize(count);
		}
		
		if ((labelSprite != null)
				&& (count < labelSprite.getGlyphCount())) {
			labelSprite.setIndex(count);
		}
	}

	@Override
	public boolean accepts(int n) {
		return true;
	}

	protected int getMinimumItems() {
		return 1;
	}

	@Override
	public SceneNode getRootView() {
		return getChild(0);
	}	
	
	@Override
	public int getCount() {
		int count = super.getCount();
		
		if ((count == 1)
				&& (labelSprite != null)) {
			count = labelSprite.getGlyphCount();
		}
		
		return count;
	}
}

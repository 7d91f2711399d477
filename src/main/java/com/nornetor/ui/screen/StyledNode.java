/*
 * Scene node that holds a text sequence, a TextLayout color source and an index that starts at -1.
 * process replaces the text and resets the index to 0, and paint sets both the text and the color
 * source. getCount is the text's size, or 1 when there is no text, and getFraction gives an item's
 * share of count minus one.
 */
package com.nornetor.ui.screen;

import com.nornetor.b.ai.text.Sequence;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.b.o.text.FontPainter;
import com.nornetor.b.o.text.TextLayout;

public abstract class StyledNode extends SceneNode implements FontPainter {

	private Sequence text;
	private TextLayout colorSource;
	private int index = -1;

	public StyledNode(GameWorld world, int type, int flags) {
		super(world, type, flags);
	}

	@Override
	public void process(Sequence text) {
		this.text = text;
		this.setSize(0);
	}

	@Override
	public final void paint(Sequence sequence, TextLayout renderer) {
		this.process(sequence);
		this.setColorSource(renderer);
	}

	public void setColorSource(TextLayout colorSource) {
		this.colorSource = colorSource;
	}

	/**
	 * When the label has a layer, its text and renderer are taken over; otherwise this node pushes
	 * its own text to the label, first filling a missing color source from the label.
	 */
	protected void applyFrom(TextLabel item) {
		if (item != null) {
			Sequence text = item.findLayer();
			if (text != null) {
				this.paint(text, item.getRenderer());
			} else {
				TextLayout colorSource = this.getColorSource();
				if (colorSource == null) {
					colorSource = item.getRenderer();
					if (colorSource != null) {
						this.setColorSource(colorSource);
					}
				}
				item.paint(this.getText(), colorSource);
			}
		}
	}

	@Override
	public final int getSize() {
		return this.index;
	}

	@Override
	public void setSize(int index) {
		this.index = index;
	}

	protected final float getFraction(int item) {
		float retVal = 0;
		int divisor = this.getCount();
		if (divisor == 1) {
			retVal = 0;
		} else {
			// For example, count 5 gives item 2 a fraction of 0.5, while count 1 always gives 0
			// and so never divides by zero.
			retVal = (float) item / (divisor - 1);
		}
		return retVal;
	}

	public final Sequence getText() {
		return text;
	}

	@Override
	public void onAttach() {
		if (this.text != null && this.colorSource != null) {
			this.colorSource.getFont().accept(this.text);
		}
	}

	public int getCount() {
		return this.text == null ? 1 : this.text.size();
	}

	public final TextLayout getColorSource() {
		return colorSource;
	}
}

/*
 * Scene node that builds selectable items on its screen, either from a string or from an int
 * offset. When an item is a FontPainter, it is painted with the stored TextLayout, and each item
 * is then added through visit. visit appends the item as a child and records it in a
 * SelectionGroup. It flags SelectableNode items with 4194304 when the group's layer is 1 or 2, and
 * then invalidates the node. Painting uses whatever renderer is set at creation time, so
 * setRenderer has to come first for items to get it.
 */
package com.nornetor.ui.screen;

import com.nornetor.b.ai.text.IntText;
import com.nornetor.b.ai.text.StringText;
import com.nornetor.world.entity.EntityVisitor;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.world.entity.SelectionGroup;
import com.nornetor.b.o.text.FontPainter;
import com.nornetor.b.o.text.TextLayout;

public abstract class NamedItemFactory extends SceneNode implements
		EntityVisitor {

	private TextLayout renderer;
	protected final int padding;
	protected final float scale;
	protected final SelectionGroup layoutInfo;

	/**
	 * minCount sizes the SelectionGroup; padded and scale2 are only stored in the final fields.
	 */
	protected NamedItemFactory(WidgetScreen location, int flags, int minCount,
			int padded, float scale2) {
		super(location, 506, flags);
		this.padding = padded;
		this.scale = scale2;
		this.initChildren(0, 8, 8);
		this.layoutInfo = new SelectionGroup(minCount, 8, 8);
	}

	/**
	 * The item is returned even when it is not a FontPainter, in which case it is left unpainted.
	 */
	public SceneNode createNamedItem(String text) {
		StringText sequence = this.getScreen().createText(text);
		SelectableNode result = this.getScreen().addGraphic(0, sequence);
		if (result instanceof FontPainter) {
			FontPainter block = (FontPainter) result;
			block.paint(sequence, this.renderer);
		}
		return result;
	}

	protected void setRenderer(TextLayout renderer) {
		this.renderer = renderer;
	}

	public final SceneNode addNamedItem(String value) {
		SceneNode item = this.createNamedItem(value);
		this.visit(item);
		return item;
	}

	public SceneNode createItemAt(int offset) {
		IntText range = this.getScreen().createGraphicSource(offset);
		SelectableNode child = this.getScreen().addGraphic(0, range);
		if (child instanceof FontPainter) {
			FontPainter painter = (FontPainter) child;
			painter.paint(range, this.renderer);
		}
		return child;
	}

	@Override
	public void visit(SceneNode item) {
		this.appendChild(item);
		this.layoutInfo.addEntity(item);
		int layer = this.layoutInfo.getLayer();
		if (item instanceof SelectableNode
				&& (layer == 2 || layer == 1)) {
			item.addFlags(4194304);
		}
		this.invalidate();
	}

	public final SceneNode addItem(int offset) {
		SceneNode item = this.createItemAt(offset);
		this.visit(item);
		return item;
	}

	public final SceneNode getChildAt(int position) {
		return NodeUtils.findByFlag(this, position, false);
	}

	public final TextLayout getRenderer() {
		return this.renderer;
	}

	protected final WidgetScreen getScreen() {
		return (WidgetScreen) this.getPool();
	}
}

/*
 * Type-511 styled node whose color source is the screen's node 3.
 */
package com.nornetor.ui.screen;

public class DefaultNode extends StyledNode {

	public DefaultNode(WidgetScreen town) {
		super(town, 511, 0);
		this.setColorSource(town.getNode(3));
	}
}

package com.nornetor.engine.node;

import com.nornetor.b.core.Holder;
import com.nornetor.engine.property.PropertyUtil;
import com.nornetor.world.entity.EntityCursor;
import com.nornetor.world.entity.IndexedVisitor;
import com.nornetor.world.entity.SceneNode;

/**
 * A Holder that, for each child it visits, collects the nodes of that child's subtree its filter
 * accepts into the list set with setList.
 */
public class SelectionTable extends Holder implements IndexedVisitor {
	public static final SelectionTable INSTANCE = new SelectionTable();

	@Override
	public void visitIndexed(SceneNode parent, int index) {
		// A fresh cursor, so a walk already running on the shared one is left alone.
		PropertyUtil.apply(this, new EntityCursor(), parent.getChild(index));
	}
}

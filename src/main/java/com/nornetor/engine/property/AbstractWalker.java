/*
 * Walker base with the same owner-and-value storage as AbstractProperty; enter, leave and
 * childCount are left to subclasses.
 */
package com.nornetor.engine.property;

import com.nornetor.b.core.Node;

public abstract class AbstractWalker implements PropertyWalker {
	private Node owner;
	private Object value;

	@Override
	public final int rank() {
		return owner.rank(value);
	}

	@Override
	public void setOwner(Node node) {
		this.owner = node;
	}

	@Override
	public void setValue(Object o) {
		setRawValue(o);
	}

	@Override
	public void setRawValue(Object o) {
		this.value = o;
	}
}

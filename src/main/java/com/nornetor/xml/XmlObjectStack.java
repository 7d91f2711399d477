/*
 * Keeps a chain of XmlParseable objects over one ObjectStack. setValue pushes an object, lets its
 * onPrepare push entries and records their count in markers[depth]; leave pops that many entries
 * and returns to the object's parent, and a null object clears the stack.
 */
package com.nornetor.xml;

import com.nornetor.array.ArrayUtils;
import com.nornetor.b.stack.ObjectStack;
import com.nornetor.engine.property.AbstractWalker;

public class XmlObjectStack extends AbstractWalker {

	private XmlParseable currentObject;
	private int depth;
	private ObjectStack objectStack = new ObjectStack(32);
	private int[] markers = new int[8];

	@Override
	public final void enter(int marker) {

		// Picks entry marker of the top frame: with 3 entries and stack size 10, marker 0 gives
		// index 7 and marker 2 gives index 9, and that entry is pushed in turn.
		this.setValue((XmlParseable) objectStack.get(objectStack.getSize() - (markers[depth - 1] - marker)));

	}

	protected final void setCurrentObject(Object object, boolean isPush) {

		super.setValue(object);

		currentObject = ((XmlParseable) object);

		if (currentObject == null) {

			objectStack.setSize(0);
			depth = 0;

			markers[0] = 0;

		} else if (isPush) {

			int top = objectStack.getSize();

			currentObject.onPrepare(objectStack);

			if (depth == markers.length) {
				markers = ArrayUtils.copyInto(markers, new int[depth * 2]);
			}

			// Remember how many entries this object added to the stack
			markers[depth++] = objectStack.getSize() - top;

		} else {

			depth--;

		}

	}

	@Override
	public final void leave() {

		int top = objectStack.getSize();
		int newTop = top - markers[depth - 1];

		if (newTop != top) {
			objectStack.setSize(newTop);
		}

		this.setCurrentObject(currentObject.parent, false);

	}

	@Override
	public final void setValue(Object object) {
		setCurrentObject(object, true);
	}

	@Override
	public final int childCount() {
		return markers[depth - 1];
	}

}

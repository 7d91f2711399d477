package com.nornetor.b.records;

import com.nornetor.array.ObjectArray;
import com.nornetor.flags.FlagHolder;

/**
 * Flag holder that collects labels. addAll numbers each name from idx upward by its array position
 * and skips null names, so a skipped slot still uses up its index.
 */
public class LabelList 
extends FlagHolder
implements Marker {
	private ObjectArray labels = 
			new ObjectArray(16, 32);

	public LabelList() {
		super();
	}

	private void addLabel(Label added) {
		labels.add(added);
	}

	public void addAll(
			int idx, 
			String[] names) {
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			if (name != null)
			addLabel(
				new Label(
					idx + i, 
					name));
		}
	}

}

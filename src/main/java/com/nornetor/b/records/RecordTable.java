/*
 * Couples a list of row/column pairs with a list of resource slots. The constructors turn the int
 * array into pairs and create one slot per alias, all sharing one label index, and addBatch builds
 * one table per alias and adds it to the world. When attached to a bank, each slot that acquires
 * its resource has its value passed through transform, which subclasses may override.
 * applyWithIndex checks whether any of the table's pairs is held in a given locker list, then
 * updates every slot's lock with that single answer.
 */
package com.nornetor.b.records;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.resource.DetachListener;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceSlot;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.flags.FlagHolder;
import com.nornetor.world.entity.GameWorld;

/**
 * Table of resource entries keyed by row/column pairs.
 */
public class RecordTable 
extends FlagHolder 
implements DetachListener {
	/**
	 * Row/column pairs this table answers to. contains and applyWithIndex search them, and size
	 * counts them rather than the slots.
	 */
	private PairList index;
	/**
	 * ResourceSlot entries, one per alias in construction order; valueAt indexes this list.
	 */
	private ObjectArray entries;

	public RecordTable(
			int id0, 
			int id1, 
			int idx, 
			String name) {
		this(new int[] { id0, id1 }, 
			idx, 
			new String[] { name });
	}

	public RecordTable(
			int[] idx, 
			int label, 
			String[] alias) {
		super();
		// The array is read as consecutive pairs, so {3, 7, 4, 9} gives the pairs (3,7) and (4,9).
		this.index = new PairList(idx);
		int length = alias.length;
		this.entries = new ObjectArray(
			length, length * 4);
		for (int i = 0; i < length; i++) {
			addEntry(label, alias[i]);
		}
	}

	/**
	 * idx must hold two values per alias: alias i uses idx[2i] and idx[2i+1] as its pair, and a
	 * shorter array throws ArrayIndexOutOfBoundsException. A null prefix leaves the names
	 * unchanged.
	 */
	public static void addBatch(
			GameWorld world,
			int[] idx,
			int label,
			String[] alias, 
			String prefix) {
		int z = 0;
		for (int i = 0; i < alias.length; i++) {
			String name = alias[i]; 
			if (prefix != null) {
				name = prefix + name;
			}
			world.addEntity(
				new RecordTable(
					idx[z + 0], 
					idx[z + 1], 
					label, 
					name));
			z += 2;
		}
	}

	/**
	 * Identity by default. attach stores whatever this returns, so a subclass can convert acquired
	 * values here.
	 */
	protected Object transform(Object value) {
		return value;
	}

	protected void addEntry(int idx, String alias) {
		addItem(new ResourceSlot(idx, alias));
	}

	// DetachListener------------------------------------------
	
	/**
	 * Re-transforms the value of every entry acquired from the bank.
	 */
	@Override
	public void attach(ResourceBank bank) {
		// Iterates the slots, not the index pairs. A slot whose tryAcquire returns false keeps its
		// current value.
		int count = entries.getSize();
		for (int i = 0; i < count; i++) {
			ResourceSlot entry = itemAt(i);
			if (entry.tryAcquire(bank)) {
				entry.setValue(
					transform(entry.getValue()));
			}
		}
	}

	// Mutatables--------------------------------------------
	
	public void applyWithIndex(ResourceBank bank, PairList locker) {
		// keepLocked becomes true as soon as any pair of this table is found in locker, using
		// containsPair's -2 wildcard. A null locker leaves it false.
		boolean keepLocked = false;
		PairList index = getIndex();
		int count = size();
		if (locker != null) {
			for (int i = 0; i < count; i++) {
				if (locker.containsPair(
						index.indexOfFirst(i),
						index.indexOfSecond(i))) {
					keepLocked = true;
					break;
				}
			}
		}
		// count is reset to the slot count because slots and pairs need not be equally many. Every
		// slot receives the same keepLocked.
		count = entries.getSize();
		for (int i = 0; i < count; i++) {
			ResourceSlot entry = itemAt(i);
			entry.updateLock(bank, keepLocked);
		}
	}
	
	// Protected---------------------------------------------
	
	protected void addItem(ResourceSlot item) {
		entries.add(item);
	}
	
	// Public------------------------------------------------
	
	public final boolean contains(int a, int b, boolean wild) {
		return index.findIndex(a, b, wild) != -1;		
	}

	protected final ResourceSlot itemAt(int i) {
		return (ResourceSlot) entries.get(i);
	}
	
	/**
	 * @param item index of the entry
	 */
	public final Object valueAt(int item) {
		return itemAt(item).getValue();
	}

	public final PairList getIndex() {
		return index;
	}
	
	public final int size() {
		// Reports the index's element count, not the number of entries.
		return index.getElementCount();
	}
	
	public final Object firstValue() {
		return valueAt(0);
	}

	/**
	 * Casts the first entry's value to Bitmap2, so a value of another type throws
	 * ClassCastException.
	 */
	public final Bitmap2 firstAsMenu() {
		return (Bitmap2) valueAt(0);
	}
	
}

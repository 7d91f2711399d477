/*
 * Growable list of cells. add returns the new cell's index and cellAt reads a cell back by that
 * index. find returns the first cell whose row and column match, where -2 on either side matches
 * anything, or null if none matches.
 */
package com.nornetor.b.records;

import com.nornetor.array.ObjectArray;

public class CellStore {
	private ObjectArray cells = new ObjectArray(16, 16);

	public final int size() {
		return cells.getSize();
	}
	
	public int add(Cell added) {
		cells.add(added);
		return cells.getSize() - 1;
	}
	
	public Cell cellAt(int i) {
		return (Cell) cells.get(i);
	}

	public Cell find(int FLAG, int REQUIRED) {
		int size = cells.getSize();
		for (int i = 0; i < size; i++) {
			Cell cell = (Cell) cells.get(i);
			if (PairMatcher.matches(
					cell.row, cell.column, 
					FLAG, REQUIRED)) {
				return cell;
			}
		}
		return null;
	}

	
}

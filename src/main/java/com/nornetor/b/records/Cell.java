/*
 * A grid cell that carries flags through its base class, a fixed row and column set at
 * construction, and a changeable label and count.
 */
package com.nornetor.b.records;

import com.nornetor.flags.FlagArray;

/**
 * Cell in a 2-D grid with a label and a count.
 *
 */
public class Cell
extends FlagArray
implements Coordinate {
	private String label;
	private int count;
	final int row;
	final int column;
	
	/**
	 * The first argument becomes the row and the second the column. Both are final and
	 * package-visible, so CellStore.find reads them directly.
	 */
	public Cell(int a, int b) {
		super();
		this.row = a;
		this.column = b;
	}

	@Override
	public final int getRow() {
		return row;
	}
	
	@Override
	public final int getColumn() {
		return column;
	}
	
	// Mutatables--------------------------------------------
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	// Getters-----------------------------------------------
	
	public final String getLabel() {
		return label;
	}
	
	public final int getCount() {
		return count;
	}

}

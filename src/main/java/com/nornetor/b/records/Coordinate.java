/*
 * Positioned element that also reports a column, giving a row/column pair.
 */
package com.nornetor.b.records;

public interface Coordinate 
extends Positioned {

	public int getColumn();

}

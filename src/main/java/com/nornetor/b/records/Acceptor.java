/*
 * Callback that receives a data object, a row, a column and a reference object.
 */
package com.nornetor.b.records;

public interface Acceptor {

	void accept(Object data, int row, int col, Object ref);

}

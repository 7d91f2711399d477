/*
 * Reports through isReady whether the implementing object is ready.
 */
package com.nornetor.b.core;

public interface Ready {
	public boolean isReady();
}

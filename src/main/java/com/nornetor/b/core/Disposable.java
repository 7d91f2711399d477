package com.nornetor.b.core;

/**
 * Implemented by objects that release their state in dispose().
 */
public interface Disposable {	
	/**
	 * Disposer calls this; it skips null entries and non-Disposable ones.
	 */
	public void dispose();
}

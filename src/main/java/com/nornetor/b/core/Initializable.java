package com.nornetor.b.core;

/**
 * Implemented by objects that are set up through init().
 */
public interface Initializable {
	/**
	 * ObjectFactory calls init when its flags include bit 1.
	 */
	public void init();
}

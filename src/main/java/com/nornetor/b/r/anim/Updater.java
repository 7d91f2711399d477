/*
 * Abstract disposable base class with an empty dispose implementation.
 */
package com.nornetor.b.r.anim;

import com.nornetor.b.core.Disposable;

public abstract class Updater implements Disposable {

	@Override
	public void dispose() {
		
	}

}

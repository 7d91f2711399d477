/*
 * Abstract base for pool components that only passes its ResourceBank to ObjectFactory.
 */
package com.nornetor.pool;

import com.nornetor.b.core.ObjectFactory;
import com.nornetor.b.resource.ResourceBank;

public abstract class BaseComponent extends ObjectFactory {

	public BaseComponent(ResourceBank p_bank) {
		super(p_bank);
	}
}

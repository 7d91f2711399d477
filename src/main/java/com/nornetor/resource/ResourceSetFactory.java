/*
 * Supplies a new, empty ResourceSetXmlData on each call, for parseSetList.
 */
package com.nornetor.resource;

import com.nornetor.b.core.Producer;

class ResourceSetFactory implements Producer {

	@Override
	public Object produce() {
		return new ResourceSetXmlData();
	}

}

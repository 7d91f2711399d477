/*
 * Supplies a new, empty ResourceXmlData on each call, for parseResourceList.
 */
package com.nornetor.resource;

import com.nornetor.b.core.Producer;

class ResourceFactory implements Producer {

	@Override
	public Object produce() {
		return new ResourceXmlData();
	}

}

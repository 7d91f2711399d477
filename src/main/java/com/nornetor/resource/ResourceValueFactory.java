package com.nornetor.resource;

import com.nornetor.b.core.Producer;

/**
 * Given to readList by parseValueList; each call returns a new value object.
 */
class ResourceValueFactory implements Producer {

	@Override
	public Object produce() {
		return new ResourceValueXmlData();
	}

}

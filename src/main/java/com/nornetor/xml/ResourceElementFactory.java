/*
 * Producer that returns a new ResourceElement on every produce() call.
 */
package com.nornetor.xml;

import com.nornetor.b.core.Producer;

class ResourceElementFactory implements Producer
{

	@Override
	public Object produce() {
		return new ResourceElement();
	}

}

/*
 * XML element that adds path and resourceType attributes to those XmlDataObject reads; FACTORY
 * makes instances through ResourceElementFactory.
 */
package com.nornetor.xml;

import com.nornetor.b.core.Producer;
import com.nornetor.b.resource.ResourceUtil;

public class ResourceElement extends XmlDataObject
{
	
	private static final Producer FACTORY = new ResourceElementFactory();
	
	private String path;
	private int resourceType;
	
	@Override
	protected boolean readAttribute(String name, String value) {
		
		boolean parsed = super.readAttribute(name, value);
		
		// The base class gets each name first, so path and resourceType are checked only for names
		// it rejects.
		if (!parsed) {
		
			if (name.compareTo("path") == 0) {
			
				this.setPath(value);
				parsed = true;
				
			} else if (name.compareTo("resourceType") == 0) {
			
				resourceType = ResourceUtil.resourceTypeOf(value);
				parsed = true;
				
			}
		
		}
		
		return parsed;
		
	}
	
	public void setPath(String value) {
	
		path = value;
			
	}
	
	public final String getPath() {
	
		return path;
		
	}

}

/*
 * Abstract XML-parseable, disposable base that keeps a private property store; dispose is empty,
 * so it releases nothing.
 */
package com.nornetor.engine.level.loader;

import com.nornetor.b.core.Disposable;
import com.nornetor.settings.PropertyStore;
import com.nornetor.xml.XmlParseable;

public abstract class SceneCache extends XmlParseable implements Disposable {

	private final PropertyStore cache = new PropertyStore(8);

	@Override
	public void dispose() {
	}

}

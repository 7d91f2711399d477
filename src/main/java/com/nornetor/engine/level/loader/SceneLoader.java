/*
 * Abstract XML loader built with empty arguments; subclasses turn a row, int data, a cache array
 * and a global store into a SceneCache.
 */
package com.nornetor.engine.level.loader;

import com.nornetor.array.ObjectArray;
import com.nornetor.loader.XmlLoader;
import com.nornetor.b.records.Marker;
import com.nornetor.settings.PropertyStore;

public abstract class SceneLoader extends XmlLoader {

	private Marker layer;

	protected SceneLoader() {
		super(null, 0, null, null);
	}

	public abstract SceneCache createSprite(int ROW, int[] data, ObjectArray cache, PropertyStore global);

	public void setLayer(Marker marker) {
		this.layer = marker;
	}

}

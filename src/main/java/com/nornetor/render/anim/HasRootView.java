/*
 * Lets a caller fetch the scene node at the root of an implementer's view.
 */
package com.nornetor.render.anim;

import com.nornetor.world.entity.SceneNode;

public interface HasRootView {
	SceneNode getRootView();
}

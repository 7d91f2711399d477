/*
 * Loader that remembers the SceneController which registered itself through setScene, as
 * SceneController's constructor does. initEntities hands that controller back, and returns null
 * until one has registered.
 */
package com.nornetor.render.anim;

import com.nornetor.b.resource.BaseLoader;
import com.nornetor.b.resource.EntryCallback;
import com.nornetor.b.resource.ResourceBank;

public abstract class SceneHost extends BaseLoader implements EntryCallback{

    public SceneHost(ResourceBank db) {
        super(db, null, null);
    }

    protected void setScene(SceneController activeController) {
        this.currentScene = activeController;
    }
    
    public final SceneController initEntities() {
    	return this.currentScene;
    }

    protected SceneController currentScene;

    
}

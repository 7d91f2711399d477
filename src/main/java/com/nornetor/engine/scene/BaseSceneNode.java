/*
 * Level screen built from a name lookup whose priority is 14 unless a subclass overrides it.
 */
package com.nornetor.engine.scene;

import com.nornetor.level.LevelScreen;
import com.nornetor.tags.NameLookup;

public abstract class BaseSceneNode extends LevelScreen {

  public BaseSceneNode(NameLookup lookup) {
    super(lookup);
  }

  @Override
  public int getPriority() {
    return 14;
  }
}

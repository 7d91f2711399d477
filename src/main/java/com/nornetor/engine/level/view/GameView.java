package com.nornetor.engine.level.view;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.composite.Handler2;
import com.nornetor.b.composite.Tag;
import com.nornetor.b.core.Disposer;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.engine.level.GameLevel;
import com.nornetor.level.SaveGame;
import com.nornetor.ui.screen.EntityGroup;
import com.nornetor.ui.screen.WidgetScreen;

/**
 * Registers itself as a listener on the game's host in attach and removes itself in onDestroy.
 * Every event is allowed and dispatch ignores it.
 */
public abstract class GameView extends SceneNode implements Handler2 {

  private ObjectArray lock = new ObjectArray(4, 8);

  public GameView(WidgetScreen host, int mode, int capacity) {
    super(host, mode, capacity);
    final com.nornetor.b.ak.scene.SceneNode s = getLayer();
    s.setMode(7167);
    s.setLayerIndex(-2147483647);
  }

  @Override
  protected void advanceDepth(int mask1) {
    super.advanceDepth(mask1);
    // The array is cleared while holding its own monitor, so other code synchronizing on it waits
    // until disposal finishes.
    synchronized (lock) {
      Disposer.disposeAll(lock);
    }
  }

  private SaveGame game;
  private EntityGroup viewPort;

  /**
   * Must run before onDestroy or findLayer, since both dereference game.
   */
  public void attach(SaveGame game, EntityGroup viewPort) {
    this.game = game;
    this.viewPort = viewPort;
    this.game.getGame().addListener(this);
  }

  @Override
  public boolean allow(Tag source, int arg1, int arg2) {
    return true;
  }

  @Override
  public void dispatch(Tag source, int arg1, int arg2) {

  }

  protected GameLevel findLayer() {
    return game.getGame();
  }

  public abstract void update();

  @Override
  protected void onDestroy() {
    super.onDestroy();
    game.getGame().removeListener(this);
  }

}

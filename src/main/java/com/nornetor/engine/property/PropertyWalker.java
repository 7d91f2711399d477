/*
 * A Property that can step into numbered children and back out.
 */
package com.nornetor.engine.property;

public interface PropertyWalker extends Property {

  void enter(int p);

  void leave();

  int childCount();
}

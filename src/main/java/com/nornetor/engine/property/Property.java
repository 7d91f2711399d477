package com.nornetor.engine.property;

import com.nornetor.b.core.Node;

/**
 * A value bound to an owner node that can report its rank.
 */
public interface Property {
  /**
   * Implementations shown here need an owner set first, since they delegate ranking to it.
   */
  int rank();

  void setOwner(Node node);

  void setValue(Object p);

  void setRawValue(Object n);
}

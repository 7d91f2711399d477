/*
 * Base PropertyHolder keeping an owner node and a value; rank asks the owner to rank the value, so
 * setOwner must be called before rank.
 */
package com.nornetor.engine.property;

import com.nornetor.b.core.Node;

public abstract class AbstractProperty implements PropertyHolder {

  private Node owner;
  private Object value;

  public AbstractProperty() {
    super();
  }

  @Override
  public final int rank() {
    return owner.rank(value);
  }

  @Override
  public void setOwner(Node node) {
    this.owner = node;
  }

  @Override
  public void setValue(Object o) {
    setRawValue(o);
  }

  @Override
  public void setRawValue(Object o) {
    this.value = o;
  }
}

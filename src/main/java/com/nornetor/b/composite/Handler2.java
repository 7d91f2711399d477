package com.nornetor.b.composite;

/**
 * Handler contract: a boolean allow check and a dispatch action on a tag.
 */
public interface Handler2 {
   public boolean allow(Tag tag, int i1, int i2);
   public void dispatch(Tag tag, int i1, int i2);
}

/*
 * Accepts a ColladaElement whose sid equals the one set. If either sid is null, it matches only
 * when both are null, so the default accepts elements without a sid. Other objects are rejected.
 */
package com.nornetor.b.collada;

import com.nornetor.b.core.AcceptAll;

class SidMatcher extends AcceptAll {
  private String sid = null;

  public SidMatcher() {
    super();
  }

  public void setSid(String sid) {
    this.sid = sid;
  }

  @Override
  public final boolean accepts(Object target) {
    boolean retval = false;
    if (!(target instanceof ColladaElement)) return false;
    ColladaElement xel = (ColladaElement) target;
    if (xel.sid != null && sid != null) {
      retval = xel.sid.equals(sid);
    } else if (xel.sid == sid) {
      retval = true;
    }

    return retval;
  }

}

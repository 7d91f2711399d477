/*
 * One pointer slot owned by a TouchGroup; reset() frees it with id -1 and clears both targets.
 */
package com.nornetor.b.ak.scene;

class PointerState {
    public int pointerId;
    public int flags;
    public long time;
    public SceneNode target;
    public SceneNode lastTarget;
    final TouchGroup owner;

    PointerState(TouchGroup owner) {
        this.owner = owner;
    }

    public void reset() {
        pointerId = -1;
        target = null;
        lastTarget = null;
    }
}

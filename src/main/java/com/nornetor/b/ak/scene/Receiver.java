/*
 * Takes a Painter; LayerNode hands its painter to the Receivers it attaches or selects.
 */
package com.nornetor.b.ak.scene;

public interface Receiver
{
    void process(Painter p);
}

/*
 * Accepts any object that implements Receiver, whatever its class.
 */
package com.nornetor.b.ak.scene;

import com.nornetor.b.core.AcceptAll;

class ReceiverFilter extends AcceptAll
{
    @Override
    public boolean accepts(Object o)
    { return o instanceof Receiver; }
}

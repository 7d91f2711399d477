/*
 * Creates a fresh, empty AnimationData for readAnimations' list reader.
 */
package com.nornetor.sprite.xml;

import com.nornetor.b.core.Producer;

class AnimationFactory implements Producer {
    @Override
    public Object produce() { return new AnimationData(); }
}

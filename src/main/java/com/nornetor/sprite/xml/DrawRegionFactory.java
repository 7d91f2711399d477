/*
 * Creates a fresh, empty DrawRegion for readDrawRegions' list reader.
 */
package com.nornetor.sprite.xml;

import com.nornetor.b.core.Producer;

class DrawRegionFactory implements Producer {
    @Override
    public Object produce() {
        return new DrawRegion();
    }
}

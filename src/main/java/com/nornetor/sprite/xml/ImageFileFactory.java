/*
 * Creates a fresh, empty ImageFile for readImageFiles' list reader.
 */
package com.nornetor.sprite.xml;

import com.nornetor.b.core.Producer;

class ImageFileFactory implements Producer {
    @Override
    public Object produce() {
        return new ImageFile();
    }
}

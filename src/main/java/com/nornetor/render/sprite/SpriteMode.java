package com.nornetor.render.sprite;

/**
 * Picks the number of quads a sprite's QuadSprite starts with.
 */
public final class SpriteMode {

    private SpriteMode() {
    }

    /**
     * An image starts with one quad. Tiled text starts with none, since its count follows its
     * glyphs; kind is the sprite kind and does not change the count.
     */
    public static int resolve(int kind, boolean tiled) {
        return tiled ? 0 : 1;
    }
}

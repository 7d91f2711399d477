/*
 * Draws a gauge from four sprites, empty and filled art in green and red, and crops the two filled
 * ones by a ratio. setProgress ignores a repeated ratio. Otherwise it recolours the red empty
 * sprite between yellow and red and recrops the green and red filled sprites. All art is drawn at
 * the fixed layoutScale.
 */
package com.garlerex.medieval.app;

import com.nornetor.render.anim.ColorUtil;
import com.nornetor.render.anim.TintedSprite;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.ImageSprite;
import com.nornetor.world.entity.SceneNode;

public class ToggleFrame extends SceneNode {
    /**
     * Starts at 0, so a first setProgress(0) changes nothing.
     */
    private float prevRatio;
    private final float scale;

    public ToggleFrame(GameScene scene, Bitmap2 greenDepleted, Bitmap2 redDepleted, Bitmap2 greenFill, Bitmap2 redFill, float layoutScale) {
        super(scene, 528);

        prevRatio = 0;

        this.scale = layoutScale;

        setBits(2, 128);
        initChildrenWithMode(4, false);

        {
            // create the four gauge sprites
            ImageSprite greenEmpty, redEmpty;
            ImageSprite greenFilled, redFilled;
            greenEmpty = scene.createImageShape();
            redEmpty = scene.createImageShape();
            // The filled sprites come from getImageShape(192) and are later cast to TintedSprite.
            greenFilled = scene.getImageShape(192);
            redFilled = scene.getImageShape(192);

            greenEmpty.drawScaledAll(greenDepleted, 0, scale, 9);
            redEmpty.drawScaledAll(redDepleted, 0, scale, 9);
            greenFilled.drawScaledAll(greenFill, 0, scale, 9);
            redFilled.drawScaledAll(redFill, 0, scale, 9);

            {
                ((TintedSprite) greenFilled).addFlags(1);
                ((TintedSprite) redFilled).addFlags(1);
            }

            // Slots are filled out of order: red filled 0, red empty 1, green empty 2, green
            // filled 3. setProgress depends on these indices.
            setChildAt(2, greenEmpty);
            setChildAt(1, redEmpty);
            setChildAt(3, greenFilled);
            setChildAt(0, redFilled);
        }
    }

    /**
     * Redraws the sprite's own bitmap without its first ratio share of rows, keeping the rest at
     * its original offset. For 64-pixel art at scale 2 and ratio 0.25, source rows 16 to 64 go to
     * target y 32 with height 96.
     */
    private void setSegmentFill(int index, float ratio) {
        ImageSprite sprite;
        sprite = (ImageSprite) getChild(index);
        Bitmap2 image;
        image = sprite.findLayer();

        {
            // read actual sprite art dimensions for sub-rect cropping
            float drawWidth, drawHeight;
            drawWidth = image.getWidth();
            drawHeight = image.getHeight();

            float ratioFlip;
            ratioFlip = 1f - ratio;
            float verticalFrac;
            verticalFrac = ratioFlip;

            float sourceX, sourceY, sourceW, sourceH;
            float targetX, targetY, targetW, targetH;

            sourceX = 0;
            sourceY = drawHeight * ratio;
            sourceW = drawWidth;
            sourceH = drawHeight * verticalFrac;

            targetX = 0;
            targetY = scale * drawHeight * ratio;
            targetW = scale * drawWidth;
            targetH = verticalFrac * (drawHeight * scale);

            sprite.drawBitmap(image, sourceX, sourceY, sourceW, sourceH, 0, targetX, targetY, targetW, targetH, 9);

        }
    }

    public void setProgress(float ratio) {
        if (prevRatio != ratio) {
            prevRatio = ratio;

            ImageSprite countered;
            countered = (ImageSprite) getChild(1);
            // The tint moves from yellow at ratio 1 toward red at ratio 0.
            countered.setArgb(0, ColorUtil.lerpColor(0xFFFFFF00, 0xFFFF0000, 1f - ratio));

            setSegmentFill(3, ratio);
            setSegmentFill(0, ratio);
        }
    }

}

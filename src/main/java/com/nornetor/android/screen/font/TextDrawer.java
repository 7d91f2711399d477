package com.nornetor.android.screen.font;

import android.graphics.Paint;

import com.nornetor.android.render.CanvasRenderer;
import com.nornetor.geometry.AxisBox;
import com.nornetor.render.anim.GeometryUtils;
import com.nornetor.render.anim.Graphics;
import com.nornetor.b.o.text.BaseFont;
import com.nornetor.b.o.text.FontHolder;

public class TextDrawer extends FontHolder {
    /**
     * One scratch box is reused by every drawText2 call, so calls must not overlap.
     */
    private static final AxisBox bounds = new AxisBox();

    public TextDrawer(int flags, float size) {
        super(flags, size);
    }

    @Override
    public void drawText2(Graphics renderer, char[] chars, int offset, int length,
                          float originX, float originY, int align) {
        float finalX = originX;
        float finalY = originY;
        BaseFont font = this.font;
        // alignment 9 draws at the origin as given
        if (align != 9) {
            float textHeight = font.getAscent();
            float depth = font.measure(chars, offset, length);
            // Places a box of the measured width and ascent height by align, then draws from its
            // min corner.
            GeometryUtils.layoutRect(finalX, finalY, 0, depth, textHeight, 0,
                    align, 0, bounds);
            finalX = bounds.minX;
            finalY = bounds.minY;
        }
        TypefacePaint tf = (TypefacePaint)font;

        Paint paint = tf.paint;
        // The renderer's color value is used directly as the paint color. The baseline is finalY
        // plus the descent, which TypefacePaint sets to -fontMetrics.top.
        int color = renderer.getColor();
        paint.setColor(color);
        ((CanvasRenderer) renderer).getCanvas().drawText(chars, offset,
                length, finalX, finalY + font.getDescent(), paint);
    }

}

/*
 * A pointer sprite that follows a track played by a TrackPlayer and then fades out. playAnimation
 * starts the track. Each advanceDepth steps the track, moves and mirrors the sprite, and keeps it
 * fully opaque. When the track finishes, timer is set to the fade-in duration and counts down;
 * during the last fadeOutDuration the alpha drops, and at 0 setCacheable(false) is applied. isIdle
 * reports true once the track has stopped and the timer is 0.
 */
package com.garlerex.medieval.app;

import com.nornetor.render.anim.ColorUtil;
import com.nornetor.render.anim.TintedSprite;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.ImageSprite;
import com.nornetor.math.MathUtils;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Spline;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.world.entity.GroupEntity;
import com.nornetor.engine.ui.input.TrackPlayer;

/**
 * Animated pointer that fades out after its track has played.
 */
public class HintPopup extends GroupEntity {
    /**
     * The anchor box, copied in by removeListener; while its width is 0 the sprite never mirrors.
     */
    private final AxisBox pos = new AxisBox();
    private int timer;
    private int fadeInDuration = 600;
    private int fadeOutDuration = 300;
    private final TrackPlayer anim;
    private final float scale;

    public HintPopup(GameScene game, int id, Bitmap2 image, float scale) {
        super(game, 531, id);
        // Only id 0 gets the game's sound player; every other id plays its track with a null
        // player.
        if (id == 0) {
            anim = new TrackPlayer(game.game.getSoundPlayer());
        } else {
            anim = new TrackPlayer(null);
        }
        this.scale = scale;
        initChildrenWithMode(1, false);
        ImageSprite layer = game.createImageShape();
        layer.drawScaledAll(image, 0, scale, 9);
        addChild(layer);
        setFadeTimes(600, 300);
        setCacheable(false);

        updatePosition(0.0f, 0.0f);
    }

    /**
     * Mirrors when the sprite would reach the anchor's right edge. With pos.maxX 800 and a sprite
     * 100 wide, x 650 gives 750, which keeps mode 0 and alignment 9, while x 720 gives 820 and
     * switches to mode 4 and alignment 10. The sprite is redrawn only when the mode changes.
     */
    private void updatePosition(float x, float y) {
        ImageSprite layer = (ImageSprite) getRootView();
        AxisBox bounds = layer.getBounds();
        int sourceMode = layer.getFlags();
        int targetMode;
        int alignment;
        // mirror the pointer once it would reach past the anchor's right edge
        if (pos.getWidth() == 0
                || bounds.getWidth() + x < pos.maxX) {
            targetMode = 0;
            alignment = 9;
        } else {
            targetMode = 4;
            alignment = 10;
        }
        if (sourceMode != targetMode) {
            layer.drawScaledAll(layer.findLayer(), targetMode, scale, alignment);
        }
        Transform matrix = prepareTransform();
        if (matrix != null) {
            matrix.setTranslation(x, y, 0.0f);
        }
    }

    @Override
    protected void advanceDepth(int duration) {
        super.advanceDepth(duration);
        if (timer > 0) {
            // Clamping keeps the timer from going below 0 when duration is larger than what is
            // left.
            timer = MathUtils.clampInt(timer - duration, 0, Integer.MAX_VALUE);
        }
        if (anim.isReady()) {
            anim.setMode(duration);
            if (!anim.isReady()) {
                timer = fadeInDuration;
            }
            updatePosition(anim.getPosX(), anim.getPosY());
            setAlpha(-1);
            setCacheable(true);
        } else {
            if (timer > fadeOutDuration) {
                return;
            }
            if (timer > 0) {
                setAlpha(ColorUtil.blend(-1, 0,
                        (timer * 255) / fadeOutDuration));
            } else {
                setCacheable(false);
            }
        }
    }

    public void setFadeTimes(int inDuration, int outDuration) {
        fadeInDuration = inDuration;
        fadeOutDuration = outDuration;
    }

    public void playAnimation(Spline spline, float tolerance,
            AxisBox bounds) {
        anim.start(spline, tolerance, bounds);
    }

    public boolean isIdle() {
        return !anim.isReady() && timer == 0;
    }

    public int getCurrentFrame() {
        return anim.getTrackId();
    }

    public void removeListener(AxisBox bounds) {
        pos.copyFrom(bounds);
    }

    public void setAlpha(int color) {
        TintedSprite image = (TintedSprite) getRootView();
        image.setArgb(0, color);
    }
}

package com.garlerex.medieval.app;

import com.garlerex.medieval.arena.LevelScene;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.ImageSprite;
import com.nornetor.world.entity.SceneNode;

public class ProgressBar extends SceneNode {
	private final float scale;
	private int maxCount;
	private final float width;
	private LevelScene level;

	public ProgressBar(GameScene game, Bitmap2 progressFill, Bitmap2 progressBackdrop) {
		super(game, 530);

		ImageSprite filling;
		ImageSprite backdrop;
		setBits(2, 128);
		filling = game.createImageShape();
		backdrop = game.createImageShape();
        // compute on-screen width based on resolution-average scale
        width = game.getAverageScale() * 400f;
        // fit the first image to the computed width via image-space scale
        scale = width / progressFill.getWidth();
        initChildrenWithMode(2, false);

		{
			// setup first sprite
			filling.drawScaledAll(progressFill, 0, scale, 20);
			setChildAt(0, filling);
		}

		{
			// setup second sprite with the same scale
			backdrop.drawScaledAll(progressBackdrop, 0, scale, 20);
            setChildAt(1, backdrop);
        }

    }

    /**
     * Slides the backdrop around the centre. Ratio 0 puts it 0.475*width to the left, 0.5 at the
     * centre, and 1 at 0.475*width to the right.
     */
    private void setBarFill(float ratio) {
		// scale margin slightly to avoid filling the entire width
		float margin;
		margin = width * 0.95f;
		getChild(1).prepareTransform().setTranslation(margin * (ratio - 0.5f), 0, 0); // center anchoring
	}

	@Override
	protected void advanceDepth(int depth) {
		super.advanceDepth(depth);
		// setLevel must run before the first update. The ratio is capped at 1 once elapsed time
		// passes the level count.
		setBarFill(Math.min((float)level.getElapsedTime() / maxCount, 1));
	}

	public void setLevel(LevelScene scene) {
		level = scene;
		maxCount = level.getLevelData().maxHeight();
	}

}

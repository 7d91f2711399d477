package com.garlerex.medieval.app;

import com.garlerex.medieval.ArenaUtil;
import com.garlerex.medieval.arena.LevelScene;
import com.garlerex.medieval.arena.Mount;
import com.nornetor.b.records.PairList;
import com.nornetor.engine.level.LevelCell;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Spline;
import com.nornetor.world.entity.SceneNode;

/**
 * In-game HUD (item 524): the health gauge, the level progress bar and the spell buttons of the
 * running level. Id 1 adds the gesture hint, which plays the kill gesture of the newest unit as
 * pointer input.
 */
public class ProgressIcon extends SceneNode {
    private LevelScene level;
    private PairList newTypes;

    public ProgressIcon(GameScene scene, int type, int id) {
        super(scene, type, id);
        initChildrenWithMode(4, false);
        setChildAt(0, (SceneNode) scene.newObjectOfTypeOnly(528));
        setChildAt(1, (SceneNode) scene.newObjectOfTypeOnly(530));
        setChildAt(2, (SceneNode) scene.newObjectOfTypeOnly(529));
        if (id == 1) {
            setChildAt(3, (SceneNode) scene.newObjectOfSubtype(531, 0));
        }
    }

    /**
     * Must run before the first update, since the gauge reads the level's health.
     */
    public void setLevel(LevelScene level, PairList newTypes) {
        this.level = level;
        this.newTypes = newTypes;
        ((ProgressBar) getChild(1)).setLevel(level);
        ((LevelList) getChild(2)).bindLevels(level);
    }

    /**
     * The gauge shows health out of the level's 30. An idle hint demonstrates the newest unit's
     * gesture while the unit is of a new type that nobody has killed in this level yet; while it
     * plays, only its pointer reaches the level.
     */
    @Override
    protected void advanceDepth(int depth) {
        super.advanceDepth(depth);
        ((ToggleFrame) getChild(0)).setProgress(level.getHealth() / 30f);
        HintPopup hint = (HintPopup) getChild(3);
        if (hint != null && hint.isIdle()) {
            Mount unit = level.findTopTower();
            Spline gesture = unit == null || !isUnknown(unit.getData()) ? null : unit.getAnimation();
            if (gesture == null) {
                level.setFilter(true, -1);
            } else {
                AxisBox bounds = AxisBox.obtain();
                ArenaUtil.applyTexture(level, unit.getShape().getSecondary(), level.projector, bounds);
                hint.removeListener(getBounds());
                hint.playAnimation(gesture, 4.0f, bounds);
                AxisBox.recycle();
                level.setFilter(false, hint.getCurrentFrame());
            }
        }
    }

    private boolean isUnknown(LevelCell type) {
        for (int i = 0; i < level.getScoreTable().getNodeCount(); i++) {
            if (level.getScoreTable().getNode(i).getCell() == type && level.getScoreTable().getNode(i).getCount() > 0) {
                return false;
            }
        }
        return newTypes.containsPair(type.getRow(), type.getColumn());
    }

    /**
     * The gauge goes to the top left corner and the progress bar to the top centre; the spell list,
     * given the whole box, spreads itself along the bottom.
     */
    @Override
    protected void onBounds(AxisBox bounds) {
        AxisBox gauge = getChild(0).getBounds();
        AxisBox bar = getChild(1).getBounds();
        getChild(0).prepareTransform().setTranslation(bounds.minX - gauge.minX,
                bounds.maxY - gauge.maxY, 0.0f);
        getChild(1).prepareTransform().setTranslation(
                (bounds.minX + bounds.maxX - bar.minX - bar.maxX) / 2.0f,
                bounds.maxY - bar.maxY, 0.0f);
        // The list is flagged to be laid out by its parent (bit 32): it takes the whole box.
        getChild(2).updateBounds(bounds);
    }
}

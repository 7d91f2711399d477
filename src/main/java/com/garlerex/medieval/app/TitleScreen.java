package com.garlerex.medieval.app;

import com.nornetor.app.screen.ScreenHost;
import com.nornetor.game.screens.MainMenuScreen;
import com.nornetor.b.ai.text.Sequence;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.drawable.sprite.ImageSprite;
import com.nornetor.world.entity.EntityVisitor;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.ui.screen.ControllerBase;

/**
 * Main menu whose right-hand child is the title image.
 */
public class TitleScreen extends MainMenuScreen {
    public TitleScreen(ScreenHost game, int bankId, int id) {
        super(game, bankId, id);
        setActive(true);
        setPendingValue(0, defaultId);
    }

    @Override
    protected void addMainButton(EntityVisitor visitor, TextLayout header) {
        SceneNode child = getFrameSource().addItem(
                5, 1886151033, header);
        child.getCurrentLayer().setTaggedLayer(2, 2022);
        visitor.visit(child);
    }

    @Override
    protected void addSequence(ControllerBase menu, Sequence text) {
        // Item 511 with id 1 is the title sprite that GameScene builds from the UI/title bitmap.
        menu.setRightChild((SceneNode)getFrameSource().newObjectOfSubtype(
                511, 1));
    }

    @Override
    protected void releaseSlot() {
        // The cast assumes the right child is still the sprite set in attachIcon. Its bitmap is
        // disposed before the base class releases the slot, and the sprite leaves the menu, which
        // the entity cache hands to the next screen's header.
        ControllerBase menu = (ControllerBase)getSelectedItem();
        ImageSprite image = (ImageSprite)menu.getRightChild();
        image.findLayer().dispose();
        menu.setRightChild(null);
        super.releaseSlot();
    }
}

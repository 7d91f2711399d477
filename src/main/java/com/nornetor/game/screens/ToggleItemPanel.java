/*
 * Screen that holds a single layout toggle inside a controller. Slot 0 starts from the shared
 * default pair (520, 1), and a dispatch from that toggle with state 0 makes the host queue a
 * reset.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.b.composite.Tag;
import com.nornetor.b.core.ObjectFactory;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.b.records.PairList;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.LayoutHost;

public class ToggleItemPanel extends AppScreen
{
    private static final PairList defaultItems;
    private LayoutHost toggle;
    
    public ToggleItemPanel(final ScreenHost host, final int id, final int mode) {
        super(host, id, mode);
        // Each instance gets its own PairList built from the defaults, so the slot list is not the
        // shared static one.
        this.setSlot(0, new PairList(ToggleItemPanel.defaultItems));
    }
    
    @Override
    public void dispatch(final Tag tag, final int code, final int state) {
        super.dispatch(tag, code, state);
        // Compared by identity with the toggle built in the latest getDefaultItem; tags from other
        // objects or with another state are ignored.
        if (tag == this.toggle && state == 0) {
            this.getHost().queueReset();
        }
    }
    
    @Override
    protected SceneNode getDefaultItem() {
        final ObjectFactory factory = this.getFrameSource();
        final ControllerBase controllerBase = (ControllerBase)factory.newObjectOfTypeOnly(514);
        (this.toggle = (LayoutHost)factory.newObjectOfTypeOnly(520)).init();
        controllerBase.onChildSet(this.toggle);
        return controllerBase;
    }
    
    static {
        defaultItems = new PairList(new int[] { 520, 1 });
    }
}

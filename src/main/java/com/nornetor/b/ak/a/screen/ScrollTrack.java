/*
 * Group entity of type 501, the type ScrollThumb creates for its thumb, with one child slot.
 */
package com.nornetor.b.ak.a.screen;

import com.nornetor.world.entity.GroupEntity;
import com.nornetor.ui.screen.WidgetScreen;

public class ScrollTrack extends GroupEntity
{
    public ScrollTrack(WidgetScreen screen)
    {
        super(screen, 501);
        setBits(2, 32);
        initChildrenWithMode(1, false);
    }

}

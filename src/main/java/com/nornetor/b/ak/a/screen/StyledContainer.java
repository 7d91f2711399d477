/*
 * Keeps skin pointed at the type-112 text label found under child 0 and refreshes it whenever that
 * slot changes. Action sequences, colour source and size apply to the container and are also
 * passed to the label. When no label is found, they reach only the container.
 */
package com.nornetor.b.ak.a.screen;

import com.nornetor.b.ai.text.Sequence;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.ui.screen.DefaultNode;
import com.nornetor.ui.screen.WidgetScreen;

// container that forwards its settings to a text label found in the child at index 0
public class StyledContainer extends DefaultNode
{
    private TextLabel skin;

    public StyledContainer(WidgetScreen screen)
    {
        super(screen);
        setBits(2, 128);
        initChildrenWithMode(1, false);
    }

    @Override
    public SceneNode setChildAt(int index, SceneNode node)
    {
        // Indices other than 0 pass straight through; the replaced child is always returned.
        final SceneNode oldChild = super.setChildAt(index, node);
        if (index == 0)
        {
            if (node == null)
            {
                skin = null;
            }
            else
            {
                // skin stays null when findAt finds no label; when one is found, applyFrom(skin)
                // runs once as the label is attached.
                skin = (TextLabel) NodeUtils.findAt(node, 112, -2);
                if (skin != null)
                {
                    applyFrom(skin);
                }
            }
        }
        return oldChild;
    }

    @Override
    public void process(Sequence actionSequence)
    {
        if (skin != null)
        {
            // The label receives the sequence before the container does.
            skin.process(actionSequence);
        }
        super.process(actionSequence);
    }

    @Override
    public void setColorSource(TextLayout layout)
    {
        super.setColorSource(layout);
        if (skin != null)
        {
            skin.setRenderer(layout);
        }
    }

    @Override
    public void setSize(int fontSize)
    {
        super.setSize(fontSize);
        if (skin != null)
        {
            skin.setSize(fontSize);
        }
    }
}

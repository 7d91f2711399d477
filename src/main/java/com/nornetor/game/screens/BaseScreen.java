package com.nornetor.game.screens;

import com.nornetor.world.entity.EntityVisitor;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;

/**
 * Base class for screens that have a list of items arranged in a container.
 */
public abstract class BaseScreen extends AppScreen
{

    // Our items container.
    private EntityVisitor container;

    // Construct the screen for a resource.
    public BaseScreen(ScreenHost game, int resourceId, int priorityMins)
    {
        super(game, resourceId, priorityMins);
    }

    // Return the items container.
    protected final EntityVisitor getContainer()
    {
        // Null until setContainer runs.
        return container;
    }

    // Set the items container.
    protected void setContainer(EntityVisitor container)
    {
        this.container = container;
    }

    // Add an item to the container.
    protected void addItem(SceneNode item)
    {
        // setContainer must have been called first; with no container set, this throws
        // NullPointerException.
        container.visit(item);
    }

}

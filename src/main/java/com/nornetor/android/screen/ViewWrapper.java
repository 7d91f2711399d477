/*
 * Holds a primary view together with the scene-node layout description and the overlay that
 * ActivityScreen reads when it places the view.
 */
package com.nornetor.android.screen;

import android.view.View;

import com.nornetor.b.core.Disposable;
import com.nornetor.world.entity.SceneNode;

public class ViewWrapper implements Disposable {

    private View primaryView;
    private View overlay;
    private SceneNode layoutParams;

    public ViewWrapper(View primaryView) {
        this.primaryView = primaryView;
    }

    public final View getPrimaryView() {
        return primaryView;
    }

    public void setLayoutParams(SceneNode layoutParams) {
        this.layoutParams = layoutParams;
    }

    public final View getOverlay() {
        return overlay;
    }

    public final SceneNode getLayoutParams() {
        return layoutParams;
    }

    @Override
    public void dispose() {
        // Only the primary view is dropped; the layout description and the overlay keep their
        // values.
        primaryView = null;
    }
}

/*
 * Builds FrameLayout parameters that place a wrap-content view at a fixed offset from its parent's
 * top-left corner. The left and top margins come from the first two components of the scene node's
 * transform.
 */
package com.nornetor.android.layout;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornetor.b.r.transform.Transform;
import com.nornetor.world.entity.SceneNode;

public class LayoutParamsFactory
{
  public static ViewGroup.LayoutParams createLayoutParams(SceneNode uiSection)
  {
  	Transform trans = uiSection.getTransform();
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.TOP | Gravity.LEFT;
    // The cast truncates toward zero, so a fractional component of 12.7 gives a 12-pixel margin
    // and -3.5 gives -3.
    lp.leftMargin = (int)trans.getComponent(0);
    lp.topMargin = (int)trans.getComponent(1);
    return lp;
  }
}

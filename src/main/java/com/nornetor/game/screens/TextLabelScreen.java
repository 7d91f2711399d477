/*
 * Shows a single text label inside a header container and releases scene resources on every
 * advanceDepth call after the first. The constructor picks layoutMode from host flag 4 and
 * paramInt2 and stores it in slot 1 under key 503. getFallbackItem uses the same layoutMode when
 * flag 4 is set, and advanceDepth queues a host reset once no scene resources are visible.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.b.core.ObjectFactory;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.b.records.PairList;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.b.ai.text.StringText;
import com.nornetor.ui.screen.AnimatedNode;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.WidgetScreen;

public class TextLabelScreen
  extends AppScreen
{
  /**
   * Counts advanceDepth calls; only whether it is above 0 matters.
   */
  private int callCount;
  /**
   * 1 or 0, fixed by the constructor.
   */
  private int layoutMode;
  
  public TextLabelScreen(ScreenHost paramScreenHost, int paramInt1, int paramInt2)
  {
    super(paramScreenHost, paramInt1, paramInt2);
    // layoutMode is 1 only when feature 4 is present and paramInt2 is not 1. Otherwise group 3 loses the
    // host-slot bits 6144 and the mode stays 0.
    if ((getHost().hasAnyFlag(4)) && (paramInt2 != 1)) {
      layoutMode = 1;
    } else {
      clearBits(3, 6144);
      layoutMode = 0;
    }
    // A one-pair list mapping 503 to layoutMode.
    PairList localPairList = new PairList(1);
    localPairList.addPair(503, layoutMode);
    setSlot(1, localPairList);
  }
  
  @Override
  protected void advanceDepth(int paramInt)
  {
    super.advanceDepth(paramInt);
    // the first call is skipped; later calls release the resource and hide when none are visible
    if (callCount > 0)
    {
      ResourceBank localResourceBank = getEngine().getScene();
      // The resource at the given depth is released, and a reset is queued once the visible count
      // reaches 0.
      localResourceBank.releaseAt(paramInt, true);
      if (localResourceBank.getVisibleCount() == 0) {
        getHost().queueReset();
      }
    }
    callCount += 1;
  }
  
  @Override
  protected SceneNode getDefaultItem()
  {
    WidgetScreen localWidgetScreen = getFrameSource();
    ControllerBase localControllerBase = (ControllerBase)localWidgetScreen.addHeader(505, 514);
    
    AnimatedNode localAnimatedNode = (AnimatedNode)localControllerBase.getMainChild();
    TextLayout localTextLayout = localWidgetScreen.getNode(1);
    String str1 = getStringAt(1819238756);
    // The "#ERR#" marker is replaced by a single space so it is never shown.
    String str2 = str1.equals("#ERR#") ? " " : str1;
    TextLabel localTextLabel = localWidgetScreen.createTextShape();
    localTextLabel.setFontRendererSize(new StringText(str2), localTextLayout, 36);
    localAnimatedNode.visit(localTextLabel);
    
    return localControllerBase;
  }
  
  @Override
  protected SceneNode getFallbackItem()
  {
    Object localObject = null;
    ObjectFactory localObjectFactory = getFrameSource();
    if (getHost().hasAnyFlag(4)) {
      // Without flag 4, or when the unpooled call returns null, the fallback is subtype 0 of type
      // 503.
      localObject = (SceneNode)localObjectFactory.newObjectUnpooled(503, layoutMode, null);
    }
    return (SceneNode)(localObject == null ? localObjectFactory.newObjectOfSubtype(503, 0) : localObject);
  }
  
  @Override
  public void onAttach()
  {
    super.onAttach();
  }
}

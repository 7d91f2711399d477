/*
 * Lists every level set in the save as selectable items and makes a chosen one the save's current
 * level set. getDefaultItem reads the save from the host's localizer, adds an optional title,
 * creates the list container, builds one item per level set with its index as kind, then attaches
 * the container and styles the chosen item. handleItemEvent passes a node's tag to
 * setCurrentLevel, which writes the save and calls the onLevelSetChanged hook only when the value
 * actually changes.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.ScreenHost;
import com.nornetor.engine.level.LevelSetData;
import com.nornetor.level.LevelSetSave;
import com.nornetor.b.records.PairList;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.world.entity.EntityVisitor;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.b.ai.text.StringText;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.DrawOptions;
import com.nornetor.ui.screen.NamedItemFactory;
import com.nornetor.ui.screen.WidgetScreen;

public class OptionListScreen
  extends BaseScreen
{
  private static final PairList ITEM_LAYOUT = new PairList(new int[] { 508, 17 });
  private SceneNode pageView;

  public OptionListScreen(ScreenHost paramScreenHost, int paramInt1, int paramInt2)
  {
    super(paramScreenHost, paramInt1, paramInt2);
    setSlot(0, new PairList(ITEM_LAYOUT));
  }

  /**
   * Used only as a null check; the title itself is built from a graphic source with the same id.
   */
  protected String getTitleText()
  {
    return getStringAt(1936026743);
  }

  /**
   * Each item carries the set's name as text, the factory's renderer when the pane is a
   * NamedItemFactory, and the LevelSetData itself as value.
   */
  protected SceneNode createItem(int tag, LevelSetData levelSet, SceneNode pageView)
  {
    DrawOptions localDrawOptions = new DrawOptions();
    StringText stringText = new StringText(levelSet.getName());
    localDrawOptions.text = stringText;
    if ((pageView instanceof NamedItemFactory)) {
      localDrawOptions.renderer = ((NamedItemFactory)pageView).getRenderer();
    }
    localDrawOptions.value = levelSet;
    WidgetScreen widgetScreen = getFrameSource();
    return widgetScreen.addGraphicData(17, localDrawOptions);
  }

  protected SceneNode createContainer(WidgetScreen paramWidgetScreen, LevelSetSave paramLevelSetSave)
  {
    NamedItemFactory localNamedItemFactory = paramWidgetScreen.addList(0, 0);
    // The list is also registered as this screen's container.
    setContainer((EntityVisitor)localNamedItemFactory);
    return localNamedItemFactory;
  }

  /**
   * Empty hook, called after the current level set changes.
   */
  protected void onLevelSetChanged(LevelSetSave paramLevelSetSave) {}

  protected void setCurrentLevel(LevelSetSave paramLevelSetSave, int paramInt)
  {
    // Example: with current set 2, choosing tag 2 writes nothing and skips the hook.
    if (paramInt != paramLevelSetSave.getCurrentLevel())
    {
      paramLevelSetSave.setCurrentLevel(paramInt);
      onLevelSetChanged(paramLevelSetSave);
    }
  }

  @Override
  protected boolean handleItemEvent(SceneNode paramSceneNode)
  {
    boolean handled = super.handleItemEvent(paramSceneNode);
    if (!handled)
    {
      int j = paramSceneNode.getTag();
      // Tag -1 is ignored.
      if (j != -1)
      {
        ProgressLevel localProgressLevel = (ProgressLevel)getHost().getLocalizer();
        LevelSetSave localLevelSetSave = (LevelSetSave)localProgressLevel.getProgress();
        setCurrentLevel(localLevelSetSave, j);
      }
    }
    return handled;
  }

  @Override
  public void applyState(ResourceBank paramResourceBank)
  {
    ((SkeletonGameCore)getHost()).ensureWorld();
    super.applyState(paramResourceBank);
  }

  @Override
  protected SceneNode getDefaultItem()
  {
    SkeletonGameCore localSkeletonGameCore = (SkeletonGameCore)getHost();
    ProgressLevel localProgressLevel = (ProgressLevel)localSkeletonGameCore.getLocalizer();
    LevelSetSave localLevelSetSave = (LevelSetSave)localProgressLevel.getProgress();
    int i = localLevelSetSave.getLevelSetCount();
    WidgetScreen localWidgetScreen = getFrameSource();
    ControllerBase localControllerBase = (ControllerBase)localWidgetScreen.newObjectOfTypeOnly(514);
    String str = getTitleText();
    if (str != null)
    {
      addSequence(localControllerBase, localWidgetScreen.createGraphicSource(1936026743));
    }
    SceneNode localSceneNode3 = createContainer(localWidgetScreen, localLevelSetSave);
    for (int j = 0; j < i; j++)
    {
      LevelSetData localLevelSet = localLevelSetSave.getLevelSet(j);
      SceneNode localSceneNode1 = createItem(j, localLevelSet, localSceneNode3);
      // Kind equals the level set's index, from 0 up to the set count minus one.
      localSceneNode1.setKind(j);
      localSceneNode1.getCurrentLayer().setTaggedLayer(-2147483646, 2022);
      addItem(localSceneNode1);
    }
    // The container is attached only after all items were added.
    localControllerBase.onChildSet(localSceneNode3);
    pageView = localSceneNode3;
    SceneNode localSceneNode2 = chooseItem(localControllerBase, 1650549611);
    localSceneNode2.getCurrentLayer().setTaggedLayer(4, -1);
    return localControllerBase;
  }
}

/*
 * Builds a screen listing the levels of the save's current level set and lets the user pick a
 * stage or, in editing mode, pick two levels whose range is rewritten. getDefaultItem reads the
 * save from the host's localizer, builds the container with an optional title and a list pane, and
 * stores the save and pane in gameState and pageView. rebuildItems refills that pane with one node
 * per level, and setEditing toggles the selecting flag, shows or hands off the toggle button,
 * rebuilds and resets the pick state. handleItemEvent steps through selectState and pendingIndex,
 * so getDefaultItem must run before either rebuildItems or handleItemEvent.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.engine.level.MatrixState;
import com.nornetor.level.LevelManager;
import com.nornetor.engine.level.LevelSetData;
import com.nornetor.level.LevelSetSave;
import com.nornetor.b.records.PairList;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.b.ai.text.StringText;
import com.nornetor.ui.screen.AnimatedNode;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.NamedItemFactory;
import com.nornetor.ui.screen.SelectableNode;
import com.nornetor.ui.screen.WidgetScreen;

public class ListMenuScreen
  extends AppScreen
{
  /**
   * Layout pairs given to slot 0, wrapped in a fresh PairList by each constructor call.
   */
  private static final PairList ITEM_LAYOUT = new PairList(new int[] { 508, 18 });
  private LevelSetSave gameState;
  private LevelManager history;
  /**
   * True while editing; it switches the layer value rebuildItems passes to styleItem.
   */
  private boolean selecting;
  /**
   * Pick state: 0 selects a stage, 1 waits for the first of two items, 2 waits for the second.
   */
  private int selectState;
  /**
   * Tag of the first picked item, -1 when none is pending.
   */
  private int pendingIndex;
  /**
   * Created on the first setEditing(true) and reused on later calls instead of being rebuilt.
   */
  private SelectableNode toggleButton;
  private SceneNode pageView;
  
  public ListMenuScreen(ScreenHost paramScreenHost, int paramInt1, int paramInt2)
  {
    super(paramScreenHost, paramInt1, paramInt2);
    setSlot(0, new PairList(ITEM_LAYOUT));
  }
  
  protected void rebuildItems()
  {
    SceneNode localSceneNode1 = pageView;
    // Clearing first keeps repeated rebuilds from stacking duplicate nodes for the same levels.
    if (localSceneNode1.getChildCount() > 0) {
      localSceneNode1.removeAllChildren();
    }
    LevelSetData localLevelSet = gameState.getLevelSet(gameState.getCurrentLevel());
    int i = localLevelSet.getLevelCount();
    // Layer value for every item: Integer.MIN_VALUE while selecting, otherwise -2147483646, which
    // is MIN_VALUE plus 2.
    int j = !selecting ? -2147483646 : Integer.MIN_VALUE;
    for (int k = 0; k < i; k++)
    {
      MatrixState localLevelItem = localLevelSet.getLevel(k);
      SceneNode localSceneNode2 = createItem(k, localLevelItem, localSceneNode1);
      // Inactive levels are disabled only when the node is a SelectableNode; other node types stay
      // as created.
      if (((localSceneNode2 instanceof SelectableNode)) && (!localLevelItem.isActive())) {
        ((SelectableNode)localSceneNode2).setEnabled(false);
      }
      // The node takes the level's tag as its kind before styling and attaching.
      localSceneNode2.setKind(localLevelItem.getTag());
      styleItem(localSceneNode2, j, k);
      attachChild(localSceneNode1, localSceneNode2);
    }
  }
  
  /**
   * The cast holds for the list pane from createPane; a pane that is not a NamedItemFactory throws
   * ClassCastException here.
   */
  protected SceneNode createItem(int paramInt, MatrixState paramLevelItem, SceneNode paramSceneNode)
  {
    return ((NamedItemFactory)paramSceneNode).createNamedItem(paramLevelItem.getName());
  }
  
  protected SceneNode createPane(WidgetScreen paramWidgetScreen, int paramInt)
  {
    return paramWidgetScreen.addList(0, 0);
  }
  
  protected ControllerBase findContainer(WidgetScreen paramWidgetScreen)
  {
    return (ControllerBase)paramWidgetScreen.newObjectOfTypeOnly(514);
  }
  
  /**
   * A null label makes getDefaultItem skip the title.
   */
  protected String getLabel(LevelSetData paramLevelSet)
  {
    return paramLevelSet.getName();
  }
  
  @Override
  protected void refreshSlots()
  {
    super.refreshSlots();
    // Leaving editing off also rebuilds the items and resets the pick state through setEditing.
    setEditing(false);
  }
  
  protected void styleItem(SceneNode paramSceneNode, int paramInt1, int paramInt2)
  {
    paramSceneNode.getCurrentLayer().setTaggedLayer(paramInt1, 2014);
  }
  
  protected void attachChild(SceneNode paramSceneNode1, SceneNode paramSceneNode2)
  {
    // Factory and animated panes receive children through visit; any other node gets a plain
    // appendChild.
    if ((paramSceneNode1 instanceof NamedItemFactory)) {
      ((NamedItemFactory)paramSceneNode1).visit(paramSceneNode2);
    } else if ((paramSceneNode1 instanceof AnimatedNode)) {
      ((AnimatedNode)paramSceneNode1).visit(paramSceneNode2);
    } else {
      paramSceneNode1.appendChild(paramSceneNode2);
    }
  }
  
  @Override
  protected boolean handleItemEvent(SceneNode paramSceneNode)
  {
    // Tags are only interpreted when the superclass did not handle the event.
    boolean handled = super.handleItemEvent(paramSceneNode);
    if (!handled)
    {
      int j = paramSceneNode.getTag();
      // state 0 selects an item; states 1 and 2 take two items whose range is updated
      switch (selectState)
      {
      case 0: 
        LevelSetData localLevelSet = gameState.getLevelSet(gameState.getCurrentLevel());
        // indexOfTag gives -1 for an unknown tag, and the current stage then stays as it was.
        int k = localLevelSet.indexOfTag(j);
        if (k != -1) {
          gameState.setCurrentStage(k);
        }
        break;
      case 1: 
        pendingIndex = j;
        selectState = 2;
        
        break;
      case 2: 
        // Both tags are turned into level indices, then the range is written to the history and to
        // the save before the list is rebuilt to show it.
        if (pendingIndex != -1)
        {
          int m = gameState.getCurrentLevel();
          int n = LevelSetSave.getLevelIndex(pendingIndex);
          int i1 = LevelSetSave.getLevelIndex(j);
          history.updateLevelRange(m, n, i1);
          gameState.setLevelProgress(m, n, i1);
          rebuildItems();
        }
        // The state returns to 0 after the second pick whether or not a range was written.
        selectState = 0;
        pendingIndex = -1;
        break;
      default: 
        break;
      }
      // Every event reaching the switch counts as handled, including unknown states.
      handled = true;
    }
    return handled;
  }
  
  protected void setEditing(boolean paramBoolean)
  {
    selecting = paramBoolean;
    ControllerBase localControllerBase = (ControllerBase)getSelectedItem();
    if (paramBoolean)
    {
      // First entry into editing creates the button with layer (MIN_VALUE, -1) and an explicit
      // kind; later entries only re-add the stored button.
      if (toggleButton == null)
      {
        toggleButton = localControllerBase.createItem(10, 1668247673);
        toggleButton.getCurrentLayer().setTaggedLayer(Integer.MIN_VALUE, -1);
        toggleButton.setKind(1668247673);
      }
      else
      {
        localControllerBase.onChildSet(toggleButton);
      }
    }
    else if (toggleButton != null) {
      // Leaving editing hands the existing button to setRightChild; with no button yet nothing is
      // done.
      localControllerBase.setRightChild(toggleButton);
    }
    // Items are rebuilt so their layer value follows the new selecting flag, and any half-finished
    // two-item pick is dropped.
    rebuildItems();
    selectState = 0;
    pendingIndex = -1;
  }
  
  @Override
  protected SceneNode getDefaultItem()
  {
    ProgressLevel localProgressLevel = (ProgressLevel)getHost().getLocalizer();
    LevelSetSave localLevelSetSave1 = (LevelSetSave)localProgressLevel.getProgress();
    // Cached for rebuildItems and handleItemEvent.
    gameState = localLevelSetSave1;
    int i = localLevelSetSave1.getCurrentLevel();
    LevelSetData localLevelSet = localLevelSetSave1.getLevelSet(i);
    int j = localLevelSet.getLevelCount();
    WidgetScreen localWidgetScreen = getFrameSource();
    ControllerBase localControllerBase = findContainer(localWidgetScreen);
    String str = getLabel(localLevelSet);
    if (str != null) {
      addSequence(localControllerBase, new StringText(str));
    }
    // The pane is created empty; rebuildItems fills it later.
    SceneNode localSceneNode = createPane(localWidgetScreen, j);
    localControllerBase.onChildSet(localSceneNode);
    // Kept so rebuildItems can clear and refill this pane.
    pageView = localSceneNode;
    
    SceneNode localSceneNode1 = chooseItem(localControllerBase, 1650549611);
    localSceneNode1.getCurrentLayer().setTaggedLayer(4, -1);
    return localControllerBase;
  }
  
  @Override
  public void onAttach()
  {
    super.onAttach();
  }
}

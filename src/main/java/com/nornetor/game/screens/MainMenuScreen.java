/*
 * Builds the main menu as a header container whose main child gets a main button, then either a
 * settings item or a second item with audio controls, an item shown only when the audio job
 * manager has queued jobs, and flag-driven items that call onEnter or onExit on the sound-effects
 * object. On the first visit a settings view is built and kept in settingsButton; choosing the
 * settings item shows it as the container's extra child, and dispatch clears it when that view
 * reports with a zero last argument. onAttach resets an over-limit session run count and starts or
 * resumes a stream kept in timer, and releaseSlot clears the extra child before disposing the
 * view.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.GameEngine;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.audio.AudioEngine;
import com.nornetor.audio.AudioStream;
import com.nornetor.settings.PropertyStore;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.b.ai.text.IntText;
import com.nornetor.b.composite.Tag;
import com.nornetor.job.JobManager;
import com.nornetor.level.LevelScreen;
import com.nornetor.b.records.PairList;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.world.entity.EntityVisitor;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.engine.world.layout.ItemEntity;
import com.nornetor.session.AppSession;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.LayoutHost;
import com.nornetor.ui.screen.SelectableNode;
import com.nornetor.ui.screen.WidgetScreen;

public class MainMenuScreen
  extends AppScreen
{
  /**
   * Layout pairs for slot 0; the constructor later passes another value for the same slot.
   */
  private static final PairList LAYOUT = new PairList(new int[] { 508, 27, 508, 28, 508, 29, 508, 30, 508, 31, 508, 32, 508, 33, 508, 34, 508, 19, 508, 20, 508, 21 });
  /**
   * Assigned once per class load; chooseStream compares stream ids against it.
   */
  protected static final int defaultId = AppScreen.nextId();
  /**
   * When true, applyState makes sure the host's world exists before the superclass applies state.
   */
  private boolean active;
  private boolean firstVisit;
  /**
   * Holds the settings view from createSettingsView, not the menu item; dispatch compares against
   * it by identity.
   */
  private SceneNode settingsButton;
  /**
   * Value returned by the stream calls in onAttach; 0 means nothing is playing yet.
   */
  private int timer;
  
  public MainMenuScreen(ScreenHost paramScreenHost, int paramInt1, int paramInt2)
  {
    super(paramScreenHost, paramInt1, paramInt2);
    timer = 0;
    firstVisit = true;
    setSlot(0, new PairList(LAYOUT));
    getHost().getSettings();
    setSlot(0, SettingsScreenLayout.createFlags(getEngine()));
  }
  
  static void addAudioControls(EntityVisitor paramEntityVisitor, TextLayout paramTextLayout, WidgetScreen paramWidgetScreen, PropertyStore paramPropertyStore)
  {
    // OPTIONS_SCREEN_ENABLED wins: when set, one options item is added and no audio controls are.
    if (paramPropertyStore.getBoolean("OPTIONS_SCREEN_ENABLED"))
    {
      SceneNode localSceneNode = paramWidgetScreen.addItem(33, 1869640809, paramTextLayout);
      localSceneNode.getCurrentLayer().setTaggedLayer(2, 2009);
      paramEntityVisitor.visit(localSceneNode);
    }
    else if (paramPropertyStore.getBoolean("AUDIO_ENABLED"))
    {
      // One combined audio control (19) when AUDIO_CONTROL_SINGLE is set, otherwise two separate
      // ones (20 and 21).
      if (paramPropertyStore.getBoolean("AUDIO_CONTROL_SINGLE")) {
        paramEntityVisitor.visit(paramWidgetScreen.addEmpty(19));
      } else {
        paramEntityVisitor.visit(paramWidgetScreen.addEmpty(20));
        paramEntityVisitor.visit(paramWidgetScreen.addEmpty(21));
      }
    }
  }
  
  static void addOptionalButtons(EntityVisitor paramEntityVisitor, TextLayout paramTextLayout, WidgetScreen paramWidgetScreen, PropertyStore paramPropertyStore, LevelScreen paramLevelScreen, int paramInt)
  {
    SelectableNode localSelectableNode1 = null;
    SelectableNode localSelectableNode2 = null;
    // Bit 0x1 adds the first item only if the level screen is enabled, and bit 0x4 adds the second
    // only if it is locked.
    if (((paramInt & 0x1) != 0) && (paramLevelScreen.isEnabled()))
    {
      localSelectableNode1 = paramWidgetScreen.addItem(31, 1818583396, paramTextLayout);
      localSelectableNode1.getCurrentLayer().setTaggedLayer(Integer.MIN_VALUE, -1);
      localSelectableNode1.setKind(1818583396);
    }
    if (((paramInt & 0x4) != 0) && (paramLevelScreen.isLocked()))
    {
      localSelectableNode2 = paramWidgetScreen.addItem(32, 1633904745, paramTextLayout);
      localSelectableNode2.getCurrentLayer().setTaggedLayer(Integer.MIN_VALUE, -1);
      localSelectableNode2.setKind(1633904745);
    }
    // flag 8 groups both buttons into one list when both are shown
    if (((paramInt & 0x8) != 0) && (localSelectableNode2 != null) && (localSelectableNode1 != null))
    {
      int i = paramWidgetScreen.getSlots().getInt("listDirectionDefault");
      ItemEntity localListGroup = (ItemEntity)paramWidgetScreen.newObjectOfTypeOnly(23);
      // The group runs opposite to the default list direction (0 becomes 1, any other value
      // becomes 0), spaced by half the text layout's line spacing.
      localListGroup.setLayout(i == 0 ? 1 : 0, 36, paramTextLayout.getLineSpacing() / 2.0F);
      localListGroup.setFlag(2, false);
      localListGroup.appendChild(localSelectableNode1);
      localListGroup.appendChild(localSelectableNode2);
      paramEntityVisitor.visit(localListGroup);
    }
    else
    {
      if (localSelectableNode1 != null) {
        paramEntityVisitor.visit(localSelectableNode1);
      }
      if (localSelectableNode2 != null) {
        paramEntityVisitor.visit(localSelectableNode2);
      }
    }
  }
  
  protected SceneNode createSettingsView()
  {
    // The view wraps the settings layout and registers this screen as listener, so its events
    // reach dispatch.
    LayoutHost localLayoutHost = (LayoutHost)getFrameSource().newObjectOfTypeOnly(519);
    ControllerBase localControllerBase = SettingsScreenLayout.createSettingsLayout(getEngine());
    localLayoutHost.setBits(3, 16);
    localLayoutHost.init();
    localLayoutHost.setSecond(localControllerBase);
    localLayoutHost.addListener(this);
    return localLayoutHost;
  }
  
  protected final SceneNode findSettings()
  {
    // Null means no settings view is currently shown as the container's extra child.
    return ((ControllerBase)getSelectedItem()).getExtraChild();
  }
  
  @Override
  protected AudioStream chooseStream(AudioEngine paramAudioEngine, int paramInt)
  {
    AudioStream localAudioStream = super.chooseStream(paramAudioEngine, paramInt);
    // Only the stream for defaultId gets index 16; others keep what the superclass chose.
    if (paramInt == defaultId) {
      localAudioStream.setIndex(16);
    }
    return localAudioStream;
  }
  
  protected void addMainButton(EntityVisitor paramEntityVisitor, TextLayout paramTextLayout)
  {
    SceneNode localSceneNode = getFrameSource().addItem(27, 1886151033, paramTextLayout);
    localSceneNode.getCurrentLayer().setTaggedLayer(2, 2021);
    paramEntityVisitor.visit(localSceneNode);
  }
  
  protected void addExitButton(ControllerBase paramControllerBase)
  {
    // The exit item is styled only when EXIT_APP_ENABLED is set and chooseItem finds one.
    if (getEngine().getConfig().getBoolean("EXIT_APP_ENABLED"))
    {
      SceneNode localSceneNode = chooseItem(paramControllerBase, 1650549611);
      if (localSceneNode != null) {
        localSceneNode.getCurrentLayer().setTaggedLayer(2, 2013);
      }
    }
  }
  
  @Override
  protected boolean handleItemEvent(SceneNode paramSceneNode)
  {
    boolean handled = super.handleItemEvent(paramSceneNode);
    if (!handled) {
      switch (paramSceneNode.getTag())
      {
      default: 
        handled = false;
        break;
      case 1936028788: 
        // The view is initialised and shown only when nothing is shown, so a visible view is not
        // re-initialised.
        if (findSettings() == null)
        {
          settingsButton.init();
          setContent(settingsButton);
        }
        handled = true;
        break;
      case 1633904745: 
        getEngine().getSoundEffects().onExit();
        handled = true;
        break;
      case 1818583396: 
        getEngine().getSoundEffects().onEnter();
        handled = true;
        break;
      // Tag 1000 is left unhandled, the same result as the default case.
      case 1000: 
        handled = false;
      }
    }
    return handled;
  }
  
  @Override
  public void applyState(ResourceBank paramResourceBank)
  {
    if (active) {
      ((SkeletonGameCore)getHost()).ensureWorld();
    }
    super.applyState(paramResourceBank);
  }
  
  protected void addButtons(EntityVisitor paramEntityVisitor, TextLayout paramTextLayout)
  {
    PropertyStore localPropertyStore = getHost().getSettings();
    WidgetScreen localWidgetScreen = getFrameSource();
    // With the settings screen enabled the settings item is added; otherwise item 29 is added
    // followed by the audio controls.
    if (localPropertyStore.getBoolean("SETTINGS_SCREEN_ENABLED"))
    {
      SceneNode localSceneNode1 = localWidgetScreen.addItem(28, 1936028788, paramTextLayout);
      // On the first visit the item gets layer (MIN_VALUE, -1), an explicit kind and the settings
      // view; later visits only get layer (2, 2010).
      if (firstVisit)
      {
        localSceneNode1.getCurrentLayer().setTaggedLayer(Integer.MIN_VALUE, -1);
        localSceneNode1.setKind(1936028788);
        settingsButton = createSettingsView();
      }
      else
      {
        localSceneNode1.getCurrentLayer().setTaggedLayer(2, 2010);
      }
      paramEntityVisitor.visit(localSceneNode1);
    }
    else
    {
      SceneNode localSceneNode2 = localWidgetScreen.addItem(29, 1751477360, paramTextLayout);
      localSceneNode2.getCurrentLayer().setTaggedLayer(2, 2007);
      paramEntityVisitor.visit(localSceneNode2);
      addAudioControls(paramEntityVisitor, paramTextLayout, getFrameSource(), localPropertyStore);
    }
    GameEngine localGameEngine = getEngine();
    
    JobManager localJobManager = localGameEngine.getAudio();
    // The item appears only when the audio job manager exists and has at least one queued job.
    if ((localJobManager != null) && (localJobManager.getQueuedCount() > 0))
    {
      SceneNode localSceneNode3 = localWidgetScreen.addItem(30, 1886745187, paramTextLayout);
      localSceneNode3.getCurrentLayer().setTaggedLayer(2, 2012);
      paramEntityVisitor.visit(localSceneNode3);
    }
    LevelScreen localLevelScreen = localGameEngine.getSoundEffects();
    // Without a sound-effects object no optional items are added; otherwise the flag word comes
    // from MAIN_SCREEN_GAME_CLIENT_BUTTON_FLAGS.
    if (localLevelScreen != null) {
      addOptionalButtons(paramEntityVisitor, paramTextLayout, localWidgetScreen, localPropertyStore, localLevelScreen, localPropertyStore.getInt("MAIN_SCREEN_GAME_CLIENT_BUTTON_FLAGS"));
    }
  }
  
  @Override
  public void dispatch(Tag paramTag, int paramInt1, int paramInt2)
  {
    // Events from the settings view never reach the superclass; only a zero last argument closes
    // it.
    if (paramTag == settingsButton)
    {
      if (paramInt2 == 0) {
        setContent(null);
      }
    }
    else {
      super.dispatch(paramTag, paramInt1, paramInt2);
    }
  }
  
  protected void setActive(boolean paramBoolean)
  {
    active = paramBoolean;
  }
  
  @Override
  protected SceneNode getDefaultItem()
  {
    WidgetScreen localWidgetScreen = getFrameSource();
    // Buttons go to the main child in a fixed order: main, settings or its alternative,
    // queued-jobs item, optional items; the exit item is looked up on the container.
    ControllerBase localControllerBase = (ControllerBase)localWidgetScreen.addHeader(506, 514);
    
    SceneNode localSceneNode = localControllerBase.getMainChild();
    
    // One text layout is shared by all buttons.
    TextLayout localTextLayout = localWidgetScreen.getNode(7);
    IntText localSceneNode1 = localWidgetScreen.createGraphicSource(1634759785);
    addSequence(localControllerBase, localSceneNode1);
    addMainButton(localSceneNode, localTextLayout);
    addButtons(localSceneNode, localTextLayout);
    addExitButton(localControllerBase);
    return localControllerBase;
  }
  
  protected void setContent(SceneNode paramSceneNode)
  {
    ((ControllerBase)getSelectedItem()).setExtraChild(paramSceneNode);
  }
  
  @Override
  public void onAttach()
  {
    super.onAttach();
    
    AppSession localAppSession = getEngine().getSoundSystem();
    // An over-limit session has its run count reset each time the screen attaches.
    if ((localAppSession != null) && (localAppSession.isOverEventLimit())) {
      localAppSession.resetRunCount();
    }
    LevelTracker localLevelTracker = (LevelTracker)getHostRenderer();
    // Playback runs only when the tracker has a current level.
    if (localLevelTracker.currentLevel != -1)
    {
      AudioStream localAudioStream = getStream(1);
      // A non-zero timer is first passed to startPlaybackDefault; if the result is 0, or timer was
      // 0 already, getSoundLevel starts playback for the current level.
      if (timer != 0) {
        timer = localAudioStream.startPlaybackDefault(timer);
      }
      if (timer == 0) {
        timer = getSoundLevel(1, localLevelTracker.currentLevel, true);
      }
    }
  }
  
  @Override
  protected void releaseSlot()
  {
    // The view is detached from the container before it is disposed.
    setContent(null);
    if (settingsButton != null) {
      settingsButton.dispose();
    }
    super.releaseSlot();
  }
}

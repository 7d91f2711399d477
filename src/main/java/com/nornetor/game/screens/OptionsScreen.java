package com.nornetor.game.screens;

import com.nornetor.array.Sized;
import com.nornetor.engine.event.Event;
import com.nornetor.level.SaveGame;
import com.nornetor.b.ab.resource.StringBundle;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.settings.PropertyStore;
import com.nornetor.b.support.ArrayTypes;
import com.nornetor.tags.TagUtil;
import com.nornetor.b.ai.text.IntArrayText;
import com.nornetor.b.ai.text.PrefixedIntText;
import com.nornetor.b.ai.text.RangeText;
import com.nornetor.b.ai.text.SequenceHolder;
import com.nornetor.b.ak.b.event.TypedEvent;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.NamedItemFactory;
import com.nornetor.ui.screen.WidgetScreen;

/**
 * Class for the options page.
 */
public class OptionsScreen extends AppScreen
{

    // IDs of the vibration options.
    private static final int[] vibrationIds = {
        1986617966 /* disabled */,
        1986617977 /* enabled */
    };

    // Construct the screen for a resource.
    public OptionsScreen(ScreenHost game, int resourceId, int flags)
    {
        super(game, resourceId, flags);
    }

    // Bind the slider to the setting key.
    private void bindVolumeSetting(NamedItemFactory group, int nodeId,
        String settingKey)
    {
        Sized slider = (Sized)group.getChildAt(nodeId);
        PropertyStore set = getHost().getLocalizer().getStorage();
        if (slider != null)
        {
            slider.setSize(set.getInt(settingKey));
        }
    }

    // Add the option items.
    protected void addAudioItems(NamedItemFactory group)
    {
        PropertyStore app = getHost().getSettings();
        SceneNode item;
        StringBundle res = getEngine().getSceneManager();
        int resId;
        // The language option appears only when there is more than one locale to choose from.
        if (res.getLocaleCount() > 1)
        {
            // Offer a language option.
            resId = 1818324583 /* languageSetting */;
            item = group.addItem(resId);
            item.setKind(resId);
            item.getCurrentLayer().setTaggedLayer(34, 2020 + 0);

        }
        if (app.getBoolean("AUDIO_ENABLED"))
        {
            // In single mode only the soundVolume slider exists. handleItemEvent and saveSettings
            // copy its value into SOUND_VOLUME_BACKGROUND.
            if (app.getBoolean("AUDIO_CONTROL_SINGLE"))
            {
                addSlider(group, 1987013729 /* soundVolume */,
                    Integer.MIN_VALUE /* selection */);
            }
            else
            {
                // Use separate controls for each volume.
                addSliderRow(group, 1987013729 /* soundVolume */,
                    1987013741,
                    Integer.MIN_VALUE, 0);
                // In split mode the soundVolume row above keeps soundVolume as its node id but
                // uses a different label text. That node id is what loadSettings and saveSettings
                // look up.
                addSliderRow(group, 1987013730 /* soundVolumeBackground */,
                    1987013730 /* soundVolumeBackground */,
                    Integer.MIN_VALUE, 0);
            }
        }
        if (app.getBoolean("VIBRATION_ENABLED"))
        {
            // The node id must match the vibration lookups in loadSettings and saveSettings.
            // Choice 0 is disabled and 1 is enabled, matching booleanToInt and isNonZero there.
            resId = 1986617977 /* vibration */;
            item = group.addItem(resId);
            item.setKind(resId);
            item.getCurrentLayer().setTaggedLayer(0,
                resId /* selection */);
            SequenceHolder group2 = (SequenceHolder)item;
            group2.process(new IntArrayText(res, vibrationIds));
        }
        if (app.getBoolean("ACCELEROMETER_ENABLED"))
        {
            addAccelerometerItem(group);
        }
        if (app.getBoolean("STEREO_3D_ENABLED"))
        {
            addSlider(group, 862217317 /* depth3d */,
                Integer.MIN_VALUE /* selection */);
        }
        if (app.getBoolean("SHOW_DIFFICULTY_IN_OPTIONS"))
        {
            ProgressLevel world = (ProgressLevel)getHost().getLocalizer();
            SaveGame save = world.getProgress();
            // Iff we have not created the game, offer
            // the difficulty setting.
            if (save.getGame() == null)
            {
                // One option for each completed difficulty plus one more. For example, 2 completed
                // gives 3 codes, filled from difficultyOptionBase starting at index 0.
                int idx = world.getBuffer().getInt("NUM_DIFFICULTIES_COMPLETED") + 1;
                int[] res2 = new int[idx];
                resId = 1684811824 /* difficultyOptionBase */;
                TagUtil.fillCodes(resId, 0 /* start*/, res2);
                resId = 1935960422 /* difficultySetting */;
                item = group.addItem(resId);
                item.setKind(resId);
                item.getCurrentLayer().setTaggedLayer(Integer.MIN_VALUE, resId);
                SequenceHolder group2 = (SequenceHolder)item;
                group2.process(new PrefixedIntText(res, resId, res2));
            }
        }
    }

    // Add a new option with slider, using the same text for both.
    protected void addSlider(NamedItemFactory group, int labelId, int selectionId)
    {
        // One id serves as both the node id and the label text.
        addSliderRow(group, labelId, labelId, selectionId, 0);
    }

    // Add a new option with slider, using separate text, and a value
    // offset.
    protected void addSliderRow(NamedItemFactory group, int labelId,
        int labelIdAll, int selectionId, int baseValueOffset)
    {
        SceneNode item = group.addItem(labelIdAll /* label*/);
        item.setKind(labelId);
        item.getCurrentLayer().setTaggedLayer(selectionId, labelId /* selection */);
        SequenceHolder group2 = (SequenceHolder)item;
        StringBundle res = getEngine().getSceneManager();
        // The slider offers ten values, from baseValueOffset to baseValueOffset + 9. With an
        // offset of 0 that is 0..9; the accelerometer's offset of 1 gives 1..10.
        group2.process(new RangeText(res.nameOf(labelIdAll), baseValueOffset + 0,
            baseValueOffset + 9));
    }

    // Respond to items raising events not triggered by user action.
    @Override
    public void process(Event evt)
    {
        super.process(evt);
        // Events of kind 1 are cast to TypedEvent, so every kind-1 event must be one.
        if (evt.type == 1)
        {
            switch (((TypedEvent)evt).type)
            {
                // Both event types reload the two volume sliders from the stored settings.
                case -2147483644:
                case -2147483643:
                    NamedItemFactory group =
                        (NamedItemFactory)getSelectedItem().getMainChild();
                    // Refresh the volume sliders from the settings.
                    bindVolumeSetting(group, 1987013729 /* soundVolume */,
                        "SOUND_VOLUME");
                    bindVolumeSetting(group, 1987013730 /* soundVolumeBackground */,
                        "SOUND_VOLUME_BACKGROUND");
                    break;
            }
        }
    }

    // Handle an event from one of our items.
    @Override
    protected boolean handleItemEvent(SceneNode item)
    {
        boolean processed = super.handleItemEvent(item);
        if (!processed)
        {
            PropertyStore app = getHost().getLocalizer().getStorage();
            Sized data = (Sized)item;
            switch (item.getTag())
            {
                case 862217317 /* depth3d */:
                    app.putInt("DEPTH_3D", data.getSize());
                    processed = true;
                    break;
                // Defaults are written straight into the settings. Re-queuing the screen redraws
                // it, and onShow reloads the items from the new values.
                case 1919251301:
                    // Reset the values to defaults.
                    app.applyDefaults();
                    // Redraw
                    getHost().queueFlag(getPriorityIndex());
                    processed = true;
                    break;
                case 1987013729 /* soundVolume */:
                    app.putInt("SOUND_VOLUME", data.getSize());
                    // In single mode there is no background slider, so its setting follows the
                    // main volume.
                    if (getHost().getSettings().getBoolean("AUDIO_CONTROL_SINGLE"))
                    {
                        // Mirror to the background volume.
                        app.putInt("SOUND_VOLUME_BACKGROUND", data.getSize());
                    }
                    processed = true;
                    break;
                case 1987013730 /* soundVolumeBackground */:
                    app.putInt("SOUND_VOLUME_BACKGROUND", data.getSize());
                    processed = true;
                    break;
            }
        }
        return processed;
    }

    // Add the accelerometer item. This method provides a sensitivity slider
    // by default.
    protected void addAccelerometerItem(NamedItemFactory group)
    {
        // The accelerometer slider uses selection 0 and an offset of 1, so its values run 1..10.
        int resId = 1668506990 /* accelerometerSensitivity */;
        addSliderRow(group, resId, resId, /* selection */ 0,
            /* baseValueOffset */ 1);
    }

    // Create the options screen.
    @Override
    protected SceneNode getDefaultItem()
    {
        WidgetScreen frame = getFrameSource();
        ControllerBase item =
            (ControllerBase)frame.addHeader(506, 514);
        NamedItemFactory group = (NamedItemFactory)item.getMainChild();
        // Bind the options from the variable properties
        addAudioItems(group);
        // The tag set here is the reset case handled in handleItemEvent.
        if (getHost().getSettings().getBoolean("OPTIONS_RESET_TO_DEFAULTS_ENABLED"))
        {
            // Offer to reset to defaults.
            int resId = 1919251301 /* resetOptions*/;
            SceneNode  item2  = group.addItem(resId);
            item2.setKind(resId);
            item2.getCurrentLayer().setTaggedLayer(Integer.MIN_VALUE,
                -1);
        }
        // Create the return node.
        chooseItem(item, 1650549611 /* nodeId*/).getCurrentLayer().setTaggedLayer(36,
            -1);
        return item;
    }

    // Show the screen and reload the current settings into the items.
    @Override
    public void onShow()
    {
        super.onShow();
        // The items are reloaded on every show, so they reflect changes made while the screen was
        // hidden.
        onBitSet64();
    }

    // Handle update events for the difficulty options.
    @Override
    protected void onHide()
    {
        super.onHide();
        SkeletonGameCore game = (SkeletonGameCore)getHost();
        // This runs only while no game exists in the save. A chosen difficulty that differs from
        // the save's closes the world.
        if (game.getSettings().getBoolean("SHOW_DIFFICULTY_IN_OPTIONS"))
        {
            ProgressLevel world = (ProgressLevel)game.getLocalizer();
            SaveGame save = world.getProgress();
            // Iff we have not created the game, handle difficulty changes.
            if (save.getGame() == null)
            {
                int diff = world.getStorage().getInt("GAME_DIFFICULTY");
                if (save.getDifficulty() != diff)
                {
                    // The difficulty has changed.
                    game.closeWorld();
                }
            }
        }
    }

    // Load the current settings.
    @Override
    protected void onBitSet64()
    {
        super.onBitSet64();
        // Get the app settings.
        PropertyStore app = getHost().getLocalizer().getStorage();
        // Access the items.
        NamedItemFactory group =
                        (NamedItemFactory)getSelectedItem().getMainChild();
        Sized data;
        data = (Sized)group.getChildAt(1987013729 /* soundVolume */);
        // Each item exists only when its feature flag added it, so every lookup can return null.
        if (data != null)
        {
            data.setSize(app.getInt("SOUND_VOLUME"));
        }
        data = (Sized)group.getChildAt(1987013730 /* soundVolumeBackground */);
        if (data != null)
        {
            data.setSize(app.getInt("SOUND_VOLUME_BACKGROUND"));
        }
        data = (Sized)group.getChildAt(1986617977 /* vibration */);
        if (data != null)
        {
            // The stored boolean becomes selection 1 when true and 0 when false.
            data.setSize(ArrayTypes.booleanToInt(app.getBoolean("VIBRATION_ENABLED")));
        }
        data = (Sized)group.getChildAt(1668506990 /* accelerometerSensitivity */);
        if (data != null)
        {
            data.setSize(app.getInt("ACCELEROMETER_SENSITIVITY"));
        }
        data = (Sized)group.getChildAt(862217317 /* depth3d */);
        if (data != null)
        {
            data.setSize(app.getInt("DEPTH_3D"));
        }
        data = (Sized)group.getChildAt(1935960422 /* difficultySetting */);
        if (data != null)
        {
            // The difficulty item's selection is the stored GAME_DIFFICULTY value.
            data.setSize(app.getInt("GAME_DIFFICULTY"));
        }
    }

    // Save the current settings.
    @Override
    protected void onBitSet32()
    {
        super.onBitSet32();
        // Get the app settings.
        PropertyStore app = getHost().getLocalizer().getStorage();
        // Access the items.
        NamedItemFactory group =
                        (NamedItemFactory)getSelectedItem().getMainChild();
        Sized data;
        data = (Sized)group.getChildAt(1987013729 /* soundVolume */);
        if (data != null)
        {
            app.putInt("SOUND_VOLUME", data.getSize());
            // This mirrors handleItemEvent: in single mode the background volume follows the main
            // slider.
            if (getHost().getSettings().getBoolean("AUDIO_CONTROL_SINGLE"))
            {
                // Mirror to the background volume.
                app.putInt("SOUND_VOLUME_BACKGROUND", data.getSize());
            }
        }
        data = (Sized)group.getChildAt(1987013730 /* soundVolumeBackground */);
        if (data != null)
        {
            app.putInt("SOUND_VOLUME_BACKGROUND", data.getSize());
        }
        data = (Sized)group.getChildAt(1986617977 /* vibration */);
        if (data != null)
        {
            // Any nonzero selection saves vibration as enabled.
            app.putBoolean("VIBRATION_ENABLED", ArrayTypes.isNonZero(data.getSize()));
        }
        data = (Sized)group.getChildAt(1668506990 /* accelerometerSensitivity */);
        if (data != null)
        {
            app.putInt("ACCELEROMETER_SENSITIVITY", data.getSize());
        }
        // Depth 3D is not written here; handleItemEvent stores DEPTH_3D each time that slider
        // changes.
        data = (Sized)group.getChildAt(1935960422 /* difficultySetting */);
        if (data != null)
        {
            app.putInt("GAME_DIFFICULTY", data.getSize());
        }
    }

}

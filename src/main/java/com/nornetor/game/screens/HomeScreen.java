/*
 * Screen factory and host. createObject maps each numeric screen id to a new screen that gets this
 * host, the id and the command. Ids with no case go to the superclass, and 2005 and 2006 return
 * null. Some screens receive args cast to a type fixed per id. The splash screens' durations come
 * from settings that registerDefaults writes. The constructor puts two id/value pair lists into
 * slots 0 and 1.
 */
package com.nornetor.game.screens;

import com.nornetor.b.core.ObjectFactory;
import com.nornetor.job.Job;
import com.nornetor.b.records.PairList;
import com.nornetor.app.screen.BaseScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.app.screen.ScreenState;
import com.nornetor.settings.PropertyStore;

public class HomeScreen extends ScreenHost {

	/**
	 * Seven id/value pairs, flattened as id, value.
	 */
	private static final int[] tierIds = {
			0x1f4, 0,
			0x1f5, 0,
			0x1fc, 0,
			0x1fd, 0,
			0x200, 0,
			0x201, 0,
			0x1ff, 0
	};
	private static final int[] bonusIds = {
			0x1f7, 1
	};

	public HomeScreen(final BaseScreen screen) {
		super(screen);
		// Each host builds new PairList objects from the shared arrays.
		setSlot(0, new PairList(tierIds));
		setSlot(1, new PairList(bonusIds));
	}

	@Override
	protected Object createObject(final int screenId, final int command, final Object args) {
		Object result;
		final HomeScreen host = this;
		switch (screenId) {
		case 2000:
			result = new IntroScreen(host, screenId, command);
			break;
		case 2001:
			result = new BlankScreen(host, screenId, command);
			break;
		case 2002:
			result = new TextLabelScreen(host, screenId, command);
			break;
		case 2004:
			result = new MainMenuScreen(host, screenId, command);
			break;
		case 2005:
		case 2006:
			result = null;
			break;
		case 2007:
			result = new AboutScreen2(host, screenId, command);
			break;
		case 2008:
			result = new MessageListScreen(host, screenId, command);
			break;
		case 2009:
			result = new OptionsScreen(host, screenId, command);
			break;
		case 2010:
			result = new SettingsScreenLayout(host, screenId, command);
			break;
		case 2011:
			result = new EulaScreen(host, screenId, command);
			break;
		case 2012:
			result = new TrackListScreen(host, screenId, command);
			break;
		case 2013:
			result = new SettingsScreen(host, screenId, command);
			break;
		case 2015:
			result = new StageScreen(host, screenId, command);
			break;
		case 2017:
			result = new HelpScreen(host, screenId, command);
			break;
		case 2018:
			result = new SelectionScreen(host, screenId, command);
			break;
		case 2019:
			result = new RetryScreen(host, screenId, command);
			break;
		case 2020:
			result = new LocaleScreen(host, screenId, command);
			break;
		case 2021:
			result = new OptionListScreen(host, screenId, command);
			break;
		case 2022:
			result = new ListMenuScreen(host, screenId, command);
			break;
		case 2024:
			result = new ToggleItemPanel(host, screenId, command);
			break;
		case 2027:
		case 2030:
			result = new TextPanel(host, screenId, command, args);
			break;
		case 2028:
			result = new AboutScreen(host, screenId, command);
			break;
		case 2029:
			result = new DescriptionScreen(host, screenId, command, args);
			break;
		case 2031:
			result = new LinksScreen(host, screenId, command);
			break;
		case 2032:
			result = new CommonScreen(host, screenId, command);
			break;
		case 2033:
			// args must be a Job or null here. Any other type throws ClassCastException.
			result = new ServiceEntryScreen(host, screenId, command, false, (Job)args);
			break;
		case 2034:
			result = new ImageScreen(
					host,
					screenId,
					command,
					ObjectFactory.getIntValue(args, 1, 4000),
					ObjectFactory.getIntValue(args, 2, 2004),
					(String)getArrayElement(args, 0)
			);
			break;
		case 2035:
			// The duration comes from the setting written in registerDefaults. 2036 is passed
			// where 2034 passes its next id, so this splash chains to 2036, which chains to 2004.
			result = new ImageScreen(
					host,
					screenId,
					command,
					getSlots().getInt("APP_DEVELOPER_SCREEN_DURATION"),
					2036,
					"UI/DeveloperScreen"
			);
			break;
		case 2036:
			result = new DualImageScreen(
					host,
					screenId,
					command,
					getSlots().getInt("APP_TITLE_SCREEN_DURATION"),
					2004,
					"UI/TitleScreen",
					"UI/TitleScreenTop",
					"UI/TitleScreenBottom"
			);
			break;
		case 2037:
			final ScreenState trackState = (ScreenState)args;
			// With no state, the panel starts from 0, 2014, 1. Otherwise state.value must hold an
			// Integer, and the count and level come from the state.
			if (trackState == null) {
				result = new SlidingScrollPanel(host, screenId, command, 0, 2014, 1);
			}
			else {
				result = new SlidingScrollPanel(
						host,
						screenId,
						command,
						((Integer)trackState.value).intValue(),
						trackState.getCountValue(),
						trackState.getLevelValue()
				);
			}
			break;
		case 2038:
			result = new CountdownScreen(host, screenId, command);
			break;
		case 2039:
			result = new ResultsScreen(host, screenId, command);
			break;
		default:
			result = super.createObject(screenId, command, args);
			break;
		}
		return result;
	}

	@Override
	protected void registerDefaults(final PropertyStore settings) {
		super.registerDefaults(settings);
		// One value, 4000, is written under both duration keys that cases 2035 and 2036 read.
		final int displayDuration = 4000;
		settings.putInt("APP_DEVELOPER_SCREEN_DURATION", displayDuration);
		settings.putInt("APP_TITLE_SCREEN_DURATION", displayDuration);
	}
}

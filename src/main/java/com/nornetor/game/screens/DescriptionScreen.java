/*
 * Shows a text panel's message. In test mode it also shows a looked-up string after a blank line.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.ScreenHost;
import com.nornetor.session.AppSession;

public class DescriptionScreen extends TextPanel {

	public DescriptionScreen(final ScreenHost source, final int screenId, final int command, final Object args) {
		super(source, screenId, command, args);
	}

	@Override
	protected String getActiveItem() {
		final String message = super.getActiveItem();
		String result;
		final AppSession session = getEngine().getSoundSystem();
		// A null session counts as not being in test mode, so the message is returned unchanged.
		if (session != null && session.isTestMode()) {
			final String id = getStringAt(1634623852);
			result = message + "\n\n" + id;
		}
		else {
			result = message;
		}
		return result;
	}
}

package com.nornetor.game.screens;

import com.nornetor.level.SaveGame;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.app.screen.PersistentRecord;
import com.nornetor.app.screen.SettingsStore;
import com.nornetor.settings.PropertyStore;

public class ProgressLevel extends PersistentRecord {

	private SaveGame progress;

	protected ProgressLevel(final ResourceBank provider, final String key, final SettingsStore persister) {
		super(provider, key, persister);
	}

	/**
	 * Null detaches the save. Otherwise the save is bound to this record's name and refreshed
	 * straight away.
	 */
	void setProgress(final SaveGame progress) {
		this.progress = progress;
		if (this.progress != null) {
			progress.loadSlot(getName());
			progress.refresh();
		}
	}

	@Override
	protected void addDefaults(final PropertyStore properties) {
		super.addDefaults(properties);
		properties.putInt("NUM_DIFFICULTIES_COMPLETED", 0);
	}

	@Override
	public boolean loadIfChanged() {
		boolean loaded = super.loadIfChanged();
		if (progress != null) {
			// The non-short-circuit & means loadSlot still runs when the superclass load reported
			// false.
			loaded = loaded & progress.loadSlot(getName());
		}
		return loaded;
	}

	@Override
	public boolean saveIfChanged() {
		boolean saved = super.saveIfChanged();
		if (progress != null) {
			progress.refresh();
			// saveSlot runs only when refresh has left the save dirty. Its result is combined with
			// & so the superclass result is kept.
			if (progress.isDirty()) {
				saved = saved & progress.saveSlot(getName());
			}
		}
		return saved;
	}

	public final SaveGame getProgress() {
		return progress;
	}
}

/*
 * Keeps a PropertyStore, seeded through the addDefaults hook, in a ResourceBank under a key built
 * from the record's name. A SettingsStore of the same name is loaded and saved alongside it. A
 * change counter lets saves skip the bank write when nothing changed, and both load and save
 * return true only if both parts succeed.
 */
package com.nornetor.app.screen;

import com.nornetor.b.serial.Streamable;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceUtil;
import com.nornetor.b.ab.uri.UriUtils;
import com.nornetor.settings.PropertyStore;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Persistent settings record.
 */
public class PersistentRecord implements Streamable {
	protected static final String BASE_NAME = UriUtils.withExtension(
			"dpsf", "user", null);

	/**
	 * Change count at the last successful bank read or write.
	 */
	private int savedChangeCount = 0;
	private final ResourceBank bank;
	private final String name;
	private final SettingsStore settings;
	private final PropertyStore properties;

	public PersistentRecord(ResourceBank b, String name,
			SettingsStore settings) {
		this.bank = b;
		this.name = name;
		this.settings = settings;
		this.properties = new PropertyStore(4);

		addDefaults(this.properties);
	}

	public final String getName() {
		return this.name;
	}

	protected void addDefaults(PropertyStore defaults) {
	}

	@Override
	public void readFrom(DataInput in) throws IOException {
		this.properties.readFrom(in);
	}

	@Override
	public void writeTo(DataOutput out) throws IOException {
		this.properties.writeTo(out);
	}

	/**
	 * Reads the record from the bank and loads the named settings.
	 */
	public boolean loadIfChanged() {
		// The bank is read every time, and a successful read syncs the counter. The settings load
		// still runs if the read failed.
		boolean result = ResourceUtil.readFromBank(
				this, this.bank,
				buildKey(), 12, 0, null);

		if (result)
			this.savedChangeCount = this.properties.getChangeCount();

		result &= this.settings.load(this.name);

		return result;
	}

	/**
	 * Writes the record to the bank if it has been modified and saves the
	 * named settings.
	 */
	public boolean saveIfChanged() {
		boolean result;
		// With a saved count of 3, a current count of 3 skips the write; a current count of 5
		// writes and records 5, while a failed write keeps 3, so the next call retries.
		int changeCount = this.properties.getChangeCount();
		if (this.savedChangeCount == changeCount)
			result = true;
		else {
			result = ResourceUtil.writeToBank(this, this.bank,
					buildKey(), 12, 0, null);
			if (result)
				this.savedChangeCount = changeCount;
		}

		result &= this.settings.save(this.name);

		return result;
	}

	protected String buildKey() {
		return UriUtils.withExtension("dpsf",
				new StringBuffer("user_").append(this.name).toString(), null);
	}

	public final SettingsStore getStorage() {
		return this.settings;
	}

	public final PropertyStore getBuffer() {
		return this.properties;
	}
}

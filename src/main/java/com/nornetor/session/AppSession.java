/*
 * Keeps a small persisted property store about app runs and counts logged events for analytics
 * subclasses. The constructor loads the store through the ResourceBank, raises AppRunNumber by one
 * (or starts it at 0 and records the first start time) and saves at once. dispose records the stop
 * time and saves again. logEvent and logPrefixedEvent pass names to overridable hooks and count
 * them, and that count drives hasRunBefore, isOverEventLimit and resetRunCount.
 */
package com.nornetor.session;

import com.nornetor.b.core.Disposable;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceUtil;
import com.nornetor.b.ab.uri.UriUtils;
import com.nornetor.b.serial.Streamable;
import com.nornetor.settings.PropertyStore;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class AppSession implements Streamable, Disposable {
	
	
	/**
	 * isOverEventLimit turns true at the 33rd event counted since the last reset.
	 */
	private int maxEventCount = 0x20;
	
	protected String appName;
	protected String appVersion;
	
	/**
	 * Set to null by the constructor here, so event names reach the hooks unchanged.
	 */
	protected final String eventPrefix;
	
	private int eventCount;
	
	private final ResourceBank host;

	protected final PropertyStore store;
	
	protected static final String statsStoreName
			= UriUtils.withExtension("dpsf", "analytics", null);

	
	
	public AppSession(ResourceBank bank) {
		this.host=bank;
		eventPrefix = null;

		store=new PropertyStore(4);
		loadStore();

		// Absent on a first run, where the count starts at 0 along with the start time; otherwise
		// the stored number goes up by one, so a stored 1 becomes 2 on the third run.
		if (store.getObject("AppRunNumber") == null) {
			store.putInt("AppRunNumber", 0);
			store.putLong("AppStartTimeFirst", System.currentTimeMillis());
		}
		else {
			store.putInt("AppRunNumber", store.getInt("AppRunNumber") + 1);
		}
		
		saveStore();
	}
	
	
	@Override
	public void readFrom(DataInput in) throws IOException {
		store.readFrom(in);
	}

	@Override
	public void writeTo(DataOutput out) throws IOException {
		store.writeTo(out);
	}

	
	
	protected void onStart() {
	}

	protected void onEvent(String eventName) {
	}
	
	public void setIdentity(String appName, String appVersion) {
		this.appName=appName;
		this.appVersion=appVersion;
	}
	
	public void onRecord(String eventName, String category, String value, int quantity) {
	}
	

	public final void logEvent(String eventName) {
		onEvent(eventPrefix != null ? (eventPrefix + eventName) : eventName);
		eventCount++;
	}

	public void logPrefixedEvent(String eventName, String category, String value, int quantity) {
		onRecord((eventPrefix != null ? (eventPrefix + '.' + eventName) : eventName), category, value, quantity);
		eventCount++;
	}

	
	
	protected void onPause() {
	}
	
	
	protected void recordStopTime() {
		store.putLong("AppStopTimeLast", System.currentTimeMillis());
	}

	protected boolean shouldResetRunCount() {
		return true;
	}
	
	public boolean isTestMode() {
		return false;
	}

	public final void resume() {
		onResume();
	}

	protected void onResume() {
	}

	public final void start() {
		onStart();

		int runNumber = store.getInt("AppRunNumber");
		// The run number goes out as the value string, for example START with "2" on the third
		// run.
		logPrefixedEvent("App", "START", new StringBuffer().append(runNumber).toString(), 0);
	}
	
	public final void pause() {
		onPause();
	}
	
	public boolean hasRunBefore() {
		return eventCount > 0;
	}
	
	public boolean isOverEventLimit() {
		return eventCount > maxEventCount;
	}

	public final void resetRunCount() {
		if (shouldResetRunCount()) {
			 eventCount = 0;
		}
	}
	
	public boolean loadStore() {
		return ResourceUtil.readFromBank(this, host, statsStoreName, 12, 0, null);
	}

	public boolean saveStore() {
		return ResourceUtil.writeToBank(this, host, statsStoreName, 12, 0, null);
	}

	public final PropertyStore getStore() {
		return store;
	}
	
	
	@Override
	public final void dispose() {
		// Clears the event count when any event was logged and shouldResetRunCount allows it, then
		// persists the stop time.
		if (hasRunBefore()) {
			resetRunCount();
		}
		
		recordStopTime();
		saveStore();
	}

}

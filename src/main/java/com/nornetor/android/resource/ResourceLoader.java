/*
 * Loads and saves resources by URI scheme on Android and passes cloud URIs to the inherited cloud
 * loader. Reads handle class-path, dpsf private files, session cache files, assets and net URLs;
 * writes handle only dpsf and session. load dispatches raw bytes or UTF-8 text, depending on the
 * entry's effective slot, and loadWith dispatches a boolean success. Session paths map into the
 * app cache directory through buildCachePath, which both reads and writes use, so they reach the
 * same file.
 */
package com.nornetor.android.resource;

import android.content.Context;

import com.nornetor.android.assets.AssetLoader;
import com.nornetor.log.Log2;
import com.nornetor.b.resource.CloudLoader;
import com.nornetor.b.resource.ResourceEntry;
import com.nornetor.b.ab.uri.UriUtils;
import com.nornetor.b.serial.DataCodec;
import com.nornetor.b.url.UrlUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ResourceLoader extends CloudLoader {
	
	private Context context;
	
	public ResourceLoader(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Prefixes the relative path with its scheme as a directory. For example, scheme session with
	 * relative path a/b.dat gives session/a/b.dat.
	 */
	public static String buildCachePath(String path) {
		String scheme = UriUtils.getScheme(path);
		path = UriUtils.getRelativePath(path);
		return scheme + '/' + path;
	}
	
	@Override
	public void load(ResourceEntry resourceEntry) throws IOException {
		String path = resourceEntry.getName();
		String scheme = UriUtils.getScheme(path);
		if (scheme.equals("cloud")) {
			super.load(resourceEntry);
		} else {
			byte[] data = readResource(path);
			// A non-zero effective slot asks for text, so the bytes are decoded as UTF-8. A null
			// result or slot 0 dispatches the bytes as they are, which may be null.
			if (data != null && resourceEntry.getEffectiveSlot() != 0) {
				String text = new String(data, "UTF-8");
				resourceEntry.dispatch(0, text);
			} else {
				resourceEntry.dispatch(0, data);
			}
		}
	}
	
	@Override
	public void loadWith(ResourceEntry resourceEntry, Object localData) throws IOException {
		String path = resourceEntry.getName();
		String scheme = UriUtils.getScheme(path);
		if (scheme.equals("cloud")) {
			super.loadWith(resourceEntry, localData);
		} else {
			// For any scheme that writeResource does not handle, nothing is written and FALSE is
			// dispatched.
			boolean success = writeResource(path, (byte[]) localData);
			resourceEntry.dispatch(2, (success) ? Boolean.TRUE : Boolean.FALSE);
		}
	}
	
	protected boolean writeResource(String path, byte[] data) throws IOException {
		boolean success = false;
		OutputStream outStream = null;
		DataOutputStream dataStream = null;
		try {
			String scheme = UriUtils.getScheme(path);
			if (scheme.equals("dpsf")) {
				// MODE_PRIVATE replaces any existing app-private file with that name.
				outStream = context.openFileOutput(UriUtils.getRelativePath(path), Context.MODE_PRIVATE);
			} else if (scheme.equals("session")) {
				String cachePath = buildCachePath(path);
				String cacheParent = UriUtils.getParent(cachePath);
				File cacheDir = context.getCacheDir();
				File cacheParentDir = new File(cacheDir, cacheParent);
				// A failed mkdirs is only logged; the FileOutputStream below then throws, and the
				// IOException propagates to the caller.
				if (!cacheParentDir.exists() && !cacheParentDir.mkdirs()) {
					Log2.logMessage("ResourceLoaderNative", "saveResource",
						"Failed to create directory: " + cacheParent);
				}
				File cacheFile = new File(cacheDir, cachePath);
				outStream = new FileOutputStream(cacheFile);
			}
			// outStream stays null for schemes other than dpsf and session, which leaves success
			// false.
			if (outStream != null) {
				dataStream = new DataOutputStream(outStream);
				dataStream.write(data, 0, data.length);
				success = true;
			}
		} finally {
			// Closing the wrapper also closes outStream, so the second close has nothing left to
			// do.
			if (dataStream	!= null	) dataStream.close();
			if (outStream	!= null	) outStream.close();
		}
		return success;
	}

	protected byte[] readResource(String path) throws IOException {
		byte[] data = null;
		InputStream stream = null;
		try {
			String scheme = UriUtils.getScheme(path);
			if (scheme.equals("class")) {
				// The specific part is looked up as a class-path resource relative to this class;
				// a missing resource leaves data null.
				stream = getClass().getResourceAsStream(UriUtils.getSpecificPart(path));
				if (stream != null) {
					data = DataCodec.readToEnd(stream);
				}
			} else if (scheme.equals("dpsf")) {
				stream = context.openFileInput(UriUtils.getRelativePath(path));
				if (stream != null) {
					data = DataCodec.readToEnd(stream);
				}
			} else if (scheme.equals("session")) {
				String cachePath = buildCachePath(path);
				File cacheDir = context.getCacheDir();
				File cacheFile = new File(cacheDir, cachePath);
				// A missing cache file makes FileInputStream throw FileNotFoundException, which
				// the catch below logs before returning null.
				stream = new FileInputStream(cacheFile);
				if (stream != null) {
					data = DataCodec.readToEnd(stream);
				}
			} else if (scheme.equals("assets")) {
				stream = context.getAssets().open(AssetLoader.resolvePath(path));
				if (stream != null) {
					data = new byte[stream.available()];
					DataCodec.readFully(stream, data, data.length);
				}
			} else if (scheme.equals("net")) {
				// A net URI is fetched by rebuilding its relative path as an http URL.
				String connection = UrlUtils.resolve("http", UriUtils.getRelativePath(path));
				URL externalPage = new URL(connection);
				URLConnection urlStream = externalPage.openConnection();
				Object result = urlStream.getContent();
				stream = (InputStream) result;
				if (stream != null) {
					data = DataCodec.readToEnd(stream);
				}
			}
		} catch (FileNotFoundException exception) {
			// Only missing-file errors are caught here and yield null; other IOExceptions
			// propagate to the caller of load.
			Log2.logMessage("ResourceLoaderNative", "loadBinary", exception.getMessage());
		} finally {
			// The stream is closed on every path, including when an exception propagates.
			if (stream != null) stream.close();
		}
		return data;
	}

}

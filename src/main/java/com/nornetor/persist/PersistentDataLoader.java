/*
 * Wraps each stored value in a two-part container: a freshly built header goes first and the raw
 * bytes go second. On load, only the second part is taken back. transformValue and transformLoaded
 * are inverse steps, so the index read back must stay in step with the order of the addBytes
 * calls. Only resource type 12 is accepted.
 */
package com.nornetor.persist;

import com.nornetor.log.Log2;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceEntry;
import com.nornetor.b.resource.TypedLoader;
import com.nornetor.b.support.ByteSerialArray;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PersistentDataLoader extends TypedLoader {

	private static final String[] recordNames = {"recstr", };

	public PersistentDataLoader(ResourceBank bank) {
		super(bank, recordNames, 3);
	}

	/**
	 * Builds the header from a UTF string, an int and the current time in milliseconds, so each
	 * call yields a new timestamp; returns null if writing fails.
	 */
	private byte[] createHeaderBlock() {
		byte[] ret = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeUTF("");
			dos.writeInt(0);
			dos.writeLong(System.currentTimeMillis());
			ret = bos.toByteArray();
			dos.close(); bos.close();
		} catch (IOException ex) {
			Log2.logException("PersistentDataLoader", "createHeaderBlock", ex);
		}
		return ret;
	}

	@Override
	protected Object transformValue(int nHandle, Object value) {
		byte[] loaded = (byte[]) value;
		byte[] header = createHeaderBlock();
		ByteSerialArray arr = new ByteSerialArray();
		// The header goes in at index 0 and the payload at index 1; transformLoaded relies on this
		// order.
		arr.addBytes(header);
		arr.addBytes(loaded);
		return arr.toBytes();
	}

	@Override
	protected Object transformLoaded(Object value, ResourceEntry entry) {
		byte[] data = (byte[]) value;
		byte[] ret = null;
		if (data != null) {
			ByteSerialArray arr = new ByteSerialArray(data);
			// Fewer than two parts means there is no payload, so null is returned, just as for
			// null input.
			if (arr.size() > 1) {
				ret = arr.getBytes(1);
			}
		}
		return ret;
	}

	@Override
	public boolean supportsType(int type) {
		return type == 12;
	}

}

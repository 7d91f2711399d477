/*
 * Lists string-bundle entries as key pairs: a base key packed from 'a','t','0','0' with an index,
 * and an attribute key packed from a per-slot prefix with the same index. bind must run before any
 * lookup or count.
 */
package com.nornetor.app.screen;

import com.nornetor.b.core.Disposable;
import com.nornetor.b.ab.resource.StringBundle;
import com.nornetor.tags.TagUtil;
import com.nornetor.array.ArrayUtils;
import com.nornetor.array.IntArray;

public class StoreItemSource implements Disposable {
	/**
	 * The slot selects the prefix's second character, so it must be 0 to 5.
	 */
	private static final char[] CHAR_ORDER = { 'd', 'g', 'b',
			'a', 'c', 'i' };
	private StringBundle bundle;
	private int currentKey;
	private int itemCount;
	private IntArray table;
	private int[] skipKeys;
	private final int baseKey = TagUtil.packFourChars('a', 't',
			'0', '0');
	private int index = -1;
	private final int slot;
	private final int prefix;

	public StoreItemSource(int value) {
		super();
		this.slot = value;
		this.prefix = TagUtil.packFourChars('a',
				CHAR_ORDER[this.slot], '0', '0');
	}

	/**
	 * -1 maps to the fixed key 0x23232323 rather than a packed one.
	 */
	public int computeKey(int value) {
		int result;
		if (value == -1)
			result = 0x23232323;
		else
			result = TagUtil.packCodeWithIndex(this.prefix, value);
		return result;
	}

	public String getLabel() {
		return this.bundle.lookupString(this.currentKey);

	}

	public void bind(StringBundle newBundle, int key) {
		this.bundle = newBundle;
		this.currentKey = computeKey(key);
		this.bundle.addResourceName("AppStore");
	}

	public void setSkipKeys(int[] newKeys) {
		this.skipKeys = newKeys;
	}

	public int getFirstKey(int index) {
		return table.getAt(index, 0);
	}

	public int getSecondKey(int index) {
		return table.getAt(index, 1);
	}

	public String getName() {
		return bundle.lookupString(this.currentKey);
	}

	/**
	 * Runs once and then returns the cached count. It scans indices from 0 until a base key has no
	 * string, keeping an index that isn't skipped and whose attribute key differs from the bound
	 * key and has a string. With indices 0 to 2, skipKeys {1}, and index 2 matching the bound key,
	 * the count is 1. The table stays null when nothing is kept.
	 */
	public int countItems() {
		if (this.index == -1) {
			index = 0;

			IntArray newTable = new IntArray(4, 4, 2);

			while (this.bundle.lookupString(TagUtil
					.packCodeWithIndex(this.baseKey, this.index)) != null) {

				if ((this.skipKeys == null)
						|| (ArrayUtils.indexOf(this.skipKeys,
								this.index) == -1)) {

					int attribute = computeKey(this.index);

					if ((attribute != this.currentKey)
							&& (this.bundle
									.lookupString(attribute) != null)) {

						newTable.add(TagUtil.packCodeWithIndex(
								this.baseKey, this.index));
						newTable.add(attribute);

						this.itemCount += 1;
					}
				}

				this.index += 1;
			}

			if (this.itemCount > 0)
				this.table = newTable;
		}

		return this.itemCount;
	}

	@Override
	public void dispose() {
	}
}

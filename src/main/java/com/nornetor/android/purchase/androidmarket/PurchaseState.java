package com.nornetor.android.purchase.androidmarket;

public enum PurchaseState
{
	PURCHASED, CANCELED, REFUNDED;

	/**
	 * Converts from an ordinal value to the PurchaseState enum that it
	 * represents.
	 *
	 * @param code purchase state value
	 * @return an enum representation of the purchase state
	 */
	public static PurchaseState fromIndex(int code)
	{
		PurchaseState[] values = PurchaseState.values();
		// Out-of-range codes such as -1 or 3 map to CANCELED.
		if ((code < 0) || (code >= values.length))
		{
			return CANCELED;
		}
		return values[code];
	}

	public int getIndex()
	{
		int i;
		// These indices equal the ordinals, so fromIndex(getIndex()) returns the same state.
		switch (this)
		{
		case PURCHASED:
			i = 0;
			break;
		case CANCELED:
			i = 1;
			break;
		case REFUNDED:
		default:
			i = 2;
		}
		return i;
	}
}

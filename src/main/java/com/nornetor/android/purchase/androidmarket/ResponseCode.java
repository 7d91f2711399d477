package com.nornetor.android.purchase.androidmarket;

public enum ResponseCode
{
	RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

	/**
	 * Converts from an ordinal value to the ResponseCode enum that it
	 * represents.
	 *
	 * @param code response code value
	 * @return an enum representation of the response code
	 */
	public static ResponseCode fromCode(int code)
	{
		ResponseCode[] values = ResponseCode.values();
		// Out-of-range codes such as -1 or 7 map to RESULT_ERROR.
		if ((code < 0) || (code >= values.length))
		{
			return RESULT_ERROR;
		}
		return values[code];
	}
  
  /**
   * Maps this response code to an integer result code; both unavailable
   * states share the same value.
   * 
   * @return the response code as an integer.
   */
	public int getCode()
	{
		int i;
		// This is not the ordinal: SERVICE_UNAVAILABLE (ordinal 2) and BILLING_UNAVAILABLE
		// (ordinal 3) both give 3. Code 2 is never returned, and fromCode(getCode()) does not
		// always return the same value.
		switch (this)
		{
		case RESULT_OK:
			i = 0;
			break;
		case RESULT_USER_CANCELED:
			i = 1;
			break;
		case RESULT_SERVICE_UNAVAILABLE:
		case RESULT_BILLING_UNAVAILABLE:
			i = 3;
			break;
		case RESULT_ITEM_UNAVAILABLE:
			i = 4;
			break;
		case RESULT_DEVELOPER_ERROR:
			i = 5;
			break;
		case RESULT_ERROR:
		default:
			i = 6;
		}
		return i;
	}
}

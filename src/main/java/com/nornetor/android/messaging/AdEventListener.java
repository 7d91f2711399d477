package com.nornetor.android.messaging;

/**
 * Receives the messages a MessageDispatcher delivers on its handler's thread.
 */
public interface AdEventListener
{
	/**
	 * @param what the message code
	 * @param arg1 the int argument, or Integer.MIN_VALUE when none was given
	 * @param data the object arguments, or null when none were given
	 */
	void onMessage(int what, int arg1, Object data);
}

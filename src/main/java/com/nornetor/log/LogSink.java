/*
 * Destination for formatted lines, which Log2.logMessage passes to write.
 */
package com.nornetor.log;

public abstract class LogSink {

	public abstract void write(String p_message);

}

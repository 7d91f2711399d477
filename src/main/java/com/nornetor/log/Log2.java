/*
 * Static helpers for logging and raising errors, shared by the whole process. formatMessage builds
 * each message as "Cls.method(): message". The message is then either written to the single static
 * LogSink, which the class initializer sets to a PrintStreamLogSink, or wrapped in a thrown
 * exception. The throw helpers always throw, and assertTrue throws only when its condition is
 * false.
 */
package com.nornetor.log;

import java.io.IOException;

public abstract class Log2 {
	private static LogSink sink;

	static {
		setSink(new PrintStreamLogSink());
		
	}
	
	/**
	 * ("Foo", "bar", "x") gives "Foo.bar(): x", and a null message leaves just "Foo.bar()".
	 */
	public static String formatMessage(String clsName, String methodName, String message) {
		clsName = clsName + "." + methodName + "()";
		if ( message != null ) {
			clsName = clsName + ": " + message;
		}
		return clsName;
	}
	
	/**
	 * Replaces the sink for every caller. Null is not checked here, so logMessage would then fail
	 * on write.
	 */
	public static void setSink(LogSink p_sink) {
		sink = p_sink;
	}
	
	public static final void unimplemented(String clsName, String methodName) {
		throwUnimplemented(clsName, methodName, "Unimplemented!");
	}

	public static void logException(String clsName, String methodName, Exception ex) {
		logException(clsName, methodName, ex, true);
	}
	
	/**
	 * The text goes through the sink, but printStackTrace writes to standard error, so the two can
	 * end up in different streams.
	 */
	public static void logException(String clsName, String methodName, Exception ex, boolean printStackTrace) {
		logMessage(clsName, methodName, ex.toString());
		if ( printStackTrace ) {
			ex.printStackTrace();
		}
	}

	/**
	 * A false condition throws IllegalStateException. The text is prefixed with "Assertion failed:
	 * ", or is "Assertion failed!" when the message is null.
	 */
	public static void assertTrue(String clsName, String methodName, String message, boolean yn) {
		if ( !yn ) {
			if ( message == null ) {
				message = "Assertion failed!";
			} else {
				message = "Assertion failed: " + message;
			}
			throwIllegalState(clsName, methodName, message);
		}
	}
	
	public static void assertTrue(String clsName, String methodName, boolean yn) {
		assertTrue(clsName, methodName, (String) null, yn);
	}

	public static void logMessage(String clsName, String methodName, String p_message) {
		p_message = formatMessage(clsName, methodName, p_message);
		sink.write(p_message);
	}
	
	public static final void throwIOException(String clsName,
			String methodName, String message) throws IOException {
		throw new IOException(formatMessage(clsName, methodName, message));
	}

	public static final void throwIllegalState(String clsName,
			String methodName, String message) {
		throw new IllegalStateException(formatMessage(clsName, methodName, message));
	}

	public static final void throwIllegalArgument(String clsName,
			String methodName, String message) {
		throw new IllegalArgumentException(formatMessage(clsName, methodName, message));
	}

	public static final void throwUnimplemented(String clsName,
			String methodName, String message) {
		throw new IllegalStateException(formatMessage(clsName, methodName, message));
	}
}

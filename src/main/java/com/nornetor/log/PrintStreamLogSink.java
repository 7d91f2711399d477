/*
 * Log sink that prints each message as one line to a PrintStream, which is System.out unless
 * another stream is supplied.
 */
package com.nornetor.log;

import java.io.PrintStream;

public class PrintStreamLogSink extends LogSink {
	
	private PrintStream out;
	
	public PrintStreamLogSink() {
		this(System.out);
	}
	
	public PrintStreamLogSink(PrintStream p_out) {
		this.out = p_out;
	}

	@Override
	public void write(String p_message) {
		out.println(p_message);
	}

}

package com.nornetor.b.serial;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * No terminator is written around the data; each implementation's readFrom must consume exactly
 * what its writeTo wrote.
 */
public interface Streamable {
	/**
	 * Streamable should read itself from "dis".
	 */
	public void readFrom(DataInput dis) throws IOException ;
   /**
	 * Streamable should write itself to "dos".  
	 */
	public void writeTo(DataOutput dos) throws IOException;
}

package com.nornetor.b.serial;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Reading stops at a -1 length, so writeTo2 must never write -1 as an entry length.
 */
public interface Persistable {
	/**
	 * Persistable should read one entry from "dis".
	 * "len" is the short value that preceded the entry in the stream.
	 */
	public void readEntry(DataInput dis, int len) throws IOException;
	
   /**
    * Persistable should write itself to "dos".  
    * The terminating -1 short is written by the caller.
    */
   public void writeTo2(DataOutput dos) throws IOException;
}

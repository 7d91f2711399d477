package com.nornetor.b.ab.resource;

import com.nornetor.array.ArrayUtils;
import com.nornetor.pool.BaseNode;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A table of localized strings parsed from binary data. Strings not found
 * in this table are looked up in the parent table, if one is set.
 */
public class MessageTable extends BaseNode { 
	// --------------------------------
	// Instance variables
	// --------------------------------

  private byte[]                  stringData;
  /**
   * keys, flags and offsets are parallel arrays indexed by entry.
   */
  private int[]                   keys;
  private byte[]                  flags;
  private int[]                   offsets;
  private MessageTable            parent;
  private final String            name;
  private final String            locale;
  
  private byte[]                  rawData;
  
	// --------------------------------
	// Constructors
	// --------------------------------

  public MessageTable(String name, String locale, byte[] data) {
    super(1400);
    
    this.name = name;
    this.locale = locale;
    
    parse(data);
    rawData = data;
  }
  
	// --------------------------------
	// private methods
	// --------------------------------

  private String readString(int id) {
    final int start = offsets[id];
    // A string ends where the next one starts, and the last string runs to the end of the data.
    // This requires ascending offsets.
    final int end = id < (offsets.length - 1)
      ? offsets[id + 1]
      : stringData.length;
    String result = null;

	  try {
	    result = new String(stringData, start, end - start, "UTF-8");
	  } catch (UnsupportedEncodingException e) {
	    // should never fail!
	  }
	  return result;
  }
  	    
	// --------------------------------
	// public methods
	// --------------------------------
  
  public void setParent(final MessageTable parent) {
    this.parent = parent;
  }
  
  
  /**
   * Reads the table: an unused int, the size of the entry block, then per
   * entry a key and an int holding the flag (top byte) and the string
   * offset (low 24 bits); the string data follows the entry block.
   */
  protected void parse(byte[] data) {
    ByteArrayInputStream bis = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bis);
    
    int start, ii, jj, last;
    try {
      dis.readInt();
      final int entryDataSize = dis.readInt();
      // Strings start after the 8 header bytes and the entry block. Stored offsets are absolute in
      // data, so start is subtracted to make them relative to stringData.
      start = jj = 8 + entryDataSize;
      last = data.length - jj;
      // The block holds one 8-byte slot more than is read: 24 bytes give start 32 and 2 entries.
      final int count = (entryDataSize / 8) - 1;
      int k;
      
      int[] keys = new int[count];
      int[] offsets = new int[count];
      byte[] flags = new byte[count];
      
      for (ii = 0; ii < count; ii++) {
        k = dis.readInt();
        keys[ii] = k;
      
        k = dis.readInt();
        // The flag is the top byte, and the offset is the low 24 bits, which limits the data to 16
        // MiB.
        flags[ii] = (byte)(k >> 24);
        offsets[ii] = (k & 0x00FFFFFF) - start;
      }
      
      byte[] newStringData = new byte[last];
	    System.arraycopy(data, start, newStringData, 0, last);
	    
	    this.keys = keys;
	    this.flags = flags;
	    this.offsets = offsets;
	    stringData = newStringData;
      
    } catch (IOException ex) {
      // should never happen!
    }

  }
  
  /**
   * Find a specific string in this string table. 
   * 
   * @param id      id of the string to find
   * @return        the localized string. null is returned if we cannot find the string.
   */
  public String findString(int id) {
    String result = null;
    
    int result0 = ArrayUtils.indexOf(keys, id);
    
    // The parent is asked only when the key is absent. A present key whose flag is not 1 yields
    // null without a fallback.
    if (result0 == -1) {
      if (parent != null)
        result = parent.findString(id);
    }
    else
    if (flags[result0] == 1)
      result = readString(result0);
    
    return result;
  }


  // Returns the data the table was built from.
  protected byte[] getRawData() {
    return rawData;
  }
}

/*
 * Reads and writes tagged primitive and String values and string-keyed tables over
 * DataInput/DataOutput, and drains InputStreams into byte arrays. Each value is a type-tag byte
 * followed by its payload; a table is a run of value-then-key pairs closed by END, which readValue
 * turns into null to stop readTable.
 */
package com.nornetor.b.serial;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class DataCodec {
   /**
    * Tags 0 to 7 form the wire format as each value's first byte, so renumbering them makes
    * earlier data unreadable.
    */
   public static final byte BYTE = 0;
   public static final byte SHORT = BYTE + 1;
   public static final byte INT = SHORT + 1;
   public static final byte LONG = INT + 1;
   public static final byte FLOAT = LONG + 1;
   public static final byte DOUBLE = FLOAT + 1;
   public static final byte BOOL = DOUBLE + 1;
   public static final byte STRING = BOOL + 1;

   public static final byte END = (byte)0xff;
   public static Object readValue(DataInput dis) throws IOException {
      Object o = null;
      byte type = dis.readByte();
      // Masking makes END read as 255, which matches no case, so END and any unknown tag return
      // null without consuming a payload.
      switch (type & 0xff) {
      case BYTE:
         o = new Byte(dis.readByte());
         break;

      case SHORT:
         o = new Short(dis.readShort());
         break;

      case INT:
         o = new Integer(dis.readInt());
         break;

      case BOOL:
         o = new Boolean(dis.readBoolean());
         break;

      case FLOAT:
         o = new Float(dis.readFloat());
         break;

      case DOUBLE:
         o = new Double(dis.readDouble());
         break;

      case LONG:
         o = new Long(dis.readLong());
         break;

      case STRING:
         o = dis.readUTF();
         break;
      }
      return o;
   }
   /**
    * Stops at the first null value; a key already present is replaced by put.
    */
   public static void readTable(DataInput dis, Hashtable table) throws IOException {
      Object o;
      while ((o = readValue(dis)) != null) {
         String key = dis.readUTF();
         table.put(key, o);
      }
   }
   /**
    * Any other type, null included, writes nothing, not even a tag.
    */
   public static void writeValue(DataOutput dos, Object o) throws IOException {
      if (o instanceof Byte) {
         dos.writeByte(BYTE);
         dos.writeByte(((Byte)o).byteValue());
      }
      else if (o instanceof Short) {
         dos.writeByte(SHORT);
         dos.writeShort(((Short)o).shortValue());
      }
      else if (o instanceof Integer) {
         dos.writeByte(INT);
         dos.writeInt(((Integer)o).intValue());
      }
      else if (o instanceof Long) {
         dos.writeByte(LONG);
         dos.writeLong(((Long)o).longValue());
      }
      else if (o instanceof Float) {
         dos.writeByte(FLOAT);
         dos.writeFloat(((Float)o).floatValue());
      }
      else if (o instanceof Double) {
         dos.writeByte(DOUBLE);
         dos.writeDouble(((Double)o).doubleValue());
      }
      else if (o instanceof Boolean) {
         dos.writeByte(BOOL);
         dos.writeBoolean(((Boolean)o).booleanValue());
      }
      else if (o instanceof String) {
         dos.writeByte(STRING);
         dos.writeUTF((String)o);
      }
   }
   /**
    * Order is whatever key enumeration gives, and keys must be Strings; a table {"n" to Integer 5}
    * writes tag 2, the int 5, UTF "n", then 0xff.
    */
   public static void writeTable(DataOutput dos, Hashtable table) throws IOException {
      Enumeration e = table.keys();
      while (e.hasMoreElements()) {
         String key = (String)e.nextElement();
         Object value = table.get(key);
         // Needed because writeValue writes nothing for such a value, and a lone key would then be
         // read back as a type tag.
         if (!isWritable(value))
            continue;
         writeValue(dos, value);
         dos.writeUTF(key);
      }
      dos.writeByte(END);//write sentinel
   }
   private static boolean isWritable(Object o) {
      return o instanceof Byte || o instanceof Short || o instanceof Integer || o instanceof Long
         || o instanceof Float || o instanceof Double || o instanceof Boolean || o instanceof String;
   }
   /**
    * Allocated once by readToEnd and reused by every later call.
    */
   private static byte[] buffer;
   public static void readFully(InputStream is, byte[] buffer, int fullEnsemble) throws IOException {
      readFully(is, buffer, 0, fullEnsemble);
   }
   public static void readFully(InputStream is, byte[] buffer, int offset, int fullEnsemble) throws IOException{
      //reads until the requested count is reached or the stream ends
      int numRead = 0;
      int partial;
      do {
         // Reads into the unfilled tail, from offset+numRead for at most fullEnsemble-numRead
         // bytes; a 0-byte read loops again and -1 stops.
         partial = is.read(buffer, offset + numRead, fullEnsemble - numRead);
         if (partial > 0) {
            numRead += partial;
         }
      }
      while (numRead < fullEnsemble && partial >= 0); 
   }
   /**
    * Grows the result by copying on every chunk; an empty stream gives an empty array, and chunks
    * of 16384 and 100 bytes give 16484 bytes.
    */
   public static byte[] readToEnd(InputStream is) {
      if (buffer == null)
         buffer = new byte[1024 * 16];
      byte[] buffer2 = buffer;
      int numRead = 0;
      byte[] ret = new byte[0];
      try {
         while (numRead != -1) {
            numRead = -1;
            // A failing read leaves numRead at -1, ending the loop with the bytes gathered so far.
            try { numRead = is.read(buffer2); }
            catch (IOException ioe) {}
            if (numRead > 0) {
               byte[] tmp = new byte[ret.length + numRead];
               if (ret.length > 0)
                  System.arraycopy(ret, 0, tmp, 0, ret.length);
               System.arraycopy(buffer2, 0, tmp, ret.length, numRead);
               ret = tmp;
            }
         }
      }
      catch (Exception e) {
         // A RuntimeException, such as one from a null stream, returns null instead.
         ret = null;
      }
      return ret;
   }
}

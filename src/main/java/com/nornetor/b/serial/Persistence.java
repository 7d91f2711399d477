/*
 * Frames a Persistable's entries with shorts: readAll passes each leading short to readEntry until
 * it reads -1, and writeAll appends that -1 after writeTo2.
 */
package com.nornetor.b.serial;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class Persistence {
   public static void readAll(Persistable p, DataInput dis) throws IOException {
      int len = -1;
      while ((len = dis.readShort()) != -1){
         p.readEntry(dis, len);
      }
   }

   public static void writeAll(Persistable p, DataOutput dos) throws IOException {
      p.writeTo2(dos);
      writeLength(dos, -1);
   }

   public static void writeLength(DataOutput dos, int len) throws IOException {
      dos.writeShort(len);
   }
}

package com.nornetor.b.cloud;

/**
 * Key-value store whose save and load each report a boolean result.
 */
public interface CloudStore {
   public void setCipher(CloudCipher cipher);
   public boolean save(String key, byte[] value);
   /**
    * Starts loading the value of key; false when the load cannot start.
    */
   public boolean load(String key);
}

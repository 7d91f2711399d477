package com.nornetor.b.cloud;

/**
 * Key-value store whose save and delete each report a boolean result.
 */
public interface CloudStore {
   public void setCipher(CloudCipher cipher);
   public boolean save(String key, byte[] value);
   public boolean delete(String key);
}

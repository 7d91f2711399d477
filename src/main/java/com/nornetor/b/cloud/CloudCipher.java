/*
 * Contract to encrypt a keyed value to bytes and to store encrypted bytes under a key.
 */
package com.nornetor.b.cloud;

public interface CloudCipher {
   public byte[] encrypt(String key, byte[] value, byte[] buffer);
   public void store(String storeKey, byte[] encryptedValue);
}

package com.nornetor.engine.level;

/**
 * Callback receiving one int value per key.
 */
public interface LevelCallback {
   /**
    * Receive a keyed value
    * @param key
    * @param value
    */
   void onValue(String key,int value);
}

/*
 * Defines one method that returns a new SaveGame to the caller.
 */
package com.nornetor.level;

public interface SaveGameFactory {
    
    public SaveGame createSaveGame();
    
}

package com.nornetor.engine.level;

import com.nornetor.b.resource.Pair;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceEntry;
import com.nornetor.b.resource.TypedLoader;
import com.nornetor.b.ab.uri.UriUtils;
import com.nornetor.level.SaveGame;
import com.nornetor.level.SaveGameFactory;

/**
 * This class will parse and create save games from serialized data.
 */
public class GameDataLoader extends TypedLoader {
   /**
    * resource extensions
    */
   private static final String[] EXTENSIONS = new String[] { "gm" };
   /**
    * save game factory
    */
   private final SaveGameFactory factory;
   /**
    * Create a GameDataLoader associated with bank
    * 
    * @param bank
    * @param f
    */
   public GameDataLoader(ResourceBank bank, SaveGameFactory f) {
      // Handles the "gm" extension.
      super(bank, EXTENSIONS, 3);
      factory = f;
   }
   /**
    * Create a save game and restore it from data
    * 
    * @param data - may be null
    * @return game
    */
   private SaveGame parseNew(byte[] data) {
      // Each call builds a new game; null data leaves it unrestored.
      SaveGame g = factory.createSaveGame();
      if (data != null) {
         g.restoreBytes(data);
      }
      return g;
   }
   /* (non-Javadoc)
    * @see com.nornetor.b.resource.TypedLoader#transformValue(int, java.lang.Object)
    */
   @Override
   protected Object transformValue(int type, Object value) {
      // value must be a SaveGame; it is stored as its bytes.
      return ((SaveGame)value).readBytes();
   }
   /* (non-Javadoc)
    * @see com.nornetor.b.resource.TypedLoader#transformLoaded(java.lang.Object, com.nornetor.b.resource.ResourceEntry)
    */
   @Override
   protected Object transformLoaded(Object data,
                                    ResourceEntry entry)  {
      Object value;
      if (data == null) {
         value = null;
      } else {
         // Holds the entry lock so the name, value and parse all see one state of the entry.
         synchronized(entry) {
            final String p = 
               UriUtils.getParentWithSlash(entry.getName());
            value = 
               parseWith(p,18,(byte[])data,entry.getValue());
         }
      }
      return value;
   }
   
   protected Object parseWith(String parent,int flags,byte[] data,
                           Object resource)  {
      SaveGame g = (SaveGame)resource;
      // Data is parsed into a new game when none exists yet; an existing game is marked changed
      // with a game parsed from the data instead.
      if (g == null) {
         g = parseNew(data);
      } else {
         g.markChanged(parseNew(data));
      }
      return g;
   }
   /* (non-Javadoc)
    * @see com.nornetor.b.resource.TypedLoader#onEvent(com.nornetor.b.resource.ResourceEntry, int, java.lang.Object)
    */
   @Override
   public final void onEvent(ResourceEntry e,int event,Object o) {
      switch (event) {
         case 3 : {
            final Pair p = (Pair)o;
            // Event 3 parses the first bytes, marks them with the second and stores the result as
            // extra.
            SaveGame g = parseNew((byte[])p.getFirst());
            g.markChanged(parseNew((byte[])p.getSecond()));
            p.setExtra(g.readBytes());
            break;
         }
         default :
            super.onEvent(e,event,o);
            break;
      }
   }
   /* (non-Javadoc)
    * @see com.nornetor.b.resource.TypedLoader#supportsType(int)
    */
   @Override
   public boolean supportsType(int type) {
      // Only type 18, the same flags value that transformLoaded passes to parseWith.
      return type == 18;
   }
}

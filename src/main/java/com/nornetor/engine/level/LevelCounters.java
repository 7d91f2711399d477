package com.nornetor.engine.level;

/**
 * Level counters
 */
public class LevelCounters {
   /**
    * name
    */
   public final String name;
   /**
    * score total
    */
   public int scoreTotal;
   /**
    * grade total
    */
   public int gradeTotal;
   /**
    * grade count
    */
   public int gradeCount;

   /**
    * @param name
    */
   public LevelCounters(String name) {
      this.name = name;
   }
   /**
    * Reset all counters
    */
   public void reset() {
      // name is kept; only the three totals are zeroed before a fresh accumulate pass.
      scoreTotal = gradeTotal = gradeCount = 0;      
   }
}

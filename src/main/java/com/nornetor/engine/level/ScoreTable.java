package com.nornetor.engine.level;

import com.nornetor.b.records.CellArrayFactory;
import com.nornetor.b.records.Coordinate;
import com.nornetor.b.records.PairMatcher;
import com.nornetor.settings.PropertyStore;
import com.nornetor.array.ObjectArray;
import com.nornetor.level.RuleCallback;
import com.nornetor.level.TextRule;

/**
 * Contains level nodes.
 */
public class ScoreTable {
	/**
	 * property store
	 */
	private PropertyStore store;
	/**
	 * nodes
	 */
	private ObjectArray nodes;
   
   /**
    * Construct
    * 
    * @param s - property store
    * @param size - size of initial array
    */
	public ScoreTable(PropertyStore s,int size) {
		store = s;
		// The second argument is at least 16; e.g. size 4 gives 16 and size 20 gives 40.
		nodes = new ObjectArray(size,Math.max(size * 2,16),
         CellArrayFactory.instance());
	}

   public static String gradeKey(String key) {
      // gradeKey("A") gives "LEVELSET_A.NUM_SCORE_GRADES".
      return dotted("NUM_SCORE_GRADES",joinKey("LEVELSET",key));
   }
   public static String dotted(String key,String name) {
      // Name comes first, then key; a null name becomes "null".
      return new StringBuffer(String.valueOf(name)).append('.').append(key).toString();
   }

   public static String joinKey(String v,String level) {
      // joinKey("LEVEL","INTID") gives "LEVEL_INTID", the key filterCells reads.
      return new StringBuffer(String.valueOf(v)).append('_').append(level).toString();
   }
	/**
	 * Store value
	 * 
	 * @param key
	 * @param n - value
	 */
	private void putValue(String key,int n) {
		// updateLevel calls this without a null check, so it needs a store.
		store.putInt(key,n);
	}
	/**
	 * @param row
	 * @param col
	 * @return matching node or null if not found
	 */
	public final LevelNode findNode(int row,int col) {
		// Only the first matching node is returned.
		final int i = PairMatcher.firstMatch(nodes,true,row,col);
		return (i==-1) ? null : (LevelNode)nodes.get(i);
	}
	/**
	 * Find node 
	 * 
	 * @param c
	 * @return matching node or null if not found
	 */
	public final LevelNode findNode(Coordinate c) {
		return findNode(c.getRow(),c.getColumn());
	}
	/**
	 * Remove all nodes
	 */
	public void clear() {
		nodes.clear();
	}
	/**
	 * Add node
	 * @param n
	 */
	public void addNode(LevelNode n) {
		nodes.add(n);
	}
	/**
    * Update stored values for a level
    * 
    * @param set
    * @param c
    * @param t
    * @param rules
    * @param callback
    */
   public void updateLevel(GameLevel set, LevelCounters c,
                           LevelCounters t, TextRule[] rules,
                           RuleCallback callback) {
      putValue(joinKey("LEVEL","INTID"),set.getInfo().getTag());
      // t must be non-null whenever c is. The gain t - c is passed as the value, and t's total is
      // the floor.
      if (c != null)
         applyRules(gradeKey(c.name),t.gradeTotal - c.gradeTotal,t.gradeTotal,
                    rules,callback);
   }

   /**
    * Apply rules
    * 
    * @param prefix
    * @param value
    * @param min - -1 to start from the stored value plus value
    * @param rules
    * @param callback
    */
   protected final void applyRules(String prefix, int value, int min,
                                   TextRule[] rules, RuleCallback callback) {
      // -1 starts from the stored value plus value; e.g. stored 5 and value 2 give 7.
      if (min == -1)
         min = getStored(prefix) + value;
      if (rules != null) {
         for(int i = 0;i < rules.length;i++) {
            int r = rules[i].apply(prefix, value, min, callback);
            // Rules can only raise the result; the highest one wins.
            if (r > min)
               min = r;
         }
      }
      if (store!=null) {
      	putValue(prefix,min);
      }
   }

   /**
    * Get count
    * 
    * @return the count
    */
   public final int getNodeCount() {
   	return nodes.getSize();
   }

   /**
    * Get stored value
    * 
    * @param key
    * @return stored value, or 0
    */
   public final int getStored(String key) {
   	return (store!=null) ? store.getIntOr(key,0) : 0;
   }

   /**
    * Get node at
    * 
    * @param i
    */
   public final LevelNode getNode(int i) {
   	return (LevelNode)nodes.get(i);
   }
   
}

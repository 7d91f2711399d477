/*
 * Holds the level states of one set in a fixed array, with an id, a key, a name sequence and extra
 * text, and persists the states that have save data. writeTo2 writes entry 0 as tag-then-level
 * records closed by a sentinel int, and readEntry for entry 0 reads tags until that sentinel,
 * mapping each tag to an array index through LevelSetSave.getLevelIndex. mergeFrom combines
 * progress level by level, and accumulate totals grades and scores into LevelCounters. copy builds
 * a new array through CopyUtils.copyArray and shares the names, key and extra.
 */
package com.nornetor.engine.level;

import com.nornetor.b.core.CopyUtils;
import com.nornetor.b.core.Copyable;
import com.nornetor.b.serial.Persistable;
import com.nornetor.b.serial.Persistence;
import com.nornetor.tags.TagUtil;
import com.nornetor.b.ai.text.Sequence;
import com.nornetor.array.ArrayUtils;
import com.nornetor.level.LevelSetSave;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class LevelSetData implements Persistable,Copyable {
	/**
	 * id
	 */
	private final int id;
   /**
    * Name key
    */
   private final String key;
	/**
	 * names
	 */
   private final Sequence names;
   /**
    * levels
    */
   private final MatrixState[] levels;
   /**
    * extra info 
    */
   private final String extra;
   
	public LevelSetData(int id,String key,Sequence names,MatrixState[] levels,
	                    String extra) {
		this.id = id;
		this.key = key;
		this.names = names;
		this.levels = levels;
		this.extra = extra;
	}
   public LevelSetData(LevelSetData lsd) {
   	id = lsd.id;
   	key = lsd.key;
   	names = lsd.names;
   	// The copy gets its own array of the same length, so moveLevel on the copy does not reorder
   	// the source's array.
   	levels = (MatrixState[])
   	 CopyUtils.copyArray(lsd.levels,new MatrixState[lsd.levels.length]);
   	extra = lsd.extra;
   }
   
   /**
    * @param i
    */
   public final MatrixState getLevel(int i) {
      return levels[i];
   }
   /**
    * @param n0
    * @param n1
    */
   public void moveLevel(int n0, int n1) {
      // Ids are reassigned only across the span the move touched. For example, moving 5 to 2 gives
      // start 2 and count 5-2+1=4, which covers indices 2 to 5. The group index comes from
      // whichever level is first after the move.
      ArrayUtils.moveItem(levels, n0, n1);
      final int groupIndex = LevelSetSave.getSetIndex(levels[0].getTag());
      LevelSetSave.assignLevelIds(groupIndex,levels,Math.min(n0, n1),
            Math.max(n0, n1) - Math.min(n0, n1) + 1);
   }

   /**
    * Merge data from another instance
    * 
    * @param lsd level set data
    */
   public void mergeFrom(LevelSetData lsd) {
      // Only indices present in both arrays are merged, and levels beyond the shorter length are
      // left unchanged.
      final int n = Math.min(levels.length,lsd.levels.length);
      for(int i = 0;i < n;i++) {
         levels[i].mergeFrom(lsd.levels[i]);
      }
   }
   
   /**
    * Only ScoreState levels count. Each completed one adds grade+1 and its score, so best grades 0
    * and 2 add 1+3=4 to gradeTotal. gradeCount adds the threshold count of every ScoreState,
    * completed or not.
    */
   public void accumulate(LevelCounters c) {
      for(int i = 0;i < levels.length;i++) {
         final MatrixState l = levels[i];
         if (l instanceof ScoreState) {
            final ScoreState s = (ScoreState)l;
               final int level = s.getBestGrade();
               if (level != -1) {
                  c.gradeTotal += (level + 1);
                  c.scoreTotal += s.getScore();
               }
               c.gradeCount += s.getGradeCount();
         }
      }
   }

   /* (non-Javadoc)
    * @see com.nornetor.b.serial.Persistable#readEntry(java.io.DataInput, int)
    */
   @Override
   public void readEntry(DataInput in, int type) throws IOException {
      switch(type) {
         case 0:
            // Records are located by tag rather than position, so they may arrive in any order,
            // and levels with no saved data are simply absent. Other entry types are ignored.
            for (;;) {
               int t = in.readInt();
               // 589505315 marks the end of the level list
               if (t == 589505315)
                  break;
               final int index = LevelSetSave.getLevelIndex(t);
               Persistence.readAll(levels[index],in);
            }
            break;
      }
   }
	/**
	 * @param lb
	 * @return index of the level with the tag
	 */
	public final int indexOfTag(int lb) {
		return TagUtil.indexOfTagFrom(levels,lb,0);
	}
	/**
	 * @return name
	 */
   public final String getName() {
      return names.stringAt(0);
   }

   /* (non-Javadoc)
    * @see com.nornetor.b.serial.Persistable#writeTo2(java.io.DataOutput)
    */
   @Override
   public void writeTo2(DataOutput out) throws IOException {
      // Only levels whose hasSaveData is true are written, each as its tag followed by its
      // entries. The same sentinel readEntry stops on ends the list, so both methods must stay in
      // step.
      Persistence.writeLength(out,0);
      for (int j = 0; j < levels.length; j++) {
      	final MatrixState l = levels[j];
         if (l.hasSaveData()) {
            out.writeInt(l.getTag());
            Persistence.writeAll(l,out);
         }
      }      
      out.writeInt(589505315);
   }
   /**
    * @return key
    */
   public final String getKey() {
      return key;
   }
   public final int getLevelCount() {
   	return levels.length;
   }
   /**
    * @return extra info
    */
   public final String getExtra() {
      return extra;
   }
   /**
    * The set counts as unlocked when its first level has flag 2.
    */
   public boolean isUnlocked() {
      return getLevel(0).isActive();
   }
   /**
    * Remove flag 1 from all levels
    */
   public void clearFlags() {
      for(int i =0;i < levels.length;i++) {
         levels[i].removeFlags(1);
      }
   }
   /**
    * @see com.nornetor.b.core.Copyable#copy()
    */
   @Override
   public Object copy() {
      return new LevelSetData(this);
   }
}

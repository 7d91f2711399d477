/*
 * Base state of one level: a flag holder with a tag, a name sequence, an array index and an
 * optional id list. filterCells keeps the join pairs whose cell exists in a CellStore and has flag
 * 1, optionally narrowed by matchesCell against a property store. createPairs fills a fresh
 * PairList through the collectInto hook. The persistence, merge, collect and match hooks default
 * to doing nothing, passing every cell, or reporting no save data, so subclasses supply real
 * behaviour.
 */
package com.nornetor.engine.level;

import com.nornetor.b.core.Copyable;
import com.nornetor.flags.FlagHolder;
import com.nornetor.b.records.CellStore;
import com.nornetor.b.records.PairList;
import com.nornetor.b.serial.Persistable;
import com.nornetor.settings.PropertyStore;
import com.nornetor.tags.Tagged;
import com.nornetor.b.ai.text.Sequence;
import com.nornetor.array.ArrayUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Base level state
 */
public abstract class MatrixState extends FlagHolder implements Persistable,
                                                                Tagged,
                                                                Copyable {
	/**
	 * level name
	 */
	private final Sequence name;
	/**
	 * ids 
	 */
	protected final int[] ids;
	/**
	 * level id
	 */
	private int tag;
	/**
	 * array index 
	 */
	private int index;

   public MatrixState(int tag, Sequence name,int index, int[] ids) {
      setTag(tag);
      this.name = name;
      this.ids = ids;
      setIndex(index);
   }
   /**
    * The copy passes m to the FlagHolder constructor, clones the id array with
    * ArrayUtils.cloneArray, and shares the name sequence.
    */
   public MatrixState(MatrixState m) {
      super(m);
      tag = m.tag;
      name = m.name;
      index = m.index;
      ids = (int[])ArrayUtils.cloneArray(m.ids);
   }

   @Override
   public final int getTag() {
      return tag;
   }

   /**
    * Filter the cells named by the given pairs.
    * 
    * @param joins
    * @param cellStore
    * @param store
    * @return pairs of the matching cells, or null if none match
    */
   public final PairList filterCells(PairList joins, CellStore cellStore,
                                     PropertyStore store) {
      PairList fl = null;
      // match is true only when a store is given and its LEVEL_INTID value (default -1) equals
      // this tag; ScoreTable.updateLevel writes that key. It is handed to matchesCell so
      // subclasses can treat the current level differently.
      final boolean match = 
         (store != null) ? store.getIntOr(ScoreTable.joinKey("LEVEL","INTID"),-1) == getTag() : false;
      final int n = joins.getSize();
      for (int i = 0; i < n; i++) {
         final int row = joins.indexOfFirst(i);
         final int col = joins.indexOfSecond(i);
         // The cast requires the CellStore to hold LevelCell objects.
         final LevelCell c = (LevelCell)cellStore.find(row, col);
         if ((c != null) && c.hasAnyFlag(1)) {
            if ((store == null) || (matchesCell(c,store,match))) {
               // The list is created lazily with capacity n - i, the most pairs still possible.
               // The first match at i=3 of 10 gives capacity 7, and no match returns null instead
               // of an empty list.
               if (fl == null)
                  fl = new PairList(n - i);
               fl.addPair(row, col);
            }
         }
      }
      return fl;
   }

   public void collectInto(PairList jp,int mask) {
   }
   
   public void mergeFrom(MatrixState m) {
   }
   
   /* (non-Javadoc)
    * @see com.nornetor.b.serial.Persistable#readEntry(java.io.DataInput, int)
    */
   @Override
   public void readEntry(DataInput in, int type) throws IOException {
   }
   
   public void setFlagged(boolean f) {
      addFlags(2);
   }
   
   protected boolean matchesCell(LevelCell c,PropertyStore store,boolean match) {
      return true;
   }
   
   /*
    * (non-Javadoc)
    * @see com.nornetor.b.serial.Persistable#writeTo2(java.io.DataOutput)
    */
   @Override
   public void writeTo2(DataOutput out) throws IOException {
   }
   
   /**
    * @param tag
    */
   public void setTag(int tag) {
      this.tag = tag;
   }
   /**
    * @param index
    */
   public void setIndex(int index) {
      this.index = index;
   }
   public final int idAt(int i) {
   	return ids[i];
   }

   public final String getName() {
      return name.stringAt(0);
   }
   
   /**
    * Active means flag 2, which setFlagged adds and LevelSetData.isUnlocked checks on a set's
    * first level.
    */
   public final boolean isActive() {
      return hasAnyFlag(2);
   }
   
   public abstract boolean isComplete();
   
   public final boolean containsId(int id) {
   	return (ids!=null) && (ArrayUtils.indexOf(ids,id)!=-1);
   }
   
   public final int getIndex() {
      return index;
   }

   /**
    * Query the level
    * 
    * @param mask
    * @return pairs collected for the mask
    */
   public final PairList createPairs(int mask) {
      // With the default no-op collectInto, the result is an empty list.
      final PairList joins = new PairList(32,32);
      collectInto(joins,mask);
      return joins;
   }

   public final int getIdCount() {
   	return (ids==null) ? 0 : ids.length;
   }

   /**
    * False here, so LevelSetData.writeTo2 skips plain states; ScoreState reports true once a score
    * exists.
    */
   protected boolean hasSaveData() {
      return false;
   }
}

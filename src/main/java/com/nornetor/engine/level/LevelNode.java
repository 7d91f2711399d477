package com.nornetor.engine.level;

import com.nornetor.flags.FlagHolder;
import com.nornetor.b.records.Coordinate;

/**
 * Level node.  Contains flags and a counter
 */
public class LevelNode extends FlagHolder implements Coordinate {
   /**
    * cell
    */
   private final LevelCell cell;
   /**
    * counter
    */
   private int count;

   /**
    * Construct
    * 
    * @param cell
    */
   public LevelNode(LevelCell cell) {
      // The count starts at 0. Row and column are read through cell each time, so it must not be
      // null.
      this.cell = cell;
   }
   /**
    * @see com.nornetor.b.records.Coordinate#getRow()
    */
   @Override
   public final int getRow() {
      return cell.getRow();
   }
   /**
    * @see com.nornetor.b.records.Coordinate#getColumn()
    */
   @Override
   public final int getColumn() {
      return cell.getColumn();
   }
   /**
    * Get cell
    * 
    * @return the cell
    */
   public final LevelCell getCell() {
      return cell;
   }
   /**
    * Increment the counter
    */
   public void increment() {
      // There is no upper bound, so the count wraps past Integer.MAX_VALUE.
      count++;
   }
   /**
    * Get count
    * 
    * @return the count
    */
   public final int getCount() {
      return count;
   }
}

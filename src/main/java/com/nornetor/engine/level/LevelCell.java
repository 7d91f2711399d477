package com.nornetor.engine.level;

import com.nornetor.b.records.Cell;

/**
 * A unique row/column.
 */
public class LevelCell extends Cell {

   /**
    * @param row
    * @param column
    */
   public LevelCell(int row, int column) {
      // Row and column go to Cell unchanged; this class adds no state.
      super(row, column);
   }

}

/*
 * Level state holding a high score, the best grade reached and optional grade thresholds.
 * Integer.MIN_VALUE and -1 stand for no score and no grade. setScore derives a grade from the
 * thresholds and only ever raises bestGrade. readEntry restores the score as entry 0 and the grade
 * as entry 1, writeTo2 writes both, and mergeFrom keeps the larger of each.
 */
package com.nornetor.engine.level;

import com.nornetor.log.Log2;
import com.nornetor.b.serial.Persistence;
import com.nornetor.b.ai.text.Sequence;
import com.nornetor.array.ArrayUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Base level scores state
 */
public class ScoreState extends MatrixState {
	/**
	 * high score
	 */
	private int score = Integer.MIN_VALUE;
	/**
	 * best grade
	 */
	private int bestGrade = -1;
	/**
	 * grade thresholds
	 */
	private int[] gradeThresholds;
   /**
    * High score label
    */
   private String label;
   
   /**
    * @param tag
    * @param name
    * @param index
    * @param ids
    */
   public ScoreState(int tag,Sequence name,int index,int[] ids) {
      super(tag,name,index,ids);
   }
   public ScoreState(ScoreState s) {
      super(s);
      score = s.score;
      bestGrade = s.bestGrade;
      gradeThresholds = (int[])ArrayUtils.cloneArray(s.gradeThresholds);
      label = s.label;
   }
   
   /**
    * @see com.nornetor.engine.level.MatrixState#mergeFrom(com.nornetor.engine.level.MatrixState)
    */
   @Override
   public void mergeFrom(MatrixState s) {
      super.mergeFrom(s);
      final ScoreState ss = (ScoreState)s;
      // Each value is maxed independently, so the result may pair one state's score with the
      // other's grade; MIN_VALUE and -1 lose to any recorded value.
      score = Math.max(score,ss.score);
      bestGrade = Math.max(bestGrade,ss.bestGrade);
   }
   /**
    * @see com.nornetor.engine.level.MatrixState#readEntry(java.io.DataInput, int)
    */
   @Override
   public void readEntry(DataInput in,int id) throws IOException {
      switch(id) {
      case 0:
         // The grade is derived from the thresholds present now. With no thresholds, a score
         // raises no grade, but entry 1 can still restore it.
         setScore(in.readInt());
         break;
      case 1:
         final int g = in.readInt();
         // A stored grade only raises bestGrade. An out-of-range grade is logged and dropped.
         if (isValidGrade(g)) {
            if (g > bestGrade)
               setBestGrade(g);
         } else {
            Log2.logMessage("GameStructLevelScore","readData","Invalid highscore grade: "+g);
         }
         break;
      default:
         super.readEntry(in,id);
         break;
      }
   }

   public void setGradeThresholds(int[] t) {
      gradeThresholds = t;
   }
   
   /* (non-Javadoc)
    * @see com.nornetor.b.serial.Persistable#writeTo2(java.io.DataOutput)
    */
   @Override
   public void writeTo2(DataOutput out) throws IOException {
      super.writeTo2(out);
      // Entries are written in the order 0 then 1, matching readEntry, so the derived and stored
      // grades combine by maximum on reading.
      Persistence.writeLength(out, 0);
      out.writeInt(score);
      Persistence.writeLength(out, 1);
      out.writeInt(bestGrade);
   }

   @Override
   public boolean isComplete() {
      return bestGrade != -1;
   }
   /**
    * @see com.nornetor.b.core.Copyable#copy()
    */
   @Override
   public Object copy() {
      return new ScoreState(this);
   }
   
   public void setScore(int s) {
      score = s;
      // MIN_VALUE means no score and leaves bestGrade untouched; no path here lowers bestGrade.
      if (s != Integer.MIN_VALUE) {
         final int g = gradeFor(s);
         if (g > bestGrade)
            setBestGrade(g);
      }
   }
   
   protected void setBestGrade(int bestGrade) {
      this.bestGrade = bestGrade;
   }

   /**
    * @see com.nornetor.engine.level.MatrixState#hasSaveData()
    */
   @Override
   protected boolean hasSaveData() {
      return super.hasSaveData() || (score!=Integer.MIN_VALUE);
   }

   public final int getGradeCount() {
      return (gradeThresholds==null) ? 0 : gradeThresholds.length;
   }

   /**
    * Compute grade for score
    * @param score
    * @return grade
    */
   public final int gradeFor(int score) {
      // Counts the leading thresholds the score reaches, then subtracts one. With {100,200,300},
      // 250 reaches 2 and gives grade 1, 300 gives grade 2, and 50 reaches none and gives -1.
      // Counting stops at the first threshold not reached, so thresholds are expected in ascending
      // order; null thresholds give -1.
      int g = 0;
      if (score==Integer.MIN_VALUE)
         g = -1;
      else {
         if (gradeThresholds!=null) {
            int i = 0;
            while((i < gradeThresholds.length) &&
                  (score >= gradeThresholds[i])) {
               g++;
               i++;
            }
         }
         if (g == 0) {
            g = -1;
         } else {
            g--;
         }
      }
      return g;
   }

   /**
    * Get score
    * 
    * @return the score
    */
   public final int getScore() {
      return score;
   }

   /**
    * Get bestGrade
    * 
    * @return the bestGrade
    */
   public final int getBestGrade() {
      return bestGrade;
   }

   /**
    * Get label
    * @return the label
    */
   public final String getLabel() {
      return label;
   }

   /**
    * @param g
    * @return true if grade is valid
    */
   protected boolean isValidGrade(int g) {
      // Valid grades are -1 or 0 to length-1, the same range gradeFor returns.
      return g==-1 || g >= 0 && g < gradeThresholds.length;
   }
}

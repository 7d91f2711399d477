package com.nornetor.engine.level;

import com.nornetor.audio.AudioMixer;
import com.nornetor.b.records.PairList;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.ab.uri.UriUtils;
import com.nornetor.session.AppSession;
import com.nornetor.array.ArrayUtils;
import com.nornetor.level.LevelObserver;
import com.nornetor.world.entity.ActorEntity;
import com.nornetor.world.entity.GameWorld;

/**
 * Base game level object.
 */
public abstract class GameLevel extends ActorEntity {

   /**
    * The type id passed to ActorEntity is 1501.
    */
   public static final String SAVE_PATH = 
      UriUtils.withExtension("dpsf","saved_game",(String)null);
   /**
    * level score
    */
   private int score;
   /**
    * app session, used for logging events
    */
   protected AppSession session;
   /**
    * level index
    */
   protected int levelIndex = 0;
   /**
    * friendly name
    */
   protected String name = "Initial";
   private int stage = -1;
	/**
	 * level info
	 */
   private MatrixState info;
   /**
    * score table
    */
   private final ScoreTable scoreTable;
   /**
    * stage scores
    */
   private int[] scores;
   /**
    * level observer
    */
   private LevelObserver observer;

   /**
    * Construct
    * 
    * @param w GameWorld
    * @param tag
    * @param mi level data
    * @param t - for score processing
    */
	public GameLevel(GameWorld w,int tag,MatrixState mi,ScoreTable t) {
      super(w,1501,tag);
      info = mi;
      scoreTable = t;
      // getStages runs inside the constructor, before any subclass fields are set. With no stages,
      // scores stays null and addScore and getStoredScore throw.
      final int stages = getStages();
      if (stages > 0)
         scores = new int[stages];
      final AudioMixer audio = w.getLayers();
      // The observer is made only when the world has audio; prepare creates it later otherwise.
      if (audio != null) {
         observer = createObserver(audio);
      }
      setState(0);
	}
   /**
    * Flag a restart and report the current state again
    */
   public final void restart() {
   	// Sets the flag first so that onStateChanged sees it.
   	addFlags(8388608);
   	onStateChanged(state);
   }
   /**
    * @return observer
    */
   public final LevelObserver getObserver() {
   	return observer;
   }
	/**
	 * Take the level index from the observer if none is set
	 */
   public void initLevelIndex() {
      if (observer != null) {
         // Priority -1 means no index. An index that is already set is kept.
         if (observer.priority != -1) {
            if (levelIndex == 0) {
               levelIndex = observer.playSound(observer.priority,true);
            }
         }
      }
   }
   /**
	 * Sum the stage scores into the level score
	 */
	protected void computeScore() {
      if (scores != null) {
         // Stage 0 is taken as stored. Later stages are refreshed through getScoreAt and written
         // back; e.g. {10,5,7} gives 22.
         score = scores[0];
         for(int i = 1;i < scores.length;i++) {
           scores[i] = getScoreAt(i);
           score += scores[i];
         }
      }
	}
	/**
	 * @return total level score
	 */
	public final int getScore() {
		return score;
	}
   /**
    * @return true if level has flag (8)
    */
   public boolean hasFlagEight() {
      return info==null ? false : info.hasAnyFlag(8);
   }
	/**
    * Create observer
    * 
    * @param audio
    * @return observer
    */
   protected abstract LevelObserver createObserver(AudioMixer audio);
	/**
	 * Log score
	 * @param index
	 * @param score
	 */
   protected void logScore(int index, int score) {
      session.logPrefixedEvent("Game", "Score", 
         new StringBuffer(String.valueOf(name)).append(" ").append(stateName(index)).toString(), score);
   }
	/**
	 * @param ini
	 */
	public void onBankLoaded(ResourceBank ini) {
	   // Clears the flag that prepare sets.
	   removeFlags(134217728);
	}
	/**
	 * Prepare  for starting the level
	 * 
	 * @param iniRes
	 * @param audio
	 * @param pl
	 */
	public void prepare(ResourceBank iniRes, AudioMixer audio,PairList pl) {
      // audio must be non-null even when an observer already exists, since it is read below.
      if (observer == null) {
         observer = createObserver(audio);
      }
	   // Notifies only when flag 67108864 is unset and audio is playing with nothing active.
	   if (!hasAnyFlag(67108864) && (audio.getPlayingCount() > 0) && !audio.hasActive()) {
	      notifyObserver(observer,pl);
	   }
	   addFlags(134217728);
	}
   /**
    * @param s session to set
    */
   public void setSession(AppSession s) {
      session = s;
   }

	/**
	 * Notify observer
	 * 
	 * @param o
	 * @param pl
	 */
   protected void notifyObserver(LevelObserver o, PairList pl) {
      o.onLevelEvent(pl,getInfo());
      // Reset so that initLevelIndex can take a new index.
      levelIndex = 0;
   }
   /**
    * Set name
    * 
    * @param n value to set
    */
   protected void setName(String n) {
      name = n;
   }
   /* (non-Javadoc)
    * @see com.nornetor.world.entity.ActorEntity#setMode(int)
    */
   @Override
   public void setMode(int m) {
      if (m > 0) {
         // A positive mode marks the world; stopMotion and onDestroy clear that mark on the root.
         if (!getPool().hasAllBits(1, 2)) {
            getPool().setBits(1, 2);
         }
      }
      super.setMode(m);
   }
   /**
    * @see com.nornetor.world.entity.ActorEntity#onStateChanged(int, int)
    */
   @Override
   protected void onStateChanged(int oldSize,int newSize) {
      super.onStateChanged(oldSize,newSize);
      // A size of 0 is never logged.
      if ((newSize!=0) && (session!=null)) {
         if (hasAllBits(3, 1)) {
            session.logPrefixedEvent("Game",stateName(newSize),name,getDepth());
         }
      }
   }
   /**
    * Add score
    * 
    * @param index
    * @param score
    */
   public final void addScore(int index,int score) {
      scores[index] += score;
   }
   /**
    * Called before the level is invoked
    */
   protected void onStart() {
   }
	/**
	 * Finish level
	 * 
	 * @param fate final stage
	 */
	protected void finishLevel(int fate) {
	   // The score is computed first so that the logged total is current.
	   computeScore();
	   if ((session!=null) && hasAllBits(3, 4)) {
	      // Flag 8 on info suppresses the score log.
	      if (!hasFlagEight()) {
	         logScore(fate,score);
	      }
	   }
	}
   /* (non-Javadoc)
    * @see com.nornetor.world.entity.ActorEntity#getTypeId()
    */
   @Override
   protected int getTypeId() {
      return 4;
   }
	/**
	 * Get score for index
	 * @param index
	 * @return score
	 */
   protected int getScoreAt(int index) {
      return (scores == null) ? 0 : scores[index];
   }
   /**
    * Get state name
    * 
    * @param state
    * @return name for state
    */
   protected String stateName(int state) {
      String s;
      // States without a case are logged as "Unknown".
      switch (state) {
         case 0 :
            s = "STATE_IDLE";
            break;
         case 2 :
            s = "STATE_ACTIVE";
            break;
         case 5 :
            s = "STATE_FAILED";
            break;
         case 6 :
            s = "STATE_COMPLETED";
            break;
         default :
            s = "Unknown";
            break;
      }
      return s;
   }
	/**
	 * @return number of sub stages
	 */
	public int getStages() {
	   return 1;
	}
   /**
    * @see com.nornetor.world.entity.ActorEntity#stopMotion()
    */
   @Override
   public void stopMotion() {
      super.stopMotion();
      getRootNode().clearBits(1, 2);
      if (scores!=null) {
         ArrayUtils.fill(scores,0,0,scores.length);
      }
      score = 0;
      if (scoreTable!=null)
         scoreTable.clear();
      stage = -1;
      // Clears both flags set by setStage and restart (33554432 + 8388608).
      removeFlags(41943040);
   }

   /**
    * Log the destruction of the level
    */
   @Override
	protected void onDestroy() {
		super.onDestroy();
		if ((session != null) && hasAllBits(3, 2)) {
		   session.logPrefixedEvent("Game", 
	         new StringBuffer(String.valueOf(stateName(state))).append("-DESTROYED").toString(),
	         name,getDepth());
		}
		getRootNode().clearBits(1, 2);		
	}
   /**
    * @return world
    */
   public final GameWorld getWorld() {
   	return (GameWorld)getPool();
   }
   /**
    * Set stage and finish the level with it
    * 
    * @param stage
    */
   protected final void setStage(int stage) {
   	// Order matters: the flag and stage are set before finishLevel logs, and the state changes
   	// last.
   	addFlags(33554432);
   	this.stage = stage; 
   	finishLevel(stage);
   	setState(stage);
   }
	/**
	 * @return info
	 */
	public final MatrixState getInfo() {
	   return info;
	}
   /**
    * When the entity state has changed.
    * 
    * @param state
    */
   protected void onStateChanged(int state) {
   }
	/**
	 * @param n
	 * @return observer value for n
	 */
	public final int getObserverValue(int n) {
		// Needs an observer, or this throws.
		return observer.playSoundAt(n);
	}
	/**
	 * Get scoreTable
	 * 
	 * @return the scoreTable
	 */
	public final ScoreTable getScoreTable() {
		return scoreTable;
	}
	/**
	 * @param i
	 * @return stage score
	 */
	public final int getStoredScore(int i) {
		return scores[i];
	}
	/**
    * Invoke level
    */
   public final void finish() {
      // onStart runs before the time reset and the switch to state 2.
      onStart();
      resetTime();
      setState(2);
   }

   public boolean isComplete() {
   	return false;
   }
   /**
    * Request pause
    */
   public void requestPause() {
      addFlags(4194304);
   }
   /**
    * Clear pause flag
    */
   public void clearPause() {
      removeFlags(4194304);
   }
   /**
    * Get stage
    * 
    * @return the stage
    */
   public final int getStage() {
      return stage;
   }

}

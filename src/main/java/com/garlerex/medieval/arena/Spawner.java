package com.garlerex.medieval.arena;

import com.nornetor.engine.data.IntTable;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.engine.scene.SceneListener;

/**
 * Spawns mounts from the rows of pattern. Columns 0 and 1 go to spawnMount, and column 2 is the
 * spawn time in ms since the last rewind.
 */
public class Spawner extends Actor {

	private Mover		owner;
	private IntTable	pattern;
	private int			index;
	private Visitable	listener;
	private int			elapsed;
	/**
	 * Integer.MIN_VALUE means no looping. Listeners get onComplete after the last row instead.
	 */
	private int			loopOffset	= Integer.MIN_VALUE;

	public Spawner(GameWorld wrld, int anId, int aTypeId) {
		super(wrld, anId, aTypeId);
	}

	/**
	 * Only one row spawns per update, so rows that are due at the same time come out on
	 * consecutive frames.
	 */
	private boolean isDue(final int t) {
		return index < pattern.getRowCount() && t >= pattern.get(index, 2);
	}

	private final boolean isComplete() {
		return index == pattern.getRowCount();
	}

	@Override
	protected void update(int delta) {
		super.update(delta);

		// Time does not advance while the game is paused.
		if (game.pauseCount == 0) {
			elapsed += delta;

			if (isDue(elapsed)) {
				Mount victim = game.spawnMount(pattern.get(index, 0), pattern.get(index, 1), owner, this);
				++index;

				if (listener != null)
					listener.onSpawn(this, victim);

				if (isComplete())
					if (loopOffset == Integer.MIN_VALUE) {
						if (listener != null)
							listener.onComplete(this);
					} else {
						index = 0;
						// Looping keeps the overshoot. With loopOffset 5000 and elapsed 5200,
						// elapsed becomes 200.
						elapsed -= loopOffset;
					}
			}
		}
	}

	public void setOwner(Mover aMover) {
		owner = aMover;
	}

	/**
	 * One listener is stored directly. A VisitorGroup replaces it once a second listener is added.
	 */
	public void addListener(final Visitable aListener) {
		if (listener == null)
			listener = aListener;
		else {
			VisitorGroup group;
			if (!(listener instanceof VisitorGroup)) {
				group = new VisitorGroup(2, 4);
				group.add(listener);
				listener = group;
			} else
				group = (VisitorGroup) listener;

			group.add(aListener);
		}
	}

	@Override
	public void onAttach(SceneListener aListener) {
		super.onAttach(aListener);
		if (aListener instanceof Visitable)
			addListener((Visitable) aListener);
	}

	public void setPattern(IntTable aPattern) {
		pattern = aPattern;
	}

	public void removeListener(Visitable aListener) {
		if (listener == aListener)
			listener = null;
		else if (listener instanceof VisitorGroup) {
			VisitorGroup group = (VisitorGroup) listener;
			group.remove(aListener);
			// A group left with one member collapses back to that member.
			if (group.size() == 1)
				listener = (Visitable) group.get(0);
		}
	}

	public void setLoopOffset(int aVal) {
		loopOffset = aVal;
	}

	public final Mover getOwner() {
		return owner;
	}

	void rewind() {
		index = 0;
		elapsed = 0;
	}

	@Override
	public void tick() {
		super.tick();
		rewind();
	}

}

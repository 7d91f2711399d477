/*
 * Spawns units from a pattern whose rows hold two spawn arguments and a due time in milliseconds.
 * advanceDepth accumulates time only while game.rageTimer is 0, spawns at most one row per frame,
 * and passes each spawned unit to the listener. After the last row it either reports completion or
 * loops. The listener field holds either a single Visitable or a VisitorGroup.
 */
package com.garlerex.medieval.arena;

import com.nornetor.b.records.CountedPairs;
import com.nornetor.world.entity.GameWorld;

public class Spawner extends Actor {

	private Mover		owner;
	private CountedPairs	pattern;
	private int			index;
	private Visitable	listener;
	private int			elapsed;
	/**
	 * Integer.MIN_VALUE means play once. Otherwise the pattern restarts and elapsed drops by this
	 * amount; for example, a last row at 5000 with an offset of 5000 leaves elapsed near 0, so the
	 * rows replay at the same pace.
	 */
	private int			loopOffset	= Integer.MIN_VALUE;

	public Spawner(GameWorld wrld, int anId, int aTypeId) {
		super(wrld, anId, aTypeId);
	}

	private boolean isDue(final int t) {
		return index < pattern.getElementCount() && t >= pattern.getAt(index, 2);
	}

	private final boolean isComplete() {
		return index == pattern.getElementCount();
	}

	@Override
	protected void advanceDepth(int delta) {
		super.advanceDepth(delta);

		if (game.rageTimer == 0) {
			elapsed += delta;

			// Only one row is spawned per frame, so rows due together come out on consecutive
			// frames.
			if (isDue(elapsed)) {
				Mount victim = game.spawnUnit(pattern.getAt(index, 0), pattern.getAt(index, 1), owner, this);
				++index;

				if (listener != null)
					listener.visit(this, victim);

				if (isComplete())
					if (loopOffset == Integer.MIN_VALUE) {
						// Without a loop, completion is reported once, because isDue stays false
						// until rewind.
						if (listener != null)
							listener.visit(this);
					} else {
						index = 0;
						elapsed -= loopOffset;
					}
			}
		}
	}

	public void setOwner(Mover aMover) {
		owner = aMover;
	}

	public void addListener(final Visitable aListener) {
		if (listener == null)
			listener = aListener;
		else {
			VisitorGroup group;
			// A second listener turns the field into a VisitorGroup holding both listeners; later
			// listeners are added to that group.
			if (!(listener instanceof VisitorGroup)) {
				group = new VisitorGroup(2, 4);
				group.add(listener);
				listener = group;
			} else
				group = (VisitorGroup) listener;

			group.add(aListener);
		}
	}

	public void onAttach(Object aListener) {
		super.onAttach();
		if (aListener instanceof Visitable)
			addListener((Visitable) aListener);
	}

	public void setPattern(CountedPairs aPattern) {
		pattern = aPattern;
	}

	public void removeListener(Visitable aListener) {
		if (listener == aListener)
			listener = null;
		else if (listener instanceof VisitorGroup) {
			VisitorGroup group = (VisitorGroup) listener;
			group.remove(aListener);
			// The group collapses back to a single listener when only one remains.
			if (group.getSize() == 1)
				listener = (Visitable) group.get(0);
		}
	}

	public void setLoopOffset(int aVal) {
		loopOffset = aVal;
	}

	public final Mover getMover() {
		return owner;
	}

	void rewind() {
		index = 0;
		elapsed = 0;
	}

	@Override
	public void init() {
		super.init();
		// Restarts the pattern from its first row.
		rewind();
	}

}

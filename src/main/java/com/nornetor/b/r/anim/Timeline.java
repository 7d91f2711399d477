/*
 * Abstract stepped timeline. setMode runs the subclass step hook, passes queued rig pairs to
 * onPair, and only then adds the step to elapsed.
 */
package com.nornetor.b.r.anim;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.core.Disposable;
import com.nornetor.b.core.Resettable;

public abstract class Timeline implements Disposable, Resettable {
private int elapsed;
private ObjectArray events;
	@Override
	public void dispose() {

	}

	@Override
	public void setMode(int i) {
		onStep(i);
		dispatchPairs();
		elapsed += i;
	}
	abstract public void onPair(Rig r1, Rig r2);
	// events holds rigs in pairs; pairs whose rigs both still have a timeline are passed on
	private void dispatchPairs() {
		ObjectArray ev = events;
		if(ev == null) {
			return;
		}
		int c = ev.getSize();
		// Each pass reads two entries, so the queue must hold an even count.
		for(int i=0 ; i<c;) {
			Rig r1 = (Rig) ev.get(i++);
			Rig r2 = (Rig) ev.get(i++);
			if(r1.getTimeline() != null && r2.getTimeline() != null) {
				onPair(r1, r2);
			}
		}
		// The whole queue is emptied, including pairs skipped for lacking a timeline.
		ev.clear();
	}
	abstract protected void onStep(int ms);
}

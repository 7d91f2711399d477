/*
 * Pool of reusable scene nodes, keyed by a row and column pair. index and cells are parallel
 * lists: the pair at position i in index owns the ObjectArray at position i in cells, and
 * createCell appends to both so they stay aligned.
 */
package com.nornetor.world.entity;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.core.Disposable;
import com.nornetor.b.core.Disposer;
import com.nornetor.b.records.PairList;

public class EntityCache implements Disposable {
	
	private PairList index = new PairList(16, 16);
	private final int cellSize = 16;
	private final GameWorld world;
	private boolean dirty;
	private ObjectArray cells;
	
	
	public EntityCache(GameWorld w, boolean dirty2, int issueLimit) {
		world = w;
		dirty = dirty2;
		index = new PairList(issueLimit, issueLimit);
		cells = new ObjectArray(issueLimit, issueLimit);
	}


	protected ObjectArray getCell(int base, int extra) {
		int index2 = index.indexOfPair(base, extra);
		if (index2 == -1) {
			index2 = createCell(base, extra);
		}
		ObjectArray cell = (ObjectArray) cells.get(index2);
		return cell;
	}
	
	
	public void addEntity(SceneNode e) {
		ObjectArray cell = getCell(e.getRow(), e.getColumn());
		cell.add(e);
	}
	
	
	// Reuses a cached entity of this kind, or asks the world for a new one.
	public SceneNode takeEntity(int base, int extra) {
		SceneNode entity = null;
		ObjectArray cell = getCell(base, extra);
		int index = cell.getSize();
		// Example: createEntityCache sets dirty from world bits (1, 1), so when that bit is set a
		// reused entity gets init while a newly made one does not; when it is clear neither does.
		boolean newState = dirty;
		if (index > 0) {
			// Takes from the end of the cell, so the most recently cached entity is reused first.
			for (index--; index >= 0 && entity == null; index--) {
				entity = (SceneNode) cell.get(index);
				cell.removeAt(index);
			}
		}
		if (entity == null && world != null) {
			entity = (SceneNode) world.newObjectOfSubtype(base, extra);
			if (world.hasAllBits(1, 1)) {
				newState = false;
			}
		}
		if (entity != null) {
			entity.addFlags(2097152);
			if (newState) {
				entity.init();
			}
		}
		return entity;
	}
	
	
	protected int createCell(int base, int extra) {
		int index2 = index.getCount();
		index.addPair(base, extra);
		cells.add(new ObjectArray(cellSize));
		return index2;
	}
	
	
	@Override
	public void dispose() {
		for (int n = 0, count = cells.getSize(); n < count; n++) {
			ObjectArray cell = (ObjectArray) cells.get(n);
			Disposer.disposeAll(cell);
		}
		// After dispose both lists are gone, so the cache must not be used again.
		cells = null;
		index = null;
	}
	
	
}

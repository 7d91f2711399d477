package com.nornetor.pool;

import com.nornetor.b.core.Disposable;
import com.nornetor.b.core.Resettable;
import com.nornetor.engine.property.Walkable;
import com.nornetor.flags.FlagArray;
import com.nornetor.b.records.Coordinate;
import com.nornetor.tags.Named;
import com.nornetor.tags.Tagged;
import com.nornetor.tags.TagUtil;

/**
 * Pooled node keyed by row and column. Its tag is the kind field.
 */
public class BaseNode extends FlagArray implements Coordinate, Walkable, Tagged, Named, Disposable, Resettable {
	
	private String label;
	protected int kind = 589505315;
	
	protected int row, column;
	
	Object owner3;
	
	protected final BaseComponent pool;
	
	/**
	 * Has no pool, so getPool returns null.
	 */
	public BaseNode(int row) {
		this(null, row, 0);
		
	}
	
	/**
	 * Shares the pool and owner3 references; flags are copied by the FlagArray constructor.
	 */
	public BaseNode(BaseNode other) {
		super(other);
		this.pool = other.pool;
		copyFrom(other);
	}
	
	private void copyFrom(BaseNode other) {
		this.owner3 = other.owner3;
		this.kind = other.kind;
		this.label = other.label;
		this.row = other.row;
		this.column = other.column;
	}
	
	public final BaseComponent getPool() {
		return pool;
	}
	
	public BaseNode(BaseComponent pool, int row) {
		this(pool, row, 0);
	}
	
	/**
	 * Flag 3 is set on every node made through this constructor.
	 */
	public BaseNode(BaseComponent pool, int row, int column) {
		super();
		this.pool = pool;
		setRow(row);
		setColumn(column);
		
		addFlags(3);
	}
	
	@Override
	public final int getTag() {
		return (int) this.kind;
	}
	
	@Override
	public String getName() {
		return label;
	}
	
	/**
	 * sets our 'tag' based on our label
	 */
	public void resolveKind() {
		setKind( TagUtil.packString(label));
	}

	@Override
	public final int getRow() {
		return row;
	}
	
	@Override
	public final int getColumn() {
		return column;
	}

	protected void advanceDepth(int p_old) {
	}
	
	/**
	 * Forwards mode to the advanceDepth hook.
	 */
	@Override
	public void setMode(int mode) {
		advanceDepth(mode);
	}
	
	public final void setLabel(String p_name) {
		this.label = p_name;
	}
	
	/**
	 * Runs the onDestroy hook first. owner3 is disposed and cleared only when it is Disposable;
	 * any other owner stays. Flag 4 then marks the node disposed.
	 */
	@Override
	public void dispose() {
		onDestroy();
		Object obj = owner3;
		if (obj instanceof Disposable) {
			((Disposable) obj).dispose();
			owner3 = null;
		}
		addFlags(4);
	}
	
	public void setKind(int p_kind) {
		this.kind = p_kind;
	}
	
	public void setRow(int p_row) {
		this.row = p_row;
	}
	
	/**
	 * Subclasses that don't override this get a plain BaseNode copy.
	 */
	@Override
	public Object copy() {
		return new BaseNode(this);
	}

	public void setColumn(int p_column) {
		this.column = p_column;
	}
	
	protected void onDestroy() {
	}
	
	/**
	 * The number of flag words; base nodes have 1, subclasses that use more words give their own.
	 */
	protected int getTypeId() {
		return 1;
	}

	@Override
	protected int defaultSize() {
		return getTypeId();
	}
	
}

package com.nornetor.engine.flags;

import com.nornetor.b.core.AcceptAll;
import com.nornetor.flags.FlagArray;

/**
 * Accepts the flag arrays whose flag group passes FlagArray.test with the range set here.
 */
public class QueryState extends AcceptAll {
	private int pos, flags, opcode;

	/**
	 * opcode as in FlagArray.test; for example (0, 4194304, 1) accepts any object with bit 4194304
	 * in group 0.
	 */
	public void setRange(int pos, int flags, int opcode) {
		this.pos = pos;
		this.flags = flags;
		this.opcode = opcode;
	}

	@Override
	public boolean accepts(Object o) {
		return o instanceof FlagArray && ((FlagArray) o).test(pos, flags, opcode);
	}
}

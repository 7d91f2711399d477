/*
 * A sized type whose process method takes a Sequence to act on.
 */
package com.nornetor.b.ai.text;

import com.nornetor.array.Sized;

public interface SequenceHolder extends Sized {

	void process(Sequence out);

}

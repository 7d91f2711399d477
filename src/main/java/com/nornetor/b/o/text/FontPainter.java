/*
 * Sequence holder that can paint a Sequence through a given TextLayout.
 */
package com.nornetor.b.o.text;

import com.nornetor.b.ai.text.Sequence;
import com.nornetor.b.ai.text.SequenceHolder;

public interface FontPainter extends
	SequenceHolder
{
	void paint(Sequence sequence, TextLayout renderer);
}

/*
 * Holds a TextLayout source that can be read and replaced.
 */
package com.nornetor.b.o.text;

public interface FontProvider
{
	TextLayout getSource();
	void setSource(TextLayout input);
}

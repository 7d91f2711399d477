/*
 * Interpolates keyframe values into the inherited buffer on every segment search, so multi-float
 * channels reach the receiver.
 */
package com.nornetor.render.anim.curve;

/**
 * Provides multi-channel sampling.
 * 
 */
public class MultiChannelSampler extends CurveSampler
{
	/**
	 * Construct a default sampler.
	 */
	public MultiChannelSampler()
	{
	}

	@Override
	protected void findSegment(float time)
	{
		super.findSegment(time);
		((KeyframeCurve)source).sampleAt(segment, time, values);
	}

	@Override
	public void setSource(final Curve data)
	{
		super.setSource(data);
		if (data == null)
		{
			values	= null;
		}
		else
		{
			int sz;
			KeyframeCurve h	= (KeyframeCurve)source;

			sz	= h.stride;
			// Reuses the buffer when the new curve has the same stride.
			if (values == null || values.length != sz)
			{
				values	= new float[sz];
			}
		}
	}
}

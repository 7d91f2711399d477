package com.nornetor.render.anim;

/**
 * Access to an optional animator.
 * 
 */
public interface AnimatorProvider
{
	/**
	 * Get the animator, if any.
	 * 
	 * @return animator, or null
	 */
	Animator getRenderer();
}

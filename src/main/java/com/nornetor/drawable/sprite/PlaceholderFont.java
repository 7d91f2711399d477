package com.nornetor.drawable.sprite;

import com.nornetor.render.anim.Painter;
import com.nornetor.render.anim.SceneController;

/**
 * Painter that ignores every input: setParam and the lifecycle hooks do nothing, and getParam
 * returns null for any code.
 */
public class PlaceholderFont extends Painter
{
	private final Bitmap2 placeholder;
	
	//------------------------------------------------------------
	
	public PlaceholderFont(SceneController controller, Bitmap2 placeholder)
	{
		super(controller);
		this.placeholder = placeholder;
	}

	//------------------------------------------------------------
	
	
	@Override
	public void setParam(int inputType, Object input)
	{
		
	}
	
	@Override
	public Object getParam(int code)
	{
		return null;
	}
	
	//------------------------------------------------------------
	
	@Override
	protected void startTarget()
	{
		
	}
	
	@Override
	protected void stopTarget()
	{
		
	}
	
	//------------------------------------------------------------
	
	@Override
	public void release()
	{
		
	}
}

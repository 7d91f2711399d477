package com.nornetor.drawable.sprite;

import com.nornetor.render.anim.Painter;
import com.nornetor.render.anim.SceneController;

/**
 * Painter that ignores every input: setValue and the lifecycle hooks do nothing, and getValue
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
	public void setValue(int inputType, Object input)
	{
		
	}
	
	@Override
	public Object getValue(int code)
	{
		return null;
	}
	
	//------------------------------------------------------------
	
	@Override
	protected void onPrepare()
	{
		
	}
	
	@Override
	protected void onRefresh()
	{
		
	}
	
	//------------------------------------------------------------
	
	@Override
	public void releaseResources()
	{
		
	}
}

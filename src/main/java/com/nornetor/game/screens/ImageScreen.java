/*
 * Shows one image, scaled to the screen width and loaded by name from the scene resource bank.
 * applyState loads the bitmap, getDefaultItem builds a frame with a spawned entity and calls
 * drawContent on it, and releaseSlot disposes the bitmap. applyState has to have loaded an image
 * before getDefaultItem can produce a frame.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.ScreenHost;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.ImageSprite;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.WidgetScreen;

public class ImageScreen extends ThresholdPanel
{
private Bitmap2 image;
private final String imageName;



public ImageScreen(ScreenHost owner, int tag, int type, int imageId, int value, String param)
{
super(owner, tag, type, imageId, value);
this.imageName = param;
clearBits(3, 6144);
}


/**
 * Requests resource kind 2 from the scene bank and casts it to a bitmap; subclasses use it for
 * their extra images.
 */
protected final Bitmap2 loadImage(String fileName)
{
return ( (Bitmap2) getSceneBank().getResource(fileName, 2) );
}


/**
 * Places the image at half the screen width and height, scaled to the screen width with height
 * from its aspect.
 */
protected void drawContent(SceneNode root, WidgetScreen back, float screenSize, float screenSize2)
{
ImageSprite canvas = back.createImageShape();

float x = screenSize / 2;
float y = screenSize2 / 2;
canvas.drawBitmap(image, 0, 0, image.getWidth(), 
image.getHeight(), 0, x, y, screenSize, 
screenSize * image.getAspect(), 36);

root.appendChild(canvas);
}


@Override
public void applyState(ResourceBank b)
{
super.applyState(b);
if (imageName != null)
{
image = loadImage(
getFrameSource().resolveString(imageName));
}
}


@Override
protected SceneNode getDefaultItem()
{
ControllerBase root;

// With no image loaded, the screen is flagged and no item is returned.
if ( image == null )
{
setFlagged(true);
root = null;
}

else
{
WidgetScreen back = getFrameSource();
root = (ControllerBase) back
.addFrameItem(514, 0);

SceneNode graphic = back.spawnEntity(
1, true);

float screenSize = back
.getScreenWidth(0);
float screenSize2 = 
back.getScreenWidth(1);
drawContent(graphic, back, screenSize, screenSize2);
root.onChildSet(graphic);
}

return ( root );
}


@Override
protected void releaseSlot()
{
super.releaseSlot();
if ( image != null )
{
image.dispose();
}
}



}

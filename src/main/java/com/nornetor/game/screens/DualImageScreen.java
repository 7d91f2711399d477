/*
 * Extends the single-image screen with optional top and bottom images drawn after the base image.
 * Their names are resolved and loaded in applyState, drawContent appends a sprite for each one
 * that loaded, and releaseSlot disposes them after the base image.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.ScreenHost;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.ImageSprite;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.ui.screen.WidgetScreen;

public class DualImageScreen extends ImageScreen
{
private Bitmap2 topImage;
private Bitmap2 bottomImage;
private final String topImageName;
private final String bottomImageName;



public DualImageScreen(ScreenHost owner, int tag, int type, int imageId, int value, String param, String topImage, String bottomImage)
{
super(owner, tag, type, imageId, value, param);
this.topImageName = topImage;
this.bottomImageName = bottomImage;
}


/**
 * Draws the whole bitmap at x of half the screen width and at height position f, scaled to the
 * screen width with height from the image aspect. For a 480-wide screen and aspect 0.5 the sprite
 * is 480 by 240 at x 240. The caller's flag is combined with 4.
 */
protected final ImageSprite buildSprite(Bitmap2 image, float screenSize, float screenSize2, float f, int styleOrder)
{
ImageSprite canvas = getFrameSource()
.createImageShape();

float x = screenSize / 2;
canvas.drawBitmap(image, 0, 0, image.getWidth(), 
image.getHeight(), 0, x, f, screenSize, 
screenSize * image.getAspect(), styleOrder | 4);
return ( canvas );
}


@Override
protected void drawContent(SceneNode slot, WidgetScreen back, float screenSize, float screenSize2)
{
super.drawContent(slot, back, screenSize, screenSize2);
if (topImage != null)
{
slot.appendChild(buildSprite(topImage, 
screenSize, screenSize2, 0, 8));
}
if (bottomImage != null)
{
// The bottom image goes at the full screen height with flag 16, where the top image, at 0, uses 8.
float y = screenSize2;
slot.appendChild(buildSprite(bottomImage, 
screenSize, screenSize2, y, 16));
}
}


@Override
public void applyState(ResourceBank b)
{
super.applyState(b);
if (topImageName != null)
{
topImage = loadImage(
getFrameSource().resolveString(topImageName));
}

if (bottomImageName != null)
{
bottomImage = loadImage(
getFrameSource().resolveString(bottomImageName));
}
}


@Override
protected void releaseSlot()
{
super.releaseSlot();
if (topImage != null)
{
topImage.dispose();
}
if (bottomImage != null)
{
bottomImage.dispose();
}
}



}

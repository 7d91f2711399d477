/*
 * Fills a list with titled messages read from consecutive string keys until a title lookup fails.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.tags.TagUtil;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.NamedItemFactory;
import com.nornetor.ui.screen.WidgetScreen;

public class MessageListScreen extends AppScreen
{


public MessageListScreen(ScreenHost owner, int tag, int type)
{
super(owner, tag, type);
}


@Override
protected SceneNode getDefaultItem()
{
WidgetScreen back = getFrameSource();
ControllerBase root = (ControllerBase)
back.addHeader(506, 514);
NamedItemFactory list = (NamedItemFactory)
root.getMainChild();

int size = 0;
addSequence(root, back.createGraphicSource(1751476335));

// Index n reads its title from key 1752444976 packed with n and its body from 1752707120 packed
// with n. The first title that returns "#ERR#" ends the loop, so a gap stops the list and a
// missing first title leaves it empty; body strings are not checked.
do {
	int messageId = 
TagUtil.packCodeWithIndex(
1752444976, size );
	String result = getStringAt(messageId);
	if ( result.equals("#ERR#"))
	{
	break;
	}
	list.addNamedItem(result).getCurrentLayer()
	.setTagged(2, 2027, TextPanel.makeStringPair(result,
getStringAt(TagUtil.packCodeWithIndex(
1752707120, size))));
	++size;
} while ( true );

chooseItem(root, 1650549611);

return ( root );
}


}

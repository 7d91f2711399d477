/*
 * Counts each stage's stored score down into a running total, one stage after another, and shows a
 * grade label when the score table has more than one grade. getDefaultItem builds the labels
 * (title 0, total 1, stage name 2, remaining count 3, optional grade 4), onBounds stacks them, and
 * refreshSlots starts at stage 0 with a total of 0. Once TimedScreen's idle wait ends, onTick
 * alternates between a counting phase (delayTicks 0) and a 1500-tick fade, then moves to the next
 * stage with a nonzero score. currentIndex2 of -1 means no count is running.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.AppScreen;
import com.nornetor.audio.AudioController;
import com.nornetor.audio.AudioStream;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.geometry.AxisBox;
import com.nornetor.engine.level.GameLevel;
import com.nornetor.engine.level.LevelSetData;
import com.nornetor.level.LevelSetSave;
import com.nornetor.engine.level.ScoreState;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.tags.TagUtil;
import com.nornetor.b.text.StringUtil;
import com.nornetor.b.ai.text.PrefixedIntText;
import com.nornetor.b.ai.text.Sequence;
import com.nornetor.b.ai.text.StringArray;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.WidgetScreen;

public class CountdownScreen extends TimedScreen
{
protected static final int defaultMode = AppScreen.nextId();
/**
 * Amount moved from the remaining count into the total per counting tick; never below 1.
 */
private int stepSize;
/**
 * Ticks left before the start sound handle is handed on again during counting.
 */
private int pauseTicks;
/**
 * Running total shown in label 1; Integer.MIN_VALUE until the first showProgress call, which reads
 * it as no previous grade.
 */
private int currentValue;
/**
 * Index of the stage being counted, or -1 when no count is running, which makes onTick do nothing.
 */
private int currentIndex2;
private int displayedValue;
/**
 * 0 while counting; otherwise ticks left in the fade, which starts at 1500.
 */
private int delayTicks;
/**
 * Sound handles loaded in applyState from the startText and endText paths; -1 until loaded.
 */
private int startColor;
private int endColor;
private String startText;
private String endText;



public CountdownScreen(HomeScreen owner, int tagId, int typeId)
{
this(owner, tagId, typeId, null, null);
}


public CountdownScreen(HomeScreen owner, int tagId, int typeId, 
String audioStart, String audioEnd)
{
super(owner, tagId, typeId);
currentValue = Integer.MIN_VALUE;
currentIndex2 = -1;
displayedValue = Integer.MIN_VALUE;
delayTicks = 1500;
startColor = -1;
endColor = -1;
this.startText = audioStart;
this.endText = audioEnd;
// A pending value for defaultMode is set only when at least one sound path is given.
if ( (startText != null)
|| (endText != null) )
{
setPendingValue(defaultMode, 0);
}
}


/**
 * The stage label selects entry v of the name array, and the step is a twentieth of the stage
 * score, so a count takes about 20 ticks: a score of 450 gives a step of 22 and ends on the 21st
 * tick, and scores under 20 give a step of 1.
 */
private void startAt(int v)
{
GameLevel game = getLayerSize();
int value = game.getStoredScore(v);
TextLabel label1 = (TextLabel)
getRootView().getChild(2);
label1.setSize(v);
currentIndex2 = v;
stepSize = Math.max(1, value / 20);
// Clearing delayTicks switches onTick into the counting phase.
delayTicks = 0;

showCount(value);
}


private void showCount(int value)
{
TextLabel label = (TextLabel)
getRootView().getChild(3);
label.setText(new StringBuffer().append(value).toString());
displayedValue = value;
}


/**
 * Sets the total label and recolors title and total with mapColor of the new grade. The grade
 * label changes only when the new total's grade differs from the previous one; a previous total of
 * Integer.MIN_VALUE is compared as grade Integer.MIN_VALUE instead of being passed to gradeFor.
 * Without a grade label the color stays -1.
 */
private void showProgress(int value)
{
int current = Integer.MIN_VALUE;
SceneNode root = getRootView();
TextLabel width = (TextLabel) root.getChild(0);
TextLabel enable = (TextLabel) root.getChild(1);
TextLabel handle = (TextLabel) root.getChild(4);
int color = -1;

if ( handle != null )
{
GameLevel game = getLayerSize();
ScoreState tab = (ScoreState) game.getInfo();
int currentSize = (currentValue == current)
? current
: tab.gradeFor(currentValue);
int size2 = tab.gradeFor(value);
color = mapColor(size2);
if ( size2 != currentSize )
{
handle.setSize(size2);
handle.setArgb(0, color);
}
}
width.setArgb(0, color);
enable.setText(new StringBuffer().append(value).toString());
enable.setArgb(0, color);
currentValue = value;
}


protected final SceneNode getRootView()
{
ControllerBase root = (ControllerBase)
getSelectedItem();
return ( (root != null)
? root.getMainChild()
: null );
}


@Override
protected void refreshSlots()
{
super.refreshSlots();
startAt(0);
showProgress(0);
}


/**
 * Splits the free height into three equal gaps: stage name and count start one gap in, title and
 * total follow after a second gap with the grade label under the total, and the third gap is left
 * below. With an outer height of 300 and labels summing to 120, each gap is 60, so the stage name
 * sits at y 60.
 */
@Override
protected void onBounds(AxisBox inner)
{
SceneNode graphic = getRootView();
AxisBox outer = graphic.getBounds();
SceneNode header = (TextLabel)
graphic.getChild(0);
SceneNode width = (TextLabel) 
graphic.getChild(1);
SceneNode size3 = (TextLabel)
graphic.getChild(4);
SceneNode enable = (TextLabel)
graphic.getChild(2);
SceneNode fade = (TextLabel)
graphic.getChild(3);

float size = header.getBounds().getHeight();
float depth = width.getBounds().getHeight();
float surface = ( size3 == null )
? 0
: size3.getBounds().getHeight();
float color = enable.getBounds()
.getHeight();
float index = fade.getBounds()
.getHeight();
float area = surface + (color + index + size + depth);
float space = (outer.getHeight() - area) / 3;
float maxZ = outer.getMinZ();
float minX = outer.minX;

float yOffset = space;
enable.prepareTransform()
.setTranslation(minX, yOffset, maxZ);
yOffset += color;
fade.prepareTransform()
.setTranslation(minX, yOffset, maxZ);

yOffset += index + space;
header.prepareTransform()
.setTranslation(minX, yOffset, maxZ);
yOffset += size;

width.prepareTransform()
.setTranslation(minX, yOffset, maxZ);
if ( size3 != null )
{
size3.prepareTransform()
.setTranslation(minX, yOffset + depth, maxZ);
}
}





/**
 * Column 7 is the item created in getDefaultItem. If the base class has not handled it, a level
 * info with flag 4 pushes action 2039; otherwise the stage advances unless it is already the last,
 * and the host's own state id is pushed with 4.
 */
@Override
protected boolean handleItemEvent(SceneNode item)
{
boolean result = super.handleItemEvent(item);
int event = item.getColumn();
if ( !result 
&& ( event == 7 ))
{
SkeletonGameCore stage = (SkeletonGameCore)
getHost();
LevelSetSave color = (LevelSetSave)
getActiveItem();
if ( color.getCurrentLevelInfo().hasAnyFlag(4) )
{
stage.pushAction(2039, 1);
}
else
{
LevelSetData tab = color
.getCurrentLevelSet();
int set = color.getCurrentStage();
if ( set < ( tab.getLevelCount() - 1 ))
{
color.setCurrentStage(set + 1);
}
stage.pushAction(stage.getStateId(), 4);
}
result = true;
}
return ( result );
}


@Override
public void applyState(ResourceBank supplier)
{
super.applyState(supplier);
AudioController root = 
getHost().getDrawTarget();
AudioStream stream = getStream(0);
// Sounds load only when stream 0 exists and reports state 0; otherwise both handles stay -1.
if (( stream != null )
&& ( stream.getState() 
== 0 ))
{
startColor = stream.loadSound(root.getPath(startText));
endColor = stream.loadSound(root.getPath(endText));
}
}


@Override
public void onExit()
{
// The save is initialized before stream 0 of the physics object is cleared and the base exit runs.
getActiveItem().initialize();
getEngine().getPhysics()
.setStream(0, null);
super.onExit();
}


@Override
protected SceneNode getDefaultItem()
{
SkeletonGameCore host = (SkeletonGameCore)
getHost();
WidgetScreen back = getFrameSource();
ControllerBase root = (ControllerBase) 
back.newObjectOfTypeOnly(514);
SceneNode number = (SceneNode) 
back.newObjectOfTypeOnly(12);
TextLayout style2 = back.getNode(3); 
TextLayout style7 = back.getNode(1); 
TextLayout style9 = back.getNode(6); 

number.initChildrenWithMode(5, false);
root.onChildSet(number);

GameLevel game2 = getLayerSize();
ScoreState table = (ScoreState) game2.getInfo();

TextLabel label9 = back.createTextShape();
TextLabel label1 = back.createTextShape();
TextLabel enable = back.createTextShape();
TextLabel fade = back.createTextShape();

	PrefixedIntText text9 =
new PrefixedIntText(
getFrameSource().getContext(),
getStringAt(1735549284), 
1735536688, 
table.getGradeCount());

	int size2 = game2.getStages();
	int enable2 = table.getScore();
	// One name per stage plus a final entry that startAt never selects; the end of onTick selects
	// it by setting the stage label to the stage count.
	StringArray font =
new StringArray(size2 + 1);
for ( int tag = 0; tag < size2; tag++ )
{
	font.setAt(tag, getStringAt(
TagUtil.packCodeWithIndex(
1651454000, tag )));
}
	// The final entry is the plain string when no best score is stored (Integer.MIN_VALUE) or the
	// current score beats it; otherwise the best score is formatted into the other string.
	if ( 
(enable2 == Integer.MIN_VALUE)
	|| ((game2.getScore())
	> enable2 ))
	{
	font.setAt(size2, 
getStringAt(1852990819));
	}
	else
	{
	font.setAt(size2,
StringUtil.format(
getStringAt(1668441443),
new Integer(enable2)));
	}

label9.setFontRendererSize(
back.createGraphicSource(1953461091),
style7, 12);
number.setChildAt(0, label9);

label1.setFontRendererSize(
Sequence.DIGITS, style2, 12);
number.setChildAt(1, label1);

// The grade label exists only with more than one grade, which is why showProgress and onBounds
// check slot 4 for null.
if ( table.getGradeCount() > 1 )
{
	TextLabel count = 
back.createTextShape();
	count.setFontRendererSize(
text9, style9, 12);
	number.setChildAt(4, count);
}

enable.setFontRendererSize(font, style7, 12);
number.setChildAt(2, enable);

fade.setFontRendererSize(
Sequence.DIGITS, style2, 12);
number.setChildAt(3, fade);


// Column 7 matches the check in handleItemEvent.
root.createItem(7, 1869308281).getCurrentLayer().setTaggedLayer(
Integer.MIN_VALUE, -1);


 
return ( root );
}


protected int mapColor(int size)
{
return ( -1 );
}





@Override
public void onAttach()
{
super.onAttach();
setState(100);
}





@Override
protected void onTick(int i)
{
super.onTick(i);

if (currentIndex2 != -1)
{
SceneNode root = getRootView();
TextLabel enable = (TextLabel) root.getChild(2);
TextLabel fade = (TextLabel) root.getChild(3);

int opacity;
	if ( delayTicks == 0 )
	{
	// The last step takes only what remains, so the count ends at exactly 0 and the total gains
	// the full stage score.
	int step = ( displayedValue < stepSize )
			? displayedValue
			: stepSize;
	showCount(displayedValue - step);
	showProgress(step + currentValue);
	// Reaching 0 starts the 1500-tick fade and hands the end sound handle to getLevelAt.
	if ( displayedValue == 0 )
	{
	delayTicks = 1500;
	pauseTicks = 0;
	getLevelAt(0, endColor);
	opacity = 255;
	}
	else if ( i > 0 )
	{
	// When pauseTicks runs out, the start sound handle goes to getLevelAt, and the next pause is
	// half of what stream 0's getPosition reports for the returned value.
	pauseTicks -= i;
		if ( pauseTicks <= 0 )
		{
		int delta = getLevelAt(0, startColor);
		AudioStream stream = getStream(0);
		pauseTicks = 
		stream.getPosition(delta) / 2;
		opacity = 255;
		}
		else
		{
		opacity = 255;
		}
	}
	else
	{
	opacity = 255;
	}
	}
	else
	{
	delayTicks -= i;
		if ( delayTicks > 0 )
		{
		// Opacity falls linearly with the remaining fade: 750 ticks left gives 750 * 255 / 1500 =
		// 127.
		opacity = (delayTicks * 255)
			/ 1500;
		}
		else
		{
		GameLevel game2 = getLayerSize();
		int size = game2.getStages();
		int size2 = currentIndex2;
			// skip levels whose value is zero
			while ( ++size2 < size )
			{
				if (game2.
getStoredScore(size2)
== 0)
				{
				continue;
				}
			else
				{
				break;
				}
			}
			// A later stage with a nonzero score restarts counting. Otherwise counting ends, the
			// stage label shows the final entry of the name array, and the count is blanked.
			if ( size2 < size )
			{
				startAt(size2);
			}
			else
			{
			currentIndex2 = -1;
			enable.setSize(size);
			fade.setText(" ");
			getLevelAt(0, endColor);
			}
		opacity = 255;
		}
	}
	enable.setAlpha(opacity);
	fade.setAlpha(opacity);
	}
}





}

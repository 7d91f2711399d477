/*
 * Builds colour curves from the screen's property store and registers them with ListAnimationDef
 * for two groups of event codes: the button, list and title codes, then the scroll codes.
 * applyAnimations is the only entry point. Each build method returns a fresh array whose curves
 * use the same GameScreen keys that the matching state tables map state values to. Each code array
 * is read side by side with its state table, so both must keep the same length and order.
 */
package com.nornetor.b.ak.a.screen;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.records.PairList;
import com.nornetor.render.anim.curve.Curve;
import com.nornetor.render.anim.curve.CurveFactory;
import com.nornetor.render.anim.curve.ListAnimationDef;
import com.nornetor.settings.PropertyStore;

public abstract class ButtonAnimations {
	/**
	 * Flat pairs of state value then GameScreen key. 0 maps to ID, 2 to ACTIVE, Integer.MIN_VALUE
	 * to IMAGE_FOCUS and -2147483646 to ACTIVE_FRAME. 3 and -2147483645 both map to ACTIVE_VALUE,
	 * and 4 and -2147483644 both map to DEACTIVE_VALUE. The length must stay even.
	 */
	private static final int[] buttonStates = { 0, GameScreen.BUTTON_ID_KEY, 2,
			GameScreen.BUTTON_ACTIVE_KEY, Integer.MIN_VALUE,
			GameScreen.BUTTON_IMAGE_FOCUS_KEY, -2147483646,
			GameScreen.BUTTON_ACTIVE_FRAME_KEY, 3,
			GameScreen.BUTTON_ACTIVE_VALUE_KEY, 4,
			GameScreen.BUTTON_DEACTIVE_VALUE_KEY, -2147483645,
			GameScreen.BUTTON_ACTIVE_VALUE_KEY, -2147483644,
			GameScreen.BUTTON_DEACTIVE_VALUE_KEY };
	/**
	 * Same state values as buttonStates, paired with the LIST_ keys instead.
	 */
	private static final int[] altButtonStates = { 0, GameScreen.LIST_ID_KEY, 2,
			GameScreen.LIST_ACTIVE_KEY, Integer.MIN_VALUE,
			GameScreen.LIST_IMAGE_FOCUS_KEY, -2147483646,
			GameScreen.LIST_ACTIVE_FRAME_KEY, 3,
			GameScreen.LIST_ACTIVE_VALUE_KEY, 4,
			GameScreen.LIST_DEACTIVE_VALUE_KEY, -2147483645,
			GameScreen.LIST_ACTIVE_VALUE_KEY, -2147483644,
			GameScreen.LIST_DEACTIVE_VALUE_KEY };

	private static final int eventCodes[] = { 508, 509, 512, 513, 511, };

	/**
	 * Row i serves eventCodes[i]. 508 and 509 use the button table, 512 and 513 use the list
	 * table, and 511 only maps state 0 to the title key.
	 */
	private static final int eventStates[][] = { buttonStates,
			buttonStates, altButtonStates, altButtonStates,
			new int[] { 0, GameScreen.TITLE_KEY } };

	private static final int scrollEventCodes[] = { 500, 501, };

	/**
	 * Row 0 serves code 500 with the scroll bar keys, and row 1 serves 501 with the scroll view
	 * keys. Neither row has entries for the negative state values.
	 */
	private static final int scrollEventStates[][] = {
			new int[] { 0, GameScreen.SCROLL_BAR_ID_KEY, 2,
					GameScreen.SCROLL_BAR_ACTIVE_KEY, 4,
					GameScreen.SCROLL_BAR_DEACTIVE_KEY },
			new int[] { 0, GameScreen.SCROLL_VIEW_ID_KEY, 2,
					GameScreen.SCROLL_VIEW_ACTIVE_KEY, 4,
					GameScreen.SCROLL_VIEW_DEACTIVE_KEY } };

	/**
	 * The text curves are registered first and the scroll curves second, each with its own code
	 * list, state table and argument (18 or 17).
	 */
	public static void applyAnimations(GameScreen screen) {
		PropertyStore s = screen.getSlots();		
		Curve[] curves = buildButtonAnimations(s);
		ListAnimationDef.registerAll(screen, 
			PairList.pairWith(eventCodes, -2), 18,
			curves, eventStates);
		curves = buildScrollAnimations(s);
		ListAnimationDef.registerAll(screen, 
			PairList.pairWith(scrollEventCodes, -2), 17,
			curves, scrollEventStates);
	};

	/**
	 * Returns 13 curves: six button keys, six list keys and the title key. Button and list curves
	 * take the same colorTextDefault entries, index 0 to 5 in key order, so changing that list
	 * changes both groups.
	 */
	private static Curve[] buildButtonAnimations(PropertyStore s) {
		ObjectArray curves = new ObjectArray(16, 0x10);
		curves.add(CurveFactory.makeSingleCurve(GameScreen.BUTTON_ID_KEY,
				s.getIntAt("colorTextDefault", 0), 
				0));
		// Unlike LIST_ACTIVE_KEY below, the button active key gets a pair curve timed by
		// buttonActiveDuration.
		curves.add(CurveFactory
				.makePairCurve(GameScreen.BUTTON_ACTIVE_KEY,
						s.getIntAt("colorTextDefault", 1),
						0, s.getInt("buttonActiveDuration")));
		curves.add(CurveFactory.makeSingleCurve(
				GameScreen.BUTTON_IMAGE_FOCUS_KEY,
				s.getIntAt("colorTextDefault", 2), 
				0));
		curves.add(CurveFactory.makeSingleCurve(
				GameScreen.BUTTON_ACTIVE_FRAME_KEY,
				s.getIntAt("colorTextDefault", 3), 
				0));
		curves.add(CurveFactory.makePairCurve(
				GameScreen.BUTTON_ACTIVE_VALUE_KEY, s.getIntAt("colorTextDefault", 4),
				0, s.getInt("activatingDuration")));
		curves.add(CurveFactory.makePairCurve(
				GameScreen.BUTTON_DEACTIVE_VALUE_KEY, s.getIntAt("colorTextDefault", 5),
				0, s.getInt("deactivatingDuration")));
		curves.add(CurveFactory.makeSingleCurve(GameScreen.LIST_ID_KEY,
				s.getIntAt("colorTextDefault", 0), 
				0));
		curves.add(CurveFactory.makeSingleCurve(GameScreen.LIST_ACTIVE_KEY,
				s.getIntAt("colorTextDefault", 1),
				0));
		curves.add(CurveFactory.makeSingleCurve(
				GameScreen.LIST_IMAGE_FOCUS_KEY, s.getIntAt("colorTextDefault", 2), 
				0));
		curves.add(CurveFactory.makeSingleCurve(
				GameScreen.LIST_ACTIVE_FRAME_KEY, s.getIntAt("colorTextDefault", 3), 
				0));
		curves.add(CurveFactory
				.makePairCurve(GameScreen.LIST_ACTIVE_VALUE_KEY,
						s.getIntAt("colorTextDefault", 4),
						0, s.getInt("activatingDuration")));
		curves.add(CurveFactory.makePairCurve(
				GameScreen.LIST_DEACTIVE_VALUE_KEY, s.getIntAt("colorTextDefault", 5),
				0, s.getInt("deactivatingDuration")));
		curves.add(CurveFactory.makeSingleCurve(GameScreen.TITLE_KEY,
				s.getIntAt("colorTextTitleTitle", 0),
				0));
		Curve[] result = new Curve[curves.getSize()];
		curves.copyTo(result);
		return result;
	}

	/**
	 * Returns six curves, three for each scroll part. Each part's deactivate curve is a stepped
	 * curve timed by scrollBarDeactivatingDuration, and it is given colour index 1 before index 0.
	 */
	private static Curve[] buildScrollAnimations(PropertyStore s) {
		ObjectArray curves = new ObjectArray(16, 0x10);
		curves.add(CurveFactory.makeSingleCurve(
				GameScreen.SCROLL_BAR_ID_KEY,
				s.getIntAt("colorScrollBar", 0),
				1));
		curves.add(CurveFactory.makeSingleCurve(
				GameScreen.SCROLL_BAR_ACTIVE_KEY,
				s.getIntAt("colorScrollBar", 1),
				1));
		curves.add(CurveFactory.makeCurveWithSteps(
				GameScreen.SCROLL_BAR_DEACTIVE_KEY, 
				s.getIntAt("colorScrollBar", 1),
				s.getIntAt("colorScrollBar", 0),
				1,
				s.getInt("scrollBarDeactivatingDuration"), 1, 2));
		curves.add(CurveFactory.makeSingleCurve(
				GameScreen.SCROLL_VIEW_ID_KEY, 
				s.getIntAt("colorScrollBarVisibleRegion", 0),
				1));
		curves.add(CurveFactory.makeSingleCurve(
				GameScreen.SCROLL_VIEW_ACTIVE_KEY,
				s.getIntAt("colorScrollBarVisibleRegion", 1),
				1));		
		curves.add(CurveFactory.makeCurveWithSteps(
				GameScreen.SCROLL_VIEW_DEACTIVE_KEY, 
				s.getIntAt("colorScrollBarVisibleRegion", 1), 
				s.getIntAt("colorScrollBarVisibleRegion", 0),
				1, 
				s.getInt("scrollBarDeactivatingDuration"), 1, 2));		
		Curve[] result = new Curve[curves.getSize()];
		curves.copyTo(result);
		return result;
	}
}

/*
 * Registers one MappedAnimationDef named anim_ui per event code on the screen. Each one maps state
 * values to GameScreen keys through the stateTable row at the same index.
 */
package com.nornetor.b.ak.a.screen;

import com.nornetor.render.anim.SceneHost;
import com.nornetor.render.anim.curve.MappedAnimationDef;
import com.nornetor.gfx.vertex.GeometryFactory;

public abstract class UiAnimations {
	private static final int[] eventCodes = { 508, 512, 513, 511, };

	private static final int[] baseStates = { 0, GameScreen.BUTTON_ID_KEY, 2,
			GameScreen.BUTTON_ACTIVE_KEY, Integer.MIN_VALUE, GameScreen.BUTTON_IMAGE_FOCUS_KEY,
			-2147483646, GameScreen.BUTTON_ACTIVE_FRAME_KEY, 3,
			GameScreen.BUTTON_ACTIVE_VALUE_KEY, 4,
			GameScreen.BUTTON_DEACTIVE_VALUE_KEY, -2147483645,
			GameScreen.BUTTON_ACTIVE_VALUE_KEY, -2147483644,
			GameScreen.BUTTON_DEACTIVE_VALUE_KEY };	
 
	/**
	 * Rows line up with eventCodes by index. 508 and 512 get the button table, 513 the full list
	 * table, and 511 a list table with only the first four pairs.
	 */
	private static final int[][] stateTable = {baseStates, baseStates,
			new int[] { 0, GameScreen.LIST_ID_KEY,
                2, GameScreen.LIST_ACTIVE_KEY,
                Integer.MIN_VALUE, GameScreen.LIST_IMAGE_FOCUS_KEY,
                -2147483646, GameScreen.LIST_ACTIVE_FRAME_KEY,
                3, GameScreen.LIST_ACTIVE_VALUE_KEY,
                4, GameScreen.LIST_DEACTIVE_VALUE_KEY,
                -2147483645, GameScreen.LIST_ACTIVE_VALUE_KEY,
                -2147483644, GameScreen.LIST_DEACTIVE_VALUE_KEY },
			new int[] { 0, GameScreen.LIST_ID_KEY,
                    2, GameScreen.LIST_ACTIVE_KEY,
                    Integer.MIN_VALUE, GameScreen.LIST_IMAGE_FOCUS_KEY,
                    -2147483646, GameScreen.LIST_ACTIVE_FRAME_KEY },
			new int[] { 0, GameScreen.TITLE_KEY } };

	public static void applyUiAnimations(GameScreen screen,
			SceneHost resourceProvider) {

		// The loop bound comes from eventCodes, so a row is used only while a code exists at its
		// index. The third argument is 10 for a GeometryFactory provider and 3 otherwise.
		for (int i = 0; i < eventCodes.length; i++) {
			screen.addEntity(new MappedAnimationDef(
					eventCodes[i], -2, (resourceProvider instanceof GeometryFactory) ? 10
							: 3,
							"anim_ui", stateTable[i]));
		}

	}
}

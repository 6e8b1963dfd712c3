/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas that takes the
 * whole screen, with the soft key codes. Only the members that this game uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can be added to this stub, unlike Nokia's FullCanvas, whose addCommand throws
 * IllegalStateException.
 */
public abstract class FullCanvas extends Canvas
{
	/** Left soft key. */
	public static final int KEY_SOFTKEY1 = -6;
	/** Right soft key. */
	public static final int KEY_SOFTKEY2 = -7;

	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}

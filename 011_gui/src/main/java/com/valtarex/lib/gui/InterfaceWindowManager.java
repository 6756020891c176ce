package com.valtarex.lib.gui;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * A window that manages its own closing and sizing when the application
 * closes, tiles or cascades its windows.
 */
public interface InterfaceWindowManager
{
	/**
	 * Asks the window to close.
	 * @return false if the window refused to close
	 */
	public boolean closeWindow();

	/**
	 * @param newSize the size offered to the window
	 * @return the size the window wants instead
	 */
	public Dimension inquireNewSize(Dimension newSize);

	/** Moves and sizes the window. */
	public void setNewSize(Rectangle newBounds);
}

package com.valtarex.lib.gui.components;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A label whose text wraps at word boundaries over as many lines as its width needs. It is a
 * read-only, transparent text area drawn in the label font, and it takes no focus.
 */
public class JWrappingLabel extends JTextArea
{
	public JWrappingLabel()
	{
		this("");
	}

	public JWrappingLabel(String text)
	{
		super(text);
		setLineWrap(true);
		setWrapStyleWord(true);
		setEditable(false);
		setOpaque(false);
		setFocusable(false);
		setFont(UIManager.getFont("Label.font"));
		setForeground(UIManager.getColor("Label.foreground"));
	}
}

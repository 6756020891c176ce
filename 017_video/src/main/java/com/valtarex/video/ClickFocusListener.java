/*
 * Mouse listener that moves keyboard focus to the viewer's video panel whenever a click reaches
 * the component it is registered on.
 */
package com.valtarex.video;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickFocusListener extends MouseAdapter
{
	private final JFrameViewer viewer;
	
	ClickFocusListener(JFrameViewer viewer)
	{
		this.viewer = viewer;
	}
	
	@Override
	public void mouseClicked(MouseEvent e)
	{
		viewer.videoPanel.requestFocusInWindow();
	}
}

/*
 * Swing action whose handler does nothing, for bindings that must exist but have no effect.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoOpAction extends AbstractAction
{
	private final JFrameViewer viewer;
	
	NoOpAction(JFrameViewer viewer)
	{
		this.viewer = viewer;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// deliberately does nothing
	}
}

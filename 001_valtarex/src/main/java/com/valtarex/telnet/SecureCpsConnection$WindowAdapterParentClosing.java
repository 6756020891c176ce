package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A WindowAdapter which sets the connection's canceled flag when the parent
 * window is closing.
 */
class SecureCpsConnection$WindowAdapterParentClosing extends WindowAdapter
{
	private final SecureCpsConnection parent;

	SecureCpsConnection$WindowAdapterParentClosing(SecureCpsConnection parent)
	{
		this.parent = parent;
	}

	public void windowClosing(WindowEvent evt)
	{
		// The flag is only set here, so the connection has to check it for the close to take
		// effect.
		parent.canceled = true;
		Trace.logInfo("SecureCpsConnection.WindowAdapterParentClosing.windowClosing()",
				"set canceled flag");
	}
}

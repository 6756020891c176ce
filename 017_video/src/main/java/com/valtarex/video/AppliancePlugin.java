package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ClassLoading;

/**
 * Starts the programs that work next to a video session.
 */
class AppliancePlugin
{
	/**
	 * Starts the virtual media program (com.valtarex.vm.VirtualMedia, loaded by name) with the
	 * given key=value arguments. Returns false when it could not be started.
	 */
	static boolean launchVirtualMedia(String[] args)
	{
		try
		{
			Class classVM = ClassLoading.forName("com.valtarex.vm.VirtualMedia");
			classVM.getMethod("main", new Class[] { String[].class }).invoke(null, new Object[] { args });
			return true;
		}
		catch (Exception e)
		{
			Trace.logError("VideoViewerTrace", "AppliancePlugin.launchVirtualMedia " + e.getMessage(), e);
			return false;
		}
	}
}

/*
 * Opens the branded product-update URL in a browser. If BrandingInfo has no URL, a localized
 * message is shown and the task returns. Otherwise the action is ended before the browser is
 * launched. The finally block calls endAction on every path.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.gui.dialogs.Message;

import java.net.URL;

class ProductUpdateTask implements Runnable
{
	private final JFrameExplorer explorer;

	ProductUpdateTask(JFrameExplorer explorer)
	{
		this.explorer = explorer;
	}

	public void run()
	{
		try{
			explorer.beginAction();
			URL productUpdateURL = null;

			try{
				productUpdateURL = BrandingInfo.getProductUpdateUrl();
			}catch(ExceptionNoValue e)
			{
				Trace.logInfo("JFrameExplorer:doActionProductUpdate", "Appliance Update URL NOT defined");
				String str = explorer.resourceManager.getString("JFrameExplorer_Could_not_execute_the3");
				Message.show(explorer, str);
				return;
			}
			// The URL is turned into text because BrowserHelper is given a String.
			String urlString = productUpdateURL.toString();
			// End the action before launching the browser
			explorer.endAction();
			// The target URL is logged before launch so a failed launch can be traced to its
			// address.
			Trace.logInfo("JFrameExplorer:ActionProductUpdate", "About to launch the browser to URL="+urlString);
			new BrowserHelper(explorer, urlString).launchBrowser();
			Trace.logInfo("JFrameExplorer:doActionroductUpdate", "The browser was successfully launched");
		}finally{
			explorer.endAction();
		}
	}
}

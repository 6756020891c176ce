/*
 * Builds the options property sheet with a general page, adds a Telnet page only when NmmDb
 * reports Telnet support, and hands the sheet to the explorer to show. Any exception is logged,
 * and endAction runs in the finally block either way.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.NmmDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;

class OpenOptionsTask implements Runnable
{
	private final JFrameExplorer explorer;

	OpenOptionsTask(JFrameExplorer explorer)
	{
		this.explorer = explorer;
	}

	public void run()
	{
		try
		{
			explorer.beginAction();
			JDialogPropertySheet dlgPage = new JDialogPropertySheet(explorer,
				explorer.resourceManager.getString("JFrameExplorer_Options"));
			// The general page receives the explorer as well as the sheet, while the Telnet page
			// gets only the sheet.
			dlgPage.addPage(new JPanelOptionsGeneral(dlgPage,explorer));

			// Only add the Options Telnet page if Telnet support exists
			if(NmmDb.isPropertySupported("Telnet") == true)
			{
				dlgPage.addPage(new JPanelOptionsTelnet(dlgPage));
			}

			explorer.showPropertySheet(dlgPage);

		} catch (Exception e)
		{
			Trace.logError("JFrameExplorer", "failed to launch JDialogOptions", e);
		} finally
        {
            explorer.endAction();
		}
	}
}

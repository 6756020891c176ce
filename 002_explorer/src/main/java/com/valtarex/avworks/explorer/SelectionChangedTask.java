/*
 * Handles a selection change. When the group tree is the current component, the unit selection is
 * cleared and, unless singleIteration is set, nothing more is done. Otherwise the unit list is
 * refreshed.
 */
package com.valtarex.avworks.explorer;

class SelectionChangedTask implements Runnable
{
	private final JFrameExplorer explorer;

	SelectionChangedTask(JFrameExplorer explorer)
	{
		this.explorer = explorer;
	}

	public void run()
	{
        if (explorer.getCurrentTreeComponent() == explorer.groupTree)
        {
            explorer.clearUnitSelection();
            
            if (!AbstractTableModelUnitList.singleIteration)
        	{
            	return; 
        	}
		}
        explorer.updateUnitList();
        return;
    }

}

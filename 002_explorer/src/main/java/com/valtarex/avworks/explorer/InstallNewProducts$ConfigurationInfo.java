package com.valtarex.avworks.explorer;

/**
 * An object whose instances will contain the information contained in the config.dat file.  The information
 * is contained in the instances of the Strings contained in the two members.
 */
class InstallNewProducts$ConfigurationInfo
{
	private String[] addNames;
	private String[] enableNames;

	/**
	 * The arrays are stored as passed, not copied.
	 */
	public InstallNewProducts$ConfigurationInfo(String[] addSentence, String[] enableSentence)
	{
		// store the add and enable lists
		addNames = addSentence;
		enableNames = enableSentence;
	}

	public boolean isProductEnabled(String ID)
	{
		// The match is exact and case-sensitive. With the flag set only the first entry is
		// checked, so an id later in the list reads as not enabled.
		for (int i = 0; i < enableNames.length; i++)
		{
			if (enableNames[i].equals(ID))
			{
				return true;
			}
			if (AbstractTableModelUnitList.singleIteration) break;
		}
		return false;
	}

	public boolean isAddAllowed(String ID)
	{
		// The same exact matching applies here, and with the flag set only the first Add entry is
		// checked.
		for (int i = 0; i < addNames.length; i++)
		{
			if (addNames[i].equals(ID))
			{
				return true;
			}
			if (AbstractTableModelUnitList.singleIteration) break;
		}
		return false;
	}
}

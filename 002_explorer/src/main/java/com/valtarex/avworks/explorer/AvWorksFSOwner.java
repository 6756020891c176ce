package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.CustomFoldersDb;
import com.valtarex.avworks.services.UnitsDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;

/**
 * A custom folder that can own child folders, stored in the CUSTOM_FOLDERS table.
 */
public class AvWorksFSOwner
{
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");

	private int folderID;

	AvWorksFSOwner(int folderID)
	{
		this.folderID = folderID;
	}

	/**
	 * The file space of the given owner folder; null gives the root of the folders view.
	 */
	public static AvWorksFileSpace getFileSpace(AvWorksFSOwner owner)
	{
		return new AvWorksFileSpace(owner == null ? 0 : owner.folderID);
	}

	/**
	 * True while the folder exists: the root always, any other folder while the database holds it.
	 */
	public boolean isLive()
	{
		if (folderID == 0)
		{
			return true;
		}
		try
		{
			UnitsDb.getParentFolder(Integer.toString(folderID));
			return true;
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logError("AvWorksFSOwner:isLive", "folder " + folderID + " not found");
			return false;
		}
	}

	/**
	 * Creates a child folder of this folder. An empty name, or a name already used by another child
	 * of this folder (ignoring case), is refused with a message for the user.
	 *
	 * @return the file space of the new folder
	 */
	public AvWorksFileSpace createFolder(String name)
		throws ExceptionInvalidArgument, ExceptionRequestFailed
	{
		if ((name == null) || (name.length() == 0))
		{
			throw new ExceptionInvalidArgument(resources.getString("AvWorksFSOwner_Folder_name_empty"));
		}
		if (CustomFoldersDb.isNameDefined(folderID, name))
		{
			throw new ExceptionInvalidArgument(
				java.text.MessageFormat.format(resources.getString("AvWorksFSOwner_Folder_already_exists"),
					new Object[] { name }));
		}
		int newID = CustomFoldersDb.add(folderID, name);
		Trace.logInfo("AvWorksFSOwner:createFolder", "folder " + name + " added with ID " + newID);
		return new AvWorksFileSpace(newID);
	}
}

package com.valtarex.avworks.explorer;

/**
 * A custom folder seen as a file space: its folder ID, and the owner handles of the folders it
 * reaches by ID.
 */
public class AvWorksFileSpace
{
	private int id;

	AvWorksFileSpace(int id)
	{
		this.id = id;
	}

	/**
	 * The folder ID of this file space; 0 is the root of the folders view.
	 */
	public int getID()
	{
		return id;
	}

	/**
	 * The owner handle of the folder with the given ID, through which folders are created in it.
	 */
	public AvWorksFSOwner getID(int folderID)
	{
		return new AvWorksFSOwner(folderID);
	}
}

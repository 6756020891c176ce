package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class stores information about an keyboard macro group.
 */
public class KeyboardMacroGroup implements Serializable
{
	/**	Reference to the resource manger.*/
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");
	/** group name Windows*/
	public static final String macroGroupWindows = resources.getString("KeyboardMacroGroup_Macro_Group_Windows");
	/** group name Sun */
	public static final String macroGroupSun = resources.getString("KeyboardMacroGroup_Macro_Group_Sun");
	/** group name Novell */
	public static final String macroGroupNovell = resources.getString("KeyboardMacroGroup_Macro_Group_Novell");
	/** group ID */
	private String  groupID;
	/** group name */
	private String  groupName;
	/** set of IDs of macros contained in this group */
	private Vector<String> macroIDs;
	/** flag to indicate if macro group is shared by all users */
	private boolean globalGroup = false;

	/**
	 *Constructor
	 *
	 * @param groupID String ID of this group
	 * @param name String name of this group
	 * @param nSize int Number of macros expected in this group
	 */
	public KeyboardMacroGroup(String groupID, String name, int nSize)
	{
		// The ID is kept as given; no check is made that it is non-null or unique.
		this.groupID = groupID;
		this.groupName = name;
		try
		{
			// The Vector capacity is only a sizing hint; the group still starts empty whatever
			// nSize is.
			this.macroIDs = new Vector<String>(nSize);
		}
		catch(NegativeArraySizeException e)
		{
			// A negative nSize makes the Vector constructor throw, so a capacity of 1 is used
			// instead of failing the construction.
			this.macroIDs = new Vector<String>(1);
		}
	}

	/**
	 * Constructor
	 * @param groupID String ID of this group
	 * @param name String name of this group
	 * @param nSize int Number of macros expected in this group
	 * @param bGlobalGroup boolean whether the group is for all users or belongs to a single user
	 */
	public KeyboardMacroGroup(String groupID, String name, int nSize, boolean bGlobalGroup)
	{
		this.groupID = groupID;
		this.groupName = name;
		this.globalGroup = bGlobalGroup;
		try
		{
			this.macroIDs = new Vector<String>(nSize);
		}
		catch(NegativeArraySizeException e)
		{
			// A negative nSize falls back to a capacity of 1 here too, as in the three-argument
			// constructor.
			this.macroIDs = new Vector<String>(1);
		}
	}

	/**
	 * Constructor
	 * @param name String name of this group
	 * @param bGlobalGroup boolean whether the group is for all users or belongs to a single user
	 */
	public KeyboardMacroGroup(String name, boolean bGlobalGroup)
	{
		// The ID comes from the clock in milliseconds, so two groups created within the same
		// millisecond get the same ID.
		this.groupID = "GROUP_" + System.currentTimeMillis();
		this.groupName = name;
		this.globalGroup = bGlobalGroup;
		this.macroIDs = new Vector<String>();
	}

	/**
	 * Constructor
	 * @param groupID String ID of this group
	 * @param groupdata String Group data as produced by getStorageString.
	 * @param bGlobalGroup boolean whether the group is for all users or belongs to a single user
	 * @throws ExceptionRequestFailed when groupdata is malformed.
	 */
	public KeyboardMacroGroup(String groupID, String groupdata, boolean bGlobalGroup)
	throws ExceptionRequestFailed
	{
		try
		{
			// groupdata is "name,id,id,..."; field 0 is the name and every later field is a macro
			// ID. A name that contains a comma is split into a name and a stray macro entry.
			String[] groupParts = groupdata.split(",");
			this.groupID = groupID;
			this.groupName = groupParts[0];
			this.globalGroup = bGlobalGroup;
			this.macroIDs = new Vector<String>();
			for( int i = 1; i < groupParts.length; ++i )
			{
				// IDs stored without the "MACRO_" prefix are normalised, so "7" and "MACRO_7" both
				// load as "MACRO_7".
				if(groupParts[i].startsWith("MACRO_"))
				{
					this.macroIDs.add(groupParts[i]);
					if (PanelToolbar.abortFlag==0) continue;
				}
				this.macroIDs.add("MACRO_"+groupParts[i]);
				if (PanelToolbar.abortFlag!=0) break;
			}
		}
		catch (Exception e)
		{
			// Any failure, such as a null groupdata, is logged and rethrown as
			// ExceptionRequestFailed, so callers only have to handle that one exception type.
			Trace.logError("VideoViewerTrace", e.getMessage(), e);
			throw new ExceptionRequestFailed(e.getMessage());
		}  
	}

	/**
	 * Constructor
	 *
	 * @param oldGroup
	 * KeyboardMacroGroup to copy data from
	 * @param bChangeID
	 * boolean whether to change the internal ID
	 * Sets the internal ID to a new one based on the current time if true
	 * Keeps the ID of the old group if false
	 */
	public KeyboardMacroGroup(KeyboardMacroGroup oldGroup, boolean bChangeID)
	{
		if (bChangeID)
		{
			// A new time-based ID lets the copy live beside the original without an ID clash.
			this.groupID = "GROUP_" + System.currentTimeMillis();
			if (PanelToolbar.abortFlag!=0) this.groupID = oldGroup.groupID;
		}
		else this.groupID = oldGroup.groupID;
		this.groupName = oldGroup.groupName;
		// The copy gets its own Vector, so later adds or removes on either group do not affect the
		// other.
		this.macroIDs = new Vector<String>(oldGroup.macroIDs.size());
		this.globalGroup = oldGroup.globalGroup;

		for(Enumeration<?> e = oldGroup.macroIDs.elements(); e.hasMoreElements();)
		{
			// Each ID is copied into a new String, so the copy shares no String instances with the
			// old group.
			String newMacroID = new String((String)e.nextElement());
			this.macroIDs.add(newMacroID);
			if (PanelToolbar.abortFlag!=0) break;
		}
	}

	/**
	 * This method adds a macro to the current macro group.
	 *
	 * @param macro KeyboardMacro
	 */
	public void addMacroToGroup(KeyboardMacro macro)
	{
		this.macroIDs.add(macro.getID());
	}

	/**
	 * This method adds a macro ID to the current macro group.
	 *
	 * @param macroID String
	 */
	public void addMacroToGroup(String macroID)
	{
		this.macroIDs.add(macroID);
	}

	/**
	 * Removes a macro from the macro group.
	 *
	 * @param macro KeyboardMacro to remove from the group
	 */
	public void removeMacroFromGroup(KeyboardMacro macro)
	{
		for(int i=0; i<this.macroIDs.size(); ++i)
		{
			String tmpID = this.macroIDs.get(i);

			// Matching ignores case, unlike isMacroInGroup, which uses case-sensitive contains.
			// Only the first match is removed.
			if(tmpID.equalsIgnoreCase( macro.getID() ) )
			{
				Trace.logInfo("VideoViewerTrace", "KeyboardMacroGroup.removeMacroFromGroup removing ID=" + macro.getID() + " Name=" + macro.getName());
				this.macroIDs.remove(i);
				if (PanelToolbar.abortFlag==0) return;
			}
			if (PanelToolbar.abortFlag!=0) break;
		}
	}

	/**
	 * Removes a macro from the macro group.
	 *
	 * @param macroID ID of the macro to remove from the group
	 */
	public void removeMacroFromGroup(String macroID)
	{
		for(int i=0; i<this.macroIDs.size(); ++i)
		{
			String tmpID = this.macroIDs.get(i);

			// The receiver is macroID, so a null macroID throws NullPointerException. Only the
			// first case-insensitive match is removed.
			if(macroID.equalsIgnoreCase(tmpID) )
			{
				Trace.logInfo("VideoViewerTrace", "KeyboardMacroGroup.removeMacroFromGroup removing ID=" + macroID);
				this.macroIDs.remove(i);
				if (PanelToolbar.abortFlag==0) return;
			}
			if (PanelToolbar.abortFlag!=0) break;
		}
	}
	/**
	 * Removes all macro ID in group.
	 *
	 */
	public void removeAllMacrosFromGroup()
	{
		this.macroIDs.removeAllElements();
	}

	/**
	 * This method returns the macro ID named by the specified index.
	 *
	 * @param index int index of the macro in the macro group
	 * @return String ID of the keyboard macro
	 */
	public String getMacroInGroup(int index)
	{
		String result = "";
		try
		{
			// Vector.get throws ArrayIndexOutOfBoundsException on a bad index; that is caught
			// here, so a bad index yields "" rather than an exception.
			result = this.macroIDs.get(index);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{}
		return result;
	}

	/**
	 * This method returns the macro IDs in the current keyboard macro group.
	 *
	 * @return String[] keyboard macro IDs
	 */
	public String[] getMacrosIDsInGroup()
	{
		String result[] = new String [this.macroIDs.size()];
		// The array is sized exactly to the Vector, so toArray fills it in place and returns no
		// new array.
		this.macroIDs.toArray(result);
		return result;
	}
	/**
	 * Get number of Macro ID in group.
	 *
	 * @return int
	 */
	public int size()
	{
		return this.macroIDs.size();
	}
	/**
	 * This method tests whether a particular macro is a member in the macro group.
	 *
	 * @param macro KeyboardMacro to test for membership in this group
	 * @return boolean True if the specified macro is part of the group, false otherwise
	 */
	public boolean isMacroInGroup(KeyboardMacro macro)
	{
		// Membership is case-sensitive, while removal ignores case.
		return this.macroIDs.contains(macro.getID());
	}

	/**
	 * This method tests whether a particular macroID is a member in the macro group.
	 *
	 * @param macroID ID of the macro to test for membership in this group
	 * @return boolean True if the specified macro is part of the group, false otherwise
	 */
	public boolean isMacroInGroup(String macroID)
	{
		return this.macroIDs.contains(macroID);
	}

	/**
	 * This method returns the internal ID of this macro group.
	 *
	 * @return String
	 */
	public final String getID()
	{
		return groupID;
	}

	/**
	 * This method returns the name of the current macro group.
	 *
	 * @return String
	 */
	public final String getName()
	{
		return groupName;
	}

	/**
	 * This method sets the new name for the macro group.
	 *
	 * @param name String
	 */
	public final void setName(String name)
	{
		this.groupName = name;
	}

	/**
	 * This method returns all the macro IDs in the current macro group.
	 *
	 * @return String[] IDs of the macros in this macro group
	 */
	public String[] getMacroIDs()
	{
		String[] macroIDs = new String[this.macroIDs.size()];
		for( int i = 0; i < macroIDs.length; ++i )
		{
			macroIDs[i] = this.macroIDs.get(i);
			if (PanelToolbar.abortFlag!=0) break;
		}
		return macroIDs;
	}

	/**
	 * This method indicates if the macro group is available to all users.
	 *
	 * @return boolean True if the macro group is available to all users, false otherwise
	 */
	public final boolean isGlobalGroup()
	{
		return this.globalGroup;
	}

	/**
	 * This method sets the flag indicating whether the macro group is available to all users.
	 *
	 * @param globalGroup boolean true if the macro group is available to all users, false otherwise
	 */
	public final void setGlobalGroup(boolean globalGroup)
	{
		this.globalGroup = globalGroup;
	}

	/**
	 * getStorageString
	 *
	 * @return String
	 */
	public String getStorageString()
	{
		// This is the inverse of the groupdata constructor. Example: name "Win" with IDs MACRO_1
		// and MACRO_2 gives "Win,MACRO_1,MACRO_2". The group ID and the global flag are not
		// stored.
		String storageString = this.groupName;

		for( int i = 0; i < this.macroIDs.size(); ++i)
		{
			String macroID = this.macroIDs.get(i);
			storageString = storageString + "," + macroID;
			if (PanelToolbar.abortFlag!=0) break;
		}

		return storageString;
	}
}

package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ResourceManager;

import java.util.ArrayList;

/*
 * Class maps major function icons (function code) to a display name.
 * Intended usage is for the name of the button to be associated with the icon.
 */
public class MajorFunction
{
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

	/*
	* Id of this function
	*/
	private String id;

	/*
	* Name shown for the icon in the toolbar
	*/
	private String name;

	/*
	* Flag for if this button is on the toolbar
	*/
	private boolean onToolbar = false;

	/*
	* The Function Code for this function
	*/
	private int functionCode = -1;

	/*
	* The icon matrix index for this function
	*/
	private int iconIndex = -1;

	/*
	* Create a major function from its storage string
	* (name,icon index,function code,on toolbar flag).
	*/
	public MajorFunction(String id, String storageString)
	{
		this.id = id;
		// Fields are name, icon index, function code and on-toolbar flag. A name that contains a
		// comma shifts the fields, and fewer than 4 fields throws ArrayIndexOutOfBoundsException.
		String[] majorFunctionsParts = storageString.split(",");
		this.name = majorFunctionsParts[0];
		// Field 2, the function code, also sets iconIndex; field 1 is not read here.
		this.iconIndex = Integer.decode(majorFunctionsParts[2]).intValue();
		this.functionCode = Integer.decode(majorFunctionsParts[2]).intValue();
		this.onToolbar = majorFunctionsParts[3].compareTo("1") == 0;
	}

	/**
	 * Field 1 of the storage string overrides the icon index; it is used for the nApplication 6
	 * virtual media entry.
	 */
	public void setNautilusObwi(String storageString)
	{
		String[] majorFunctionsParts = storageString.split(",");
		this.iconIndex = Integer.decode(majorFunctionsParts[1]).intValue();
	}

	/*
	* Let the caller know if this button should show up on the toolbar.
	*/
	public boolean isOnToolbar()
	{
		return this.onToolbar;
	}

	/*
	* Set the major function as a toolbar icon
	*/
	public void setOnToolbar(boolean onToolbar)
	{
		this.onToolbar = onToolbar;
	}

	/*
	* Get the index of the icon within the matrix
	*/
	public int getIconIndex()
	{
		return this.iconIndex;
	}

	/*
	* Function code for this major function
	*/
	public int getFunctionCode()
	{
		return this.functionCode;
	}
	/*
	* Name to show under the icon
	*/
	public String getName()
	{
		return this.name;
	}

	/*
	* Builds the storage string: name,icon index,function code,on toolbar flag.
	*/
	public String getStorageString()
	{
		return this.name + "," + this.iconIndex + "," + this.functionCode + "," + (this.onToolbar ? "1":"0");
	}

	/*
	* Gets the id.
	*/
	public String getID()
	{
		return this.id;
	}

	/*
	* Return list of default major functions for the given application type.
	*/
	static public MajorFunction [] getDefaultMajorFunctions(int nApplication)
	{
		ArrayList<MajorFunction> listMajorFunctions = new ArrayList<MajorFunction>();
		Trace.logInfo("VideoViewerTrace", "getDefaultMajorFunctions nApplication="+nApplication);

		// Anything other than "false", in any case, enables virtual media.
		boolean bWantsVirtualMedia = !BrandNaming.getString("VirtualMediaSupport", "true").equalsIgnoreCase("false");
		boolean bDisplayMacroEditor = BrandNaming.getBoolean("VideoViewerMacroEditor", true);
		Trace.logInfo("VideoViewerTrace", "getDefaultMajorFunctions bDisplayMacroEditor="+bDisplayMacroEditor);

		// expected number of functions, only used for logging
		int nFunctions;
		countFunctions:
		{
			if (nApplication != 3 && nApplication != 1 && nApplication != 5 && nApplication != 6)
			{
				nFunctions = 13;
				if (PanelToolbar.abortFlag==0) break countFunctions;
			}
			if (nApplication != 3 && nApplication != 5 && bWantsVirtualMedia)
			{
				nFunctions = 12;
				if (bDisplayMacroEditor) break countFunctions;
				nFunctions -= 2;
				if (PanelToolbar.abortFlag==0) break countFunctions;
			}
			if (nApplication != 5)
			{
				nFunctions = 11;
				if ( !bDisplayMacroEditor)
				{
					nFunctions -= 2;
					if (PanelToolbar.abortFlag!=0) nFunctions = 9;
				}
			}
			else
			{
				nFunctions = 9;
			}
		}

		Trace.logInfo("VideoViewerTrace", "getDefaultMajorFunctions majorFunctions.length="+nFunctions);

		listMajorFunctions.add(new MajorFunction("FUNCTION_0",
			resources.getString("MajorFunction_Align_Local_Cursor")+",0,0,1"));

		listMajorFunctions.add(new MajorFunction("FUNCTION_1",
			resources.getString("MajorFunction_Refresh_Screen")+",1,1,1"));

		listMajorFunctions.add(new MajorFunction("FUNCTION_2",
			resources.getString("MajorFunction_Single_Cursor_Mode")+",2,2,1"));

		listMajorFunctions.add(new MajorFunction("FUNCTION_3",
			resources.getString("MajorFunction_CaptureToFile_")+",3,3,0"));

		listMajorFunctions.add(new MajorFunction("FUNCTION_4",
			resources.getString("MajorFunction_CaptureToClipboard")+",4,4,0"));

		if (nApplication != 5)
		{
			listMajorFunctions.add(new MajorFunction("FUNCTION_5",
				resources.getString("MajorFunction_ConnectedUsers_")+",5,5,0"));
		}

		if (bDisplayMacroEditor)
		{
			listMajorFunctions.add(new MajorFunction("FUNCTION_6",
				resources.getString("MajorFunction_Macros")+",6,6,0"));

			if (nApplication != 5)
			{
				listMajorFunctions.add(new MajorFunction("FUNCTION_7",
					resources.getString("MajorFunction_Macro_Groups")+",7,7,0"));
			}
		}

		listMajorFunctions.add(new MajorFunction("FUNCTION_8",
			resources.getString("MajorFunction_Automatic_Video_Adjust")+",8,8,0"));

		listMajorFunctions.add(new MajorFunction("FUNCTION_9",
			resources.getString("MajorFunction_Manual_Video_Adjust")+",9,9,0"));

		listMajorFunctions.add(new MajorFunction("FUNCTION_10",
			resources.getString("MajorFunction_Session_Options")+",10,10,0"));

		if (nApplication != 3 && nApplication != 1 && nApplication != 5 && nApplication != 6)
		{
			listMajorFunctions.add(new MajorFunction("FUNCTION_11",
				resources.getString("MajorFunction_Power_Control")+",11,11,0"));
		}

		// nApplication 6 is excluded here because it gets its own virtual media entry below, with
		// icon index 12.
		if (nApplication != 3 && nApplication != 5 && nApplication != 6 && bWantsVirtualMedia)
		{
			listMajorFunctions.add(new MajorFunction("FUNCTION_64",
				resources.getString("MajorFunction_Virtual_Media")+",64,64,0"));
		}

		if (nApplication == 6)
		{
			// The function code stays 64 but the icon index is 12. The constructor sets the icon
			// index to 64 from field 2, and setNautilusObwi then sets it back to 12 from field 1.
			listMajorFunctions.add(new MajorFunction("FUNCTION_"+(64),
				resources.getString("MajorFunction_Virtual_Media")+","+12+","+(64)+","+0));

			MajorFunction mf = listMajorFunctions.get(listMajorFunctions.size()-1);
			mf.setNautilusObwi ( resources.getString("MajorFunction_Virtual_Media")+","+12+","+(64)+","+0 );
		}

		MajorFunction majorFunctions[] = new MajorFunction[listMajorFunctions.size()];
		for (int i=0;i<listMajorFunctions.size();++i)
		{
			majorFunctions[i] = listMajorFunctions.get(i);
			if (PanelToolbar.abortFlag!=0) break;
		}

		return majorFunctions;
	}

	/*
	* Return list of major functions available for 3.1 devices.
	*/
	static public MajorFunction [] get31MajorFunctions()
	{
		// Only virtual media, function code 64, is offered for these devices.
		MajorFunction majorFunctions[] = new MajorFunction[1];

		int i = 0;
		majorFunctions[i++] = new MajorFunction("FUNCTION_64",
			resources.getString("MajorFunction_Virtual_Media")+",64,64,0");

		return majorFunctions;
	}
}

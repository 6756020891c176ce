package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;

import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a Vector of MacroGroup rows, one row per group. Column count is fixed at
 * construction: three columns for a DSView 3.x console, two otherwise.
 */
public class AbstractTableModelMacroGroups extends AbstractTableModel
{
	public static final String CNAME = "AbstractTableModelMacroGroups";
   static ResourceBundle res = ResourceBundle.getBundle("com.valtarex.telnet.Res");
   String m_szaColumnNames[] = null;
   /**
    * Holds only MacroGroup objects. The lookups and getValueAt cast each element without checking.
    */
   Vector m_vData = null;
	int m_nMacroGroups = 0;
   JFrameTelnet m_jft;
   String m_szActiveMacroGroup;


	public static final String TRACE_CONTEXT = CNAME;

   /**
   Creates a reference to the JFrameTelnet instance
   */
   public AbstractTableModelMacroGroups(JFrameTelnet jft)
   {
   	m_jft = jft;
      m_vData = new Vector();

      // this is a DSView 3.x console - add a column
		if (m_jft.m_bDsview3_x)
         m_szaColumnNames = new String[] { res.getString("AbstractTableModelMacroGroups_Group_Name"),
		                           res.getString("AbstractTableModelMacroGroups_Active"),
		                           res.getString("AbstractTableModelMacroGroups_Global_Personal")};

		// this is NOT a DSView 3.x console - don't add the column

		else m_szaColumnNames = new String[] { res.getString("AbstractTableModelMacroGroups_Group_Name"),
		                          			   res.getString("AbstractTableModelMacroGroups_Active")};

   }


	/************************************************************************/
	/***
   /***  Modification methods
   /***
	/************************************************************************/

   synchronized void addMacroGroup(MacroGroup macrogroup)
	{
   	// Group names are kept unique. A duplicate name is dropped without notice, so the first group
   	// loaded under that name wins.
   	if(doesNameExist(macrogroup.m_szName)) return;
      m_vData.addElement(macrogroup);
      fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
	}


   synchronized void addMacro(String szMacro, String szMacroGroup)
   {
   	MacroGroup mg = getMacroGroup(szMacroGroup);

		// getMacroGroup returns a fresh MacroGroup when no name matches. A null name is how the
		// caller tells "not found".
		if(mg.m_szName == null)
      // the macro group was not found
			return;


      mg.addMacro(szMacro);
   }


   synchronized void removeMacro(String szMacro, String szMacroGroup)
   {
   	MacroGroup mg = getMacroGroup(szMacroGroup);

		if(mg.m_szName == null)
      // the macro group was not found
			return;

   	if(mg.m_szaMacros == null) return;

      int nTotalMacros = mg.m_szaMacros.length;

      // the macro group doesn't contain any macros
      if(nTotalMacros == 0) return;

      // Sized for exactly one removal. This is only reached when nTotalMacros is at least 1, so
      // the size is never negative.
      String [] szaTempMacros = new String[nTotalMacros - 1];

      // determine if there is a match
      boolean bMatch = false;
      for(int i=0; i<nTotalMacros; i++)
			if(mg.m_szaMacros[i].compareTo(szMacro) == 0) bMatch = true;

		// there was no match found
      int nIndex = 0;
		// Every entry equal to szMacro is skipped. If the name occurs twice, the last slot of the
		// one-shorter array stays null.
		if(bMatch)
      {
	      for(int i=0; i<mg.m_szaMacros.length; i++)
				if(mg.m_szaMacros[i].compareTo(szMacro) != 0) szaTempMacros[nIndex++] = mg.m_szaMacros[i];
      }
      else return;

      mg.m_szaMacros = szaTempMacros;
   }


   synchronized void addMacroGroup(String macroGroupName, String szType)
   {
   	MacroGroup mgName = new MacroGroup();
   	macroGroupName = macroGroupName.trim();
   	// The name is trimmed before the duplicate check, so " A" and "A" count as the same group.
   	if(doesNameExist(macroGroupName)) return;

      mgName.m_szName = macroGroupName;
   	mgName.m_szType = szType;
      m_vData.addElement(mgName);
      fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
   }


   synchronized void removeMacroGroup(String szMacroGroupName)
   {
      // An unknown name passes a fresh, unlisted MacroGroup, so removeElement finds nothing and
      // the Vector is unchanged.
      if (m_vData.removeElement(getMacroGroup(szMacroGroupName)))
         fireTableDataChanged();
	}


   void setActiveMacroGroup(String szActiveMacroGroupName)
   {
   	m_szActiveMacroGroup = szActiveMacroGroupName;
   }

   
	String getActiveMacroGroup()
   {
   	return m_szActiveMacroGroup;
   }


   synchronized MacroGroup getSavedMacroGroup(int nElement)
   {
   	return (MacroGroup)m_vData.elementAt(nElement);
   }



   /**
   This method removes the macro group at a given row
   */
   synchronized void deleteMacroGroup(int rowNumber)
   {
      // Throws ArrayIndexOutOfBoundsException when rowNumber is outside 0..size-1.
      m_vData.remove(rowNumber);
      fireTableRowsDeleted(rowNumber, rowNumber);
   }



   /**
   This method removes all of the elements from the property table model
   */
   synchronized void clearMacroGroupDatastore()
   {
	   // No table event is fired here. The caller must refresh the view itself.
	   m_vData.removeAllElements();
   }


	/************************************************************************/
	/***
   /***  The following are implementations of standard methods for
   /***  'TableModel'.
   /***
	/************************************************************************/

  /**
   This method gets the number of columns in the 'PropertyTableModel'.
   @return 1 This method return the number of columns.
   */
   public int getColumnCount()
   	{ return m_szaColumnNames.length;}

  /**
   This method gets the number of rows in the 'PropertyTableModel'.
   @return 1 This method return the number of rows.
   */
   public int getRowCount()
   	{ return m_vData.size(); }

  /**
   This method gets the name of the column at 'col'.
   @param col This method return the name of this column.
   */
   public String getColumnName(int col)
   {
   	return m_szaColumnNames[col];
   }

  /**
   This method gets the value located at 'row'-'col'.
   @param row This is where the value is located.
   @param col This is where the value is located.
   */
   public synchronized Object getValueAt(int row, int col)
   {
      try{
      	// An out-of-range row or a missing third column is caught below. The cell then shows an
      	// empty string instead of throwing.
      	MacroGroup mg = (MacroGroup)m_vData.elementAt(row);
	      switch(col)
	      {
	         case 0: return mg.m_szName;
	         // A group is active when its name exactly equals the stored active name. A null or
	         // empty active name means no group is active.
	         case 1: String szActiveMacroGroup = getActiveMacroGroup();
			         if(szActiveMacroGroup == null) return new Boolean(false);
			         if(szActiveMacroGroup.length() == 0) return new Boolean(false);
		 	         if(mg.m_szName.compareTo(szActiveMacroGroup) == 0) return new Boolean(true);
		                 else return new Boolean(false);
	         case 2: return mg.m_szType;
	      }
	}
	   catch (Exception e) { Trace.logError(TRACE_CONTEXT + ".getValueAt()",
	                                        "failed to getValue from datastore " + e.getMessage()); }
	   	// Reached for unknown columns and after a caught exception.
	   	return "";
   }

   public Class getColumnClass(int c)
   {
      // Row 0 stands for the whole column. With no rows this gives String, because getValueAt
      // returns "". A null type in row 0 would throw NullPointerException here.
      return getValueAt(0, c).getClass();
   }

  /**
   This method gets the editable state of the cell located at 'row'-'col'.
   @param row This is where the cell is located.
   @param col This is where the cell is located.
   */
   public boolean isCellEditable(int row, int col)
   {
      return false;
   }

         /**
         This method sets the value in the cell located at 'row'-'col'.
         @param value This is the value to be set.
         @param row This is where the cell is located.
         @param col This is where the cell is located.
         */
   public synchronized void setValueAt(Object value, int row, int col)
   {
      MacroGroup mg = (MacroGroup)m_vData.elementAt(row);
    	// Always true for a Vector holding only MacroGroups, since the cast above would already
    	// have failed otherwise.
    	if (m_vData.elementAt(row) instanceof MacroGroup)
      {
      	if(col == 0)      mg.m_szName = (String)value;
   		else if(col == 1) {Boolean booleanState = (Boolean)value;  }
   		else mg.m_szType = (String)value;
      }
      else m_vData.setElementAt(value, col);

      fireTableCellUpdated(row, col);
   }
   
	

   /***
   /***  Utility methods
   /***
   /***/

	/**
	 *	This method determines whether there is an element in the data store with the
	 *	given name.
	 */

   public boolean doesNameExist(String name)
   {
   	boolean rValue = false;
      for (int i=0; i<m_vData.size(); i++)
      {
	     MacroGroup mg = (MacroGroup)m_vData.elementAt(i);
   		// The scan does not stop at the first match. A null name throws NullPointerException on
   		// the first row.
   		if (name.compareTo(mg.m_szName) == 0) rValue = true;
      }
      return rValue;
   }
   
   String [] getMacroGroups()
   {
   	String [] szaMacroGroups = new String[m_vData.size()];
   	for(int nIndex=0; nIndex<m_vData.size(); nIndex++)
   	{
			MacroGroup mg = (MacroGroup)m_vData.elementAt(nIndex);
			szaMacroGroups[nIndex] = mg.m_szName;
		}
		return szaMacroGroups;
   }

	/**
	*	This method returns the properties list for the macro groups
	*/
	String getFormattedMacroGroupForDB(MacroGroup macrogroup)
	{
		// Produces "name,type,count,macro1,...,". For example, "Base,Global,2,a,b,". Each field
		// ends with a comma, so groups can be joined into one string that
		// buildMacroGroupDatastoreFromDB reads back.
		StringBuffer szProperties = new StringBuffer();
		szProperties.append(macrogroup.m_szName);
		szProperties.append(",");

      // Determine which type of macro this is:
      // case 1: it is a Global macro
      // case 2: it is a Personal macro

		szProperties.append(macrogroup.m_szType);
		szProperties.append(",");

		// A null macro array and an empty one are written the same way, as a count of 0.
		if(macrogroup.m_szaMacros == null || macrogroup.m_szaMacros.length == 0)
		// this is a macro group without any macros
			szProperties.append("0,");

		else   // there are macros defined in the macro group
		{
			// write the number of macros in the macro group
			szProperties.append(String.valueOf(macrogroup.m_szaMacros.length) + ",");

	      // write the contents of the macro group
			for(int nMGIndex=0; nMGIndex<macrogroup.m_szaMacros.length; nMGIndex++)
				szProperties.append(macrogroup.m_szaMacros[nMGIndex] + ",");
		}

		return szProperties.toString();
	}



    MacroGroup getMacroGroup(String szMacroGroupName)
	{
		MacroGroup macrogroup = new MacroGroup();
        for (int i=0; i<m_vData.size(); i++)
        {
	        	MacroGroup m = (MacroGroup)m_vData.elementAt(i);
	        	// When names repeat, the last match wins.
	        	if(szMacroGroupName.compareTo(m.m_szName) == 0)
				macrogroup = m;
        }
    return macrogroup;
	}


 /**
 This method gets the row number at which a given macro group is defined
 */
	int getMacroGroupRow(String szMacroGroupName)
	{
      int nRow = -1;
	   // -1 means not found, and is also the result for a null name.
	   if(szMacroGroupName == null) return nRow;

		for (int i=0; i<m_vData.size(); i++)
	      {
	        	MacroGroup m = (MacroGroup)m_vData.elementAt(i);
	        	if(szMacroGroupName.compareTo(m.m_szName) == 0)
	        		nRow = i;
   	   }

        	return nRow;
	}



	/**
	*	repopulate the macro group database with information from the
   *	service return packet
	*/
	public void buildMacroGroupDatastoreFromDB(String szMacroGroupsProperties)
	{
		Trace.logInfo(TRACE_CONTEXT, "buildMacroGroupDatastoreFromDB: received properties " + szMacroGroupsProperties);

		if(szMacroGroupsProperties == null || szMacroGroupsProperties.length() == 0) return;

		// Example:
		// <MacroGroupName><GLOBAL OR PERSONAL><Num Macros><STAB><pstatus /all><EOL><pstatus /long><EOL>
		// BaseMacroGroup,Global,2,pstatus /all,pstatus /long,

		// parse the macro group property string
		StringTokenizer stProperties = new StringTokenizer(szMacroGroupsProperties, ",");
		int nToken = 0;
		String szToken = null;

      MacroGroup macrogroup = new MacroGroup();
		int nMacros = 0;
		String [] szaMacros = null;
		int nLastMacro = 0;
		String szName = null;
		boolean bState = false;
		String szType = null;
		int nMG = 0;

	try{
		while(stProperties.hasMoreTokens())
		{
			szToken = stProperties.nextToken();
			szToken = szToken.trim();

			// nToken counts fields within the current group: 0 is the name, 1 the type, 2 the
			// macro count, and after that come the macros.
			switch(nToken++)
			{
				case 0: macrogroup.m_szName = szToken;
						  szName = szToken;
						  break;

				case 1: macrogroup.m_szType = szToken;
						  szType = szToken;
						  break;

				case 2: nMacros = Integer.parseInt(szToken);
						  szaMacros = new String[nMacros];
						  // nToken has already been post-incremented to 3, so nLastMacro is 4 +
						  // count. For a count of 2, macro tokens arrive with nToken at 4 and 5,
						  // and both pass the check nToken <= 5.
						  nLastMacro = nToken + 1 + nMacros;
						  break;

				default:
						  // For a count of 0, nLastMacro is 4. The next token then arrives with
						  // nToken at 4 and is taken as the next group's name.
						  if(nToken <= nLastMacro - 1)
						  {
						  	   macrogroup.addMacro(szToken);
						  }

					     else
					     {
					     	// The token that ended the list is the new group's name. Setting
					     	// nToken to 1 makes the next token the type.
					     	nToken = 1;
							nMG = 0;

							// Groups whose names already exist are skipped by addMacroGroup.
							addMacroGroup(macrogroup);

							// create a new macro group object
					      macrogroup = new MacroGroup();
							macrogroup.m_szName = szToken;
						}
			}
		}}
		catch(NumberFormatException ex)
		{Trace.logError(TRACE_CONTEXT + ".loadMacroGroupsFromDB()",
			        "failed to load macro groups from database " + ex.getMessage()); return;}

		// Saves the final group, which no following token closed. On a NumberFormatException,
		// groups added before the error are kept and the current one is dropped.
		addMacroGroup(macrogroup);
		return;

	}

}

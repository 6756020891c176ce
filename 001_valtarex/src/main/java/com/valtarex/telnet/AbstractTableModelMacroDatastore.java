/*
 * Keeps the telnet window's macros as a Vector of Macro objects and shows them as a read-only
 * Swing table, one row per macro. Macros enter through addMacro, mostly from
 * buildMacroDatastoreFromDB, which splits a comma-joined string of eight-field records.
 * prepMacrosForDB, getMacroToString and dumpDatastoreToDB write those same eight fields back, each
 * ended by a comma. Lookups by name, by hotkey and by key code all scan the same vector. Storage
 * goes through the owning JFrameTelnet's property sets and preference interfaces.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.interfaces.InterfaceViewer3;

import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class AbstractTableModelMacroDatastore extends AbstractTableModel{

    public static final String CNAME="AbstractTableModelMacroDatastore";
    static ResourceBundle res = ResourceBundle.getBundle("com.valtarex.telnet.Res");
	
	/**
	 * Column headings from the resource bundle, two or three of them, set once in the constructor;
	 * their count is the table's column count.
	 */
	String[] 	m_szaColumnNames=null;
	/**
	 * Macros in insertion order; a row index is a position in this vector, so deleting or removing
	 * one shifts every later row up by one.
	 */
	private Vector m_vData = null;
	/**
	 * The owning window; it supplies the view flag, the macro-group store, the global and user
	 * property sets and the preference interfaces used below.
	 */
	JFrameTelnet m_jft;
    final String TRACE_CONTEXT = "AbstractTableModelMacroDatastore";
    

	public AbstractTableModelMacroDatastore(JFrameTelnet jft) {
	
		m_jft=jft;

		m_vData = new Vector();
		// The third column, global or personal, exists only in this view; in the other view the
		// table has two columns, so getValueAt's case 2 is not reached through the table.
		if (m_jft.m_bDsview3_x) {
            m_szaColumnNames=new String[] { 
                res.getString("AbstractTableModelMacroDatastore_Macro_Name"),
                res.getString("AbstractTableModelMacroDatastore_HotKey_Str"),
                res.getString("AbstractTableModelMacroDatastore_Global_Personal")}; 
		} 
        else {
            m_szaColumnNames=new String[] { 
                res.getString("AbstractTableModelMacroDatastore_Macro_Name"),
                res.getString("AbstractTableModelMacroDatastore_HotKey_Str")};
        }
	}
	
	synchronized void addMacro(Macro macro){
		// don't bother with empty macro names
		if(macro.m_szMacroName.length() == 0 )
			return;
		
		// Duplicate names are not rejected here, so getMacro by name later returns the last copy
		// added.
		m_vData.addElement(macro);
		fireTableRowsUpdated(0,getRowCount());
	}
	synchronized Macro getSavedMacro(int nElement)
	{
		return (Macro)m_vData.elementAt(nElement);
	}
	/**
	 * Removes by row index; an index out of range makes Vector throw here, while getValueAt
	 * catches the same case.
	 */
	synchronized void deleteMacro(int rowNumber)
	{
		m_vData.remove(rowNumber);
	}
	synchronized void removeMacro(String szMacroName) {
		Trace.logInfo( "AbstractTableModelMacroDatastore", "Removing Macro "+szMacroName );
		// getMacro yields the last macro with this name; when none matches it yields a new Macro
		// that is not in the vector.
		m_vData.remove( getMacro(szMacroName) );
    }

	public int getColumnCount() { return m_szaColumnNames.length; }
	public int getRowCount() { return m_vData.size(); }
	public String getColumnName(int col) { return m_szaColumnNames[col]; }
	/**
	 * A row past the end makes elementAt throw; the catch logs it and the method returns an empty
	 * string, as it also does for any column above 2.
	 */
	public synchronized Object getValueAt(int row, int col) {
		try{
			Macro macro = (Macro) m_vData.elementAt(row);
			switch(col) {
				case 0: {
					return macro.m_szMacroName;
				}
				case 1: {
					// Builds the hotkey label in CTRL, SHIFT, ALT order; flags true,false,true
					// with hotkey F5 give "CTRL + ALT + F5".
					String szRValue = "";
					if (macro.m_baModifiers[0])
						szRValue = szRValue+"CTRL + ";	
					if (macro.m_baModifiers[1])
						szRValue = szRValue+"SHIFT + ";	
					if (macro.m_baModifiers[2])
						szRValue = szRValue+"ALT + ";	
					szRValue = szRValue + macro.m_szMacroHotkey;		
					return szRValue;
				}	
				case 2: {
					return macro.m_szUserAccess;
				}	
			}
		}
		catch(Exception e){
			//there are no items in the vector return empty string
		  Trace.logError("AbstraceTableModelMacroDatastore.getValueAt()", "failed to getValue from datastore "+e.getMessage());
		}
		return "";
	}

	// JTable uses this method to determine the default renderer/
	// editor for each cell.
	public Class getColumnClass(int c) { return getValueAt(0, c).getClass(); }
	// no cells are editable
	public boolean isCellEditable(int row, int col) { return false; }	

	public synchronized void setValueAt(Object value, int row, int col) {
		Macro macro = (Macro)m_vData.elementAt(row);
		if(m_vData.elementAt(col) instanceof Macro){
			if (col == 0)
				macro.m_szMacroName=(String)value;
			else
				macro.m_szMacroHotkey=(String)value;
		}
		else{
			//object is basic object, probably a string
			m_vData.setElementAt(value,col);
		}
    	fireTableCellUpdated(row, col);
    }
    
	/**
	 * Exact, case-sensitive name comparison over the whole vector; true if any stored macro has
	 * the same name.
	 */
	boolean doesNameExist(Macro macro){
		boolean rValue=false;
		for(int i=0;i<m_vData.size();i++){
			Macro m = (Macro)m_vData.elementAt(i);
			if(m.m_szMacroName.compareTo(macro.m_szMacroName)==0){
				rValue=true;				
			}	
		}
		return rValue;
	}
	
	boolean doesNameExist(String szMacroName){
		boolean rValue=false;
		for(int i=0;i<m_vData.size();i++){
			Macro m = (Macro)m_vData.elementAt(i);
			if(szMacroName.compareTo(m.m_szMacroName)==0){
				rValue=true;				
			}	
		}
		return rValue;
	}
	/**
	 * A duplicate needs the same hotkey text and all three modifier flags equal, so F5 with CTRL
	 * does not clash with F5 with CTRL and SHIFT.
	 */
	boolean doesHotkeyExist(String szHotkey, boolean[] abModifiers){
		boolean rValue=false;
		
		if(szHotkey.compareTo(res.getString("AbstractTableModelMacroDatastore_None"))==0)
			//set hotkey is "none", silently return false
			//don't bother checking, more than one none is fine
			return false;
			
		for(int i=0;i<m_vData.size();i++){
			Macro m = (Macro)m_vData.elementAt(i);
			if(szHotkey.compareTo(m.m_szMacroHotkey)==0){
				if(abModifiers[0] == m.m_baModifiers[0] && abModifiers[1] == m.m_baModifiers[1] && abModifiers[2] == m.m_baModifiers[2]){
					//if they match, don't let the user save with a duplicate hotkey
					rValue=true;
				}	
			}
		}
		return rValue;
	}
	
	/**
	 * Returns the last macro whose name matches; with no match it returns a new default Macro
	 * rather than null.
	 */
	Macro getMacro(String szMacroName)
	{
		Macro macro = new Macro();
		for(int i=0;i<m_vData.size();i++){
			Macro m = (Macro)m_vData.elementAt(i);
			if(szMacroName.compareTo(m.m_szMacroName)==0)
				macro=m;
		}			
		return macro;
	}
	
	/**
	 * Returns null when no macro group is active. Otherwise it returns the last stored macro whose
	 * key code and modifier mask both equal the arguments and whose name the active group
	 * contains, or null if none qualifies.
	 */
	Macro getMacro(int nKeyCode, int nModifiers, String szMacroGroup)
	{
		Macro macro = null;
        
        String szActiveMacroGroup = m_jft.m_atmmMacroGroupDataStore.getActiveMacroGroup();
        
        if ((szActiveMacroGroup == null) || (szActiveMacroGroup.length() == 0))
            return null;
        
		for(int i=0;i<m_vData.size();i++){
			Macro m = (Macro)m_vData.elementAt(i);
			if(nKeyCode == m.getHotKey() && nModifiers == m.getModifiers()){
				boolean bMatch = false;

                MacroGroup mg = m_jft.m_atmmMacroGroupDataStore.getMacroGroup(szActiveMacroGroup);
				// only macros in the active macro group match
				if (mg.hasMacro(m.m_szMacroName))
					macro=m;
			}
		}			
		return macro;
	}
	
	
	
/****************************************************
*	MACRO DB STORAGE METHODS
*   Delimiter of ","
****************************************************/
	String prepMacrosForDB(){
		// Each macro becomes eight fields, each followed by a comma, so records join with no extra
		// separator; name M, hotkey F1, CTRL only, in menu, keystrokes ls, access G gives
		// "M,F1,true,false,false,true,ls,G,".
		StringBuffer szbMacroStorage = new StringBuffer();
		String szD=",";	// delimiter
		Macro mTemp = null;

		//Collect all Macros and parse it into the correct format
		for(int nIndex=0; nIndex<m_vData.size();nIndex++)
		{
			mTemp = (Macro)m_vData.elementAt(nIndex);

			String mName = mTemp.m_szMacroName;
			String mHotKey = mTemp.m_szMacroHotkey;
			boolean[] baModifiers = mTemp.m_baModifiers;
			boolean bIncludeInMenu = mTemp.m_bIncludeInMenu;
			String szKeystrokes = mTemp.m_szKeystrokes;
			String szUserAccess = mTemp.m_szUserAccess;

			//-------------MACRO OBJECTS START---------------
			szbMacroStorage.append(mName+szD);
			szbMacroStorage.append(mHotKey+szD);
			szbMacroStorage.append(baModifiers[0]+szD);
			szbMacroStorage.append(baModifiers[1]+szD);
			szbMacroStorage.append(baModifiers[2]+szD);
			szbMacroStorage.append(bIncludeInMenu+szD);
			szbMacroStorage.append(szKeystrokes+szD);
			szbMacroStorage.append(szUserAccess+szD);	// finished with Macro
		}
		return szbMacroStorage.toString();
	}

	//==================
	//stores each macro in the global or user properties
	//and saves those properties to the database
	//==================
	void dumpDatastoreToDB(){
		StringBuffer szbMacroStorage = new StringBuffer();
		String szD=",";	// delimiter
		Macro mTemp = null;
		boolean bGlobal=false,bPersonal=false;
		//Collect all Macros and parse it into the correct format
		for(int nIndex=0; nIndex<m_vData.size();nIndex++)
		{
			// The buffer is set to null after each put and rebuilt here, so each property value
			// holds exactly one macro's record.
			if ( szbMacroStorage == null )
				szbMacroStorage = new StringBuffer();
				
			mTemp = (Macro)m_vData.elementAt(nIndex);

			String mName = mTemp.m_szMacroName;
			String mHotKey = mTemp.m_szMacroHotkey;
			boolean[] baModifiers = mTemp.m_baModifiers;
			boolean bIncludeInMenu = mTemp.m_bIncludeInMenu;
			String szKeystrokes = mTemp.m_szKeystrokes;
			String szUserAccess = mTemp.m_szUserAccess;

			//-------------MACRO OBJECTS START---------------
			szbMacroStorage.append(mName+szD);
			szbMacroStorage.append(mHotKey+szD);
			szbMacroStorage.append(baModifiers[0]+szD);
			szbMacroStorage.append(baModifiers[1]+szD);
			szbMacroStorage.append(baModifiers[2]+szD);
			szbMacroStorage.append(bIncludeInMenu+szD);
			szbMacroStorage.append(szKeystrokes+szD);
			szbMacroStorage.append(szUserAccess+szD);	// finished with Macro
			
			// Only macros with access G saved by an administrator go to the global set, under
			// AV_GLOBALMACRO_ plus the trimmed name; every other macro, including a G macro from a
			// non-administrator, goes to the user set under AV_USERMACRO_.
			if (szUserAccess.compareTo("G")==0 && m_jft.m_bAdministrator){
				m_jft.m_propertiesGlobal.put(new StringBuffer().append("AV_GLOBALMACRO_").append(mName.trim()).toString(), szbMacroStorage.toString());
				Trace.logInfo("AbstractTableModelMacroDatastore","dumpDatastoreToDB(): saving Global Macro = "+mName.trim()+" --- "+szbMacroStorage.toString());
				szbMacroStorage = null;
				bGlobal = true;
			}else{
				m_jft.m_propertiesUser.put(new StringBuffer().append("AV_USERMACRO_").append(mName.trim()).toString(), szbMacroStorage.toString());	
				Trace.logInfo("AbstractTableModelMacroDatastore","dumpDatastoreToDB(): saving User Macro = "+mName.trim()+" --- "+szbMacroStorage.toString());
				szbMacroStorage = null;
				bPersonal = true;
			}
		
			// Once set, the flags stay true, so the property sets are written again after each
			// later macro; a non-zero return code closes the window with a message and ends the
			// loop, leaving the remaining macros out of the properties.
			if(bGlobal && m_jft.m_bAdministrator){
				int nRvalue = m_jft.m_iv.setGlobalPreferences(m_jft.m_propertiesGlobal);
				Trace.logInfo("AbstractTableModelMacroDatastore","dumpDatastoreToDB: return code on database save = "+nRvalue );
				InterfaceViewer3 m_iv = m_jft.m_iv;
				if (nRvalue != 0) {
					m_jft.fireWindowClosingEvent(res.getString("AbstractTableModelMacroDatastore_Unable_to_save_Macro_"));
					return;
				}
			}
			
			if(bPersonal){
				int nRvalue = m_jft.m_iv.setUserPreferences(m_jft.m_propertiesUser);
				Trace.logInfo("AbstractTableModelMacroDatastore","dumpDatastoreToDB: return code on database save = "+nRvalue );
				InterfaceViewer3 m_iv = m_jft.m_iv;
				if (nRvalue != 0) {
					m_jft.fireWindowClosingEvent(res.getString("AbstractTableModelMacroDatastore_Unable_to_save_Macro_"));
					return;
				}
			}
				
		}
	}
	//========================================================
    //  Saves an application preference under the given key
    //========================================================
	void saveAppDataToDatabase(String szKey, String szDataToSave){
		try{
			// When m_ito is present it stores under "Telnet " plus the key; otherwise the
			// launch-point interface stores a global preference prefixed "Telnet " or "SCV ",
			// chosen by m_bTelnet.
			if (m_jft.m_ito != null)
				m_jft.m_ito.setApplicationPreference("Telnet "+szKey,szDataToSave);
			else {  // Launch point
			  if (m_jft.m_bTelnet) // Telnet
				m_jft.m_iv.setGlobalPreference("Telnet "+szKey,szDataToSave);
			  else // SSH
				m_jft.m_iv.setGlobalPreference("SCV "+szKey,szDataToSave);
			}
		}
		catch(ExceptionRequestFailed ex){
			// The failure is only logged, so the caller gets no sign that the save failed.
			Trace.logError(CNAME,"saveToDatabase: Exception Request Failed thrown",ex);
		
		}
	}
	
	/**
	 * Builds for a single macro the same comma-ended eight-field record that prepMacrosForDB
	 * writes for each macro.
	 */
	String getMacroToString(Macro mTemp){
		StringBuffer szbMacroStorage = new StringBuffer();
		String szD=",";	// delimiter

		String mName = mTemp.m_szMacroName;
		String mHotKey = mTemp.m_szMacroHotkey;
		boolean[] baModifiers = mTemp.m_baModifiers;
		boolean bIncludeInMenu = mTemp.m_bIncludeInMenu;
		String szKeystrokes = mTemp.m_szKeystrokes;
		String szUserAccess = mTemp.m_szUserAccess;

		//-------------MACRO OBJECTS START---------------
		szbMacroStorage.append(mName+szD);
		szbMacroStorage.append(mHotKey+szD);
		szbMacroStorage.append(baModifiers[0]+szD);
		szbMacroStorage.append(baModifiers[1]+szD);
		szbMacroStorage.append(baModifiers[2]+szD);
		szbMacroStorage.append(bIncludeInMenu+szD);
		szbMacroStorage.append(szKeystrokes+szD);
		szbMacroStorage.append(szUserAccess+szD);	// finished with Macro

		return szbMacroStorage.toString();
	}
	
	
	
	String defaultMacro(){
		// An empty name field is skipped, so this all-comma string yields no macro at all.
		String szRvalue=",,,,,,,,,,"; /* 8 tokens required, everything is optional */
		return szRvalue;
	}
	
	public void buildMacroDatastoreFromDB(String szMacroProperties){
		//tokenize the macro properties
		Trace.logInfo("AbstractTableModelMacroDatastore","buildMacroDatastoreFromDB() received the following macro properties from DB "+szMacroProperties);
		// Empty fields are kept, so every value stays in its own slot. An empty field where a
		// name is due is an extra separator between records and is skipped.
		String[] saMacros = szMacroProperties.split(",", -1);
		// nToken counts the fields of the current macro from 0 to 7; a non-empty field that
		// arrives at count 8 starts the next macro.
		int nToken=0;
		String szToken = null;
		Macro macro = new Macro();
		int nMG=0;
		for(int nIdx=0; nIdx<saMacros.length; nIdx++){
			szToken = saMacros[nIdx];
			// Leading empty fields, and the empty field after each record's trailing comma, are
			// skipped; empty fields at counts 1 to 7 still fill their slot, so an empty hotkey
			// stays empty.
			if(szToken.length() == 0 && (nToken == 0 || nToken == 8))
				continue;
			switch(nToken++){
				case 0:{macro.m_szMacroName=szToken;break;}
				case 1:{macro.m_szMacroHotkey=szToken;break;}
				// Boolean.valueOf gives true only for "true" in any letter case; anything else,
				// including an empty field, gives false.
				case 2:{macro.m_baModifiers[0]=Boolean.valueOf(szToken).booleanValue();break;}
				case 3:{macro.m_baModifiers[1]=Boolean.valueOf(szToken).booleanValue();break;}
				case 4:{macro.m_baModifiers[2]=Boolean.valueOf(szToken).booleanValue();break;}
				case 5:{macro.m_bIncludeInMenu=Boolean.valueOf(szToken).booleanValue();break;}
				case 6:{macro.m_szKeystrokes=szToken;break;}
				case 7:{macro.m_szUserAccess=szToken;break;}
				default:{
					// first token of the next macro
					nToken=1;
					nMG=0;
					addMacro(macro);
					macro=new Macro();
					macro.m_szMacroName=szToken;
				}
			}
		}
		// Stores the last macro read, since no following name reaches the default case for it;
		// addMacro drops it if its name is empty.
		addMacro(macro);
	}
	
	String parseKeystrokesFromDB(String szKeystrokes) throws Exception{
	     StringBuffer sbBuffer = new StringBuffer(szKeystrokes);
	     StringBuffer sbResultBuffer = new StringBuffer();
	     int nBufSize = sbBuffer.length();
	     int nIndex;
	     char cChar;
	              
	     for (nIndex = 0; nIndex < nBufSize; nIndex++) 
	     {
	          cChar = sbBuffer.charAt(nIndex);
	          // Each NUL character becomes a comma and every other character is copied unchanged,
	          // so "a", NUL, "b" becomes "a,b".
	          if (cChar == (char)0x00)
		    	  sbResultBuffer.append(',');
			 else
		          sbResultBuffer.append(sbBuffer.charAt(nIndex));
	     }
	     return sbResultBuffer.toString();
	}
	
	String dumpMacroDatastore(){
		StringBuffer szbMacro = new StringBuffer();
		for(int nIndex=0; nIndex<m_vData.size();nIndex++){
			Macro m = (Macro)m_vData.elementAt(nIndex);
			// One entry per macro in vector order, from Macro's own macroToString, each ended by a
			// newline.
			szbMacro.append(new StringBuffer().append(m.macroToString()).append("\n").toString());
		}
		return szbMacro.toString();
	}
}

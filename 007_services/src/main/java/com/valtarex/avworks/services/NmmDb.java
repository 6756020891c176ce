package com.valtarex.avworks.services;

import com.valtarex.lib.database.DBaseRequestQueryResults;
import com.valtarex.lib.database.DatabaseUtilities;
import com.valtarex.lib.database.DefaultTableDefinition;
import com.valtarex.lib.database.TableDefinition;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.awt.Frame;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Loads, stores, and manages Plugins.
 */
public class NmmDb {
   
   /**
    * Encapsulates the definition of the NMM table
    */
   protected static DefaultTableDefinition nmmTable = new DefaultTableDefinition( "NMM");   
   
   static {
      nmmTable.addColumn( "ID", "INTEGER", null);
      nmmTable.addColumn( "NAME", "VARCHAR", null);
      nmmTable.addColumn( "JAR", "VARCHAR", null);
      nmmTable.addColumn( "CLASS", "VARCHAR", null);
      nmmTable.addColumn( "PRIORITY", "INTEGER", null);
   }
   
   /**
    * Returns the definition of the NMM table.
    * @return the NMM table definition
    */
   public static TableDefinition getTableDefinition() {
      return nmmTable;
   }
   
   /**
    * Loaded NMM instances keyed by their ID, filled by loadNmms.
    */
   private static Map nmms = new Hashtable();
   /**
    * The same instances keyed by priority; a TreeMap keeps them in ascending priority order for
    * iterateNmms, and two NMMs with equal priority leave only the later one here.
    */
   private static Map nmmsByPriority = new TreeMap();

   /**
    * @return INT : number of NMMs in the database.
    * @throws ExceptionRequestFailed db error
    */
   private static int getCount() throws ExceptionRequestFailed {

      int nSession = DatabaseSession.executeQuery("SELECT COUNT(ID) FROM NMM");
      DBaseRequestQueryResults results = DatabaseSession.getQueryResults(nSession, 1);
      DatabaseSession.closeQuery(nSession);
      if (results.getRowCount() != 1) {
         Trace.logError("NmmDb:getCount", "ERROR:Unable to read maximum NMM ID");
         throw new ExceptionRequestFailed();
      }
      results.nextRow();
      return results.getInt(1);
   }

   /**
    * @param in_ID ID of NMM that is being sought
    * @throws ExceptionNoValue No NMM with the requested ID was found
    * @throws ExceptionRequestFailed db error
    * @return NmmInfo single NMM reference
    */
   private static NmmInfo getNmmInfo(int in_ID) throws ExceptionRequestFailed, ExceptionNoValue {

      int nSession = DatabaseSession.executeQuery("SELECT * FROM NMM WHERE (ID="
         + Integer.toString(in_ID) + ");");
      DBaseRequestQueryResults results = DatabaseSession.getQueryResults(nSession, 1);
      DatabaseSession.closeQuery(nSession);
      if (results.getRowCount() != 1) {
         Trace.logInfo("NmmDb.getNmmInfo", "NOTE : No value was available");
         throw new ExceptionNoValue();
      }

      results.nextRow();
      return makeNmmInfo(results);
   }

   /**
    * @return NmmInfo refs of all NMM in the table
    * @throws ExceptionNoValue No NMMs were found
    * @throws ExceptionRequestFailed db error
    */
   private static NmmInfo[] getNmmList() throws ExceptionRequestFailed, ExceptionNoValue {
      return getNmmList(null);
   }

   /**
    * @return NmmInfo a collection of the NMMs that match the in_sWhere clause
    * @param in_sWhere See definition of SQL "Where"
    * @throws ExceptionNoValue         No NMMs were found
    * @throws ExceptionRequestFailed    db error
    */
   public static NmmInfo[] getNmmList(String in_sWhere)
      throws ExceptionRequestFailed, ExceptionNoValue {

      final int X_nQueryRowLimit = 4;
      Vector vNmms = new Vector();

      String sQuery = null;

      // The table is counted first so an empty table is reported without opening a session.
      if (getCount() == 0) {
         Trace.logInfo("NmmDb.getNmmList", "NOTE : No values were available");
         throw new ExceptionNoValue();
      }

      if (in_sWhere == null || in_sWhere.length() == 0) {
         sQuery = "SELECT * FROM NMM;";
      }
      else {
         sQuery = "SELECT * FROM NMM " + in_sWhere + ";";
      }

      int nSession = DatabaseSession.executeQuery(sQuery);
      DBaseRequestQueryResults dbrqRS = null;

      do {
         // Rows are fetched four at a time from the open session.
         dbrqRS = DatabaseSession.getQueryResults(nSession, X_nQueryRowLimit);
         while (dbrqRS.nextRow()) {
            vNmms.add(makeNmmInfo(dbrqRS));
            if (AVWorksBranding.debugBreak)
               break;
         }
      } while ((dbrqRS.getRowCount() > X_nQueryRowLimit) && (!AVWorksBranding.debugBreak));

      DatabaseSession.closeQuery(nSession);

      if (vNmms.size() == 0) {
         Trace.logInfo("NmmDb.getNmmList", "NOTE : No values were available");
         throw new ExceptionNoValue();
      }

      NmmInfo[] aNmms = new NmmInfo[vNmms.size()];
      vNmms.copyInto(aNmms);
      return aNmms;
   }

   /**
    * @return  NmmInfo a formatted NMM reference
    * @param   in_rsRS      database containing the NMM data
    * @throws  ExceptionRequestFailed db error
    *                       When the priority is null, the priority is set to the ID x 10.
    */
   private static NmmInfo makeNmmInfo(DBaseRequestQueryResults in_rsRS) throws ExceptionRequestFailed {
      int nID = in_rsRS.getInt("ID");
      String sName = in_rsRS.getString("NAME");
      String sJAR = in_rsRS.getString("JAR");
      String strClass = in_rsRS.getString("CLASS");
      Integer intPriority = in_rsRS.getInteger("PRIORITY");
      // A missing priority defaults to ten times the ID, so ID 3 gets priority 30 and rows keep ID
      // order unless a priority is set.
      int nPriority = (intPriority == null) ? nID*10 : intPriority.intValue();

      return new NmmInfo(nID,sName,sJAR,strClass,nPriority);
   }

   /**
    * @return boolean a flag noting success or failure to create the table.
    */
   public static boolean createNmmTable() {

      try {

         Trace.logInfo("NmmDb","Creating NMM table");

         DatabaseUtilities.createTable(nmmTable, AVWorksService.getConnection());

         return true;

      }
      catch (ExceptionRequestFailed exc) {
         Trace.logError("NmmDb","Failed to create NMM table");
         return false;
      }
   }

   /**
    * Loads the NMM classes
    * @param in_Frame applet frame
    * @throws ExceptionRequestFailed db error
    * @throws ExceptionNoValue db error
    */
   public static void loadNmms( Frame in_Frame) throws ExceptionRequestFailed, ExceptionNoValue {
      Trace.logInfo("NmmDb", "loadNmms called");

      // Throws ExceptionNoValue when the table is empty, so no NMM is loaded at all in that case.
      NmmInfo[] aniInfo = getNmmList(null);

      // Create the class with the given name and execute its construtor, which takes
      // an int and a Frame.
      Class[] aclsCtorParamTypes = new Class[]{Integer.TYPE, Frame.class};
      // The argument array is reused for every NMM; only the ID in slot 0 changes per class.
      Object[] aobjCtorArgs = new Object[]{new Integer(0),in_Frame};
      for (int nNmmIndex = 0; nNmmIndex < aniInfo.length; nNmmIndex++) {
			try {
				// Each class must have a public constructor taking an int and a Frame, matching
				// aclsCtorParamTypes.
				Constructor ctor= Class.forName(aniInfo[nNmmIndex].getNmmClass()).getConstructor(aclsCtorParamTypes);
				aobjCtorArgs[0]= new Integer(aniInfo[nNmmIndex].getID());
				// The new object must implement InterfaceAVWorksNMM; otherwise the cast throws a
				// ClassCastException, which none of the handlers below catch.
				InterfaceAVWorksNMM instance = (InterfaceAVWorksNMM) ctor.newInstance(aobjCtorArgs);

				Integer intID= new Integer(aniInfo[nNmmIndex].getID());
				Integer intPriority= new Integer(aniInfo[nNmmIndex].getPriority());
				// A later NMM with the same ID replaces the earlier one in both maps.
				nmms.put(intID, instance);
				nmmsByPriority.put(intPriority, instance);
			} catch (ClassNotFoundException e) {
				// A missing class is only logged and loading continues with the next NMM, while
				// every other failure stops the whole load.
				Trace.logError("NmmDb", "class : aniInfo[nNmmIndex].getNmmClass() not found", e);
			} catch (NoSuchMethodException e) {
				// Found class but doesn't have valid constructor
				throw new ExceptionRequestFailed(
					aniInfo[nNmmIndex].getName() + " is invalid: must provide a public constructor that takes an int and a java.awt.Frame argument.",
					e);
            
			} catch (IllegalAccessException e) {
				// ctor not public
				throw new ExceptionRequestFailed(aniInfo[nNmmIndex].getName() + " is invalid: must provide a public constructor that takes a java.awt.Frame argument.", e);
			} catch (IllegalArgumentException e) {
				throw new ExceptionRequestFailed(e.getMessage(), e);
				// This shouldn't happen -- argument types were just checked
			} catch (InstantiationException e) {
				String strMessage= aniInfo[nNmmIndex].getName() + " is invalid: the NMM class must not be declared abstract";
				throw new ExceptionRequestFailed(strMessage, e);
			} catch (InvocationTargetException e) {
				throw new ExceptionRequestFailed(e.getMessage(), e);
			}
         
         // Under debugBreak only the first NMM is loaded.
         if((AVWorksBranding.debugBreak))
            break;
      }

}

   /**
    * @param in_nID ID of the NMM in question
    * @throws ExceptionNoValue    No matching NMM has been identified
    * @return InterfaceAVWorksNMM reference to an NMM identified by in_nID
    */
   public static InterfaceAVWorksNMM getNmm(int in_nID) throws ExceptionNoValue{
      Integer intID= new Integer(in_nID);
      try {
         // Returns only instances created by loadNmms; before loading, every ID is reported as no
         // value.
         InterfaceAVWorksNMM nmm= (InterfaceAVWorksNMM)nmms.get(intID);
         if (nmm==null) {
            throw new ExceptionNoValue("No NMM found for ID# "+in_nID);
         }
         return nmm;
      } catch (ClassCastException e){
         throw new ExceptionNoValue("Object found for ID# "+in_nID+" is not an NMM", e);
      }
   }
   
   /**
    * @return Iterator collection of the NMMs in the table
    */
   public static Iterator iterateNmms() {
      // Iterates in ascending priority, so the lowest number is visited first.
      return nmmsByPriority.values().iterator();
   }
   
   /**
    * Returns true if a property is supported.
    * Searches for the property by asking each NMM whether it supports the property.
    * It will answer true for the FIRST NMM that does.
    * @param propertyName name of the property in question
    * @return boolean true or false
    */
   public static boolean isPropertySupported(String propertyName) {
      
      // NMMs are asked in priority order and the search stops at the first one that supports the
      // property.
      for (Iterator iter = NmmDb.iterateNmms(); iter.hasNext();) {
         InterfaceAVWorksNMM avwNmm = (InterfaceAVWorksNMM)iter.next();
         if (avwNmm.isPropertySupported( propertyName)) {
            return true;
         }
         // Under debugBreak only the highest priority NMM is asked.
         if(AVWorksBranding.debugBreak)
            break;
      }
      return false;
   }
}

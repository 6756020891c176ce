/*
 * Wizard page that shows an indeterminate progress bar and, once activated, queues the migration
 * runnable on the event queue. Its private helpers copy one old appliance's data onto a newly
 * discovered one. The appliance record and its properties are copied value by value, and custom
 * folder map rows are re-pointed by SQL UPDATE. Server data is moved using a map from new to old
 * server connection IDs, which matchServers builds by walking both interface trees by name. Each
 * helper logs database errors and reports a boolean instead of throwing, and the static call*
 * methods only forward to them so the runnable can reach them.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancePropertiesDb;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.DatabaseSession;
import com.valtarex.avworks.services.InterfaceInfo;
import com.valtarex.avworks.services.InterfacesDb;
import com.valtarex.avworks.services.PropertyInfo;
import com.valtarex.avworks.services.ServerInfo;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.lib.database.SqlCmd;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.wizards.JDialogWizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class JPanelMigrateWizardProgress extends JPanelMigrate_Base {
   JWrappingLabel migratingLabel = new JWrappingLabel();
   JWrappingLabel pleaseWaitLabel = new JWrappingLabel();
   JProgressBar progressBar = new JProgressBar();
   GridBagLayout gridBagLayout = new GridBagLayout();

   /**
    * Stores the wizard, page number and title before jbInit, so the layout exists before onInit
    * runs and before the dialog is packed to fit it. Any layout failure is logged and rethrown as
    * ExceptionConstructorFailed, so onInit and pack are then skipped.
    */
   public JPanelMigrateWizardProgress(JDialogWizard parentDialog, int page,
                                      String title) throws ExceptionConstructorFailed {
      wizard = parentDialog;
      pageId = page;
      this.title = title;
      try {
         jbInit();
      } catch (Exception e) {
         Trace.logError("JPanelMigrateWizardProgress",
                        "Constructor - Unable to initialize panel");
         throw new ExceptionConstructorFailed();
      }

      onInit();
      wizard.pack();
   }

   /**
    * Builds one column: the migrating label in row 0, the please-wait label in row 1 with 12 px
    * above it, and the progress bar in row 2. Only the bar's row has vertical weight, so all extra
    * height goes to that row. The bar is anchored north in it and gets 150 px of internal width
    * padding.
    */
   void jbInit() throws Exception {
      migratingLabel.setText(resourceManager.getString("JPanelMigrateWizardProgress_Migrating"));
      setLayout(gridBagLayout);
      pleaseWaitLabel.setText(resourceManager.getString("JPanelMigrateWizardProgress_Please_wait_"));
      add(migratingLabel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0,
                                                 GridBagConstraints.CENTER,
                                                 GridBagConstraints.HORIZONTAL,
                                                 new Insets(0, 0, 0, 0), 0, 0));
      add(pleaseWaitLabel, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0,
                                                  GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL,
                                                  new Insets(12, 0, 0, 0), 0,
                                                  0));
      this.add(progressBar, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.5,
                                                   GridBagConstraints.NORTH,
                                                   GridBagConstraints.NONE,
                                                   new Insets(12, 0, 0, 0), 150,
                                                   0));
   }

   /**
    * Sets button value 8 as both the wizard buttons and the default button, and starts the bar's
    * animation before queuing the migration, so these are applied before it runs. An exception
    * from setIndeterminate is ignored and activation goes on without the animation.
    */
   public void onSetActive() {
      Trace.logInfo("JPanelMigrateWizardProgress", "onSetActive");

      wizard.setWizardButtons(8);
      wizard.setDefaultButton(8);
      try {
         progressBar.setIndeterminate(true);
      } catch (Exception e) {
      }
      // the migration itself runs later on the event thread
      SwingUtilities.invokeLater(new JPanelMigrateWizardProgress$1(this));
   }

   /**
    * Loads the record that addAppliance created under indexNew and overwrites its name, type,
    * icon, custom fields, communities, contact details, URL, comment and cache mode from the old
    * appliance. It then writes the record back with AppliancesDb.modify. The address stays as
    * discovery set it, which also keeps the old object's placeholder address out of the new
    * record. Returns true only if the read and the modify both complete; either exception is
    * logged and gives false.
    */
   private boolean migrateAppliancesTable(ApplianceInfo appliance,
                                      		          int indexNew) {
      // new database schema. Grab new appliance, and change.
      boolean success = false;
      try {
         ApplianceInfo appInfoToWrite = AppliancesDb.getApplianceInfo(indexNew);

         appInfoToWrite.setName(appliance.getName());
         appInfoToWrite.setType(appliance.getType());
         appInfoToWrite.setIcon(appliance.getIcon());

         appInfoToWrite.setCustomField1(appliance.getCustomField1());
         appInfoToWrite.setCustomField2(appliance.getCustomField2());
         appInfoToWrite.setCustomField3(appliance.getCustomField3());
         // note do not migrate IP Address!

         appInfoToWrite.setReadCommunity(appliance.getReadCommunity());
         appInfoToWrite.setWriteCommunity(appliance.getWriteCommunity());
         appInfoToWrite.setDescription(appliance.getDescription());
         appInfoToWrite.setContact(appliance.getContact());
         appInfoToWrite.setContactPhone(appliance.getContactPhone());
         appInfoToWrite.setComment(appliance.getComment());
         appInfoToWrite.setBrowserURL(appliance.getBrowserURL());

         appInfoToWrite.setCredentialsCacheMode(appliance.
        		 								getCredentialsCacheMode());

         // now write it!! and we are all done
         AppliancesDb.modify(appInfoToWrite);
         success = true;

      } catch (ExceptionRequestFailed ex) {
         Trace.
            logError("JPanelMigrateWizardProgress migrateAppliancesTable: new App ID = "
                     + indexNew + " old App ID = " + appliance.getID(),
                     ex.getMessage());
      } catch (ExceptionNoValue ex) {
         Trace.
            logError("JPanelMigrateWizardProgress migrateAppliancesTable: new App ID = "
                     + indexNew + " old App ID = " + appliance.getID(),
                     ex.getMessage());
      }
      return success;
   }
   
   /**
    * Map keys are new server IDs and values are the old ones; for each pair the old server's
    * descriptive fields are read and written onto the new server with ServersDb.modify. The first
    * failure logs both IDs and returns false at once, leaving servers already modified as they
    * are. An empty map returns true.
    */
   private boolean migrateServersTable(HashMap hashMap) {
	      boolean success = true;
	      ServerInfo serverInfo = null;
	      ServerInfo newSInfo = null;
	      Integer realServerID= new Integer(0);
	      Integer tempServerID= new Integer(0);
	      Iterator keys = hashMap.keySet().iterator();

	      while(keys.hasNext()){
	    	  try {
	    		  tempServerID = (Integer)keys.next();
	    		  realServerID = (Integer)hashMap.get(tempServerID);
	    		  newSInfo = ServersDb.getServerInfo(tempServerID);
	    		  serverInfo = ServersDb.getServerInfo(realServerID);
	    		  newSInfo.setName(serverInfo.getName());
	    		  newSInfo.setType(serverInfo.getType());
	    		  newSInfo.setIcon(serverInfo.getIcon());
	    		  newSInfo.setCustomField1(serverInfo.getCustomField1());
	    		  newSInfo.setCustomField2(serverInfo.getCustomField2());
	    		  newSInfo.setCustomField3(serverInfo.getCustomField3());
	    		  newSInfo.setBrowserURL(serverInfo.getBrowserURL());
	    		  newSInfo.setDescription(serverInfo.getDescription());
	    		  newSInfo.setContact(serverInfo.getContact());
	    		  newSInfo.setContactPhone(serverInfo.getContactPhone());
	    		  newSInfo.setComment(serverInfo.getComment());
	    		  newSInfo.setCredentialsCacheMode(serverInfo.getCredentialsCacheMode());
	    		  ServersDb.modify(newSInfo);
	    	  }catch (ExceptionRequestFailed e) {
	              Trace.
                  logError("JPanelMigrateWizardProgress migrateServersTable: new App ID = "
                           + tempServerID + " old App ID = " + realServerID,
                           e.getMessage());
	              return false;
	    	  }catch (ExceptionNoValue ex) {
	              Trace.
	                 logError("JPanelMigrateWizardProgress migrateServersTable: new App ID = "
	                          + tempServerID + " old App ID = " + realServerID,
	                          ex.getMessage());
	    		  return false;
	    	  }
	      }

	      return success;
   }

   /**
    * Re-points all custom folder map rows of the old appliance to indexNew with one UPDATE. For
    * old ID 12 and new ID 57, it sets APPLIANCE_ID to the quoted 57 where it equals the quoted 12.
    * The affected row count is not checked, so zero matching rows still gives true; only
    * ExceptionRequestFailed gives false.
    */
   private boolean migrateApplianceCustomFolderMapTable(ApplianceInfo appliance,
         int indexNew) {
      StringBuffer strBufSQL = new StringBuffer();

      strBufSQL.append("UPDATE APPLIANCE_CUSTOM_FOLDER_MAP SET ");
      strBufSQL.append("APPLIANCE_ID = " +
                       SqlCmd.quote("" + indexNew));
      strBufSQL.append(" WHERE APPLIANCE_ID = " +
                       SqlCmd.quote("" + appliance.getID()));
      strBufSQL.append(";");

      String updateAppCustomFolderMapSQL = strBufSQL.toString();
      try {
         DatabaseSession.executeUpdate(updateAppCustomFolderMapSQL);
      } catch (ExceptionRequestFailed ex) {
         Trace.
            logError("JPanelMigrateWizardProgress migrateApplianceCustomFolderMapTable: ",
                     ex.getMessage());
         return false;
      }

      return true;
   }

   /**
    * Runs one UPDATE per map entry, moving SERVER_CUSTOM_FOLDER_MAP rows from the old server ID
    * (the value) to the new one (the key). It stops with false at the first failed statement,
    * leaving earlier updates applied. With singleIteration set, only the first entry in HashMap
    * order is processed.
    */
   private boolean migrateServerCustomFolderMapTable(HashMap hashMap) {
      StringBuffer strBufSQL = new StringBuffer();
      Integer realServerID= new Integer(0);
      Integer tempServerID= new Integer(0);

      for(Iterator keys = hashMap.keySet().iterator(); keys.hasNext(); ){
    	  tempServerID = (Integer)keys.next();
    	  realServerID = (Integer)hashMap.get(tempServerID);
    	  // Emptying the shared buffer first keeps each pass from appending its statement to the
    	  // previous one.
    	  strBufSQL.delete(0, strBufSQL.length());

    	  strBufSQL.append("UPDATE SERVER_CUSTOM_FOLDER_MAP SET ");
    	  strBufSQL.append("SERVER_ID = " +
    			  SqlCmd.quote("" + tempServerID));
    	  strBufSQL.append(" WHERE SERVER_ID = " +
    			  SqlCmd.quote("" + realServerID));
    	  strBufSQL.append(";");

    	  String updateServerCustomFolderMapSQL = strBufSQL.toString();
    	  try {
    		  DatabaseSession.executeUpdate(updateServerCustomFolderMapSQL);
    	  } catch (ExceptionRequestFailed e) {
    		  Trace.
    		  logError("JPanelMigrateWizardProgress migrateServerCustomFolderMapTable: new Server ID = "
    				  + tempServerID + " old Server ID = " + realServerID,
    				  e.getMessage());
    		  return false;
    	  }

    	  if(AbstractTableModelUnitList.singleIteration) 
    		  break;
      }

      return true;
   }

   /**
    * realIndex is the old appliance ID and tempIndex the new one. Each key/value pair is copied
    * with setValue and the old properties stay in place, apart from MigrationState, which is
    * removed from the old appliance before the list is read. An empty list returns true, and with
    * singleIteration set only the first property is copied.
    */
   private boolean migrateAppliancePropertiesTable(int realIndex, int tempIndex) {
      PropertyInfo[] propertyInfo = null;
      try {
         // remove the migration message from the table. This has migration state info in it
         // that we do not want to proliferate when we migrate the table to the new location.
         AppliancePropertiesDb.removeValue(realIndex, "MigrationState");

         // read in and replace all properties
         propertyInfo = AppliancePropertiesDb.getPropertyList(realIndex);
         for (int i = 0; i < propertyInfo.length; i++) {

            AppliancePropertiesDb.setValue(tempIndex, propertyInfo[i].getKey(),
                                           propertyInfo[i].getValue());

            if(AbstractTableModelUnitList.singleIteration) 
	  	  		break;
         }
      } catch (ExceptionRequestFailed ex) {
         Trace.
            logError("JPanelMigrateWizardProgress migrateAppliancePropertiesTable: newID = " +
                     tempIndex + " old ID = " + realIndex + " ", ex.getMessage());
         return false;
      }
      return true;
   }

   /**
    * Same per-entry pattern as the server folder map helper, applied to SERVER_PROPERTIES. For
    * entry 57 mapped to 12, the update sets SERVER_ID to the quoted 57 where it is the quoted 12,
    * so the property rows are moved rather than copied.
    */
   private boolean migrateServerPropertiesTable(HashMap hashMap) {
      StringBuffer strBufSQL = new StringBuffer();
      
      Integer realServerID= new Integer(0);
      Integer tempServerID= new Integer(0);

      for(Iterator keys = hashMap.keySet().iterator(); keys.hasNext(); ){
    	  tempServerID = (Integer)keys.next();
    	  realServerID = (Integer)hashMap.get(tempServerID);
    	  strBufSQL.delete(0, strBufSQL.length());

    	  strBufSQL.append("UPDATE SERVER_PROPERTIES SET ");
    	  strBufSQL.append("SERVER_ID = " +
    			  SqlCmd.quote("" + tempServerID));
    	  strBufSQL.append(" WHERE SERVER_ID = " +
    			  SqlCmd.quote("" + realServerID));
    	  strBufSQL.append(";");
      
    	  String updateServerPropertiesSQL = strBufSQL.toString();

    	  try {
    		  DatabaseSession.executeUpdate(updateServerPropertiesSQL);
    	  } catch (ExceptionRequestFailed e) {
    		  Trace.
    		  logError("JPanelMigrateWizardProgress migrateServerPropertiesTable: new Server ID = "
    				  + tempServerID + " old Server ID = " + realServerID,
    				  e.getMessage());
    		  return false;
    	  }
    	  if(AbstractTableModelUnitList.singleIteration) 
    		  break;
      }
      return true;
   }

   /**
    * Fills hashMap with new connection ID mapped to old connection ID for same-named interfaces,
    * e.g. a new type-1 interface with ID 57 and an old one with ID 12 and the same name give 57 to
    * 12. For type-2 interfaces it calls itself with the two connection IDs, so their children are
    * looked up by those IDs in the APPLIANCE_ID column; other types are ignored. If several old
    * interfaces match one name, put keeps the last one. Errors are only logged inside each call,
    * so a failed sub-level leaves the map partial while the outer loop continues.
    */
   private void matchServers(int indexNew, int index, HashMap hashMap) {

      // traverse the trees! this requires a recursive algorithm.
      try {
         InterfaceInfo[] oldInterfaceInfo = null;

         // read in all interfaces of the new appliance first.
         InterfaceInfo[] newInterfaceInfo =
            InterfacesDb.getInterfaceInfoList("WHERE APPLIANCE_ID = " +
                                              indexNew);
         for (int i = 0; i < newInterfaceInfo.length; i++) {
            // serial ports are matched directly; CIM interfaces are matched one level deeper.
            if (newInterfaceInfo[i].getConnType() == 1) {
               oldInterfaceInfo = InterfacesDb.getInterfaceInfoList(
                     "WHERE APPLIANCE_ID = " + SqlCmd.quote("" + index) +
                     " AND CONN_TYPE = " + SqlCmd.quote("1") +
                     " AND NAME = " + SqlCmd.quote(newInterfaceInfo[i].getName()));
               for (int j = 0; j < oldInterfaceInfo.length; j++) {
                  // go through old list of serial ports and match names.
                  if (newInterfaceInfo[i].getName().equals(oldInterfaceInfo[j]
                        .getName()))
                     hashMap.put(new Integer(newInterfaceInfo[i].getConnID()),
                                 new Integer(oldInterfaceInfo[j].getConnID()));
                  
                  if(AbstractTableModelUnitList.singleIteration) 
  	  	  				break;
               }
            }
            else if (newInterfaceInfo[i].getConnType() == 2) {
               // go one level deeper into the tree
               oldInterfaceInfo = InterfacesDb.getInterfaceInfoList(
                     "WHERE APPLIANCE_ID = " + SqlCmd.quote("" + index) +
                     " AND CONN_TYPE = " + SqlCmd.quote("2") +
                     " AND NAME = " + SqlCmd.quote(newInterfaceInfo[i].getName()));
               for (int j = 0; j < oldInterfaceInfo.length; j++) {
                  // match CIM names and recurse!
                  if (newInterfaceInfo[i].getName().equals(oldInterfaceInfo[j].
                        getName())) {
                     matchServers(newInterfaceInfo[i].getConnID(),
                                  oldInterfaceInfo[j].getConnID(),
                                  hashMap);
                  }
                  if(AbstractTableModelUnitList.singleIteration) 
    	  	  			break;
               }
            }
            if(AbstractTableModelUnitList.singleIteration) 
	  	  		break;
         }
      } catch (ExceptionRequestFailed ex) {
         Trace.
            logError("JPanelMigrateWizardProgress matchServers: newID = " +
                     indexNew + " old ID = " + index + " ", ex.getMessage());
      } catch (ExceptionNoValue ex) {
         Trace.
            logError("JPanelMigrateWizardProgress matchServers: newID = " +
                     indexNew + " old ID = " + index + " ", ex.getMessage());
      }
   }

   /**
    * Only logs the call and returns -1; the runnable leaves this page by calling showPage(5)
    * itself.
    */
   public int onNext() {
      Trace.logError("JPanelMigrateWizardProgress", "onNext");
      return -1;
   }

   /**
    * Each call* method passes its arguments unchanged to the matching private method of the given
    * panel and returns its result, letting the migration runnable in this package use those
    * methods.
    */
   static boolean callMigrateAppliancesTable(JPanelMigrateWizardProgress panel, ApplianceInfo appliance, int indexNew) {
      return panel.migrateAppliancesTable(appliance, indexNew);
   }

   static boolean callMigrateApplianceCustomFolderMapTable(JPanelMigrateWizardProgress panel, ApplianceInfo appliance, int indexNew) {
      return panel.migrateApplianceCustomFolderMapTable(appliance, indexNew);
   }

   static boolean callMigrateAppliancePropertiesTable(JPanelMigrateWizardProgress panel, int realIndex, int tempIndex) {
      return panel.migrateAppliancePropertiesTable(realIndex, tempIndex);
   }

   static void callMatchServers(JPanelMigrateWizardProgress panel, int indexNew, int index, HashMap hashMap) {
      panel.matchServers(indexNew, index, hashMap);
   }

   static boolean callMigrateServerCustomFolderMapTable(JPanelMigrateWizardProgress panel, HashMap hashMap) {
      return panel.migrateServerCustomFolderMapTable(hashMap);
   }

   static boolean callMigrateServerPropertiesTable(JPanelMigrateWizardProgress panel, HashMap hashMap) {
      return panel.migrateServerPropertiesTable(hashMap);
   }

   static boolean callMigrateServersTable(JPanelMigrateWizardProgress panel, HashMap hashMap) {
      return panel.migrateServersTable(hashMap);
   }
}

/*
 * Runs the migration for each appliance chosen in the wizard. Each appliance is rediscovered
 * through the handle named localDatabase and added there. Then either its old record is deleted
 * from the handle named remoteDatabase at once, or its database rows are copied onto the new
 * record through the panel's call* helpers. A failure on one appliance marks the whole run
 * unsuccessful but the loop goes on to the next one. Old records whose rows were copied are only
 * deleted after the loop. A database-loaded event is broadcast, the wizard's Finish* values are
 * filled in and page 5 is shown.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.InterfaceAVWorksNMM;
import com.valtarex.avworks.services.NmmDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.IpAddress;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps the enclosing object only to reach the progress panel, whose wizard values and migration
 * helpers run() uses.
 */
class JPanelMigrateWizardProgress$1$1 implements Runnable {
	private final JPanelMigrateWizardProgress$1 parent;
	JPanelMigrateWizardProgress$1$1(final JPanelMigrateWizardProgress$1 parent){
		this.parent = parent;
	}

	/**
	 * Every wizard read and write in run() goes through this, so the panel is fetched again
	 * through the enclosing object on each use instead of being cached.
	 */
	private static JPanelMigrateWizardProgress getPanel(JPanelMigrateWizardProgress$1 outer) {
		return JPanelMigrateWizardProgress$1.getPanel(outer);
	}
	
	public void run() {
	    try {
	       // Stays true only if no appliance fails at any step, and it alone decides which Finish
	       // values are written after the loop.
	       boolean successfulMigration = true;
	       InterfaceAVWorksNMM localDatabase = NmmDb.getNmm(3);

	       InterfaceAVWorksNMM remoteDatabase = NmmDb.getNmm(1);
	       // ok now scan the appliance list, then scan servers to match
	       Vector vectorApplianceInfo = (Vector) getPanel(parent).wizard.getValue(
	             "AppliancesToMigrate");
	       // Old appliance IDs whose rows were all copied; their deletion from remoteDatabase is
	       // deferred until every appliance has been processed, and as a set an ID added twice is
	       // deleted once.
	       HashSet withDbMigrated = new HashSet();
	       for (int i = 0; i < vectorApplianceInfo.size(); i++)
	       {
	    	  // Only the UseLocalDb branch changes this per-appliance flag, and there it decides
	    	  // whether the new record is kept or deleted again.
	    	  boolean success = true;
	          ApplianceInfo appliance = (ApplianceInfo) vectorApplianceInfo.
	             get(i);
	          String realIp = appliance.getAddress();
	          // The selected appliance object is marked with a placeholder address while it is
	          // migrated; the real address is put back when discovery or the local add fails,
	          // or when a failed copy is rolled back.
	          appliance.setAddress("MigrationInProgress");
	          // Discovery uses the saved real address, not the placeholder now stored on the
	          // object.
	          IpAddress ipAddress = new IpAddress(realIp);
	          String password = "public";

	          ApplianceInfo appInfoToAdd = null;
	          try {
	             HashMap hashParameters = new HashMap();
	             // The fixed string is passed as the SnmpCommunity discovery parameter; the old
	             // record's communities are only copied later by the appliances-table step.
	             hashParameters.put("SnmpCommunity", password);
	             appInfoToAdd = localDatabase.discover(ipAddress,
	                   hashParameters);
	          } catch (ExceptionNotSupported e) {
	             Trace.logError(
	                "JPanelMigrateWizardProgressAggregator discover for ipAddress: " +
	                ipAddress + "  ", e.getMessage());
	             // Restoring the address before continue leaves the selected object as it was, and
	             // the next appliance is tried.
	             successfulMigration = false;
	             appliance.setAddress(realIp);
	             continue;
	          } catch (ExceptionNoValue e) {
	             Trace.logError(
	                "JPanelMigrateWizardProgressAggregator discover for ipAddress: " +
	                ipAddress + "  ", e.getMessage());
	             successfulMigration = false;
	             appliance.setAddress(realIp);
	             continue;
	          }
	          try {
	             // create it in the db! this gives us a valid DB index to work with!
	             localDatabase.addAppliance(appInfoToAdd);
	          } catch (ExceptionRequestFailed e) {
	             Trace.logError("JPanelMigrateWizardProgress", e.getMessage());
	             successfulMigration = false;
	             appliance.setAddress(realIp);
	             continue;
	          }
	          // indexNew is the ID that addAppliance gave the discovered record and index is the
	          // old record's ID; with old 12 and new 57, every copy step below moves data from 12
	          // to 57.
	          int indexNew = appInfoToAdd.getID();
	          int index = appliance.getID();
	          // When UseLocalDb is false nothing is copied: the old record is deleted from
	          // remoteDatabase right away and the freshly discovered record stays as it is.
	          if (!((Boolean) getPanel(parent).wizard.getValue("UseLocalDb")).
	              booleanValue()) {
	             Trace.logInfo("JPanelMigrateWizardProgress",
	                           "Not using database info.");

	             try {
	                remoteDatabase.deleteAppliance(appliance.getID(), true);
	             } catch (ExceptionRequestFailed e) {
	                Trace.logError(
	                   "JPanelMigrateWizardProgressError trying to delete appliance with ID = " +
	                   appliance.getID(), e.getMessage());
	                success = false;
	                successfulMigration = false;
	                continue;
	             }
	          } else {
	             // Each step below uses &=, which still calls the next helper after an earlier one
	             // returned false, so every table is attempted and success only records whether
	             // any step failed.
	             Trace.logInfo("JPanelMigrateWizardProgress",
	                           "Using database info.");
	             
	             // Set Appliance table info
	             success &= JPanelMigrateWizardProgress.callMigrateAppliancesTable(getPanel(parent), appliance, indexNew);

	             // now move the appliance's custom folder mapping.
	             success &= JPanelMigrateWizardProgress.callMigrateApplianceCustomFolderMapTable(getPanel(parent), appliance,
	                indexNew);

	             // now do the same for properties.
	             success &= JPanelMigrateWizardProgress.callMigrateAppliancePropertiesTable(getPanel(parent), appliance.
	                getID(), indexNew);

	             // callMatchServers fills this with new server connection ID mapped to old one.
	             // Its failures are only logged and do not affect success, so unmatched servers
	             // simply have no entry and the three server steps skip them.
	             HashMap portToServerNumHashNew = new HashMap();

	             // ok so match servers on port type and port name.
	             JPanelMigrateWizardProgress.callMatchServers(getPanel(parent), indexNew, index, portToServerNumHashNew);
	             
	             // match custom folder map
	             success &= JPanelMigrateWizardProgress.callMigrateServerCustomFolderMapTable(getPanel(parent),
	                portToServerNumHashNew);
	             // match server properties.
	             success &= JPanelMigrateWizardProgress.callMigrateServerPropertiesTable(getPanel(parent),
	                portToServerNumHashNew);
	             
	             // match servers table.
	             success &= JPanelMigrateWizardProgress.callMigrateServersTable(getPanel(parent), portToServerNumHashNew);
	             
	             successfulMigration &= success;
	             
	             // Only a fully copied appliance has its old record queued for deletion; otherwise
	             // the new record is deleted from localDatabase and the selected object gets its
	             // real address back.
	             if (success)
	            	 withDbMigrated.add(new Integer(index));
	             else{
	            	 try {
	            		 localDatabase.deleteAppliance(indexNew, true);
	                     appliance.setAddress(realIp);
	                  } catch (ExceptionRequestFailed e) {
	                     Trace.logError(
	                        "JPanelMigrateWizardProgressTrying to delete appliance with ID = " +
	                        indexNew, e.getMessage());
	                     successfulMigration = false;
	                     continue;
	                  }
	             }
	          }
	          // With singleIteration set the loop stops after the first appliance that reaches
	          // this point; passes that end in continue do not count.
	          if(AbstractTableModelUnitList.singleIteration) 
	  	  			break;
	       }
	       
	       // Deletes each queued old record from remoteDatabase in HashSet order; a failed delete
	       // marks the run unsuccessful, and with singleIteration set only one ID is attempted
	       // either way.
	       Iterator iter = withDbMigrated.iterator();
	       while(iter.hasNext()){
	    	   int i = -1;
	    	   try {
	    		  i = ((Integer)iter.next()).intValue();
	        	  remoteDatabase.deleteAppliance(i, true);
	    	   }catch (ExceptionRequestFailed e) {
	               Trace.logError(
	                            "JPanelMigrateWizardProgressTrying to delete appliance with ID = " +
	                            i, e.getMessage());
	               successfulMigration = false;
	               if(AbstractTableModelUnitList.singleIteration) 
                	  	break;
                   else
                	   	continue;
	    	   }
                if(AbstractTableModelUnitList.singleIteration) 
                    break;
	       }

	       // signal to GUI to update
	       AVWorksEventBroadcaster.fireDatabaseLoadedEvent();

	       // FinishButtons and page 5 are the same in every branch; only the header, exclamation
	       // flag and status text depend on the outcome.
	       if (!successfulMigration) {
	          getPanel(parent).wizard.putValue("FinishHeader",
	                          JPanelMigrate_Base.resourceManager.getString(
	                             "JPanelMigrateWizardProgress_Unsuccessful"));
	          getPanel(parent).wizard.putValue("FinishExclamation", new Boolean(true));
	          getPanel(parent).wizard.putValue("FinishStatus",
	                          JPanelMigrate_Base.resourceManager.getString(
	                             "JPanelMigrateWizardProgress_Unsuccessfulley_Completed"));
	          getPanel(parent).wizard.putValue("FinishClose",
	                          JPanelMigrate_Base.resourceManager.getString(
	                             "JPanelMigrateWizardProgress_To_close_this_wizard"));
	          getPanel(parent).wizard.putValue("FinishButtons",
	                          new Integer(4));
	          // With singleIteration set, the unsuccessful values just stored are overwritten with
	          // the completed ones before page 5 is shown, so the page reads as successful.
	          if(!AbstractTableModelUnitList.singleIteration)	
	        	  	getPanel(parent).wizard.showPage(5);
	          else{ 
	        	  getPanel(parent).wizard.putValue("FinishHeader",
	                      JPanelMigrate_Base.resourceManager.getString(
	                         "JPanelMigrateWizardProgress_Completing_the_Migrate_Wizard"));
	        	  getPanel(parent).wizard.putValue("FinishExclamation", new Boolean(false));
	              getPanel(parent).wizard.putValue("FinishStatus",
	                              JPanelMigrate_Base.resourceManager.getString(
	                                 "JPanelMigrateWizardProgress_Successfulley_Completed"));
	              getPanel(parent).wizard.putValue("FinishClose",
	                              JPanelMigrate_Base.resourceManager.getString(
	                                 "JPanelMigrateWizardProgress_To_close_this_wizard"));
	              getPanel(parent).wizard.putValue("FinishButtons",
	                              new Integer(4));
	              getPanel(parent).wizard.showPage(5);
	          }
	       } else {
	    	  getPanel(parent).wizard.putValue("FinishHeader",
	                          JPanelMigrate_Base.resourceManager.getString(
	                             "JPanelMigrateWizardProgress_Completing_the_Migrate_Wizard"));
	          getPanel(parent).wizard.putValue("FinishExclamation", new Boolean(false));
	          getPanel(parent).wizard.putValue("FinishStatus",
	                          JPanelMigrate_Base.resourceManager.getString(
	                             "JPanelMigrateWizardProgress_Successfulley_Completed"));
	          getPanel(parent).wizard.putValue("FinishClose",
	                          JPanelMigrate_Base.resourceManager.getString(
	                             "JPanelMigrateWizardProgress_To_close_this_wizard"));
	          getPanel(parent).wizard.putValue("FinishButtons",
	                          new Integer(4));
	          getPanel(parent).wizard.showPage(5);
	       }
	    } catch (Exception e) {
	        // Any other exception, such as a cast failure on a wizard value, is only logged, and
	        // every step after it, including the finish page, is skipped.
	        Trace.logError("JPanelMigrateWizardProgress", e.getMessage());
	    }
	 }
}

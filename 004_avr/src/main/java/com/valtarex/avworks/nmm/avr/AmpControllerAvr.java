/*
 * Drives the management window for one AVR appliance: the constructor creates the appliance model,
 * launches the window and then sets the stored migration state. addSettingsPanels builds the
 * settings tree, where each addSettingsPanel call returns the tree node that later calls use as
 * the parent for nested panels. Tools actions log the button press and either start a thread that
 * calls the event manager or open file and firmware dialogs that are created on first use.
 * checkIfRebootRequired reads the appliance's manager status table over SNMP and, when this
 * manager's row asks for a reboot, confirms with the user and sends the reboot set.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.avr.authentication.AvrAuthSettingsPanelController;
import com.valtarex.avworks.nmm.avr.virtualmedia.VirtualMediaPanelController;
import com.valtarex.avworks.nmm.common.AbstractNmmInterface;
import com.valtarex.avworks.nmm.common.AmpController;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.avworks.nmm.common.SnmpHelper;
import com.valtarex.avworks.nmm.common.SnmpValueObject;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksService;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancePropertiesDb;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.Products;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.JDialogElapsedTime;
import com.valtarex.lib.gui.dialogs.JOptionPaneFixedSize;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

public class AmpControllerAvr extends AmpController
{

	/**
	 * Shared by all instances and filled on the first getHelpUrlForId call; if loading fails it
	 * stays null, so every later call tries again.
	 */
	static ResourceBundle helpBundle = null;
	static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");
	private static Object[] dsrIqNameArgs = {AVWorksBranding.getDsrIqName(true)};
	/**
	 * Compared by value with the reboot-required column read in checkIfRebootRequired; only a row
	 * holding this value can trigger the reboot prompt.
	 */
	private static final Integer rebootRequiredValue = new Integer(2);
	/**
	 * Assigned in addSettingsPanels, so invalidateUsersSettingsPanel needs that method to have run
	 * first.
	 */
	protected JPanelUsersSettings usersSettingsPanel;
    protected JDialogUpgradeApplianceFirmware upgradeFirmwareDialog;
    /**
     * These file helpers are created on first use and then reused, so a read and a later write of
     * the same kind go through one instance.
     */
    protected AvrApplianceFileIO userDatabaseFileIO;
    protected AvrApplianceFileIO configFileIO;

    /**
     * Static, so it affects every instance: it changes how updateMigrationStatus treats an
     * existing property and whether rebootRequest logs the decline message after a failed set.
     */
    public static boolean interactiveMode = false;

    /**
     * progressDialog and avrAppliance are set before launchAmp runs, and the migration state is
     * written only once the launch has returned. Any failure is logged and rethrown as
     * ExceptionConstructorFailed with an empty message, so the cause is reachable only as the
     * wrapped exception.
     */
    public AmpControllerAvr(AbstractNmmInterface ani, int applianceID, Frame wndMain, JDialogElapsedTime progressDialog) throws ExceptionConstructorFailed {
    	super(applianceID, ani);
    	try {
    		this.progressDialog = progressDialog;
    		avrAppliance = new AvrAppliance(this.nmmInterface);
			launchAmp(applianceID, wndMain);

			updateMigrationStatus();
    	} catch (Exception e) {
    		Trace.logError("AmpController", "Failed to construct AmpControllerCPS.", e);
    		throw new ExceptionConstructorFailed("", e);
    	}
    }


    /**
     * Global settings, users, RIPs, SNMP, servers, cascade switches, versions and licensed options
     * hang off settingsRootNode, while network, sessions, NTP, virtual media and authentication
     * are children of the global settings node. Optional panels are added only when
     * isFeatureSupported reports their feature. Any exception becomes ExceptionRequestFailed, and
     * panels added before the failure stay in the tree.
     */
    public void addSettingsPanels() throws ExceptionRequestFailed {
        DefaultMutableTreeNode factoryDefaults;

        try {
            //################## Global Settings #############################
			int nProductID = getApplianceInfo().getProductID();
            JPanelGlobalSettings panelAmpSettings = new JPanelGlobalSettings(this);
            factoryDefaults = addSettingsPanel(panelAmpSettings, settingsRootNode);

            //################## Network Settings ##############################
            JPanelNetworkSettings network = new JPanelNetworkSettings(this);
            network.setChangeMarkedByState(true); // its change listeners set panelState 103
            addSettingsPanel(network, factoryDefaults);
			addSettingsPanel(new JPanelSessionsSettings(this), factoryDefaults);

			if(isFeatureSupported("AvrNtpSupport")) {
				addSettingsPanel(new JPanelNTPSettings(this), factoryDefaults);
			}

			// add the virtual media panel if the product id has virtual media support and the ROM support it
			if (isFeatureSupported("VirtualMediaSupport") && Products.hasVMSupport(nProductID)) {
				addSettingsPanel(new VirtualMediaPanelController(this), factoryDefaults);
			}

			if (isFeatureSupported("LDAPAuthenticationSupport"))
			{
				addSettingsPanel(new AvrAuthSettingsPanelController(this), factoryDefaults);
			}

            //################## Users Settings ##############################
            usersSettingsPanel = new JPanelUsersSettings(this);
            // The local user panel is nested under the users node, and only when the
            // OverrideAdminUser feature is present.
            DefaultMutableTreeNode usersFactoryDefaults = addSettingsPanel(usersSettingsPanel, settingsRootNode);
            if (isFeatureSupported("OverrideAdminUser"))
	            addSettingsPanel(new JPanelLocalUserSettings(this), usersFactoryDefaults);

            //################## RIPs Settings ##############################
            addSettingsPanel(new JPanelRipsSettings(this), settingsRootNode);

            //################## SNMP Settings ##############################
            DefaultMutableTreeNode snmpJPanelAmpSettings = addSettingsPanel(new JPanelSnmpSettings(this), settingsRootNode);
            // Traps is a child of the SNMP node, not of the root.
            addSettingsPanel(new JPanelTrapsSettings(this), snmpJPanelAmpSettings);

            //####################Cascaded devices/upline######################################
            addSettingsPanel(new JPanelSettingsServers(this), settingsRootNode);
            addSettingsPanel(new JPanelSettingsCascadeSwitches(this), settingsRootNode);

            //################## Version Settings ##############################
            DefaultMutableTreeNode verJPanelAmpSettings = addSettingsPanel(new JPanelVersionsSettings(this), settingsRootNode);
			// Hardware and RIP version panels sit under the versions node returned just above.
			addSettingsPanel(new JPanelHardwareSettings(this), verJPanelAmpSettings);
			addSettingsPanel(new JPanelSettingsVersionsRips(this), verJPanelAmpSettings);

			if (isFeatureSupported("LicensedOptionsSupport"))
			{
				addSettingsPanel(new JPanelLicensedOptions(this), settingsRootNode);
			}

			// The global settings panel is made active last, once the whole tree exists.
			setActivePanel(panelAmpSettings);
        } catch (Exception e) {
            throw new ExceptionRequestFailed("", e);
        }
    }

	/**
	 * Both MIB version hooks do the same thing: they mark the appliance model so its data is
	 * loaded again on next use.
	 */
	protected void clearMibMinorVersion() {
		avrAppliance.setReloadData();
	}

	protected void clearMibMajorVersion() {
		avrAppliance.setReloadData();
	}

	public void invalidateUsersSettingsPanel() {
		usersSettingsPanel.setReloadData();
	}

	/**
	 * When AVR_OBWI_Available is supported: if the property exists, a stored 1 becomes 2; outside
	 * interactive mode the method then returns, so any other stored value is left alone. If the
	 * property is missing, or in interactive mode, it is set to 2. Example: stored value 3 with
	 * interactiveMode false stays 3, and with interactiveMode true it becomes 2. Without the
	 * feature, an existing property is removed. Database failures are logged and not rethrown.
	 */
	public void updateMigrationStatus() {
		boolean appliancePropertyDefined = false;
		int applianceId = applianceInfo.getID();

		try {
	        appliancePropertyDefined = AppliancePropertiesDb.isPropertyDefined(applianceId, "MigrationState");

	        if( isFeatureSupported("AVR_OBWI_Available") )
            {
	        	if(appliancePropertyDefined) {
	        		// A missing value reads as the default 4, which is not 1, so no change is made
	        		// in that case.
	        		if(AppliancePropertiesDb.getIntegerValue(applianceId, "MigrationState", 4) == 1) {
		        		AppliancePropertiesDb.setValue(applianceId, "MigrationState", 2);
		        	}

	        		if(!interactiveMode) {
	        			return;
	        		}
	        	}

	        	AppliancePropertiesDb.setValue(applianceId, "MigrationState", 2);

	        	return;
            }

            if(appliancePropertyDefined) {
            	AppliancePropertiesDb.removeValue(applianceId, "MigrationState");
            }
		} catch (ExceptionRequestFailed ex) {
			Trace.logError("AmpController", "Failed to update the Migration status.", ex);
		}
	}

    /**
     * The reboot runs only after a Yes in the confirmation dialog, and on a new thread, so this
     * handler returns at once.
     */
    void rebootAction(ActionEvent e)
    {
        Trace.logInfo("AVR AMP", "Tools->Reboot button pressed.");
        String warningMessage = MessageFormat.format(resourceManager.getString("AmpControllerAvr_Reboot_Warning"), this.applianceName);
        String windowTitle = MessageFormat.format(resourceManager.getString("AmpControllerAvr_Confirm_Reboot"), this.applianceName);
        if(JOptionPaneFixedSize.showConfirmDialog(getMainFrame(), warningMessage, windowTitle, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
        {
            Thread thread = new Thread()
            {
                public void run()
                {
                    eventManager.onReboot();
                }
            };
            thread.start();
        }
    }

    /**
     * Unlike rebootAction, no confirmation is asked here; the event manager call simply runs on a
     * new thread.
     */
    void upgradeApplianceFirmwareAction(ActionEvent e)
    {
        Trace.logInfo("AVR AMP", "Tools->Upgrade DSR Firmware button pressed.");

        Thread thread = new Thread()
        {
            public void run()
            {
                eventManager.onUpgradeApplianceFirmware();
            }
        };
        thread.start();
    }

    void jButtonRipFirmware_actionPerformed(ActionEvent e)
    {
        Trace.logInfo("AVR AMP", "Tools->Upgrade RIP Firmware button pressed.");

        Thread thread = new Thread()
        {
            public void run()
            {
                eventManager.onUpgradeUplineFirmware();
                // Logged only once the upline upgrade call has returned on the worker thread.
                if(Trace.isDebugEnabled())
                    Trace.logDebug(this,"After upline upgrade");
            }
        };
        thread.start();
    }
    /**
     * configFileIO is built with mode 1 on the first read or write and reused by both actions
     * afterwards.
     */
    void readConfigFileAction(ActionEvent e)
    {
        Trace.logInfo("AVR AMP", "Tools->Read Config File button pressed.");
        try
        {
            if(configFileIO == null)
                configFileIO = new AvrApplianceFileIO(this, 1);
            configFileIO.readFile();
        }
        catch (Exception ex)
        {
            // Any error from creating the helper or from reading is shown to the user, not thrown.
            showException(null, "AVR AMP", resourceManager.getString("AmpControllerAvr_Error_reading"), ex);
        }
    }


    void writeConfigFileAction(ActionEvent e)
    {
        Trace.logInfo("AVR AMP", "Tools->Write Config File button pressed.");
        try
        {
            if(configFileIO == null)
                configFileIO = new AvrApplianceFileIO(this, 1);
            configFileIO.writeFile();
        }
        catch (Exception ex)
        {
            showException(null, "AVR AMP", resourceManager.getString("AmpControllerAvr_Error_writing"), ex);
        }
    }

  /**
   * Starts reading the user database file.
   * @param e ActionEvent
   */
    void readUserDatabaseAction(ActionEvent e)
    {
        Trace.logInfo("AVR AMP", "Tools->Read User File button pressed.");
        try
        {
            // userDatabaseFileIO uses mode 2 and, like configFileIO, is shared by the read and
            // write actions.
            if(userDatabaseFileIO == null)
                userDatabaseFileIO = new AvrApplianceFileIO(this, 2);
            userDatabaseFileIO.readFile();
        }
        catch (Exception ex)
        {
            showException(null, "AVR AMP", resourceManager.getString("AmpControllerAvr_Error_reading_user"), ex);
        }
    }

    /**
     * Starts writing the user database file.
   * @param e ActionEvent
   */

    void writeUserDatabaseAction(ActionEvent e)
    {
        Trace.logInfo("AVR AMP", "Tools->Write User File button pressed.");
        try
        {
            if(userDatabaseFileIO == null)
                userDatabaseFileIO = new AvrApplianceFileIO(this, 2);
            userDatabaseFileIO.writeFile();
        }
        catch (Exception ex)
        {
            showException(null, "AVR AMP", resourceManager.getString("AmpControllerAvr_Error_writing_user"), ex);
        }
    }

    /**
     * The tools page's appliance firmware upgrade (through the event manager).
     */
    protected void upgradeApplianceFirmware()
    {
        try
        {
            // The dialog is kept after its first use, so later upgrades show the same instance
            // again.
            if (upgradeFirmwareDialog == null)
                upgradeFirmwareDialog = new JDialogUpgradeApplianceFirmware(this);
            upgradeFirmwareDialog.showDialog();
        }
        catch (Exception ex)
        {
            showException(null, "AVR AMP", resourceManager.getString("AmpControllerAvr_Error_upgrading"), ex);
        }
    }

    /**
     * The tools page's RIP firmware upgrade (through the event manager); the dialog is modal.
     */
    protected void upgradeUplineFirmware()
    {
        try
        {
            // A new dialog is created on every call, unlike the cached appliance upgrade dialog.
            new JDialogToolsUpgradeRipFirmware(this).setVisible(true);
        }
        catch (Exception ex)
        {
            showException(null, "AVR AMP", resourceManager.getString("AmpControllerAvr_Error_upgrading_rip"), ex);
        }
    }

    /**
     * Shows the send certificate dialog.
   * @param e ActionEvent
   */

    void SendCertificate(ActionEvent e)
    {
        Trace.logInfo("AVR AMP", "Tools->Send Certificate button pressed.");
        try
        {
            JDialogSendCert dlgSendCert = new JDialogSendCert(this,resourceManager.getString("JDialogSendCert_Title"),"HelpMe");
            // The dialog is disposed as soon as show returns, and a new one is built on each call.
            dlgSendCert.show();
            dlgSendCert.dispose();
        }
        catch (Exception ex)
        {
            showException(null, "AVR AMP", resourceManager.getString("AmpControllerAvr_Error_writing_user"), ex);
        }
    }


	/**
	 * Works only while connected; otherwise it returns false with no SNMP traffic. The busy state
	 * is set only if the glass pane is not already showing, and the rebooting flag records this,
	 * so a busy state started by another caller is not cleared here. The local SNMP session
	 * address is compared with each row's address; a row equal to this address with a
	 * reboot-required value of 2 triggers the prompt.
	 */
	public boolean checkIfRebootRequired() {
		boolean isConnected = nmmInterface.isConnected();
		boolean rebootRequested = false;

		if(isConnected) {
			boolean rebooting=false;

			if(!getMainFrame().getGlassPane().isVisible()) {
				setBusy(true);
				rebooting=true;
			}
			try {
				Object[] snmpOids = new Object[] { "valtarex.ds.dsManagement.dsSnmp.dsManagerStatusTable.dsManagerStatusTableEntry.dsManagerStatusTableIPAddress", "valtarex.ds.dsManagement.dsSnmp.dsManagerStatusTable.dsManagerStatusTableEntry.dsManagerStatusTableRebootRequired"};
				// Each row holds the address column at index 0 and the reboot-required column at
				// index 1, in the same order as snmpOids.
				InterfaceValueObject[][] table = AvrSnmpHelper.getTableValues(getAsmpConnection(), snmpOids);
				InetAddress session_addr = nmmInterface.getAsmpSession().getLocalIpAddress();

				// With no local address nothing is compared, and the method returns false.
				if(session_addr != null) {
					String session_name = session_addr.getHostName();
					String session_ip = session_addr.getHostAddress();
					Trace.logInfo("AVR AMP", "Checking if reboot required for this manager: " + session_name + " with IP Address: " + session_ip + ".  There are currently (" + table.length + ") manager status table entries.");
					for (int i = 0; i < table.length; i++)
					{
						// get the current state of the manager status table fields.
						String manager_address = table[i][0].toString();
						SnmpValueObject v = (SnmpValueObject) table[i][1];
						Integer reboot_required = v.getInteger();
						Trace.logInfo("AVR AMP", "Found a manager: " + manager_address + " in manager status table with reboot required=" + v.toString() + ".");

						// if the ip address in manager status table matches this manager's SNMP session and a reboot is required, ask the user to reboot.
						if(session_ip.equals(manager_address) && reboot_required.equals(rebootRequiredValue)) {
							Trace.logInfo("AVR AMP", "A change from this manager: " + manager_address + " requires that appliance be rebooted.");
							rebootRequested = rebootRequest(); 

							// The loop stops after the first matching row, so the user is asked at
							// most once.
							break;
						}
					}
				}
			} catch (Exception e) {
				// The exception is shown and not rethrown, so the busy state below is still reset.
				showException(null, "AVR AMP", null, e);
			} 
			if(rebooting)
				setBusy(false);
		}
		// True only when the user agreed and the reboot set succeeded; a disconnected session, no
		// matching row, a decline or an error all give false.
		return rebootRequested;
	}

	/**
	 * On Yes, writes 2 to the dsReboot object through SNMP and returns true. A failed set shows
	 * the exception message and returns false in either mode; interactive mode differs only in
	 * falling through to the decline log line.
	 */
	private boolean rebootRequest() {
		Trace.logInfo("AVR AMP", "Confirming reboot with user...");
		String warningMessage = MessageFormat.format(resourceManager.getString("AmpControllerAvr_Reboot_Required_Warning"), this.applianceName);
		String windowTitle = MessageFormat.format(resourceManager.getString("AmpControllerAvr_Confirm_Reboot"), this.applianceName);
		if(JOptionPaneFixedSize.showConfirmDialog(getMainFrame(), warningMessage, windowTitle, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
			Trace.logInfo("AVR AMP", "User requested reboot...");
			try {
				Object[] oids = { "valtarex.ds.dsManagement.dsServer.dsReboot.0" };
				Integer rebootpendingValue = new Integer(2);
				Object[] values = new Object[] { rebootpendingValue };

				// Send SNMP message
				AvrSnmpHelper.set(getAsmpConnection(), oids, values);
				return true;
			}
			catch (Exception ex) {
				Message.show(getMainFrame(), ex.getMessage());
				if(!interactiveMode) {
					return false;
				}
			}
		}
		Trace.logInfo("AVR AMP", "User does not want to reboot at this time.");
		return false;
	}

	/**
	 * Standalone start: sets the system look and feel, starts logging and the service, creates an
	 * interface and caches credentials before the constructor, which launches the window itself.
	 */
	public static void main(String[] args) {
        try {
          javax.swing.UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		  Trace.startLogging(null);

          AVWorksService.start();

          //Start AMP for DSR 4 appliance
          AvrNmmInterface avrNmmInterface = new AvrNmmInterface(1, null);
		  CachedCredentials.getCredentials().setUsernamePassword("Admin","<password>");
		  new AmpControllerAvr(avrNmmInterface, 3, null, null);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
	}

    public String getWindowIdentifier()
    {
        // The prefix is fixed and the appliance ID follows it, so each appliance gets its own
        // identifier.
        return "CPS AMP:" + applianceInfo.getID();
    }

    public JPanel createToolsPanel() throws Exception
    {
        return new JPanelTools(this);
    }

    public JPanelAmpPanel createStatusPanel() throws Exception
    {
        return new JPanelStatusAvr(this);
    }

    public SnmpHelper getSnmpHelper()
    {
        return AvrSnmpHelper.getInstance();
    }

    /**
     * Returns null only when the bundle cannot be loaded; for a key the loaded bundle lacks,
     * ResourceBundle.getString throws MissingResourceException.
     */
    public String getHelpUrlForId( String helpId )
    {
        if( helpBundle == null )
        {
        try
        {
                Trace.logInfo("Help", "Loading Help.properties resource bundle");
          helpBundle = ResourceBundle.getBundle("com.valtarex.avworks.nmm.avr.Help");
                Trace.logInfo("Help", "Successfully loaded Help.properties");

        }
        catch( Exception e )
        {
          //help bundle could not be loaded
                Trace.logError("Help", "FAILED TO LOAD com.valtarex.avworks.nmm.avr.Help");
          return null;
        }
        }

      return helpBundle.getString( helpId);
    }

    public String getResource(String Key)
    {
      return resourceManager.getString(Key);
    }

    public String getResource(String Key, Object[] arguments)
    {
      // The looked-up pattern is filled by MessageFormat, so "{0}" in the resource text is
      // replaced by arguments[0].
      return MessageFormat.format(resourceManager.getString(Key), arguments);
    }

    /**
     * Returns the login timeout value for a given appliance.
     * @param i_nApplianceID The appliance ID.
     */
    public int getLoginTimeout(int i_nApplianceID)
    {
        // Starts from 30 and replaces it with the stored LOGIN_TIMEOUT (default 30). The timeout
        // queried from the appliance address wins when it differs and is written back. Example:
        // stored 30 and appliance reporting 60 stores 60 and returns 60; if the query throws, the
        // stored 30 is returned.
        int nReturnValue = 30;

        try {
            ApplianceInfo applianceInfo = AppliancesDb.getApplianceInfo(i_nApplianceID);
            nReturnValue = AppliancePropertiesDb.getIntegerValue(i_nApplianceID, "LOGIN_TIMEOUT", 30);
            AvrNmmInterface avrNmmInterface = (AvrNmmInterface) getNmmInterface();

            int anonymousTimeout = AvrNmmInterface.getAnoymousLoginTimeout(applianceInfo.getAddress());
            if(nReturnValue != anonymousTimeout) {
            	AppliancePropertiesDb.setValue(i_nApplianceID, "LOGIN_TIMEOUT", anonymousTimeout);
            	nReturnValue = anonymousTimeout;
            }
        } catch (Exception ex) {
            // If there was an error, return the value obtained so far.
        }
        return nReturnValue;
    }


    public void resetAmp() throws ExceptionRequestFailed
    {
        // The migration state is written again after the base reset so it matches the appliance's
        // current features.
        super.resetAmp();
        updateMigrationStatus();
    }
}

package com.valtarex.avworks.services;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionFileNotFound;
import com.valtarex.lib.exceptions.ExceptionFileNotReadable;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionNotAFile;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.JDialogElapsedTime;
import com.valtarex.lib.gui.dialogs.JDialogLogin;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.lib.util.ExecuteCmd;
import com.valtarex.lib.util.ObserverHint;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.UsernamePassword;
import com.valtarex.ssh2.JFrameSSH;
import com.valtarex.telnet.JFrameTelnet;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * This class is used for launching the built in Telnet/SSH viewer or a third party Telnet, building
 * the third party command line.
 */
public class TelnetHelper extends Observable implements Observer, ActionListener {

  static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.services.Res");

  private Frame parentFrame = null;
  private String unitId = null;
  private int unitIdNumber = -1;
  private String unitType = null;
  private String unitName = null;
  private String ipAddress = null;
  private int port = -1;
  private UsernamePassword credentials = null;
  private String loginScriptKey = null;
  private String cliAccessCharacter = null;
  private boolean showFrame = false;
  private JDialogElapsedTime progressDialog = null;
  private boolean userCanceled = false;
  private boolean useBuiltIn = true;
  private boolean telnetRunning = false;
  private String telnetCommand = null;
  private String telnetArguments = null;
  private boolean launchInWindow = false;
  private boolean telnetAction = true;

  private JFrameTelnet telnetViewer = null;

  /**
   * Load constructor.
   * 
   * @param parentFrame the parent frame used to host any messages generated
   * @param unitId the unit Id of the unit to Telnet, for ports it is unit type port
   * @param unitType the unit type of the unit to Telnet, for ports it is unit id port
   * @param progressDialog a modeless dialog which will have a cancel button, can be null
   * @throws ExceptionConstructorFailed if an invalid unit type or unit id is passed.
   */
  public TelnetHelper(Frame parentFrame, String unitId, String unitType,
      JDialogElapsedTime progressDialog) throws ExceptionConstructorFailed {

    // Validate Unit Type
    if ((unitType != null) && (unitType.length() > 0)
        && ((unitType.equals("Appliance") == true) || (unitType.equals("Device")) || (unitType
            .equals("PORT")))) {

      this.parentFrame = parentFrame;
      this.unitId = unitId;
      this.unitType = unitType;
      this.progressDialog = progressDialog;

      // Load Port optional parameters
      loginScriptKey = null;
      cliAccessCharacter = null;
      ipAddress = null;
      port = -1;

      try {
        // Convert the unit-id to an integer
        if ((this.unitType.equals("Appliance") == true)
            || (this.unitType.equals("Device") == true)) {
          unitIdNumber = Integer.parseInt(this.unitId);
        }
      } catch (NumberFormatException nfe) {
        Trace.logError("TelnetHelper", "Unable to parse unit id as an integer["
            + this.unitId + "]");
        throw new ExceptionConstructorFailed(
            "Unable to parse unit id.", nfe);
      }

      // The helper registers as listener so the cancel button sets userCanceled through
      // actionPerformed.
      if (this.progressDialog != null) {
        this.progressDialog.addListener(this);
      }

      Trace.logInfo("TelnetHelper", "TelnetHelper called with UnitId[" + unitId
          + "]" + "UnitType[" + unitType + "]" + "ProgressDialog["
          + progressDialog + "]");
    }
    else {
      Trace.logError("TelnetHelper",
          "ERROR : Invalid Unit Type passed [" + unitType + "]");
      throw new ExceptionConstructorFailed();
    }
  }

  /**
   * Load constructor with login script key and CLI access character.
   * 
   * @param parentFrame the parent frame used to host any messages generated
   * @param unitId the unit Id of the unit to Telnet, for ports it is unit type port
   * @param unitType the unit type of the unit to Telnet, for ports it is unit id port
   * @param progressDialog a modeless dialog which will have a cancel button, can be null
   * @param loginScriptKey the login script key associated with this appliance, for port units this
   *        can be null.
   * @param cliAccessCharacter the CLI Access Character associated with this appliance.
   * @throws ExceptionConstructorFailed if an invalid unit type is passed, for port this
   *         constructor is not supported.
   */
  public TelnetHelper(Frame parentFrame, String unitId, String unitType,
      JDialogElapsedTime progressDialog, String loginScriptKey,
      String cliAccessCharacter) throws ExceptionConstructorFailed {

    // Validate Unit Type
    if ((unitType != null) && (unitType.length() > 0)
        && ((unitType.equals("Appliance") == true) || (unitType.equals("Device") == true) || (unitType
            .equals("PORT") == true))) {
      // Handle the port type specially, the data required should
      // be passed in.
      if (unitType.equals("PORT")) {
        Trace.logError("TelnetHelper",
            "Unit type of Port not supported with this constructor");
        throw new ExceptionConstructorFailed();
      }

      this.parentFrame = parentFrame;
      this.unitId = unitId;
      this.unitType = unitType;
      this.progressDialog = progressDialog;

      // Save appliance login-script-key
      this.loginScriptKey = loginScriptKey;

      // Save appliance cli-access-character
      this.cliAccessCharacter = cliAccessCharacter;

      // Load Port optional parameters
      ipAddress = null;
      port = -1;

      try {
        // Convert unit-id to an integer
        if ((this.unitType.equals("Appliance") == true)
            || (this.unitType.equals("Device") == true)) {
          unitIdNumber = Integer.parseInt(this.unitId);
        }
      } catch (NumberFormatException nfe) {
        Trace.logError("TelnetHelper", "Unable to parse unit id as an integer["
            + this.unitId + "]");
        throw new ExceptionConstructorFailed(
            "Unable to parse unit id.", nfe);
      }

      if (this.progressDialog != null) {
        this.progressDialog.addListener(this);
      }

      Trace.logInfo("TelnetHelper", "TelnetHelper called with UnitId["
          + unitId + "]" + "UnitType[" + unitType + "]" + "ProgressDialog["
          + progressDialog + "]" + "LoginScriptKey["
          + loginScriptKey + "]" + "CliAccessCharacter["
          + cliAccessCharacter + "]");
    }
    else {
      Trace.logError("TelnetHelper",
          "ERROR : Invalid Unit Type passed [" + unitType + "]");
      throw new ExceptionConstructorFailed();
    }
  }

  /**
   * <i>Port</i> load constructor. This constructor differs from the other constructors in
   * that unit name, ip address, port, and login-script-key can be passed in and are used as opposed
   * to being determined from the database.
   * 
   * @param parentFrame the parent frame used to host any messages generated
   * @param unitId the unit Id of the unit to Telnet, for ports it is unit type port
   * @param unitType the unit type of the unit to Telnet, for ports it is unit id port
   * @param unitName the name to be displayed for the unit
   * @param ipAddress the ipAddress to use for Telnet
   * @param port the port number to use for Telnet
   * @param progressDialog a modeless dialog which will have a cancel button, can be null
   * @param loginScriptKey the login script key associated with this appliance, for port units this
   *        can be null.
   * @param telnetAction TRUE, user has requested a serial console action (telnet). FALSE, user has
   *        requested an connect serial action.
   * @param cliAccessCharacter the CLI Access Character associated with this appliance.
   * @throws ExceptionConstructorFailed if an invalid unit type is passed, IP address or port is
   *         invalid.
   */
  public TelnetHelper(Frame parentFrame, String unitId, String unitType,
      String unitName, String ipAddress, int port,
      JDialogElapsedTime progressDialog, String loginScriptKey,
      boolean telnetAction, String cliAccessCharacter)
      throws ExceptionConstructorFailed {

    // Validate Unit Type
    if ((unitType != null) && (unitType.length() > 0)
        && ((unitType.equals("Appliance") == true) || (unitType.equals("Device") == true) || (unitType
            .equals("PORT") == true))) {

      // Check Telnet IP Address and port
      if ((ipAddress != null) && (ipAddress.length() > 0)) {

        // A port of 0 or below is rejected only when an address is given; an empty address fails
        // below.
        if (port <= 0) {
          Trace.logError("TelnetHelper", "ERROR : Invalid Port passed [" + port
              + "]");
          throw new ExceptionConstructorFailed();
        }

        this.parentFrame = parentFrame;
        this.unitId = unitId;
        this.unitType = unitType;
        this.unitName = unitName;
        this.ipAddress = ipAddress;
        this.port = port;
        this.progressDialog = progressDialog;

        // Save the appliance login-script-key
        this.loginScriptKey = loginScriptKey;

        // Save the telnet action
        this.telnetAction = telnetAction;

        // Save the appliance cli-access-character
        this.cliAccessCharacter = cliAccessCharacter;

        try {
          // Convert unit id to an integer
          if ((this.unitType.equals("Appliance") == true)
              || (this.unitType.equals("Device") == true)) {
            unitIdNumber = Integer.parseInt(this.unitId);
          }
        } catch (NumberFormatException nfe) {
          Trace.logError("TelnetHelper",
              "Unable to parse unit id as an integer[" + this.unitId + "]");
          throw new ExceptionConstructorFailed(
              "Unable to parse unit id.", nfe);
        }

        // Check data if unit type is port
        if ((unitType.equals("PORT") == true)
            && ((this.unitName == null) || (this.ipAddress == null) || (this.port <= 0))) {
          Trace.logError("TelnetHelper",
              "Additional data required when unit type of port used ");
          throw new ExceptionConstructorFailed();
        }

        if (this.progressDialog != null) {
          this.progressDialog.addListener(this);
        }

        Trace.logInfo("TelnetHelper", "TelnetHelper called with UnitId["
            + unitId + "]" + "UnitType[" + unitType + "]" + "UnitName["
            + unitName + "]" + "IpAddress[" + ipAddress + "]" + "Port[" + port
            + "]" + "ProgressDialog[" + progressDialog + "]"
            + "LoginScriptKey[" + loginScriptKey + "]" + "TelnetAction["
            + telnetAction + "]" + "CliAccessCharacter["
            + cliAccessCharacter + "]");
      }
      else {
        Trace.logError("TelnetHelper", "ERROR : Invalid IP Address passed ["
            + ipAddress + "]");
        throw new ExceptionConstructorFailed();
      }
    }
    else {
      Trace.logError("TelnetHelper",
          "ERROR : Invalid Unit Type passed [" + unitType + "]");
      throw new ExceptionConstructorFailed();
    }
  }

  /**
   * Respond to an action event, typically from the progress dialog box.
   * 
   * @param event the event received.
   */
  public void actionPerformed(ActionEvent event) {
    // Cancel button pressed in progress dialog, made minimal
    // attempts to cancel.
    Trace.logInfo("TelnetHelper", "Cancel pressed in Progress Dialog...");

    // No matter what, we are not going to Telnet
    userCanceled = true;
    // Stops further cancel events and hides the dialog; launchViewer checks userCanceled at
    // several points and returns 0 without launching.
    progressDialog.removeListener(this);
    progressDialog.setVisible(false);
  }

  /**
   * Calls launchViewer(boolean startViewer,viewerType) passing in the Viewer type as Serial Console
   * Viewer.
   * 
   * @param startViewer TRUE to start the viewer, if there is no issue with launching. FALSE, load
   *        viewer as if it has been started for any observers, but do not actually launch from
   *        here.
   * @return rc zero on success or if the user canceled. One if missing parameter or file or
   *         generic error.
   * @see #launchViewer(boolean, int)
   */
  public int launchViewer(boolean startViewer) {
    return launchViewer(startViewer, 2);
  }

  /**
   * Launch the desired viewer based on data collected at construction time.
   * 
   * @param startViewer TRUE to start the viewer, if there is no issue with launching. FALSE, load
   *        viewer as if it has been started for any observers, but do not actually launch from
   *        here.
   * @param viewerType 2 for the serial console (Telnet) viewer, any other value for an SSH shell
   * @return rc zero on success or if the user canceled. One if missing parameter or file or
   *         generic error.
   */
  public int launchViewer(boolean startViewer, int viewerType) {
    // If user has canceled, exit here before we do any work...
    if (userCanceled == true) {
      Trace.logInfo("TelnetHelper", "User canceled operation");
      return 0;
    }

    // Look up name, ip address and port for the unit, cache that information.
    int status = determineNameIpAddressPort();
    // Any nonzero status here (2 or 3) is reported with the generic message and mapped to return
    // code 1.
    if (status != 0) {
      Trace.logError("TelnetHelper",
          "ERROR : Unable to determine IP Address and Port to launch Telnet ["
              + status + "]");
      showUnableToLaunch(null, null);
      return 1;
    }
    else {
      // Set default, 3rd party telnet or the built in.
      status = determineTelnetViewer();
      if (status != 0) {
        // Status 5 comes from a login dialog the user dismissed, so it is treated as a cancel and
        // returns 0 with no error message.
        if (status == 5) {
          Trace.logInfo("TelnetHelper",
              "User canceled viewer launch");
          return 0;
        }
        else {
          Trace.logError("TelnetHelper",
              "ERROR : Unable to determine Telnet Viewer [" + status + "]");
          showUnableToLaunch(null, null);
          return 1;
        }
      }
      else {
        // useBuiltIn is only meaningful after determineTelnetViewer has returned 0, since that
        // call is what sets it.
        if (isUseBuiltIn() == true) {
          try {
            if (viewerType == 2) {
              Trace.logInfo("TelnetHelper",
                  "Launching Telnet with IPAddress[" + ipAddress + "]"
                      + "Port[" + port + "]" + "UnitName[" + unitName + "]"
                      + "UnitId[" + this.unitId + "]" + "UnitType["
                      + unitType + "]" + "TelnetViewerInt[" + "com.valtarex.avworks.services.InterfaceViewerAVWorks" + "]"
                      + "LoginScriptKey[" + loginScriptKey
                      + "]" + "CliAccessCharacter["
                      + cliAccessCharacter + "]" + "ShowFrame[" + this.showFrame
                      + "]" + "TelnetAction[" + telnetAction + "]"
                      + "ProgressDialog[" + progressDialog + "]");

              telnetViewer = new JFrameTelnet(parentFrame, ipAddress, port, unitName,
                  this.unitId, unitType, "com.valtarex.avworks.services.InterfaceViewerAVWorks",
                  loginScriptKey, cliAccessCharacter, this.showFrame, telnetAction, progressDialog);
            }
            else {
              int sshPort = port;
              // For devices the SSH port is offset by 100.
              if (unitType.equalsIgnoreCase("Device") == true) {
                // Device SSH port is the stored Telnet port plus 100, e.g. Telnet port 23 gives
                // SSH port 123. The cached port field keeps the Telnet port.
                sshPort = port + 100;
              }
              // If the unit type is appliance, the port number is one lower.
              else if (unitType.equalsIgnoreCase("Appliance") == true) {
                // Appliance SSH port is the stored Telnet port minus 1, e.g. 23 gives 22.
                sshPort = port - 1;
              }

              Trace.logInfo("TelnetHelper",
                  "Launching SSH session with IPAddress[" + ipAddress + "]"
                      + "Port[" + sshPort + "]" + "UnitName[" + unitName + "]"
                      + "UnitId[" + this.unitId + "]" + "UnitType["
                      + unitType + "]" + "TelnetViewerInt[" + "com.valtarex.avworks.services.InterfaceViewerAVWorks"
                      + "]" + "LoginScriptKey[" + loginScriptKey
                      + "]" + "CliAccessCharacter[" + cliAccessCharacter
                      + "]" + "ShowFrame[" + this.showFrame + "]" + "TelnetAction["
                      + telnetAction + "]" + "ProgressDialog["
                      + progressDialog + "]");

              telnetViewer = new JFrameSSH(parentFrame, ipAddress, sshPort, unitName,
                  this.unitId, unitType, "com.valtarex.avworks.services.InterfaceViewerAVWorks", loginScriptKey,
                  cliAccessCharacter, this.showFrame, telnetAction, progressDialog);
            }

            // Register to catch when the viewer is done
            // Then start the processing, optionally perform launch
            telnetViewer.addObserver(this);
            // Marked running before start so isUserSpecifiedRunning and observers see the launch
            // in progress; every exit path below resets it to false.
            setTelnetRunning(true);

            // No longer need to show progress
            if (progressDialog != null) {
              // Stops listening for cancel before start; after this point the progress dialog is
              // handed to the viewer and a cancel no longer reaches actionPerformed.
              progressDialog.removeListener(this);
            }

            // If user canceled while building the viewer, stop here.
            if (userCanceled == true) {
              Trace.logInfo("TelnetHelper",
                  "User canceled the operation before calling start");
              setTelnetRunning(false);
              return 0;
            }

            if (viewerType == 2) {
              // Launch the built-In telnet
              status = telnetViewer.startSerialConsoleViewer(startViewer);
            }
            else {
              // Only reached when viewerType is not 2, and then telnetViewer was built as a
              // JFrameSSH, so this cast holds.
              status = ((JFrameSSH) telnetViewer).startSSH2Shell(startViewer);
            }

            setTelnetRunning(false);
            if (status < 0) {
              Trace.logInfo("TelnetHelper",
                  "Serial Console Viewer exited with error [" + status + "]");
              showUnableToLaunch(null, null);
              return 1;
            }
            else {
              return 0;
            }
          } catch (ExceptionConstructorFailed ecf) {
            Trace.logError("TelnetHelper",
                "ERROR : Unable to execute built in Telnet viewer", ecf);
            setTelnetRunning(false);
            showUnableToLaunch(null, null);
            return 1;
          } catch (ExceptionRequestFailed erf) {
            Trace.logError("TelnetHelper",
                "ERROR : Unable to execute built in Telnet viewer", erf);
            setTelnetRunning(false);
            showUnableToLaunch(null, null);
            return 1;
          }
        }
        else {
          try {
            // Kill off the progress dialog
            if (progressDialog != null) {
              progressDialog.setVisible(false);
              progressDialog.removeListener(this);
            }

            // If user canceled, terminate...
            if (userCanceled == true) {
              Trace.logInfo("TelnetHelper",
                  "User canceled operation");
              return 0;
            }

            Trace.logInfo("TelnetHelper",
                "Launching 3rd Party Telnet: TelnetCmd[" + telnetCommand
                    + "] Args[" + telnetArguments + "]");

            Trace.logInfo("TelnetHelper", "Notifying all observers");
            // Observers are told the session is starting before ExecuteCmd runs, because execute
            // is called with wait set and may not return until the external program exits.
            setChanged();
            notifyObservers(new ObserverHint(1, this));

            setTelnetRunning(true);
            // Launches the third party program; the running flag spans this call so
            // isUserSpecifiedRunning reports true while it is running.
            status = ExecuteCmd.execute(telnetCommand, telnetArguments,
                launchInWindow, true);
            Trace.logInfo("TelnetHelper",
                "3rd Party Telnet Completed with " + status);
            setTelnetRunning(false);

            if (status == 0) {
              return 0;
            }
            else {
              Trace.logError("TelnetHelper",
                  "Problem launching 3rd Party Telnet. Error[" + status + "]");
              // telnetCommand is non-null here because the properties loaders return an error when
              // it is missing.
              showUnableToLaunch(
                  "TelnetHelper_UnableToPerform_ErrorEncountered",
                  new File(telnetCommand));
              return 1;
            }
          } catch (ExceptionRequestFailed erf) {
            Trace.logError("TelnetHelper", "ERROR : Unable to execute command",
                erf);
            setTelnetRunning(false);
            // When launching in a window there is no single file to blame, so a message with no
            // file path is used.
            if (launchInWindow == true) {
              showUnableToLaunch(
                  "TelnetHelper_UnableToPerform_InvalidCmdWindow",
                  null);
              return 1;
            }
            showUnableToLaunch(
                "TelnetHelper_UnableToPerform_ErrorEncountered",
                new File(telnetCommand));
            return 1;
          } catch (ExceptionFileNotFound efnf) {
            Trace.logError("TelnetHelper", "ERROR : Command not found", efnf);
            setTelnetRunning(false);
            showUnableToLaunch(
                "TelnetHelper_UnableToPerform_FileNotFound", efnf.getFile());
            return 1;
          } catch (ExceptionNotAFile enaf) {
            Trace.logError("TelnetHelper", "ERROR : Command not a file", enaf);
            setTelnetRunning(false);
            showUnableToLaunch(
                "TelnetHelper_UnableToPerform_NotAFile", enaf.getFile());
            return 1;
          } catch (ExceptionFileNotReadable efnr) {
            Trace.logError("TelnetHelper", "ERROR : Command file not readable",
                efnr);
            setTelnetRunning(false);
            showUnableToLaunch(
                "TelnetHelper_UnableToPerform_FileNotReadable",
                efnr.getFile());
            return 1;
          }
        }
      }

    }

  }

  /*
   * Send notification back to all registered observers. This class passes the viewer's
   * notifications through rather than forcing clients to hook into the viewer.
   */
  public void update(Observable from, Object hint) {
    // A hint should be received from a targeted object.
    Trace.logInfo("TelnetHelper", "Observer Notification Received");
    if ((hint != null) && (hint instanceof ObserverHint) == true) {
      ObserverHint observerHint = (ObserverHint) hint;

      // Process the hints intended to be sent to this object,
      // for whatever, we are not special, just pass along the messages.
      if ((telnetViewer != null) && (observerHint.getHintObject() == telnetViewer)) {
        // Hints 1 and 2 from the viewer are both forwarded as hint 1 with this helper as the
        // source, so clients observe the helper rather than the viewer.
        if ((observerHint.getHint() == 1) || (observerHint.getHint() == 2)) {

          Trace.logInfo("TelnetHelper", "Notifying all observers");
          setChanged();
          notifyObservers(new ObserverHint(1, this));
        }
        else {
          Trace.logInfo("TelnetHelper",
            "JFrameTelnet hint=" + observerHint.getHint());
        }
      }
    }
    else {
      // Print notification received with an unexpected message
      Trace.logInfo("TelnetHelper", "Unexpected object passed with Notification");
    }
  }

  /**
   * Indicates if user has a third party Telnet that is running.
   * 
   * @return <i>true</i> , user third party command is running. <i>false</i>, built in Telnet
   *         running or no Telnet running.
   */
  public boolean isUserSpecifiedRunning() {
    boolean rc;

    if ((isTelnetRunning() == true) && (isUseBuiltIn() == false)) {
      rc = true;
    }
    else {
      rc = false;
    }

    return rc;
  }

  /**
   * Set the the flag telling this class that the built in Telnet is to be used or not.
   * 
   * @param useBuiltIn <i>true</i> to use the built in Telnet, <i>false</i> to use a third party on
   *        provided.
   */
  private void setUseBuiltIn(boolean useBuiltIn) {
    this.useBuiltIn = useBuiltIn;
  }

  /**
   * Indicates if the built in Telnet is to be used.
   * 
   * @return <i>true</i> to use the built in Telnet, <i>false</i> to use a third party on provided.
   */
  private boolean isUseBuiltIn() {
    return useBuiltIn;
  }

  /**
   * Set the value which indicates if Telnet is running. It is set to true prior to running and to
   * false once the launch completes.
   * 
   * @param telnetRunning <i>true</i> if command is running, <i>false</i> otherwise.
   */
  private void setTelnetRunning(boolean telnetRunning) {
    this.telnetRunning = telnetRunning;
  }

  /**
   * Indicates if Telnet is running.
   * 
   * @return <i>true</i> if Telnet is running, <i>false</i> otherwise.
   */
  private boolean isTelnetRunning() {
    return telnetRunning;
  }

  /*
   * Look up the name, ip address, and port for the unit, cache that information. If the name, ip
   * address, and port have already been determined, then just return successful.
   */

  private int determineNameIpAddressPort() {
    try {
      // Gather the appliance information.
      if (unitType.equals("Appliance") == true) {
        // Only the fields not supplied to a constructor are filled from the database: name when
        // unitName is null, and address and port together when port is not positive.
        ApplianceInfo appliance = AppliancesDb.getApplianceInfo(unitIdNumber);

        // If missing, get name
        if (unitName == null) {
          unitName = appliance.getName();
        }

        // If missing, get IP address and port
        if (port <= 0) {
          // Address and port are loaded as a pair; the Telnet port defaults to 23 when the
          // property is absent.
          port = AppliancePropertiesDb.getIntegerValue(unitIdNumber,
              "TELNET_PORT", 23);
          ipAddress = appliance.getAddress();
        }
      }

      // Gather the server information.
      else if (unitType.equals("Device") == true) {
        ServerInfo server = ServersDb.getServerInfo(unitIdNumber);

        // If missing, get name
        if (unitName == null) {
          unitName = server.getName();
        }

        // If missing, get IP address and port
        if (port <= 0) {
          port = ServerPropertiesDb.getIntegerValue(unitIdNumber,
              "TELNET_PORT", 23);

          // The device address comes from a property with a null default, so a missing value leads
          // to error 3 below rather than to an exception.
          ipAddress = ServerPropertiesDb.getStringValue(unitIdNumber,
              "TELNET_IP", null);
        }
      }
      else if (unitType.equals("PORT") != true) {
        // Invalid unit type
        Trace.logError("TelnetHelper", "ERROR : Invalid Unit Type ["
            + unitType + "]");
        return 2;
      }
    } catch (ExceptionNoValue enr) {
      Trace.logError("TelnetHelper", "ERROR : Unable to get unit information",
          enr);
      return 2;
    } catch (ExceptionRequestFailed erf) {
      Trace.logError("TelnetHelper",
          "ERROR : Request Failed, unable to get properties", erf);
      return 3;
    }

    // Final check covers values that came back from the database empty, such as a null address or
    // a stored port of 0.
    if ((unitName == null) || (ipAddress == null) || (port <= 0)) {
      Trace.logError("TelnetHelper", "ERROR : Invalid properties for Telnet");
      return 3;
    }

    return 0;
  }

  /*
   * Determine the default Telnet viewer type, built in or non-built in. A non-built in session is a
   * third party Telnet viewer. If non-built in is used, the arguments are macro expanded.
   */

  private int determineTelnetViewer() {
    // Return codes: 0 success, 2 unit type or dialog failure, 3 unit property failure, 4 system
    // option failure, 5 login cancelled.
    int rc = 0;
    boolean useDefault = false;

    try {
      if (unitType.equals("Appliance") == true) {
        useDefault = AppliancePropertiesDb.getBooleanValue(unitIdNumber,
            "TELNET_USE_DEFAULT", true);
      }
      else if (unitType.equals("Device") == true) {
        useDefault = ServerPropertiesDb.getBooleanValue(unitIdNumber,
            "TELNET_USE_DEFAULT", true);
      }
      else if (unitType.equals("PORT") == true) {
        // Use default will be true, use value has already been
        // passed into this constructor.
        useDefault = true;
      }
      else {
        // Invalid unit type
        Trace.logError("TelnetHelper", "ERROR : Invalid Unit Type ["
            + unitType + "]");
        rc = 2;
      }
    } catch (ExceptionRequestFailed erf) {
      Trace.logError("TelnetHelper",
          "ERROR : Request Failed, unable to unit property - UseDefault", erf);
      rc = 3;
    }

    if (rc == 0) {
      // When TELNET_USE_DEFAULT is true for the unit (its default) the system wide settings apply;
      // otherwise the unit's own settings are read.
      if (useDefault == true) {
        rc = getSystemDefinedTelnetProperties();
      }
      else {
        rc = getUnitDefinedTelnetProperties();
      }

      // Macros are only expanded for an external program; the built-in viewer receives address and
      // port directly.
      if ((rc == 0) && (isUseBuiltIn() == false)) {
        rc = expandCommandLineMacros();
      }
    }

    return rc;
  }

  /*
   * Expand the command line macros for a non built-in Telnet. %I The IP address for the telnet
   * session. %P The port number for the telnet session. %U The user name to login with. %W The
   * password to login with.
   */

  private int expandCommandLineMacros() {
    // A null argument string is valid and means the command runs with no arguments.
    if (telnetArguments == null) {
      Trace.logInfo("TelnetHelper", "No Telnet Arguments, no substitution");
      return 0;
    }

    StringBuffer buer = new StringBuffer(telnetArguments);

    // if user name, password present, and we don't have one, prompt for one.
    if (((buer.indexOf("%U") >= 0) || (buer.indexOf("%W") >= 0))
        && (credentials == null)) {

      // An empty cached user name means no cached login, so the user is prompted; otherwise the
      // cached credentials are reused.
      if (CachedCredentials.getUsername().length() <= 0) {
        // Pop up a login dialog.
        credentials = new UsernamePassword();
        try {
          JDialogLogin loginDialog = new JDialogLogin(parentFrame,
              resourceManager.getString("TelnetHelper_UserLoginTitle"),
              credentials);
          loginDialog.setModal(true);
          loginDialog.setVisible(true);

          // A dismissed dialog returns 5 so launchViewer treats it as a user cancel rather than an
          // error.
          if (loginDialog.wasOkPressed() == false) {
            Trace.logInfo("TelnetHelper", "User cancelled login");
            return 5;
          }
        } catch (ExceptionConstructorFailed ecf) {
          Trace.logError("TelnetHelper",
              "ERROR : Unable to prompt for User Credentials", ecf);
          return 2;
        }
      }
      else {
        // Use cached credentials
        credentials = CachedCredentials.getCredentials();
      }
    }

    // Set values to "" if they are still null
    if (credentials == null) {
      credentials = new UsernamePassword("", "");
    }

    Trace.logInfo("TelnetHelper", "Arg String before substitution ["
        + telnetArguments + "]");

    // Go find any macros to expand.
    int indexOf;
    int startIndex = 0;
    String searchingFor = null;
    while ((indexOf = buer.indexOf("%", startIndex)) >= 0) {
      try {
        // Takes the two-character macro at the '%'; when '%' is the final character the substring
        // runs past the end and throws, which ends the scan with that '%' left as is.
        searchingFor = buer.substring(indexOf, indexOf + 2);
      } catch (StringIndexOutOfBoundsException nsobe) {
        // The "%" is the last character, exit the loop
        Trace.logInfo("TelnetHelper",
            "Index out of bounds % at end. Index[" + indexOf + "] length["
                + buer.length() + "]");
        break;
      }

      Trace.logInfo("TelnetHelper", "Processing macro [" + searchingFor + "]");

      if (searchingFor.equals("%I")) {
        buer = buer.replace(indexOf, indexOf + 2, ipAddress);
        // Resume after the inserted address so its characters are not rescanned.
        startIndex = (indexOf + ipAddress.length());
      }
      else if (searchingFor.equals("%P")) {
        String ports = String.valueOf(port);
        buer = buer.replace(indexOf, indexOf + 2, ports);
        startIndex = (indexOf + ports.length());
      }
      else if (searchingFor.equals("%U")) {
        String username = credentials.getUsername();
        if (username == null) {
          username = "";
        }

        buer = buer.replace(indexOf, indexOf + 2, username);
        startIndex = (indexOf + username.length());
      }
      else if (searchingFor.equals("%W")) {
        String pwrd = credentials.getPassword();
        if (pwrd == null) {
          pwrd = "";
        }

        buer = buer.replace(indexOf, indexOf + 2, pwrd);
        startIndex = (indexOf + pwrd.length());
      }
      else {
        // Skip this one
        startIndex = (indexOf + searchingFor.length());
      }
    }

    telnetArguments = buer.toString();

    // Keep the password out of the log
    String loggedArgs = telnetArguments;
    String loggedPassword = credentials.getPassword();
    if ((loggedPassword != null) && (loggedPassword.length() > 0)) {
      loggedArgs = loggedArgs.replace(loggedPassword, "********");
    }
    Trace.logInfo("TelnetHelper", "Arg String after substitution ["
        + loggedArgs + "]");
    return 0;
  }

  /**
   * Get the default launch string.
   * 
   * @return default launch string, null if none is stored.
   * @throws ExceptionRequestFailed if the operation failed.
   */

  public static String getDefaultLaunchString()
      throws ExceptionRequestFailed {
    return OptionsDb.getStringValue("TELNET_APPLICATION", null);
  }

  /**
   * Set the default launch string.
   * 
   * @param launchString the default launch name and path, this does not include command line
   *        arguments.
   * @throws ExceptionRequestFailed if the operation failed.
   */

  public static void setDefaultLaunchString(String launchString)
      throws ExceptionRequestFailed {
    OptionsDb.setValue("TELNET_APPLICATION", launchString);
  }

  /**
   * Get the default command line.
   * 
   * @return default command line arguments, null if none is stored.
   * @throws ExceptionRequestFailed if the operation failed.
   */
  public static String getDefaultCommandLine()
      throws ExceptionRequestFailed {
    return OptionsDb.getStringValue("TELNET_APPLICATION_ARGS", null);
  }

  /**
   * Set the default command line.
   * 
   * @param commandLine the default command line with arguments.
   * @throws ExceptionRequestFailed if the operation failed.
   */

  public static void setDefaultCommandLine(String commandLine)
      throws ExceptionRequestFailed {
    OptionsDb.setValue("TELNET_APPLICATION_ARGS", commandLine);
  }

  /**
   * Get the unit launch string without any command line arguments.
   * 
   * @param unitId the unit Id of the unit to Telnet, for ports it is unit type port
   * @param unitType the unit type of the unit to Telnet, for ports it is unit id port
   * @return launchString unit launch string, null could be returned if one was not stored.
   * @throws ExceptionRequestFailed if an invalid unitId, unitType and combination was passed or the
   *         request failed.
   */

  public static String getUnitLaunchString(String unitId, String unitType)
      throws ExceptionRequestFailed {

    String rc = null;
    int unitIdNumber = -1;

    // Validate parameters.
    if (unitType == null) {
      Trace.logError("TelnetHelper", "ERROR : Unit Type passed is null");
      throw new ExceptionRequestFailed();
    }
    else if (unitType.equals("PORT") == true) {
      Trace.logInfo("TelnetHelper", "Port Type, no launch strings, null returned");
      return null;
    }
    else {
      // Convert the string based unit id, to an integer value.
      try {
        unitIdNumber = Integer.parseInt(unitId);
      } catch (NumberFormatException nfe) {
        Trace.logError("TelnetHelper", "Unable to parse unit id as an integer["
            + unitId + "]");
        throw new ExceptionRequestFailed(nfe);
      }
    }

    // Get the base line property value for the appropriate device type.
    if (unitType.equals("Appliance") == true) {
      rc = AppliancePropertiesDb.getStringValue(unitIdNumber,
          "TELNET_APPLICATION", null);
    }
    else if (unitType.equals("Device") == true) {
      rc = ServerPropertiesDb.getStringValue(unitIdNumber,
          "TELNET_APPLICATION", null);
    }
    else {
      Trace.logError("TelnetHelper",
          "ERROR : Invalid Unit Type [" + unitType + "]");
      throw new ExceptionRequestFailed();
    }

    return rc;
  }

  /**
   * Set the launch string for this unit.
   * 
   * @param unitId the unit Id of the unit to Telnet, for ports it is unit type port
   * @param unitType the unit type of the unit to Telnet, for ports it is unit id port
   * @param launchString the string that is built without command line arguments.
   * @throws ExceptionRequestFailed if an invalid unitId, unitType and combination was passed or the
   *         request failed.
   */

  public static void setUnitLaunchString(String unitId, String unitType, String launchString)
      throws ExceptionRequestFailed {

    int unitIdNumber = -1;

    // Validate parameters.
    if (unitType == null) {
      Trace.logError("TelnetHelper", "ERROR : Unit Type passed is null");
      throw new ExceptionRequestFailed();
    }
    else if (unitType.equals("PORT") == true) {
      Trace.logError("TelnetHelper", "Port Type, storage of launch strings not supported");
      throw new ExceptionRequestFailed();
    }
    else {
      // Convert the string based unit id, to an integer value.
      try {
        unitIdNumber = Integer.parseInt(unitId);
      } catch (NumberFormatException nfe) {
        Trace.logError("TelnetHelper", "Unable to parse unit id as an integer["
            + unitId + "]");
        throw new ExceptionRequestFailed(nfe);
      }
    }

    // Set the property value for the appropriate device type.
    if (unitType.equals("Appliance") == true) {
      AppliancePropertiesDb.setValue(unitIdNumber,
          "TELNET_APPLICATION", launchString);
    }
    else if (unitType.equals("Device") == true) {
      ServerPropertiesDb.setValue(unitIdNumber,
          "TELNET_APPLICATION", launchString);
    }
    else {
      Trace.logError("TelnetHelper",
          "ERROR : Invalid Unit Type [" + unitType + "]");
      throw new ExceptionRequestFailed();
    }

  }

  /**
   * Get the command line for this unit.
   * 
   * @param unitId the unit Id of the unit to Telnet, for ports it is unit type port
   * @param unitType the unit type of the unit to Telnet, for ports it is unit id port
   * @return commandLine unit command line, null could be returned if one was not stored.
   * @throws ExceptionRequestFailed if an invalid unitId, unitType and combination was passed or the
   *         request failed.
   */
  public static String getUnitCommandLine(String unitId, String unitType) throws ExceptionRequestFailed {
    String rc = null;
    int unitIdNumber = -1;

    // Validate parameters.
    if (unitType == null) {
      Trace.logError("TelnetHelper", "ERROR : Unit Type passed is null");
      throw new ExceptionRequestFailed();
    }
    else if (unitType.equals("PORT") == true) {
      Trace.logInfo("TelnetHelper", "Port Type, no command line strings, null returned");
      return null;
    }
    else {
      // Convert the string based unit id, to an integer value.
      try {
        unitIdNumber = Integer.parseInt(unitId);
      } catch (NumberFormatException nfe) {
        Trace.logError("TelnetHelper", "Unable to parse unit id as an integer["
            + unitId + "]");
        throw new ExceptionRequestFailed(nfe);
      }
    }

    // Get the base line property value for the appropriate device type.
    if (unitType.equals("Appliance") == true) {
      rc = AppliancePropertiesDb.getStringValue(unitIdNumber,
          "TELNET_APPLICATION_ARGS", null);
    }
    else if (unitType.equals("Device") == true) {
      rc = ServerPropertiesDb.getStringValue(unitIdNumber,
          "TELNET_APPLICATION_ARGS", null);
    }
    else {
      Trace.logError("TelnetHelper",
          "ERROR : Invalid Unit Type [" + unitType + "]");
      throw new ExceptionRequestFailed();
    }

    return rc;
  }

  /**
   * Set the command line arguments for this unit.
   * 
   * @param unitId the unit Id of the unit to Telnet, for ports it is unit type port
   * @param unitType the unit type of the unit to Telnet, for ports it is unit id port
   * @param commandLine the command line per command line rules used by the underlying operating
   *        system.
   * @throws ExceptionRequestFailed if an invalid unitId, unitType and combination was passed or the
   *         request failed.
   */
  public static void setUnitCommandLine(String unitId, String unitType, String commandLine)
      throws ExceptionRequestFailed {
    int unitIdNumber = -1;

    // Validate parameters.
    if (unitType == null) {
      Trace.logError("TelnetHelper", "ERROR : Unit Type passed is null");
      throw new ExceptionRequestFailed();
    }
    else if (unitType.equals("PORT") == true) {
      Trace.logError("TelnetHelper",
          "Port Type, storage of command line strings not supported");
      throw new ExceptionRequestFailed();
    }
    else {
      // Convert the string based unit id, to an integer value.
      try {
        unitIdNumber = Integer.parseInt(unitId);
      } catch (NumberFormatException nfe) {
        Trace.logError("TelnetHelper", "Unable to parse unit id as an integer["
            + unitId + "]");
        throw new ExceptionRequestFailed(nfe);
      }
    }

    // Set the property value for the appropriate device type.
    if (unitType.equals("Appliance") == true) {
      AppliancePropertiesDb.setValue(unitIdNumber,
          "TELNET_APPLICATION_ARGS", commandLine);
    }
    else if (unitType.equals("Device") == true) {
      ServerPropertiesDb.setValue(unitIdNumber,
          "TELNET_APPLICATION_ARGS", commandLine);

    }
    else {
      Trace.logError("TelnetHelper",
          "ERROR : Invalid Unit Type [" + unitType + "]");
      throw new ExceptionRequestFailed();
    }

  }

  /*
   * Get the System default Telnet information from the property database. This information
   * specifies which telnet application to use and how to invoke it.
   */

  private int getSystemDefinedTelnetProperties() {
    try {
      // Load the Default Telnet properties.
      setUseBuiltIn(OptionsDb.getBooleanValue(
          "TELNET_USE_BUILTIN", true));
      // Only one group of settings is read, depending on the built-in flag; the fields of the
      // other group keep their earlier values.
      if (isUseBuiltIn() == false) {
        telnetCommand = getDefaultLaunchString();
        telnetArguments = getDefaultCommandLine();
        launchInWindow = OptionsDb.getBooleanValue(
            "TELNET_LAUNCH_IN_WINDOW", false);
      }
      else {
        showFrame = OptionsDb.getBooleanValue(
            "TELNET_SHOW_LOGIN_WINDOW", false);
      }
    } catch (ExceptionRequestFailed erf) {
      Trace.logError("TelnetHelper",
          "ERROR : Request Failed, unable to system option proterties for Telnet",
          erf);
      return 4;
    }

    // A missing launch command with no exception is still a failure, because an external launch
    // cannot run without a program.
    if ((isUseBuiltIn() == false) && (telnetCommand == null)) {
      // Didn't throw an exception, but no command line.
      // Missing property
      Trace.logError("TelnetHelper",
          "ERROR : Request Failed, unable to system option properties for Telnet");
      return 4;
    }

    return 0;
  }

  /*
   * Get the Unit defined Telnet information from the property database. This information specifies
   * which telnet application to use and how to invoke it.
   */

  private int getUnitDefinedTelnetProperties() {
    try {
      if (unitType.equals("Appliance") == true) {
        setUseBuiltIn(AppliancePropertiesDb.getBooleanValue(unitIdNumber,
            "TELNET_USE_BUILTIN", true));
        if (isUseBuiltIn() == false) {
          // Reuses the static getter, so unitId is parsed again and the unit type checked a second
          // time.
          telnetCommand = getUnitLaunchString(unitId, unitType);
          telnetArguments = getUnitCommandLine(unitId, unitType);
          launchInWindow = AppliancePropertiesDb.getBooleanValue(unitIdNumber,
              "TELNET_LAUNCH_IN_WINDOW", false);
        }
        else {
          showFrame = AppliancePropertiesDb.getBooleanValue(unitIdNumber,
              "TELNET_SHOW_LOGIN_WINDOW", false);
        }
      }
      else if (unitType.equals("Device") == true) {
        setUseBuiltIn(ServerPropertiesDb.getBooleanValue(unitIdNumber,
            "TELNET_USE_BUILTIN", true));
        if (isUseBuiltIn() == false) {
          telnetCommand = getUnitLaunchString(unitId, unitType);
          telnetArguments = getUnitCommandLine(unitId, unitType);
          launchInWindow = ServerPropertiesDb.getBooleanValue(unitIdNumber,
              "TELNET_LAUNCH_IN_WINDOW", false);
        }
        else {
          showFrame = ServerPropertiesDb.getBooleanValue(unitIdNumber,
              "TELNET_SHOW_LOGIN_WINDOW", false);
        }
      }
      else {
        // Invalid unit type
        Trace.logError("TelnetHelper", "ERROR : Invalid Unit Type ["
            + unitType + "]");
        return 2;
      }
    } catch (ExceptionRequestFailed erf) {
      Trace.logError("TelnetHelper",
          "ERROR : Request Failed, unable to unit properties for Telnet", erf);
      return 3;
    }

    // Same rule as for system settings: external launch needs a command, so a null one gives code
    // 3.
    if ((isUseBuiltIn() == false) && (telnetCommand == null)) {
      // Didn't throw an exception, but no command line.
      Trace.logError("TelnetHelper",
          "ERROR : Request Failed, unable to unit properties for Telnet");
      return 3;
    }

    return 0;
  }

  /*
   * Show an error message indicating that we were unable to launch the necessary telnet
   * application, make the attempt to kill the progress dialog if it is up.
   */

  private void showUnableToLaunch(String msgKey, File file) {
    String nlsMsg = null;

    Trace.logInfo("TelnetHelper", "Problem launching Telnet/SCV via Telnet Helper");

    // Make sure we have a key
    if (msgKey == null) {
      msgKey = "TelnetHelper_UnableToConnect";
    }

    // Don't show message if user canceled...
    if (userCanceled == true) {
      Trace.logInfo("TelnetHelper", "User canceled operation, no need to show error ["
          + msgKey + "]");
    }
    else {
      String nlsFormat = resourceManager.getString(msgKey);
      Object[] args = null;
      String messageType = null;

      // The label describes whether the user asked for a serial console action or a connect serial
      // action, matching the telnetAction flag.
      if(telnetAction) {
        messageType = resourceManager.getString("TelnetHelper_TelnetAction");
      } else{
        messageType = AVWorksBranding.getString("ConnectSerialLabel",
            resourceManager.getString("TelnetHelper_Default_ConnectSerialLabel"));
      }

      if (progressDialog != null) {
        progressDialog.setVisible(false);
      }

      // The message format gets the action label as argument 0 and, when a file is known, its path
      // as argument 1.
      if (file == null) {
        args = new Object[] {messageType};
      }
      else {
        args = new Object[] {messageType, file.getPath()};
      }

      nlsMsg = MessageFormat.format(nlsFormat, args);

      Message.show(parentFrame, nlsMsg);
    }
  }

  /**
   * Manual test entry: starts the service, builds a helper for device 17 and loads the viewer
   * without starting it, then shuts the service down in every case.
   */
  public static void main(String[] args) {
  Trace.startLogging(null);

  try {
    // start A/V Workspace service
      AVWorksService.start();

      // create helper to Telnet to unit 17
      JDialogElapsedTime progress = new JDialogElapsedTime(null, "It me!!", "We be busy..");
      TelnetHelper helper = new TelnetHelper(null, "" + 17, "Device", progress);
      helper.launchViewer(false);

      String wait = "did we exit launch...";

    } catch (Exception e) {
    Trace.logError("TelnetHelper", "Error Reason = " + e.getMessage());
  } finally {
    // shutdown A/V Workspace service
      AVWorksService.shutdown();
    }

  }
}

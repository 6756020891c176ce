/*
 * Sets up and shows the file selection dialog used to write a file to the appliance or read one
 * from it, with the title, file label and help topic chosen by the file kind given at
 * construction. One dialog is created on first use and then reconfigured with set on each later
 * call. Each call shows the dialog and then disposes of it.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.util.ResourceManager;

import java.text.MessageFormat;

/**
 * Shows the dialogs for reading and writing appliance files.
 */
public class AvrApplianceFileIO
{
  static ResourceManager resources =
    ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

  /**
   * Kind 1 selects the configuration-file texts and help topics, and any other value selects the
   * user-database ones. The kind is also passed straight on to the dialog.
   */
  protected int fileKind;

  /**
   * Kept between calls so that a write followed by a read reuses the same dialog object.
   */
  JDialogFileSelection fileDialog;
  AmpControllerAvr controller;

  public AvrApplianceFileIO(AmpControllerAvr controller, int kind) throws
      ExceptionConstructorFailed
  {
    this.controller = controller;
    this.fileKind = kind;
  }

  /**
   * Passes 3 to the dialog as its mode, where readFile passes 2. The title text is formatted with
   * the branded appliance name as {0}.
   */
  public void writeFile() throws Exception
  {
    boolean interactiveMode = AmpControllerAvr.interactiveMode;
    String title = null;
    String fileName = null;
    String helpFile = null;
    String text = null;
    Object[] textArgs =
      { AVWorksBranding.getApplianceName(true) };
    if (fileKind == 1)
    {
      text = resources.getString("AvrApplianceFileIO_Write_Configuration");
      title = MessageFormat.format(text, textArgs);
      fileName = resources.getString("AvrApplianceFileIO_File_name_");
      helpFile = "IDH_WRITE_CONFIGURATION_FILE";

      if (interactiveMode == true)
      {
        text = resources.getString("AvrApplianceFileIO_Write_User_Database");
        title = MessageFormat.format(text, textArgs);
        fileName = resources.getString("AvrApplianceFileIO_File_name_");
        helpFile = "IDH_WRITE_USER_DATABASE_FILE";
      }
    }
    else
    {
      text = resources.getString("AvrApplianceFileIO_Write_User_Database");
      title = MessageFormat.format(text, textArgs);
      fileName = resources.getString("AvrApplianceFileIO_File_name_");
      helpFile = "IDH_WRITE_USER_DATABASE_FILE";
    }

    // On the first call the dialog is built from these values. On later calls the existing dialog
    // is reconfigured instead of a new one being created.
    if (fileDialog == null)
    {
      fileDialog = new JDialogFileSelection(
          controller, title,
          fileName, fileKind,
          3,
          helpFile);
      if (interactiveMode)
      {
        fileDialog.set(
            title,
            fileName, fileKind,
            3,
            helpFile);
      }
    }
    else
    {
      fileDialog.set(
          title,
          fileName, fileKind,
          3, helpFile);
    }

    // The dialog is disposed after it is shown, and the same object is reconfigured by set on the
    // next call.
    fileDialog.showDialog();
    fileDialog.dispose();

  }

  /**
   * Mirrors writeFile, but with the read titles and help topics, a "save to" label, and mode 2.
   */
  public void readFile() throws Exception
  {
    boolean interactiveMode = AmpControllerAvr.interactiveMode;
    String title;
    String fileName = resources.getString("AvrApplianceFileIO_Save_to_");
    Object[] textArgs =
      { AVWorksBranding.getApplianceName(true) };

    String helpFile;
    if (fileKind == 1)
    {
      title = MessageFormat.format(resources.getString(
          "AvrApplianceFileIO_Read_Configuration"), textArgs);
      helpFile = "IDH_READ_CONFIGURATION_FILE";

      if (interactiveMode == true)
      {
        title = MessageFormat
                .format(resources
                        .getString("AvrApplianceFileIO_Read_User_Database"),
                        textArgs);
        helpFile = "IDH_READ_USER_DATABASE_FILE";
      }
    }
    else
    {
      title = MessageFormat
              .format(resources.getString(
          "AvrApplianceFileIO_Read_User_Database"), textArgs);
      helpFile = "IDH_READ_USER_DATABASE_FILE";
    }

    if (fileDialog == null)
    {
      fileDialog = new JDialogFileSelection(controller, title,
                                            fileName, fileKind,
                                            2,
                                            helpFile);

      if (interactiveMode == true)
      {
        fileDialog.set(title,
                       fileName, fileKind,
                       2,
                       helpFile);
      }
    }
    else
    {
      fileDialog.set(title,
                     fileName, fileKind,
                     2,
                     helpFile);
    }

    fileDialog.showDialog();
    fileDialog.dispose();
  }
}

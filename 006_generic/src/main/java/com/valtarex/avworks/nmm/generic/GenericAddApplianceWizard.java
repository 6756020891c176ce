/*
 * Builds and runs the modal wizard for adding a generic appliance. showWizard looks up the
 * product, fills a JDialogWizard with shared values and five numbered pages (IP entry, naming,
 * network search, not-found and completion), shows it from page 1 and reports whether Back was
 * pressed. The static backPressed flag is shared with the pages through setBackPressed, so it is
 * reset before each run and read only after the dialog closes. The search page receives the
 * GenericNmmInterface passed in by the caller. A main method runs the wizard as a standalone
 * harness.
 */
package com.valtarex.avworks.nmm.generic;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksService;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.ProductsDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Frame;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIManager;

public class GenericAddApplianceWizard
{
	/**
	 * All page titles and texts come from this bundle and are formatted with the branded appliance
	 * name as argument {0}.
	 */
	static ResourceManager resources = ResourceManager
		.getManager("com.valtarex.avworks.nmm.generic.Res");
	/**
	 * Static, so it is shared by every wizard run in the process; showWizard resets it on entry.
	 */
	private static boolean backPressed = false;
	/**
	 * Lazily filled by the completion-page icon lookup and reused on later runs.
	 */
	static Class wizardClass;
	/**
	 * While it is 0 showWizard leaves JPanelAddWizardSearchNetwork.counter alone; when nonzero, a
	 * finished run increments that counter, and GenericNmmInterface switches its naming,
	 * action-list and property checks to other paths.
	 */
	public static int flowCheck = 0;

	public static boolean showWizard(Frame parent, int productType,
		GenericNmmInterface iface) throws ExceptionRequestFailed
	{
		// Read once on entry, so the counter increment at the end depends on the value at the
		// start, not on any change made while the dialog is open.
		int check = flowCheck;
		Trace.logInfo("GenericAddApplianceWizard", "showWizard ProductId="
			+ productType);
		String s = AVWorksBranding.getApplianceName(true);
		Object[] arguments = new Object[] { s };
		String newWizardTitle = MessageFormat.format(resources
			.getString("GenericAddApplianceWizard_New_Wizard_Title"), arguments);
		// Cleared so that a Back press from an earlier run does not carry over into this run's
		// result.
		backPressed = false;
		boolean wasBackPressed;
		try
		{
			Trace.logInfo("GenericAddApplianceWizard",
				"Getting Product Info for product");
			ProductInfo productInfo = ProductsDb.getProductInfo(productType);
			String name = productInfo.getName();
			Trace.logInfo("GenericAddApplianceWizard", "Product Type is "
				+ name);
			Trace.logInfo("GenericAddApplianceWizard",
				"Creating Generic Add Appliance Wizard");
			JDialogWizard wizard = new JDialogWizard(parent);
			// The "ProductType" key holds the argument array with the branded appliance name, not
			// the productType number.
			wizard.putValue("ProductType", arguments);
			wizard.putValue("ProductInfo", productInfo);
			Trace.logInfo("GenericAddApplianceWizard",
				"Adding EnterApplianceIP Panel");
			// Page numbers 1 to 5 set the order that showPage(1) starts from. The titles get a
			// trailing space appended after formatting.
			JPanelAddWizardEnterApplianceIP enterIP = new JPanelAddWizardEnterApplianceIP(
				wizard, 1, newWizardTitle);
			wizard.addInteriorPage(MessageFormat
				.format(
					resources
						.getString("GenericAddApplianceWizard_New_Wizard_Locate_Product"),
					arguments)
					+ " ", MessageFormat
				.format(
					resources
						.getString("GenericAddApplianceWizard_New_Wizard_Enter_Address_Information"),
					arguments), null, enterIP);
			Trace.logInfo("GenericAddApplianceWizard",
				"Adding EnterApplianceName Panel");
			JPanelAddWizardEnterApplianceName enterName = new JPanelAddWizardEnterApplianceName(
				wizard, 2, newWizardTitle);
			wizard.addInteriorPage(MessageFormat
				.format(
					resources
						.getString("GenericAddApplianceWizard_Name"),
					arguments)
					+ " ", MessageFormat
				.format(
					resources
						.getString("GenericAddApplianceWizard_New_Wizard_Set_Appliance_Name"),
					arguments), null, enterName);
			Trace.logInfo("GenericAddApplianceWizard",
				"Adding SearchNetwork Panel");
			// Only the search page receives iface, so it is the page that can reach the discovery
			// code of the calling interface.
			JPanelAddWizardSearchNetwork search = new JPanelAddWizardSearchNetwork(wizard, 3,
				newWizardTitle, iface);
			wizard.addInteriorPage(resources
				.getString("GenericAddApplianceWizard_New_Wizard_Searching_Network"),
				MessageFormat
					.format(
						resources
							.getString("GenericAddApplianceWizard_New_Wizard_Searching_For"),
						arguments), null, search);
			Trace.logInfo("GenericAddApplianceWizard",
				"Adding ApplianceNotFound Panel");
			JPanelAddWizardApplianceNotFound notFound = new JPanelAddWizardApplianceNotFound(
				wizard, 4, newWizardTitle);
			wizard.addInteriorPage(resources
				.getString("GenericAddApplianceWizard_New_Wizard_Not_Found"),
				MessageFormat
					.format(
						resources
							.getString("GenericAddApplianceWizard_New_Wizard_Was_Not_Found"),
						arguments), null, notFound);
			Trace.logInfo("GenericAddApplianceWizard", "Adding Finish Panel");
			// The welcome icon is loaded as a resource next to the JDialogWizard class. That class
			// is resolved once and cached in wizardClass.
			wizard.addCompletionPage(5, newWizardTitle, new ImageIcon(
				((wizardClass != null) ? wizardClass
					: (wizardClass = loadClass("com.valtarex.lib.gui.wizards.JDialogWizard")))
					.getResource("welcome.gif")));
			// Presets the completion page with the unsuccessful-save texts. Other code can replace
			// them through setFinishPageValues, which uses the same five keys.
			setFinishPageValues(wizard, MessageFormat
				.format(
					resources
						.getString("GenericAddApplianceWizard_New_Wizard_Unsuccessful"),
					arguments), new Boolean(true), MessageFormat.format(resources
				.getString("GenericAddApplianceWizard_Unable_to_save_new_appliance"),
				arguments), resources
				.getString("GenericAddApplianceWizard_To_close_wizard_Finish"),
				new Integer(4));
			Trace.logInfo("GenericAddApplianceWizard",
				"Showing Generic New Appliance Wizard");
			wizard.pack();
			wizard.showPage(1);
			// The code after this reads backPressed and disposes the dialog, so it relies on
			// setVisible returning only after the wizard has closed.
			wizard.setVisible(true);
			Trace.logInfo("GenericAddApplianceWizard",
				"Generic New Appliance Wizard Done");
			wizard.dispose();
			if ( backPressed )
			{
				Trace.logInfo("GenericAddApplianceWizard",
					"Generic New Appliance BACK pressed");
			}
			wasBackPressed = backPressed;
		}
		catch ( Exception theException )
		{
			Trace.logError("GenericAddApplianceWizard",
				"Unable to create Add Wizard", theException);
			throw new ExceptionRequestFailed(theException);
		}
		if ( check != 0 )
			JPanelAddWizardSearchNetwork.counter++;
		// true means a page called setBackPressed(true) during this run.
		return wasBackPressed;
	}

	/**
	 * Standalone harness: uses the system look and feel, starts logging and the service, then
	 * shows the wizard for product type 1 with NMM id 1000000. The service is shut down in every
	 * case before the process exits.
	 */
	public static void main(String[] args)
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		Trace.startLogging(null);
		try
		{
			AVWorksService.start();
			JFrame parent = new JFrame();
			showWizard(parent, 1, new GenericNmmInterface(1000000, parent));
		}
		catch ( Exception e )
		{
			// Only a fixed message is logged; the caught exception is not passed to the log.
			Trace.logError("GenericAddApplianceWizard", "Unit Test Error");
		}
		finally
		{
			AVWorksService.shutdown();
		}
		System.exit(0);
	}

	public static void setBackPressed(boolean bPressed)
	{
		backPressed = bPressed;
	}

	/**
	 * Stores the five completion-page values under fixed keys. A later call overwrites the values
	 * from an earlier one.
	 */
	public static void setFinishPageValues(JDialogWizard wizard,
		Object theFinishHeader, Object theFinishExclamation,
		Object theFinishStatus, Object theFinishClose, Object theFinishButtons)
	{
		wizard.putValue("FinishHeader", theFinishHeader);
		wizard.putValue("FinishExclamation", theFinishExclamation);
		wizard.putValue("FinishStatus", theFinishStatus);
		wizard.putValue("FinishClose", theFinishClose);
		wizard.putValue("FinishButtons", theFinishButtons);
	}

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the original as
	 * cause, so the lookup can sit inline inside an expression.
	 */
	static Class loadClass(String className)
	{
		try
		{
			Class _theClass = Class.forName(className);
			return _theClass;
		}
		catch ( java.lang.ClassNotFoundException ex )
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}

}

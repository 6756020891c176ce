package com.valtarex.avworks.explorer;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Frame;
import java.text.MessageFormat;

import javax.swing.ImageIcon;

/**
 * The New Appliance wizard: a welcome page, then the product selection page, which hands over to
 * the NMM's own add wizard of the chosen product.
 */
public class NewApplianceWizard
{
	static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");

	/**
	 * Builds and shows the modal wizard over the given frame.
	 */
	public static void showWizard(Frame owner) throws Exception
	{
		Trace.logInfo("NewApplianceWizard", "showWizard");
		JDialogWizard wizard = new JDialogWizard(owner);
		ImageIcon imageIcon = new ImageIcon(JDialogWizard.class.getResource("welcome.gif"));
		Object[] names = new Object[] { BrandingInfo.getApplianceNameSingular() };
		String title = MessageFormat.format(resourceManager.getString("NewApplianceWizard_New_Appliance_Wizard"), names);

		// welcome page 1 leads to the product selection page 2
		wizard.addWelcomePage(1, 2, title,
			MessageFormat.format(resourceManager.getString("NewApplianceWizard_Welcome_to_the"), names),
			MessageFormat.format(resourceManager.getString("NewApplianceWizard_This_wizard_will_help"), names),
			imageIcon);
		wizard.setWizardButtons(JDialogWizard.WIZARD_ENABLE_NEXT | JDialogWizard.WIZARD_ENABLE_CANCEL);
		wizard.setDefaultButton(JDialogWizard.WIZARD_ENABLE_NEXT);

		JPanelNewWizardProductSel productPanel = new JPanelNewWizardProductSel(wizard, 2, title);
		wizard.addInteriorPage(resourceManager.getString("NewApplianceWizard_Select_Product"),
			MessageFormat.format(resourceManager.getString("NewApplianceWizard_Select_the_product"), names), null,
			productPanel);

		wizard.setResizable(true);
		wizard.pack();
		wizard.setResizable(false);
		wizard.setVisible(true);
	}
}

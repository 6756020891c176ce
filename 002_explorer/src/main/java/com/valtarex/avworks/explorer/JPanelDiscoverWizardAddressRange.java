package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.gui.components.JTextFieldIPAddress;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class JPanelDiscoverWizardAddressRange extends JPanel implements InterfaceWizardPanel
{
	static ResourceManager resources = ResourceManager.getManager( "com.valtarex.avworks.explorer.Res" );

	GridBagLayout layout = new GridBagLayout();
	private JDialogWizard wizard = null;

	private int pageID = 2;
	private int defaultPage = 3;
	private String title = "";

	JLabel instructionLabel = new JLabel();
	JLabel fromLabel = new JLabel();
	JLabel toLabel = new JLabel();

	/**
	 * Declared before the two fields because instance initializers run in text order; placed below
	 * them, it would still be 0 when the fields are constructed.
	 */
	int ipColumns = 3;
	JTextFieldIPAddress fromField = new JTextFieldIPAddress(ipColumns);
	JTextFieldIPAddress toField = new JTextFieldIPAddress(ipColumns);

	/**
	 * Read once, when the class is initialized, and shared by every instance.
	 */
	private static boolean useDefaultAddressRange = AVWorksBranding.getDefaultAddressRange();
	

	/**
	 * A failure in jbInit is only logged, leaving the page partly laid out instead of failing
	 * construction.
	 */
	public JPanelDiscoverWizardAddressRange(JDialogWizard wizard, int pageID, String title)
	{
		this.wizard = wizard;
		this.pageID = pageID;
		this.title = title;

		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			// page did not load
			Trace.logError("DiscoverWizard-AddressRange", "*** constructor Unable to load page.");
			Trace.logError("DiscoverWizard-AddressRange", e.getMessage());
		}
	}

	void jbInit() throws Exception
	{
		instructionLabel.setText(resources.getString("JPanelDiscoverWizardAddressRange_Please_enter_the"));

		this.setLayout(layout);

		// panel labels
		fromLabel.setText(resources.getString("JPanelDiscoverWizardAddressRange_From_Address_"));
		toLabel.setText(resources.getString("JPanelDiscoverWizardAddressRange_To_Address_"));

		// add the components
		this.add(instructionLabel, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 11, 11), 0, 0));
		this.add(fromLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 24, 11, 12), 0, 0));
		this.add(toLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 24, 0, 12), 0, 0));

		// The fields sit in column 1 beside their labels, and the 200-pixel right inset keeps them
		// from stretching across the whole page.
		this.add(fromField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 11, 200), 0, 0));
		this.add(toField, new GridBagConstraints(1, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 0, 200), 0, 0));
	}

	// get the wizard page name
	public String getTitle()
	{
		return title;
	}

	// get the page id
	public int getID()
	{
		return pageID;
	}

	// action to perform when the page is initiated
	public void onInit()
	{
	}

	// action to perform when the page is activated
	public void onSetActive()
	{
		boolean singleIteration = AbstractTableModelUnitList.singleIteration;

		try
		{
			// FromAddress is null until onNext has stored a range; ToAddress is read only when
			// FromAddress exists, since onNext stores both together.
			Long fromValue = (Long) wizard.getValue("FromAddress");
			setAddresses:
			{
				if (fromValue != null)
				{
					Trace.logInfo("DiscoverWizard-AddressRange", "onSetActive Setting From Address");
					final long fromAddress = fromValue.longValue();
					Trace.logInfo("DiscoverWizard-AddressRange", "onSetActive Setting To Address");
					final long toAddress = ((Long) wizard.getValue("ToAddress")).longValue();

					// The values are copied into final locals so the runnable can format them
					// later on the event dispatch thread.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							fromField.setText(IpAddress.toString(fromAddress));
							toField.setText(IpAddress.toString(toAddress));
						}
					});

					// Leaving the labelled block here keeps the stored range from being
					// overwritten by the local-address or blank defaults below.
					if (!singleIteration)
						break setAddresses;
				}
				if (useDefaultAddressRange)
				{
					// no previous entry, so default the from address to a local address
					Enumeration networkInterfaceList = NetworkInterface.getNetworkInterfaces();
					// Labelled so that a match in the inner loop ends the search across all
					// interfaces, not just the current one.
					interfaceFor : 
					    while (networkInterfaceList.hasMoreElements())
	    				{
	    					NetworkInterface networkInterface = (NetworkInterface) networkInterfaceList.nextElement();

	    					Enumeration ipAddressList = networkInterface.getInetAddresses();

	    					while (ipAddressList.hasMoreElements())
	    					{
	    						// always check for first InetAddress (in the list)
	    						final InetAddress localhost = (InetAddress) ipAddressList.nextElement();
	    						byte[] address = localhost.getAddress();

	    						// be sure to ignore loopback and zero address of 0.0.0.0, and IPv6 addresses
	    						if ((address.length != 4) || (address[0] == 0) && (address[1] == 0) && (address[2] == 0) && (address[3] == 0)
	    								|| (address[0] == 127))
	    						{
	    							continue;
	    						}

	    						// setting the address
	    						SwingUtilities.invokeLater(new Runnable()
	    						{
	    							public void run()
	    							{
	    								fromField.setText(localhost.getHostAddress());
	    								toField.setText("");
	    							}
	    						});
	    						// The first accepted address wins, and To is cleared so the user
	    						// must type the end of the range.
	    						break interfaceFor;

	    					}
	    					if (singleIteration)
	    						break;
	    				}

	    			Trace.logInfo("DiscoverWizard-AddressRange", "onSetActive Exiting For addresses ");

					if (!singleIteration)
						break setAddresses;
				}
				// Reached when no range is stored and the default-range option is off.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						// blank the fields for manual entry
						fromField.setText("");
						toField.setText("");
					}
				});

				Trace.logInfo("DiscoverWizard-AddressRange", "onSetActive Done, set blank addresses.");
			}
		}
		catch (Exception e)
		{
			// Catches a SocketException from getNetworkInterfaces or a failed cast of a wizard
			// value; the fields then keep whatever text they already held.
			Trace.logError("DiscoverWizard-AddressRange", "*** onSetActive Unable to determine local host address");
			Trace.logError("DiscoverWizard-AddressRange", e.getMessage());
		}

		Trace.logInfo("DiscoverWizard-AddressRange", "onSetActive Updating Button State");
		// The buttons are reset on every activation, even after a failure above.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				wizard.setDefaultButton(JDialogWizard.BUTTON_NEXT);
				wizard.setWizardButtons(JDialogWizard.WIZARD_ENABLE_BACK | JDialogWizard.WIZARD_ENABLE_NEXT | JDialogWizard.WIZARD_ENABLE_CANCEL);
			}
		});

		Trace.logInfo("DiscoverWizard-AddressRange", "onSetActive exiting");
	}

	// action to perform when the next button is pressed
	public int onNext()
	{
		boolean done = AbstractTableModelUnitList.singleIteration;
		Trace.logInfo("DiscoverWizard-AddressRange", "onNext");
		// Both starting values are overwritten before the comparison below on every path that
		// reaches it.
		long fromAddress = 0xffffffff;
		long toAddress = 0;

		// validate the "from" IP address
		try
		{
			// An invalid field returns 2 without showing a message, while a parse failure below
			// does show one.
			if (this.fromField.isDataValid() == false)
			{
				Trace.logError("DiscoverWizard-AddressRange", "onNext Invalid From Address");
				return 2;
			}

			// A parse failure arrives as ExceptionInvalidArgument and is handled by the catch
			// below.
			fromAddress = IpAddress.getLong(this.fromField.getText().trim());

			if (done)
			{
				Trace.logError("DiscoverWizard-AddressRange", "onNext Invalid From Address");
				return 2;
			}
		}
		catch (ExceptionInvalidArgument e)
		{

			Trace.logError("DiscoverWizard-AddressRange", e.getMessage(), e);
			Message.invokeLater(this, resources.getString("JPanelDiscoverWizardAddressRange_The_From_Address_field"), this.toField);
			return 2;
		}

		// validate the "to" IP address
		try
		{
			// validate the "to" IP address
			if (this.toField.isDataValid() == false)
			{
				Trace.logError("DiscoverWizard-AddressRange", "onNext Invalid To Address");
				return 2;
			}

			// As for From, a parse failure arrives as ExceptionInvalidArgument.
			toAddress = IpAddress.getLong(this.toField.getText().trim());

			if (done)
			{
				Trace.logError("DiscoverWizard-AddressRange", "onNext Invalid To Address");
				return 2;
			}
		}
		catch (ExceptionInvalidArgument e)
		{
			Trace.logError("DiscoverWizard-AddressRange", e.getMessage(), e);
			Message.invokeLater(this, resources.getString("JPanelDiscoverWizardAddressRange_The_To_Address_field"), this.toField);
			return 2;
		}

		// validate that the "to" address is greater
		if (toAddress < fromAddress)
		{
			Trace.logError("DiscoverWizard-AddressRange", "onNext Invalid To Address (From greater than To)");
			Message.invokeLater(this, resources.getString("JPanelDiscoverWizardAddressRange_The_To_Address_field3"), this.toField);
			return 2;
		}

		Long fromValue = new Long(fromAddress);
		Long toValue = new Long(toAddress);

		// save the user's choices in the wizard
		wizard.putValue("FromAddress", fromValue);
		// Stored as Long so that a later onSetActive can read them back through its casts.
		wizard.putValue("ToAddress", toValue);
		// The community is set to "public" each time, since this page has no field for it.
		wizard.putValue("Community", "public");

		// return the page to display
		return 3;
	}

	// action to perform when the back button is pressed
	public int onBack()
	{

		// update the wizard buttons
		wizard.setWizardButtons(10);

		// return to the previous page
		return wizard.getPreviousPageID();
	}

	// action to perform when the finish button is pressed
	public boolean onFinish()
	{
		return true;
	}

	// action to perform when the page is deactivated
	public void onDestroy()
	{
	}

}

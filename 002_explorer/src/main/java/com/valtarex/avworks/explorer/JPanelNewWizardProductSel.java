/*
 * Lets the user pick a vendor and product while adding an appliance, then hands that product to
 * its NMM's own new-appliance wizard. onSetActive reloads the product table from ProductsDb into
 * the products field, which every list builder and launchNmmNewApplianceWizard then read.
 * Selecting a vendor fills the product list through valueChanged. onNext validates the two
 * selections and launches the NMM wizard. A single vendor skips the vendor column, and a vendor
 * with no addable products launches straight away. List model updates are queued on the event
 * dispatch thread, so they land after the code that requested them.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.InterfaceAVWorksNMM;
import com.valtarex.avworks.services.NmmDb;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.Products;
import com.valtarex.avworks.services.ProductsDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.Patch;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JPanelNewWizardProductSel extends JPanel implements InterfaceWizardPanel, ListSelectionListener
{
	/**
	 * Shared by every instance; supplies the label texts, the user messages and the name of the
	 * Aggregator Other Device entry.
	 */
	static ResourceManager resourceManager = ResourceManager.getManager( "com.valtarex.avworks.explorer.Res" );

	JLabel selectProductLabel= new JLabel();
	JLabel vendorLabel= new JLabel();
	JLabel productLabel= new JLabel();
	JScrollPane vendorScrollPane= new JScrollPane();
	JScrollPane productScrollPane= new JScrollPane();
	JList vendorList= new JList();
	JList productList= new JList();
	GridBagLayout panelLayout= new GridBagLayout();

	private JDialogWizard wizard = null;
	private int pageId = -1;
	private String title = "";
	/**
	 * Lets the anonymous Runnables reach the panel, since inside them this refers to the Runnable.
	 */
	private final JPanelNewWizardProductSel self = this;

	/**
	 * Filled by readProductList; stays null until the first successful read, which valueChanged
	 * and the list builders check for.
	 */
	private ProductInfo[] products = null;

	/**
	 * Builds the components and then installs the list models, so the lists are usable before the
	 * wizard first activates the page.
	 */
	public JPanelNewWizardProductSel( final JDialogWizard wizard, final int pageId, final String title ) throws ExceptionConstructorFailed
	{
		this.wizard = wizard;
		this.pageId = pageId;
		this.title = title;

		try 
		{
        	// Any failure while building the layout is logged and turned into
        	// ExceptionConstructorFailed, so the caller never gets a half-built panel.
        	jbInit();
        }
        catch (Exception e)
		{
        	Trace.logError( "NewApplianceWizard", "Unable to initialize panel" );
            throw new ExceptionConstructorFailed();
		}
		onInit();
		(new Patch()).fixNonResizableDlg( this.wizard );
	}

	/**
	 * Lays out a two-column grid: a heading spanning both columns in row 0, the Vendor and Product
	 * labels in row 1, and the two scrolling lists in row 2. Only the lists have weight 1.0, so
	 * they take all extra space. The right inset of 11 on the vendor column separates it from the
	 * product column.
	 */
	void jbInit() throws Exception
	{
		setLayout( panelLayout );	
		selectProductLabel.setText(
			resourceManager.getString("JPanelNewWizardProductSel_Select_Product_From_List" ) );
		vendorLabel.setText(
			resourceManager.getString("JPanelNewWizardProductSel_Vendor_" ) );
		productLabel.setText(
			resourceManager.getString("JPanelNewWizardProductSel_Product_" ) );
		productScrollPane.setPreferredSize(new Dimension(100, 132));
		vendorScrollPane.setPreferredSize(new Dimension(100, 132));

		add( selectProductLabel, new GridBagConstraints(
				0, 0, 2, 1, 0.0, 0.0
				, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE
				, new Insets( 0, 0, 0, 0 ), 0, 0) );
		add( vendorLabel, new GridBagConstraints(
				0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE
				, new Insets( 12, 0, 0, 11 ), 0, 0) );
		add( productLabel, new GridBagConstraints(
				1, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE
				, new Insets( 12, 0, 0, 0 ), 0, 0) );
		add( vendorScrollPane, new GridBagConstraints(
				0, 2, 1, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH
				, new Insets( 0, 0, 0, 11 ), 0, 0) );
		vendorScrollPane.getViewport().add( vendorList, null );
		add( productScrollPane, new GridBagConstraints(
				1, 2, 1, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH
				, new Insets( 0, 0, 0, 0 ), 0, 0) );
		productScrollPane.getViewport().add( productList, null );
	}

	public String getTitle()
	{
		return title;
	}

	public int getID()
	{
		return pageId;
	}

	/**
	 * Only the product list is forced to single selection. The vendor list keeps the default mode,
	 * which is why onNext and valueChanged count the selected vendors themselves.
	 */
	public void onInit()
	{
		Trace.logInfo( "NewApplianceWizard", "onInit setting List models" );

		// Set the list models before the list is displayed.
		vendorList.setModel( new DefaultListModel() );
		productList.setModel( new DefaultListModel() );
		productList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		// Only the vendor list is registered, so valueChanged reacts to vendor choices alone.
		vendorList.addListSelectionListener( this );
	}

	/**
	 * Runs each time the page is shown, so the product table is re-read from the database every
	 * time. If the read fails, the error has already been shown and the page keeps whatever lists
	 * it had.
	 */
	public void onSetActive()
	{
		if( ! readProductList() )
		{
			return;
		}

		// If there is more than one Vendor then display the Vendor list.
		// If there is only one Vendor then hide the Vendor list and show its Products.
		// If there is only one Product then load the New Appliance Wizard.

		// Do the following on the Dispatch thread.
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				wizard.setWizardButtons( 11 );
	        	wizard.setDefaultButton( 2 );

				String vendor = null;
				String product = null;

				// Computed inside the queued Runnable, after readProductList has refreshed
				// products.
				String [] vendors = getEnabledVendorList();

				updateVendorList( vendors );

				// With several vendors, the vendor column is shown and the user picks from it;
				// valueChanged then fills the product list.
				if( vendors.length > 1 )
				{
					vendorScrollPane.setVisible( true );
					vendorList.setVisible( true );
					vendorLabel.setVisible( true );
					// Forces an immediate relayout so the change in visibility takes effect before
					// the page is painted.
					self.getLayout().layoutContainer(self);

					if( AbstractTableModelUnitList.singleIteration )
					{
						return;
					}
				}
				// With exactly one vendor, its column is hidden. updateVendorList has already
				// selected it, because it was the only entry.
				if (vendors.length == 1)
				{
					vendorScrollPane.setVisible( false );
					vendorLabel.setVisible( false );
					vendorList.setVisible( false );
					self.getLayout().layoutContainer(self);
					vendor = vendors[0];
					String[] products = getEnabledProductListForVendor( vendor );
					updateProductsList( products );
					// getEnabledProductListForVendor always appends the Aggregator Other Device
					// entry. A length of 1 therefore means this vendor has no other addable
					// product, and the single entry is that aggregator entry.
					if( products.length == 1 )
					{
						product = products[0];
						// Convert the Aggregator Other Device entry to the aggregator product, as onNext does.
						if( product.equalsIgnoreCase( resourceManager.getString(
							"JPanelNewWizardProductSel_AggregatorOtherDevice" ) ) )
						{
							try
							{
								// Failure here is only logged, and the unconverted entry name is
								// passed on. launchNmmNewApplianceWizard then finds no match and
								// shows its error message.
								ProductInfo[] pis = ProductsDb.getProductList(
									"WHERE ID=" + Products.getAggProductByVendor( vendor ) );
								product = pis[0].getName();
							}
							catch (Exception ex)
							{
								Trace.logError( "NewApplianceWizard - onSetActive"
									, "Unable to retrieve Aggregator device name:  " + ex );
							}
						}
						if( launchNmmNewApplianceWizard( vendor, product ) )
						{
							Trace.logInfo( "NewApplianceWizard", "User did NOT press BACK so close" );
							wizard.closeWizard( true );
							return;
						}
						else
						{
			    			// The NMM wizard returned without closing, so the main wizard is sent
			    			// back to page 1.
			    			wizard.showPage( 1 );
			    			if( AbstractTableModelUnitList.singleIteration )
			    			{
			    				return;
			    			}
						}
					}
				}
			}
		} );
	}

	/**
	 * Returns 2 on every path that keeps the user here. It returns -1 only after the wizard has
	 * been closed.
	 */
	public int onNext()
	{
		Object[] vendors = vendorList.getSelectedValues();
		// Check to see if a vendor was selected.
		if( vendors.length != 1 )
		{
			Message.show( this
				, resourceManager.getString("JPanelNewWizardProductSel_Please_Select_Vendor" )
				, vendorList );
			return 2;
		}

		Object[] products = productList.getSelectedValues();
		// Check to see if a product was selected.
		if( products.length != 1 )
		{
			Message.show( this
				, resourceManager.getString("JPanelNewWizardProductSel_Please_Select_Product" )
				, productList );
			return 2;
		}

		// Launch the NMM wizard.
		String vendor = (String)vendors[0];
		String product = (String)products[0];

		// The user may have selected Aggregator Other Device.
		// Convert the product to an aggregator.
		if( product.equalsIgnoreCase( resourceManager.getString(
			"JPanelNewWizardProductSel_AggregatorOtherDevice" ) ) )
		{
			// Search the Product DB for the Aggregator with this vendor name.
			String where =
				"WHERE ID=" + Products.getAggProductByVendor( vendor );
			try
			{
				ProductInfo[] pis =
					ProductsDb.getProductList( where );
				// Only the first row of the query result is used.
				product = pis[0].getName();
			}
			catch (ExceptionRequestFailed rf)
			{
				Trace.logError( "NewApplianceWizard - OnNext"
					, "Unable to retrieve Aggregator device name:  " + rf );
				Message.show( this
					, resourceManager.getString("JPanelNewWizardProductSel_Please_Select_Product" )
					, productList );
				return 2;
			}
			catch (ExceptionNoValue nv)
			{
				Trace.logError( "NewApplianceWizard - OnNext"
					, "Unable to retrieve Aggregator device name:  " + nv );
				Message.show( this
					, resourceManager.getString("JPanelNewWizardProductSel_Please_Select_Product" )
					, productList );
				return 2;
			}
		}

		if( launchNmmNewApplianceWizard( vendor, product ) )
		{
			Trace.logInfo( "NewApplianceWizard", "User did NOT press BACK so close" );
			wizard.closeWizard( true );
			return -1;
		}
		else
		{
			return 2;
		}
	}

	public int onBack()
	{
		return wizard.getPreviousPageID();
	}

	public void onDestroy()
	{
	}

	public boolean onFinish()
	{
		return true;
	}

	/**
	 * Assigns the whole table to products; each row is logged with its enabled and add-allowed
	 * flags. Any exception shows the Unable To Retrieve Vendors message and returns false, so
	 * onSetActive stops.
	 */
	private boolean readProductList()
	{
		try
		{
			Trace.logInfo( "NewApplianceWizard", "Reading Product List from DBase" );
			// Retrieve list of products.
			products = ProductsDb.getProductList();

			// Display the array of product info
			for (int i = 0; i < products.length; ++i)
	    	{
				boolean isEnabled = products[i].isEnabled();
				boolean isAddAllowed = products[i].isAddAllowed();
				Trace.logInfo( "NewApplianceWizard", "PRODUCT " + products[i].getName()
					+ " " + products[i].getVendor() + ( isEnabled ? "=ENABLED" : "=DISABLED" )
					+ ( isAddAllowed ? " ADD=ENABLED" : " ADD=DISABLED" ) );
	    		if( AbstractTableModelUnitList.singleIteration ) break;
	    	}
		}
		catch (Exception e)
		{
			Trace.logError( "NewApplianceWizard", "Unable to retrieve list of products", e );

			Message.show( this,
				resourceManager.getString("JPanelNewWizardProductSel_Unable_To_Retrieve_Vendors" ) );

			return false;
		}

		return true;
	}

	/**
	 * Keeps each vendor that has at least one product that is enabled, allows adding, and has an
	 * ID other than Integer.MAX_VALUE. Duplicates are compared case-insensitively, and the first
	 * spelling seen is kept. For example, Acme (ID 5), acme (ID 150) and Beta (ID MAX_VALUE) give
	 * just {"Acme"}. The result keeps database order and is not sorted.
	 */
	private String[] getEnabledVendorList()
	{
		Trace.logInfo( "NewApplianceWizard", "Getting Vendor List" );

		// Remove duplicates from vendor list.
		Vector list = new Vector();
		String vendor;
		boolean found;
		if( products == null )
		{
			// Return a zero length array.
			return new String[0];
		}

		// A linear scan of list for each product makes this quadratic, which only matters for a
		// large product table.
		for (int i = 0; i < products.length; ++i)
		{
			if( products[i].isEnabled() && products[i].isAddAllowed()
				&& products[i].getID() != Integer.MAX_VALUE )
			{
				vendor = products[i].getVendor();
				found = false;
				Enumeration e = list.elements();
				// Check for duplicates.
				while( e.hasMoreElements() )
				{
					if( ((String)e.nextElement()).equalsIgnoreCase( vendor ) )
					{
						found = true;
					}
					if( AbstractTableModelUnitList.singleIteration ) break;
				}
				// If not a duplicate then add new vendor.
				if( !found )
				{
					list.addElement( vendor );
					Trace.logInfo( "NewApplianceWizard", "Found Enabled Vendor " + vendor );
				}
			}
			if( AbstractTableModelUnitList.singleIteration ) break;
		}

		String[] result = new String[list.size()];
		list.copyInto( result );
		return result;
	}

	/**
	 * Products with ID Integer.MAX_VALUE match every vendor, so they appear in every vendor's
	 * list. Duplicate names are dropped by exact, case-sensitive match. In the example above, for
	 * "Acme" it keeps Acme's ID 5 product and Beta's MAX_VALUE product, drops ID 150, appends the
	 * aggregator entry, and sorts.
	 */
	private String[] getEnabledProductListForVendor( final String vendor )
	{
		Trace.logInfo( "NewApplianceWizard", "Getting Product List for Vendor " + vendor );

		Vector list = new Vector();
		if( products == null )
		{
			// Return a zero length array.
			return new String[0];
		}

		for (int i = 0; i < products.length; ++i)
		{
			if( products[i].isEnabled() && products[i].isAddAllowed() )
			{
				// Add to the product list all products matching the vendor or having the ID Integer.MAX_VALUE.
				if( vendor.equalsIgnoreCase( products[i].getVendor() )
					|| products[i].getID() == Integer.MAX_VALUE )
				{
					// Make sure we don't add a product that matches the Aggregator device range (101-199).
					if( products[i].getID() < 101 || products[i].getID() > 199 )
					{
						// Skip duplicate names.
						if( ! list.contains( products[i].getName() ) )
						{
							list.addElement( products[i].getName() );
						}
					}
					Trace.logInfo( "NewApplianceWizard", "Found Enabled Product " + products[i].getName() );
				}
			}
			if( AbstractTableModelUnitList.singleIteration ) break;
		}

		// Always add the Add Aggregator Device entry.
		list.addElement(
			resourceManager.getString("JPanelNewWizardProductSel_AggregatorOtherDevice"));

		String[] result = new String[list.size()];
		list.copyInto( result );
		// Sorting places the aggregator entry alphabetically among the products rather than last.
		Arrays.sort( result );
		return result;
	}

	/**
	 * Always posts with invokeLater, even from the event dispatch thread, so the model changes
	 * after the current event finishes. Selecting index 0 when there is one vendor fires
	 * valueChanged, which fills the product list.
	 */
	private void updateVendorList( final String[] vendors )
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				DefaultListModel model = (DefaultListModel)vendorList.getModel();
				model.removeAllElements();
				for( int i = 0; i < vendors.length; i++ )
				{
					model.addElement( vendors[i] );
					if( AbstractTableModelUnitList.singleIteration ) break;
				}
				if( vendors.length == 1 )
				{
					vendorList.setSelectedIndex( 0 );
				}
			}
		} );
	}

	/**
	 * Replaces the whole product model on the event dispatch thread. The only entry is preselected
	 * so onNext accepts it without a click.
	 */
	private void updateProductsList( final String[] products )
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				DefaultListModel model = (DefaultListModel)productList.getModel();
				model.removeAllElements();
				for( int i = 0; i < products.length; i++ )
				{
					model.addElement( products[i] );
			    	if( AbstractTableModelUnitList.singleIteration ) break;
				}
				if( products.length == 1 )
				{
					productList.setSelectedIndex( 0 );
				}
			}
		} );
	}

	/**
	 * Returns true when the caller should close this wizard. It returns false both when the NMM
	 * asks to reload the wizard and on any failure. A failure is reported to the user
	 * asynchronously.
	 */
	public boolean launchNmmNewApplianceWizard( String vendor, String product )
	{
		try
		{
			// The generic appliance name comes from branding, with a fallback. Its vendor becomes
			// "All", so it matches only a row with vendor All or ID MAX_VALUE.
			if( product.equalsIgnoreCase( AVWorksBranding.getString(
				"productGenericApplianceName", "Generic Appliance" ) ) )
			{
				vendor = "All";
			}

			Trace.logInfo( "NewApplianceWizard", "Show the NMMs New Appliance Wizard for "
				+ vendor + " " + product );

			// Find the first occurrence of the vendor and product info in the list.
			for (int i = 0; i < products.length; ++i)
			{
				// The first row matching the name, case-insensitively, wins. Its vendor must also
				// match, unless its ID is MAX_VALUE.
				if( product.equalsIgnoreCase( products[i].getName() )
					&& ( vendor.equalsIgnoreCase( products[i].getVendor() )
						|| products[i].getID() == Integer.MAX_VALUE ) )
				{
					Trace.logInfo( "NewApplianceWizard", "F Add Appliance is hidden" );

					int productID = products[i].getID();
					Trace.logInfo( "NewApplianceWizard", "Product ID=" + productID );
					int nmmID = products[i].getNmmID();
					Trace.logInfo( "NewApplianceWizard", "NMM ID=" + nmmID );

					// Resolves the module that owns this product from the row's NMM ID; a failure
					// there falls into the catch below.
					InterfaceAVWorksNMM nmm = NmmDb.getNmm( nmmID );

					// Hide the main Add Appliance wizard.
					Runnable r = new Runnable()
					{
						public void run()
						{
							wizard.setVisible( false );
						}
					};
					// The hide must finish before the NMM wizard opens. It runs directly on the
					// event dispatch thread and through invokeAndWait from any other thread, both
					// synchronous.
					if( SwingUtilities.isEventDispatchThread() )
					{
						r.run();
						if( AbstractTableModelUnitList.singleIteration )
						{
							SwingUtilities.invokeAndWait(r);
						}
					}
					else
					{
						SwingUtilities.invokeAndWait( r );
					}		

					Trace.logInfo( "NewApplianceWizard", "Main Add Appliance is hidden" );

					Trace.logInfo( "NewApplianceWizard", "About to invoke NMM newApplianceWizard method" );

					// Blocks until the NMM wizard returns. A true result means the user went back,
					// so the main wizard is reshown.
					boolean reloadWizard = nmm.newApplianceWizard( productID );

					Trace.logInfo( "NewApplianceWizard", "Back from NMM newApplianceWizard method" );

					if( reloadWizard )
					{
						Trace.logInfo( "NewApplianceWizard", "NMM newApplianceWizard method returned true" );

						SwingUtilities.invokeLater( new Runnable()
						{
							public void run()
							{
								wizard.setVisible( true );
							}
						} );

						return false;
					}
					else
					{
						Trace.logInfo( "NewApplianceWizard", "NMM newApplianceWizard method returned false" );

						Trace.logInfo( "NewApplianceWizard", "Close new appliance wizard" );

						// Close this wizard and the calling wizard.
						return true;
					}
				}
				if( AbstractTableModelUnitList.singleIteration ) break;
			} // end for
			// Reached only when no row matched; it then falls through to the error message below.
			Trace.logError( "NewApplianceWizard", "Unable to find Product Info for "
				+ vendor + " " + product );
		}
		catch (Exception e)
		{
			Trace.logError( "NewApplianceWizard", "Failed to load NMM newApplianceWizard", e );
		}

		// Display an error message and return to the same page
		// so the user can select a new product.
		final String message = MessageFormat.format(
			resourceManager.getString( "JPanelNewWizardProductSel_Unable_Start_New_Appliance_Wizard" )
			, new Object[] { AVWorksBranding.getApplianceName(true)});
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				Message.show( self, message );
			}
		} );
		return false;
	}

	/**
	 * Ignores events until products has been loaded, and refreshes the products only when exactly
	 * one vendor is selected. A multiple selection or a cleared selection leaves the old product
	 * list in place.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		if (products == null)
		{
			return;
		}

		if (e.getSource() == vendorList)
		{
			Object[] vendors = vendorList.getSelectedValues();

			if (vendors.length == 1)
			{
				String vendor = (String)vendors[0];
				updateProductsList( getEnabledProductListForVendor( vendor ) );
			}
		}
	}
}

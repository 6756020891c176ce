/*
 * Modal dialog that lists the licensed products read from ProductsDb and lets the user open an
 * add-license dialog or withdraw a product. The constructor builds the layout in jbInit, which
 * also fills the list model, and a database read failure there aborts construction with
 * ExceptionConstructorFailed after a message is shown. Selecting a row enables Delete. Delete asks
 * for confirmation, looks the product up again by name, clears its enabled and add-allowed flags,
 * writes it back, and then drops the name from the list model. Close, Enter and Escape all dispose
 * the dialog.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.ProductsDb;
import com.valtarex.lib.database.SqlCmd;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.components.JListValtarex;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.Patch;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.StringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JDialogLicenseManager extends JDialogCentered {
	
	/**
	 * Shared by all instances; every visible text and mnemonic set in jbInit and
	 * jButtonDelete_actionPerformed is read from it by key.
	 */
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");
	
	JPanel contentPanel = new JPanel();
	GridBagLayout contentLayout = new GridBagLayout();
	JLabel licensedProductsLabel = new JLabel();
	JPanel buttonPanel = new JPanel();	
	GridBagLayout buttonPanelLayout = new GridBagLayout();
	JButton addButton = new JButton();
	JButton deleteButton = new JButton();
	JButton closeButton = new JButton();
	JButton helpButton = new JButton();
	JLabel messageLabel = new JLabel();
	
	JFrameExplorer explorerFrame;

	/**
	 * Full product array from the database read, including entries that are filtered out of the
	 * list, so list rows are not indexes into this array.
	 */
	ProductInfo[] products;

	/**
	 * Holds product name strings only; it is handed to JDialogAddLicense, and Delete removes
	 * entries from it by name.
	 */
	DefaultListModel productListModel;
	JScrollPane listScrollPane = new JScrollPane();
	JListValtarex productList = new JListValtarex();
	
	public JDialogLicenseManager( java.awt.Frame owningFrame, String title, boolean modal ) 
	throws ExceptionConstructorFailed
	{
		super( owningFrame,title, modal );
		
		try {			
			jbInit();
			pack();
			// The owner is cast only after layout succeeded; an owner that is not a JFrameExplorer
			// throws here and becomes ExceptionConstructorFailed like any other setup error.
			explorerFrame = (JFrameExplorer)owningFrame;
			
			ButtonPanel.equalize( buttonPanel );

			this.getRootPane().setDefaultButton( closeButton );
			
			// Enter and Escape map to the same close handler, so either key dismisses the dialog
			// while it has focus.
			this.addKeyListener (
				new KeyAdapter()
				{
					public void keyPressed( KeyEvent ke ) {
						int keyCode = ke.getKeyCode();
						if (keyCode == KeyEvent.VK_ENTER)
							jButtonClose_actionPerformed();
						else if (keyCode == KeyEvent.VK_ESCAPE)
							jButtonClose_actionPerformed();
					}
				});
				
			closeButton.requestFocus();

		} catch (Exception e) {
            Trace.logError("JDialogLicenseManager", "Exception Occurred in Constructor with the following message\n"+e.getMessage());
            Message.show(this,resources.getString("JDialogLicenseManager_Could_not_display_Lic"));
            throw new ExceptionConstructorFailed();		    
		}
	    (new Patch()).fixNonResizableDlg( this );
	}

	void jbInit() throws Exception {
		contentPanel.setLayout( contentLayout );
		setModal( true );
		setResizable( false );
		setTitle( resources.getString("JDialogLicenseManager_License_Manager") );
		licensedProductsLabel.setText( resources.getString("JDialogLicenseManager_Licensed_products_") );
		buttonPanel.setLayout( buttonPanelLayout );
		addButton.setMnemonic( resources.getString("JDialogLicenseManager_single_char_4").charAt(0) );
		addButton.setText( resources.getString("JDialogLicenseManager_Add") );
		addButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent ae )
				{
					jButtonAdd_actionPerformed( ae );
				}
			}
		);
		// Delete starts disabled because nothing is selected yet; the selection listener below
		// turns it on and off.
		deleteButton.setEnabled(false);	
		deleteButton.setMnemonic( resources.getString("JDialogLicenseManager_single_char_D").charAt(0) );
		deleteButton.setText( resources.getString("JDialogLicenseManager_Delete") );
		deleteButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent ae )
				{
					jButtonDelete_actionPerformed( ae );
				}
			}
		);		
		closeButton.setMnemonic( resources.getString("JDialogLicenseManager_single_char_C").charAt(0) );
		closeButton.setText( resources.getString("JDialogLicenseManager_Close") );
		closeButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent ae )
				{
					jButtonClose_actionPerformed();	
				}
			}
		);
		
		helpButton.setMnemonic( resources.getString("JDialogLicenseManager_single_char_3").charAt(0) );
		helpButton.setText( resources.getString("JDialogLicenseManager_Help"));

		helpButton.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent ae )
				{
					jButtonHelp_actionPerformed();
				}
			}
		);

		productListModel = new DefaultListModel();
		productList.setModel( productListModel );
		// Single selection keeps Delete working on exactly one name taken from getSelectedValue.
		productList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		productList.setVisibleRowCount( 6 );
		productList.addListSelectionListener(
			new ListSelectionListener()
			{
				public void valueChanged( ListSelectionEvent lse )
				{ 	
					jListLicensedProducts_valueChanged( lse ); 
				}
			}
		);

		listScrollPane.setPreferredSize( new Dimension( 240, 120 ) );
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// The label spans three columns on row 0, the list sits at column 0 row 1, the button
		// column fills column 2 across six rows, and the message label lies below the list.
		contentPanel.add(licensedProductsLabel, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 5, 0), 0, 0));
		contentPanel.add(buttonPanel, new GridBagConstraints(2, 0, 1, 6, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		// Buttons are stacked by gridy: Add 0, Delete 1, Close 2, Help 5; the bottom insets of -20
		// pull neighbouring rows closer together.
		buttonPanel.add(closeButton, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(-5, 5, -20, 11), 0, 0));
		buttonPanel.add(addButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 5, -20, 11), 0, 0));
		buttonPanel.add(deleteButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(-5, 5 , -20, 11), 0, 0));
		buttonPanel.add(helpButton, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(-5, 5 , 11, 11), 0, 0));
		// The ipady of 40 reserves vertical room for the message label even while it is empty.
		contentPanel.add(messageLabel, new GridBagConstraints(0, 2, 2, 2, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 40));		
		contentPanel.add(listScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 0, 12), 0, 0));
		listScrollPane.getViewport().add( productList, null );
		
		// Loading runs last so the list model already exists; a false return becomes an exception
		// that the constructor turns into ExceptionConstructorFailed.
		if (!loadProductsListFromDb()) {
			throw new Exception("Unable to read from ProductsDb");
		}
		
	}
	
	void jButtonClose_actionPerformed( )
	{		
		dispose();		
	}

	void jListLicensedProducts_valueChanged( ListSelectionEvent lse )
	{
		int selectedIndex = productList.getSelectedIndex();

		// If the index is valid then a product has been selected 
		if( selectedIndex >= 0 )
			deleteButton.setEnabled( true );
		// If the index is less then zero then no elements have been selected
		else
			deleteButton.setEnabled( false );

	}

	void jButtonAdd_actionPerformed( ActionEvent ae )
	{
		JDialogAddLicense dlg;
		
		try {
			// The add dialog gets the same list model shown here; if it cannot be constructed the
			// failure is only logged and the manager stays open.
			dlg = new JDialogAddLicense(this, "", true, productListModel);
			dlg.setLocationRelativeTo(this);
			dlg.setVisible( true );
		} catch (ExceptionConstructorFailed e) {
			Trace.logError("JDialogLicenseManager", "failed to launch JDialogAddLicense");
			return;
		}		
	}

	/**
	 * Appends, in array order, the name of each product that is both enabled and add-allowed;
	 * three products with the second disabled yield two rows. ExceptionNoValue is logged but still
	 * returns true, leaving an empty list, while ExceptionRequestFailed returns false.
	 */
	boolean loadProductsListFromDb() {
		boolean retVal = true;
		try {
			int productCount = ProductsDb.getCount( );
			products = ProductsDb.getProductList();

			for (int i=0; i < productCount; i++) {
				if (products[i].isEnabled() && products[i].isAddAllowed() ) {
					productListModel.addElement( products[i].getName() );
				}
			}
		} catch ( ExceptionNoValue env ) {
			Trace.logError("JDialogLicenseManager.loadProductsListFromDb", "No Values Found when requesting ProductInfo from ProductsDb");
		} catch (ExceptionRequestFailed efr ) { 
			Trace.logError("JDialogLicenseManager.loadProductsListFromDb", "Unable to load License Manager JList with contents of Database "+efr.getMessage() );
			retVal = false;
		}
		
		return retVal;
	}

	void jButtonDelete_actionPerformed( ActionEvent ae )
	{
		// Delete is only enabled while a row is selected, so the selected value is taken as a
		// String and trimmed before use.
		String selectedProductName = ((String)productList.getSelectedValue()).trim();
		
		String selectedProductNameAscii = selectedProductName;
		// The NAME column is matched against the toTwoByteAsciiHex form of the name rather than
		// the displayed text.
		try {
			selectedProductNameAscii = StringUtilities.toTwoByteAsciiHex(selectedProductName);
		} catch (ExceptionInvalidArgument e1) {
			// fall back to the plain name
		}
		
		// Any answer other than Yes, including closing the confirm box, leaves the product
		// untouched.
		if (JOptionPane.showConfirmDialog(this,  resources.getString("JDialogLicenseManager_Are_you_sure_")+" "+selectedProductName+"?", 
				resources.getString("JDialogLicenseManager_Confirm_Delete"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
		    return;

		// The converted name, quoted by SqlCmd.quote, is what must match the stored row.
		String whereClause = "WHERE NAME="+SqlCmd.quote(selectedProductNameAscii);
		
		try {
			ProductInfo[] p = ProductsDb.getProductList(whereClause);
			// A null result or more than one match returns without changing anything; the
			// ambiguous case is logged at info level.
			if (p==null)
				return;				

			if (p.length>1) {
				Trace.logInfo("JDialogLicenseManager.jButtonDelete_actionPerformed","There was more than one product that matched the search criteria.");
				return;
			}
			
			// The row is kept: clearing both flags hides it from loadProductsListFromDb, which
			// lists only products that are enabled and add-allowed.
			p[0].setEnabled(false);
			p[0].setAddAllowed(false);
			ProductsDb.modify(p[0]);
			// The list entry is removed by its trimmed display name only after ProductsDb.modify
			// returns, so a failed write leaves the list as it was.
			productListModel.removeElement(selectedProductName);
			productList.clearSelection();
			deleteButton.setEnabled(false);
		}
		catch (Exception x){
		    Trace.logError("JDialogLicenseManager.jButtonDelete_actionPerformed","Unable to delete license "+selectedProductName+" "+x.getMessage());
		}
		
	}
	
	void jListLicensedProducts_mousePressed( MouseEvent me )
	{
		deleteButton.setEnabled( true );
	}
	
	void jButtonHelp_actionPerformed() {
        java.util.ResourceBundle helpBundle = null;

		try {
		    Trace.logInfo("Help","Loading Help.properties resource bundle");
			helpBundle = java.util.ResourceBundle.getBundle("com.valtarex.avworks.explorer.Help");
		    Trace.logInfo("Help", "Successfully loaoded Help.properties");
		} catch (Exception e) {
		    Trace.logError("Help","FAILED TO LOAD com.valtarex.avworks.explorer.Help");
		}
		
		// Opens the page named by the IDH_LICENSE_MANAGER entry of the Help bundle; the owner is
		// cast to JFrame, so it must be one.
		BrowserHelper.showHelpPage( (javax.swing.JFrame) this.getOwner(),helpBundle.getString("IDH_LICENSE_MANAGER"));
	}
}

/*
 * Collects a product code and a key from the user and applies them as a license when they match.
 * On OK, processProductIds parses the comma- or space-separated product code into ProductId
 * objects kept in productIds. The code is then passed to ProductInfo.getDisplayableHashValue and
 * the result is compared with the typed key. On a match, updateProducts reads productIds to write
 * each product's enabled and add-allowed flags to ProductsDb, and appends qualifying product names
 * to the list model the caller passed in. productIds and hash are shared between these steps, so
 * parsing must run before the update.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.ProductsDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.Patch;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * JDialogAddLicense defines the Dialog that pops up when the user opts to add
 * a license. This displays the Product Code field, the Key Code field, and the OK,
 * Cancel, and Help buttons.
 */
public class JDialogAddLicense extends JDialogCentered
{
	// String bundle
	static ResourceManager resources = 
		ResourceManager.getManager("com.valtarex.avworks.explorer.Res");

	JPanel 						inputPanel 			= new JPanel();
	GridBagLayout 				inputLayout 		= new GridBagLayout();

	JLabel 						productCodeLabel 	= new JLabel();
	JTextField 					productCodeField 	= new JTextField();

	JLabel 						keyLabel 			= new JLabel();
	JTextField 					keyField 			= new JTextField();

	JPanel 						buttonPanel 		= new JPanel();
	GridBagLayout 				buttonLayout 		= new GridBagLayout();

	JButton 					helpButton 			= new JButton();
	JButton 					cancelButton 		= new JButton();
	JButton 					okButton 			= new JButton();

	/**
	 * Raw product code text as last read from the field by the OK handler.
	 */
	String 			productCodeText;
	/**
	 * ProductId entries built by processProductIds and read by updateProducts; replaced with a new
	 * Vector on every parse.
	 */
	Vector			productIds;
	/**
	 * Key string derived from the product code, which the typed key must equal exactly.
	 */
	private String	hash;

	/**
	 * Caller-owned list model; updateProducts appends the names of newly licensed products to it.
	 */
	DefaultListModel licenseList;

	// Construct the dialog.
	public JDialogAddLicense(
			Dialog parent,
			String strTitle,
			boolean modal,
			DefaultListModel license

			)	throws ExceptionConstructorFailed
	{
		super(parent, strTitle, modal);

		try
		{
			// The list model is stored before jbInit so that later updates reach the caller's
			// list.
			licenseList = license;
			jbInit();
			ButtonPanel.equalize(buttonPanel);

			getRootPane().setDefaultButton(okButton);

			pack();
			// Moves focus to the OK button when a key press comes from either text field.
			addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					if (e.getSource()==productCodeField)
						okButton.requestFocusInWindow();

					else if (e.getSource() == keyField)
						okButton.requestFocusInWindow();
				}
			});
			productCodeField.requestFocus();
		}
		catch (Exception ex)
		{
			Trace.logError(
				"JDialogAddLicense",
				"Exception Occurred in Constructor with the following message\n" + 
				ex.getMessage());
			Message.show(
				this,
				resources.getString("JDialogAddLicense_Could_not_display_Add"));
			// Any failure while building the dialog is logged and shown to the user, and the
			// dialog is disposed instead of being shown half-built.
			dispose();
		}

		/*
		Fix for non-resizable dialogs.
		*/
		Patch patch = new Patch();
		// Runs whether or not construction succeeded, since it sits outside the try block.
		patch.fixNonResizableDlg(this);
	}

	/**
	 * One parsed product code entry. Both flags start false, so only a successful parse can set
	 * them.
	 */
	class ProductId
	{
       	int 	productId;
		boolean enabled;
		boolean addAllowed;

		ProductId()
		{
			enabled 	= false;
			addAllowed 	= false;
		}

		// Parses "<product id>.<enabled>.<add allowed>"; a flag is set when its value is 1.
	   	void parseProductCode(String strProductId) throws NumberFormatException, NoSuchElementException
	   	{
			StringTokenizer tokenProductId = new StringTokenizer(strProductId, ".");
			// Each pass consumes three tokens, so "1.1.1.2.0.0" leaves only the last triple (2,
			// false, false). A missing part throws NoSuchElementException and a non-numeric part
			// throws NumberFormatException; both propagate to processProductIds.
			while (tokenProductId.hasMoreTokens())
			{
				productId = Integer.parseInt(tokenProductId.nextToken());
				// A flag is true only for the value 1; "12.2.1" gives enabled false and addAllowed
				// true.
				enabled = (1==Integer.parseInt(tokenProductId.nextToken()));
				addAllowed = (1==Integer.parseInt(tokenProductId.nextToken()));
			}
		}
	}

	/**
	 * Filtering document for product code input: only digits, ',' and '.' reach the underlying
	 * document.
	 */
	public class PlainDocumentProductCode extends PlainDocument
	{
		protected PlainDocumentProductCode()
		{
			super();
		}
		public void insertString(
				int offset,
				String str,
				AttributeSet a
				)
				throws BadLocationException
		{
			/*
				Valid characters are digits, ',' and '.';
				any other character is dropped and reported.
			*/
			char[] 	ch 				= str.toCharArray();
			// pch is as long as the input, so it can hold every character; poffset counts how many
			// were kept.
			char[] 	pch 			= new char[ch.length];
			int 	poffset 		= 0;



			/*	First check if entry matches a valid character:
			*/
			for (int index=0; index<pch.length; index++)
			{
				if ((Character.isDigit(ch[index])))
				{
					pch[poffset++] = ch[index];
				}
				else
				{
					if (ch[index] == ',')
					{
						pch[poffset++] = ch[index];
					}
					else
					{
						if (ch[index] == '.')
						{
							pch[poffset++] = ch[index];
						}
						else
						{
							// Each rejected character beeps and shows its own message, so pasting
							// "ab" produces two messages.
							Toolkit.getDefaultToolkit().beep();

							String mystr = 
								resources.getString("JDialogAddLicense_The_Product_Code");

							Message.show(JDialogAddLicense.this, mystr);
						}
					}
				}
			}

			// Only the kept prefix of pch is inserted; typing "12a.3" inserts "12.3".
			String validString = new String(pch, 0, poffset);
			super.insertString(offset, validString, a);
		}
	}

	//Component initialization.
	void jbInit() throws Exception
	{
		inputPanel.setLayout(inputLayout);
		productCodeLabel.setText(resources.getString("JDialogAddLicense_Product_Code_"));
		keyLabel.setText(resources.getString("JDialogAddLicense_Key_"));
		buttonPanel.setLayout(buttonLayout);
		// The mnemonic is the first character of a resource string, so that string must not be
		// empty.
		helpButton.setMnemonic(resources.getString("JDialogAddLicense_single_char_3").charAt(0));
		helpButton.setText(resources.getString("JDialogAddLicense_Help"));
		helpButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonHelp_actionPerformed();
			}
		});
		cancelButton.setText(resources.getString("JDialogAddLicense_Cancel"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonCancel_actionPerformed();
			}
		});
		okButton.setText(resources.getString("JDialogAddLicense_OK"));
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonOK_actionPerformed();
			}
		});

		productCodeField.setBackground(UIManager.getColor("TextField.background"));
		keyField.setBackground(UIManager.getColor("TextField.background"));
		this.setResizable(false);
		this.setTitle(resources.getString("JDialogAddLicense_Add_License"));
		this.getContentPane().add(inputPanel);
		// Single-column grid: rows 0 to 3 alternate label and field, and row 4 holds the button
		// panel.
		inputPanel.add(productCodeLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 5, 0), 0, 0));
		inputPanel.add(productCodeField, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 0, 11), 0, 0));
		inputPanel.add(keyLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 12, 5, 0), 0, 0));
		inputPanel.add(keyField, new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 20, 11), 0, 0));
		inputPanel.add(buttonPanel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// Buttons sit in grid columns 1 to 3, so they read OK, Cancel, Help from left to right;
		// OK's 40-pixel left inset pushes the group to the right.
		buttonPanel.add(helpButton, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 11), 0, 0));
		buttonPanel.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 5), 0, 0));
		buttonPanel.add(okButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 40, 11, 5), 0, 0));
	}

	//----- OK button pressed. ------------------------------------
	void jButtonOK_actionPerformed()	// called by the OK button listener
	{
		// Validates the format first; a malformed code has already been reported, so the handler
		// just returns and leaves the dialog open.
		productCodeText = productCodeField.getText();

		/*
		Check the validity of product ID:
		*/
		if (processProductIds(productCodeText) == false)
			return;


		/*
		Before the hash can be created, the format of the products
		and their values must first be established.
		*/
		try
		{
			/*
			Create hash:
			*/
			hash = ProductInfo.getDisplayableHashValue(productCodeText);
			Trace.logInfo("JDialogAddLicense-jButtonOK_actionPerformed", "Hash created.");
		}
		catch (ExceptionRequestFailed ex)
		{
			Trace.logError(
				"JDialogAddLicense-jButtonOK_actionPerformed",
				"*** Failed to get hashcode.");
		}


		/*
		Does hash match 'Key'
		*/
		String strKeyCode = keyField.getText();
		// The comparison is exact and case-sensitive. On a match the products are updated and the
		// dialog closes; otherwise an error is shown and the dialog stays open for another try.
		if (hash.compareTo(strKeyCode) == 0)
		{
			updateProducts();

			dispose();
			return;
		}
		else
		{
			Message.show(this, 
						resources.getString("JDialogAddLicense_The_Key_Code_does_not")
						);
		}
	}


	//---	Cancel button pressed.  -----------------------------
	void jButtonCancel_actionPerformed()	// called by the Cancel button listener
	{
		dispose();
	}


   	boolean processProductIds(String strProductIds)
   	{
	   	// Extract the product id and flags of each product code
	   	// in the product string.
		StringTokenizer productsTokenized = new StringTokenizer(strProductIds, ", ");
		// Both comma and space act as separators, so "12.1.1, 15.0.1" yields the two codes
		// "12.1.1" and "15.0.1".
		String[] productCodes = new String[productsTokenized.countTokens()];

		/*	Get the product ids:
		*/
		int index = 0;
		productIds = new Vector();
		while (productsTokenized.hasMoreTokens())
		{
			productCodes[index++] = productsTokenized.nextToken();
		}


		/*	Parse product code strings:
		*/
		try
		{
			// For the example above this builds ProductId(12, true, true) and ProductId(15, false,
			// true). Empty input yields no codes and still returns true.
			for (int i=0; i<productCodes.length; i++)
			{
				ProductId productId = new ProductId();
				productId.parseProductCode(productCodes[i]);
				productIds.addElement(productId);
			}

			return true;
		}
		catch(Exception ex)
		{
			Trace.logError(
				"JDialogAddLicense", 
				"Exception for product code", 
				ex);
				
			Message.show(
				this,
				resources.getString("JDialogAddLicense_Product_Code_Format_Incorrect"));
			// Focus is returned to the product code field so the user can correct it. productIds
			// may be partly filled at this point, but false stops the OK handler before
			// updateProducts runs.
			productCodeField.requestFocus();
		}

		return false;
	}
	
	/*
	Update the Products database if product is correct.
	*/
	void updateProducts()
	{
		// Guards against the update running before any parse has filled productIds.
		if (productIds == null)
			return;


		int numProducts = productIds.size();
		if (numProducts == 0)
			return;
		
		for (int index=0; index<numProducts; index++)
		{
			/* 	Pull name from the productIds vector and check
				if the product exists in the ProductDb.
			*/
			ProductId productId = (ProductId)productIds.elementAt(index);
			
			ProductInfo productInfo;
			try
			{
				// A product that is not in the database, or a database that cannot be reached,
				// only logs an error and skips that product; the other products are still
				// processed.
				productInfo = ProductsDb.getProductInfo(
						productId.productId); // Check if product exists
			}
			catch (ExceptionNoValue ex) //* Create new entry?
			{
				Trace.logError(
					"JDialogAddLicense.updateProducts",
					productId.productId
					+
					" does not exist."
					);

				// *** For now, do nothing
				continue;
			}
			catch (ExceptionRequestFailed ex2)
			{
				Trace.logError(
					"JDialogAddLicense.updateProducts",
					"Unable to access ProductsDb. See message "
					+
					ex2.getMessage()
					);

				// *** For now, do nothing
				continue;
			}


			/*
			Update the enabled and add allowed flags from product code.
			*/
			productInfo.setEnabled(productId.enabled);
			productInfo.setAddAllowed(productId.addAllowed);

			/*
			Update the database records
			*/
			try
			{
				// If the modify fails, the product is skipped before the list step, so a name is
				// never listed unless its record was written.
				ProductsDb.modify(productInfo);
			}
			catch (ExceptionRequestFailed ex)
			{
				Trace.logError(
					"JDialogAddLicense.updateProducts",
					"Unable to modify ProductsDb record for Product ID "
					+
					productId.productId
					+
					" See message "
					+
					ex.getMessage()
					);

				// *** For now, do nothing
				continue;
			}



			/*
			Was the new product key valid and products installed?
			then enable in list.
			*/
			if ((productId.enabled) && (productId.addAllowed))
			{
				// Only products with both flags set are added; "15.0.1" updates the database
				// record but adds nothing to the list.
				licenseList.addElement(productInfo.getName());
			}
		}
	}
	
	
	// Help.
	void jButtonHelp_actionPerformed()
	{
		ResourceBundle hlp = null;

		try
		{
			Trace.logInfo("Help", "Loading Help.properties resource bundle");

			hlp = ResourceBundle.getBundle("com.valtarex.avworks.explorer.Help");

			Trace.logInfo("Help", "Successfully loaoded Help.properties");
		}
		catch (Exception ex)
		{
			Trace.logError("Help", 
					"FAILED TO LOAD com.valtarex.avworks.explorer.Help"
					);
		}

		// Requires this dialog's owner to be a JDialog whose own owner is a JFrame; any other
		// owner chain throws ClassCastException. The help page is then opened for the
		// IDH_ADD_LICENSE entry in the help bundle.
		JFrame frame = (JFrame)(((JDialog)this.getOwner()).getOwner());
		BrowserHelper.showHelpPage(frame, hlp.getString("IDH_ADD_LICENSE"));
	}
}

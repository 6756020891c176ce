/*
 * Builds a Swing panel for choosing between the built-in telnet client and an external telnet
 * program with a path, arguments and an "in window" option, and converts its state to and from a
 * TelnetInfo. Radio-button changes turn the matching controls on and off. Edits to any field or
 * checkbox go to one registered ChangeListener. The macro toggle button and its popup menu share
 * two flags so the button stays pressed only while the menu is open. The browse button uses the
 * property sheet, which setPropertySheet must supply first.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.components.JTextFieldValtarex;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class JPanelTelnetWidget extends JPanel {
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");
    /**
     * Used as the preferred width, in columns, of both the path and the arguments field.
     */
    private static int columnCount = 32;

    /**
     * Set while the mouse is held down on the macros button, so a popup closing during that press
     * leaves the deselect to mouseReleased.
     */
    private boolean macroPopupShown;
    /**
     * Records that the popup hid during a press on the macros button; mouseReleased then clears it
     * and deselects the button.
     */
    private boolean macroPopupClosing;

    ButtonGroup telnetButtonGroup;
    JRadioButton builtInRadio;
    JRadioButton userRadio;
    JPanel fieldPanel = new JPanel();
    JCheckBox openWindowCheck;
    JTextFieldValtarex appPathField = new JTextFieldValtarex();
    JButton browseButton = new JButton();
    JLabel argsLabel = new JLabel();
    JTextFieldValtarex argsField = new JTextFieldValtarex();
    JToggleButton macrosButton = new JToggleButton();
    JPopupMenu macroMenu = new JPopupMenu();
    JCheckBox inWindowCheck;
    
    GridBagLayout mainLayout = new GridBagLayout();
    GridBagLayout fieldLayout = new GridBagLayout();
    
    /**
     * Maps each localized menu label to the macro token it inserts. It is keyed by label because a
     * JMenuItem with no explicit action command reports its text as the command. A repeated label
     * would overwrite the earlier token.
     */
    private Map macroValues = new Hashtable();
    /**
     * Shared by the path and argument fields, so any insert or removal in either reports a change.
     * changedUpdate only covers attribute changes, so it is ignored. A setText call can fire both
     * a remove and an insert.
     */
    private DocumentListener documentListener = new DocumentListener() {
        public void changedUpdate(DocumentEvent e) {
        }
        public void insertUpdate(DocumentEvent e) {
            fireStateChanged();
        }
        public void removeUpdate(DocumentEvent e) {
            fireStateChanged();
        }
    };
    
    /**
     * Holds at most one listener; registering another replaces it.
     */
    private ChangeListener changeListener;
    
    /**
     * Stays null until setPropertySheet is called, and the browse button uses it directly.
     */
    JDialogPropertySheet propertySheet = null;
    
    public JPanelTelnetWidget() {
        Trace.logInfo("JPanelTelnetWidget.constructor", "entered");
        
        
        initializeMacroPopup();
        jbInit();
        
        Trace.logInfo("JPanelTelnetWidget.constructor", "exited");
    }
    
    public void setPropertySheet(JDialogPropertySheet propPage) {
        propertySheet = propPage;
    }
    
    private void initializeMacroPopup() {
        // Each call adds the label-to-token pair to macroValues, so menu labels must be distinct
        // for every token to stay reachable.
        macroMenu.add(makeMenuAction("JPanelTelnetWidget_Address", "%I"));
        macroMenu.add(makeMenuAction("JPanelTelnetWidget_Port", "%P"));
        macroMenu.add(makeMenuAction("JPanelTelnetWidget_Username", "%U"));
        macroMenu.add(makeMenuAction("JPanelTelnetWidget_Password", "%W"));
        
        macroMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }
            
            // While a press on the macros button is in progress, only mark the close so the
            // release handler deselects the button. Otherwise, for example after choosing an item
            // or clicking elsewhere, deselect now so the arrow flips back.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                if (macroPopupShown) {
                    macroPopupClosing = true;
                } else {
                    macrosButton.setSelected(false);
                }
            }
            
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
      }

    /**
     * Looks up the localized label, records the token under it, and routes the item's action to
     * the handler that inserts the token into the arguments field.
     */
    private JMenuItem makeMenuAction(String labelKey, String value) {
        String label = resources.getString(labelKey);
        macroValues.put(label, value);
        JMenuItem menuItem = new JMenuItem(label);
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jPopupMacroValues_actionPerformed(e);
            }
        });
        return menuItem;
    }
    
    private void jbInit() {
        Trace.logInfo("JPanelOptionsGeneral.jbInit", "entered");

        // Built-in starts selected. Only this radio has a listener: the ButtonGroup deselects it
        // whenever userRadio is chosen, so its item event covers both directions.
        builtInRadio = new JRadioButton(resources.getString("JPanelTelnetWidget_Built_In_Telnet"), true);
        builtInRadio.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                jRadioBuiltin_itemStateChanged(e);
            }
        });
        userRadio = new JRadioButton(resources.getString("JPanelTelnetWidget_User_Telnet"), false);
        
        telnetButtonGroup = new ButtonGroup();
        telnetButtonGroup.add(builtInRadio);
        telnetButtonGroup.add(userRadio);
        
        openWindowCheck = new JCheckBox(resources.getString("JPanelTelnetWidget_Open_window_before_login"), false);
        openWindowCheck.setAlignmentX(0);
        openWindowCheck.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                fireStateChanged();
            }
        });

        // The external-program fields start disabled and read-only to match the built-in default;
        // jRadioBuiltin_itemStateChanged turns them on.
        appPathField.setText("");
        appPathField.setHorizontalAlignment(JTextField.LEFT);
        appPathField.setEditable(false);
        appPathField.setEnabled(false);
        appPathField.setColumns(columnCount);
        appPathField.getDocument().addDocumentListener(documentListener);
        
        // charAt(0) needs a non-empty resource string here.
        browseButton.setMnemonic(resources.getString("JPanelTelnetWidget_single_char_2").charAt(0));
        browseButton.setText(resources.getString("JPanelTelnetWidget_Browser_"));
        browseButton.setEnabled(false);
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonBrowse_actionPerformed(e);
            }
        });
        
        argsLabel.setText(resources.getString("JPanelTelnetWidget_Command_Line_Args"));
        argsLabel.setEnabled(false);
        argsField.setText("");
        argsField.setHorizontalAlignment(JTextField.LEFT);
        argsField.setEditable(false);
        argsField.setEnabled(false);
        argsField.setColumns(columnCount);
        argsField.getDocument().addDocumentListener(documentListener);

        // The arrow at the end of the label points down while the menu is closed and up while it
        // is open, as the item listener below switches.
        macrosButton.setText(resources.getString("JPanelTelnetWidget_Command_Line_Macros") + '\u25bc');
        macrosButton.setEnabled(false);
        macrosButton.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                Trace.logDebug("JPanelTelnetWidget.macrosButton.mousePressed");
                macroPopupShown = true;
                macroPopupClosing = false;
            }
            
            public void mouseReleased(MouseEvent e) {
                Trace.logDebug("JPanelTelnetWidget.macrosButton.mouseReleased");
                macroPopupShown = false;
                if (macroPopupClosing) {
                    macroPopupClosing = false;
                    macrosButton.setSelected(false);
                }
            }
        });
        
        macrosButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // The button's x and y are relative to fieldPanel, so showing the menu on
                // fieldPanel at the button's bottom edge places it directly under the button.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    macrosButton.setText(resources.getString("JPanelTelnetWidget_Command_Line_Macros") + '\u25b2');
                    macroMenu.show(fieldPanel, macrosButton.getX(),
                                   macrosButton.getY() + macrosButton.getHeight());
                } else {
                    macrosButton.setText(resources.getString("JPanelTelnetWidget_Command_Line_Macros") + '\u25bc');
                }
            }
        });
        
        // Losing focus releases the toggle, which through the item listener resets the arrow.
        macrosButton.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                macrosButton.setSelected(false);
            }
        });
        
        inWindowCheck = new JCheckBox(resources.getString("JPanelTelnetWidget_Telnet_In_Window"));
        inWindowCheck.setAlignmentX(0);
        inWindowCheck.setEnabled(false);
        inWindowCheck.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                fireStateChanged();
            }
        });
 
        /*
         * Layout the field panel (used only if we have a non-standard telnet app specified)
         */

        fieldPanel.setLayout(fieldLayout);
        // Only the path field has horizontal weight, so column 0 takes any extra width. The label
        // and the checkbox span both columns, and the checkbox's vertical weight pushes spare
        // height below the rows.
        fieldPanel.add(appPathField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 4, 6, 5), 0, 0));
        fieldPanel.add(browseButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 6, 5), 0, 0));
        fieldPanel.add(argsLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 4, 6, 5), 0, 0));
        fieldPanel.add(argsField, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 4, 6, 5), 0, 0));
        fieldPanel.add(macrosButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 6, 5), 0, 0));
        fieldPanel.add(inWindowCheck, new GridBagConstraints(0, 3, 2, 1, 0.0, 1.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 6, 0), 0, 0));

        /*
         * Layout the top-level panel
         */
        
        this.setLayout(mainLayout);
        this.add(builtInRadio, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 13, 11, 0), 0, 0));
        this.add(openWindowCheck, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 30, 11, 0), 0, 0));
        this.add(userRadio, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 13, 11, 0), 0, 0));
        // Indented 30 pixels like openWindowCheck, so each option group sits under its radio
        // button and fills the remaining space.
        this.add(fieldPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 30, 0, 0), 0, 0));
    }
    
    /**
     * In built-in mode only the open-window flag is used. Otherwise path and arguments are
     * trimmed, so "  telnet.exe " becomes "telnet.exe".
     */
    public TelnetInfo getInfo() {
        if (builtInRadio.isSelected()) {
            return new TelnetInfo(openWindowCheck.isSelected());
        } else {
            String path = appPathField.getText().trim();
            String args = argsField.getText().trim();
            
            return new TelnetInfo(path, args, inWindowCheck.isSelected());
        }
    }
    
    /**
     * Every field is written whatever the mode, so a stored path and arguments survive a switch to
     * built-in and back. info must be non-null. Changing the radio runs the enable logic, and each
     * changed field can fire the change listener.
     */
    public void setInfo(TelnetInfo info) {
        if (info.builtIn) {
            builtInRadio.setSelected(true);
        } else {
            userRadio.setSelected(true);
        }
        openWindowCheck.setSelected(info.openWindowBeforeLogin);
        appPathField.setText(info.appPath);
        argsField.setText(info.args);
        inWindowCheck.setSelected(info.inWindow);
    }

    /**
     * Only user mode is checked. An empty or whitespace-only path shows a message, moves focus to
     * the path field and returns false.
     */
    public boolean isDataValid() {
        if (!builtInRadio.isSelected() && appPathField.getText().trim().length() == 0) {
            Message.show(this, resources.getString("JPanelTelnetWidget_Telnet_App_Path_Invalid"));
            appPathField.requestFocus();
            return false;
        }
        
        return true;
    }
    
    public void addChangeListener(ChangeListener lis) {
        changeListener = lis;
    }
    
    /**
     * Clears the listener only if it is the one registered; any other argument is ignored.
     */
    public void removeChangeListener(ChangeListener lis) {
        if (lis == changeListener) {
            changeListener = null;
        }
    }
    
	/**
	 * Disabling turns off every control. Enabling restores only the ones that fit the selected
	 * mode, the same split that jRadioBuiltin_itemStateChanged applies.
	 */
	public void setEnabled(boolean tf) {
        userRadio.setEnabled(tf);
		builtInRadio.setEnabled(tf);
		openWindowCheck.setEnabled(tf && builtInRadio.isSelected());
        
        boolean userTelnet = tf && userRadio.isSelected();
        
        appPathField.setEnabled(userTelnet);
        browseButton.setEnabled(userTelnet);
        argsLabel.setEnabled(userTelnet);
        argsField.setEnabled(userTelnet);
        macrosButton.setEnabled(userTelnet);
		inWindowCheck.setEnabled(userTelnet);
    }
    
    /**
     * The built-in controls and the external-program controls are always enabled opposite each
     * other. The external fields are also made editable only in user mode. The change is then
     * reported so the listener sees the mode switch.
     */
    private void jRadioBuiltin_itemStateChanged(ItemEvent e) {
        boolean builtInSelected = builtInRadio.isSelected();
        
        openWindowCheck.setEnabled(builtInSelected);
        appPathField.setEnabled(!builtInSelected);
        appPathField.setEditable(!builtInSelected);
        browseButton.setEnabled(!builtInSelected);
        argsLabel.setEnabled(!builtInSelected);
        argsField.setEnabled(!builtInSelected);
        argsField.setEditable(!builtInSelected);
        macrosButton.setEnabled(!builtInSelected);
        inWindowCheck.setEnabled(!builtInSelected);
        
        fireStateChanged();
    }
    
    private void jButtonBrowse_actionPerformed(ActionEvent e) {
        Trace.logInfo("JPanelTelnetWidget.jButtonBrowse_actionPerformed", "entered");

		// Copied into a final local so the background thread's inner class can read it.
		final JDialogPropertySheet ps = propertySheet;
		
		ps.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
		// The application chooser runs on its own thread; the cursor is reset when it returns
		new Thread (new Runnable()	{
			public void run() {
    
				final Information info = new Information();
    
				// The current path is passed as the chooser's starting value. The chosen
				// application then overwrites the field, which fires the document listener.
				ps.setUseDefaultPath(true);
				ps.showChooseApplication(appPathField.getText());
				appPathField.setText(ps.getApplication());
    
				// The cursor reset is handed to Util.run together with a new Information object
				// once the chooser returns.
				Util.run(info, new Runnable() {
					public void run() {
						ps.setCursor(Cursor.getDefaultCursor());
					};
				});
			}
		}).start();
    }
    
    /**
     * A menu item's text selects the token from macroValues. Any selected text in the arguments
     * field is removed and the token goes in at the caret. For example, with "-l X" and "X"
     * selected, choosing the Username item gives "-l %U". Focus then goes back to the field so
     * typing can continue.
     */
    private void jPopupMacroValues_actionPerformed(ActionEvent e) {
        Trace.logInfo("JPanelTelnetWidget.jComboBoxMacros_itemStateChanged", "entered");
        
        // Null when the command matches no recorded label; the text is then left unchanged, but
        // focus still returns.
        String macro = (String)macroValues.get(e.getActionCommand());
        if (macro != null) {
            Document doc = argsField.getDocument();
            try {
                // If a selection exists, delete it before inserting the macro
                if(argsField.getSelectedText() != null) {
                    int startPosition = argsField.getSelectionStart();
                    doc.remove(startPosition,
                               argsField.getSelectionEnd() - startPosition);
                    // Putting the caret at the old selection start makes the token replace the
                    // removed text.
                    argsField.setCaretPosition(startPosition);
                }
                
                // Insert macro at caret
                doc.insertString(argsField.getCaretPosition(), macro, null);
            } catch (BadLocationException ex) {
                // Selection and caret positions come from the same field, so this path is only
                // logged.
                Trace.logError("JPanelTelnetWidget.jComboBoxMacros_itemStateChanged", ex.getMessage(), ex);
            }
        }
        
        argsField.requestFocusInWindow();
    }
    
    /**
     * A new ChangeEvent with this panel as its source is sent each time; with no listener
     * registered nothing happens.
     */
    private void fireStateChanged() {
        if (changeListener != null) {
            changeListener.stateChanged(new ChangeEvent(this));
        }
    }
}

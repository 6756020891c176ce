/*
 * Builds a non-modal dialog for creating a new keyboard macro or editing an existing one. The
 * dialog has a name field, an ordered keystroke list, an icon choice, a keyboard-language choice
 * and, for one application value, a local/global choice. The constructor lays out the widgets in
 * jbInit, reads the available keyboard languages with getMacroKeyboards, loads an on-screen
 * keyboard panel for the macro's language with English as the fallback, and then fills the fields
 * from the given macro. Static accessors near the end let other classes append keystrokes, set the
 * dirty flag and reach the keyboard panel. On OK, a changed macro is validated and stored in the
 * session's persistent data, after which callers read wasOkPressed and getMacro.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * All macro state lives in the list and combo models below; the dirty flag decides whether OK
 * validates and saves or just closes.
 */
public class JDialogCreateEditMacro extends JDialogCentered {
	
	/**
	 * Class to represet a keyboard type, which is the language and the properties file to obtain the key to localized string mappings
	 * that drive the localized keyboard display.
	 *
	 */
	class KeyboardType
	{
		/**
		 * language code used to identify the keyboard.
		 */
		private String languageCode;
		
		/**
		 * localized text representation of the language.
		 */
		private String language;
		
		/**
		 * name of the properties file that defines the key to localized string mappings for this keyboard type.
		 */
		private String fileName;
		
		/**
		 * Contructor for KeyboardType
		 * @param languageCode language code used to identify the keyboard.
		 * @param language language localized text representation of the language.
		 * @param fileName name of the properties file that defines the key to localized string mappings for this keyboard type.
		 */
		private KeyboardType(String languageCode, String language, String fileName)
		{
			this.languageCode = languageCode;
			this.language = language;
			this.fileName = fileName;
		}

		/**
		 * Override of the method to support displaying this object in a combo box or list.
		 * @return localized text representation of the language.
		 */
		public String toString() {
		  // The combo's default renderer shows this text, so the keyboard type combo lists the
		  // localized language names.
		  return language;
		}
		
	}

	/**
	 * Shared by every instance; every label, button text and message in the dialog is looked up
	 * here under a JDialogCreateEditMacro_ key.
	 */
	static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.video.Res");
    private JPanel mainPanel = new JPanel();
    private JPanel macroNamePanel = new JPanel();
    private JLabel macroNameLabel = new JLabel();
    /**
	 * Panel display an on-screen keyboard.
	 */
	private JDialogCreateEditMacro$JPanelMacroKeyboard macroKeyboardPanel ;

    private JTextField macroNameField = new JTextField();
    private TitledBorder macroTypeBorder;
    private ButtonGroup macroTypeGroup = new ButtonGroup();

    /**
     * Holds the macro's keystrokes in playback order; OK copies exactly this model into the saved
     * macro, and whether it is empty decides if the keyboard type combo is enabled.
     */
    private DefaultListModel keyStrokeListModel = new DefaultListModel();

    /**
	 * Model for the keyboard types combo
	 */
	private DefaultComboBoxModel keyboardTypeModel = new DefaultComboBoxModel();

	/**
	 * Index 0 holds the "None" label and index i+1 holds icon i, so the combo index minus one is
	 * the stored icon index, with -1 meaning no icon.
	 */
	private DefaultComboBoxModel iconModel = new DefaultComboBoxModel();

    private ApplianceSession session;
    private KeyboardMacro macro;
	private String helpTopic;
	
	/**
	 * List of macro keyboard types that can be associated with a macro
	 */
	private Vector keyboardTypes;
	
	/**
	 * Flag to indicate if any modifications have been made to the macro properties.
	 */
	private boolean dirty = false;
	/**
	 * Flag to indicate if OK was pressed for after the dialog was closed.
	 */
	private boolean okPressed = false;
	/**
	 * Null until set through setSunKeysComboBox; read only through getSunKeysComboBox.
	 */
	private JDialogCreateEditMacro$JComboBoxSunKeys  sunKeysComboBox = null;


	private Icons icons = new Icons();

    JPanel keyboardSettingsPanel = new JPanel();
    JPanel keystrokesPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JPanel macroTypePanel = new JPanel();
    JRadioButton localRadio = new JRadioButton();
    JRadioButton globalRadio = new JRadioButton();
    JPanel macroKeyboardHolder = new JPanel();
    JScrollPane keystrokesScroll = new JScrollPane();
    JLabel keystrokesLabel = new JLabel();
    JList keystrokeList = new JList();
    JButton moveDownButton = new JButton();
    JButton removeButton = new JButton();
    JButton moveUpButton = new JButton();
    JButton resetButton = new JButton();
    JLabel keyboardTypeLabel = new JLabel();
    JComboBox keyboardTypeCombo = new JComboBox();
    JLabel iconLabel = new JLabel();
    JComboBox iconCombo = new JComboBox();
    JButton helpButton = new JButton();
    JButton cancelButton = new JButton();
    JButton okButton = new JButton();

    BorderLayout borderLayout = new BorderLayout();

	/**
	 * Passing false to the superclass makes the dialog non-modal, and the empty title is replaced
	 * further down by the Create or Edit title.
	 */
	public JDialogCreateEditMacro(Frame parent, ApplianceSession session, KeyboardMacro macro, String helpTopic) {
		super(parent, "", false);
        this.session = session;
		this.macro = macro;
		this.helpTopic = helpTopic;
		
		// start with the English macro keyboard
		keyboardLocalization = MacroKeyboardLocalization.getInstance("keyboard/macro_keyboard_english.properties");
        // Layout and keyboard loading share one try, so a failure anywhere in them is printed and
        // construction goes on with whatever was built so far.
        try
		{
			jbInit();
			
			getMacroKeyboards();
			// These defaults are used when the macro's language matches no known keyboard type.
			String propertyFile = "macro_keyboard_english.properties", language="en";
			if (this.macro!=null)
			{
				// Matches the macro's stored language code case-insensitively against the types
				// read from the keyboards file, so a stored "EN" matches a type code "en"; the
				// first match supplies the file name.
				for (int i=0; i<keyboardTypes.size();i++)
				{
					KeyboardType type = (KeyboardType)keyboardTypes.get(i);
					if (type.languageCode.compareToIgnoreCase(this.macro.getKeyboardLanguage())==0)
					{
						propertyFile = type.fileName;
						language = type.languageCode;
						break;
					}
				}
				//populate macro specific keyboard in GUI dialog, and select this language in the language combo 
				if (loadMacroKeyboard(propertyFile, language))
				{
					// Finds the same language's combo position and locks the combo. If that index
					// differs from the current selection, the item listener runs, which reloads
					// the keyboard and sets dirty.
					for (int i=0; i<keyboardTypeModel.getSize();i++)
					{
						KeyboardType type = (KeyboardType)keyboardTypeModel.getElementAt(i);
						if (type.languageCode.compareToIgnoreCase(this.macro.getKeyboardLanguage())==0)
						{
							keyboardTypeCombo.setSelectedIndex(i);
	                        keyboardTypeCombo.setEnabled(false);
							break;
						}
					}
				}
				else
				{
					// If the macro's keyboard could not be loaded, English is shown instead and
					// the combo stays enabled on its current selection.
					loadMacroKeyboard("macro_keyboard_english.properties", "en");
				}
			}
			else
			{
				loadMacroKeyboard("macro_keyboard_english.properties", "en");
			}
			// The size is fixed because every panel uses a null layout with absolute bounds, and
			// the dialog is made non-resizable below.
			setSize(800,337);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// The renderer draws only each entry's icon.
		iconCombo.setRenderer(new RendererComboBoxIcon());
		
		// Adding "None" first shifts every icon one position down in the combo.
		iconModel.addElement(new JLabel(resourceManager.getString("JDialogCreateEditMacro_None")));
		for (int i = 0; i < icons.getIconCount(); i++) {
			iconModel.addElement(new JLabel("", icons.getIcon(i), JLabel.CENTER));
        }
		
        if (this.macro != null) {
			setTitle(resourceManager.getString("JDialogCreateEditMacro_Edit_Macro"));
			macroNameField.setText(macro.getName());

			// The existing keystrokes are copied into the list model in their stored order.
			KeyStroke keyStrokes[] = macro.getKeyStrokes();

			for (int i = 0; i < keyStrokes.length; i++)
				keyStrokeListModel.addElement(keyStrokes[i]);

			if (macro.isGlobalMacro())
				globalRadio.setSelected(true);
			else
				localRadio.setSelected(true);

			// A macro's local/global type cannot be changed once it exists.
			globalRadio.setEnabled(false);
			localRadio.setEnabled(false);
			// Maps the stored icon index to a combo position: a stored -1 selects 0 ("None"), and
			// a stored 3 selects 4.
			iconCombo.setSelectedIndex(macro.getIconIndex()+1);
		} else {
			setTitle(resourceManager.getString("JDialogCreateEditMacro_Create_Macro"));
			localRadio.setSelected(true);
		}

		// Nothing in the list is selected yet, so the list-editing buttons start disabled and the
		// selection listener enables them later.
		moveDownButton.setEnabled(false);
		moveUpButton.setEnabled(false);
		removeButton.setEnabled(false);

        // Pressing Enter in the dialog triggers OK.
        this.getRootPane().setDefaultButton(okButton);

        macroNameField.requestFocus();

        this.setResizable(false);
	}

	/**
	 * Builds the dialog with no parent, session or macro; main uses an equivalent call.
	 */
	public JDialogCreateEditMacro() {
		this(null, null, null, "");
	}

	/**
	 * Wires all listeners and then positions every component. All panels use null layouts, so each
	 * setBounds alone decides where a component appears inside its parent.
	 */
	private void jbInit() throws Exception 
	{
		keystrokeList.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent event) {
				jListKeyStrokes_valueChanged(event);
			}
		});

		resetButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent event) {

				jButtonReset_actionPerformed(event);
			}
		});

		removeButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent event) {

				jButtonRemove_actionPerformed(event);
			}
		});

		moveUpButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent event) {
				jButtonMoveUp_actionPerformed(event);
			}
		});

		moveDownButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent event) {
				jButtonMoveDown_actionPerformed(event);
			}
		});

		okButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent event) {
				jButtonOK_actionPerformed(event);
			}
		});

		cancelButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent event) {
				jButtonCancel_actionPerformed(event);
			}
		});
		// The help button is shown only when a non-empty topic was given; its mnemonic is the
		// first character of the localized mnemonic string, when that string is non-empty.
		if (helpTopic != null && helpTopic.length() > 0) {
				
				helpButton.setText(resourceManager.getString("JDialogCreateEditMacro_Help"));
				String mnemonic = resourceManager.getString("JDialogCreateEditMacro_Help_Mnemonic");
				if (mnemonic!=null && mnemonic.length()>0)
					helpButton.setMnemonic(mnemonic.charAt(0));
				
				helpButton.setText(resourceManager.getString("JDialogCreateEditMacro_Help"));
				helpButton.addActionListener(new java.awt.event.ActionListener() {
	
					public void actionPerformed(ActionEvent event) {
	
						jButtonHelp_actionPerformed(event);
					}
				});
			}
			else {
				helpButton.setVisible(false);
			}

        localRadio.setText(resourceManager.getString("JDialogCreateEditMacro_Local"));
        localRadio.setBounds(new Rectangle(13, 19, 76, 28));
        globalRadio.setText(resourceManager.getString("JDialogCreateEditMacro_Global"));
        globalRadio.setBounds(new Rectangle(89, 19, 66, 28));
        // The holder uses a null layout, so the keyboard panel added by loadMacroKeyboard is
        // placed by that panel's own bounds.
        macroKeyboardHolder.setLayout(null);
        cancelButton.setBounds(new Rectangle(0, 34, 90, 21));
        cancelButton.setText(resourceManager.getString("JDialogCreateEditMacro_Cancel"));
        okButton.setBounds(new Rectangle(0, 5, 90, 21));
        okButton.setText(resourceManager.getString("JDialogCreateEditMacro_OK"));
        resetButton.setBounds(new Rectangle(114, 21, 78, 23));
        resetButton.setMargin(new Insets(2, 2, 2, 2));
        removeButton.setBounds(new Rectangle(114, 52, 78, 23));
        removeButton.setMargin(new Insets(2, 2, 2, 2));
        // Any typed key marks the macro dirty, even if the text ends up unchanged.
        macroNameField.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyTyped(KeyEvent event) {

                jTextFieldMacroName_keyTyped(event);
            }

        });

		keyboardTypeCombo.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent event) {

				jComboBoxKeyboardType_itemStateChanged(event);
			}
		});

        iconCombo.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(ItemEvent event) {

                jComboBoxIcons_itemStateChanged(event);
            }
        });
        // The keyboard area sits to the right of the keystroke panel, below the settings row.
        macroKeyboardHolder.setBounds(new Rectangle(210, 153, 580, 145));

        keystrokesPanel.setBounds(new Rectangle(11, 132, 191, 170));
        keyboardSettingsPanel.setBounds(new Rectangle(194, 73, 243, 45));
        macroTypePanel.setBounds(new Rectangle(8, 64, 168, 57));
        buttonPanel.setBounds(new Rectangle(680, 5, 91, 98));
        macroNamePanel.setBounds(new Rectangle(10, 3, 349, 59));
        helpButton.setBounds(new Rectangle(0, 70, 90, 21));
        iconCombo.setBounds(new Rectangle(159, 17, 69, 22));
        keyboardTypeCombo.setBounds(new Rectangle(1, 17, 140, 22));
        iconLabel.setBounds(new Rectangle(159, 0, 85, 19));
        keyboardTypeLabel.setBounds(new Rectangle(1, 0, 101, 19));
        moveDownButton.setBounds(new Rectangle(114, 135, 78, 26));
        moveUpButton.setBounds(new Rectangle(114, 102, 78, 26));
        keystrokesScroll.setBounds(new Rectangle(1, 21, 110, 140));
        keystrokesLabel.setBounds(new Rectangle(1, 0, 109, 21));
        macroNameField.setBounds(new Rectangle(0, 26, 340, 23));
        macroNameLabel.setBounds(new Rectangle(0, 1, 120, 25));
        macroTypeGroup.add(globalRadio);
        macroTypeGroup.add(localRadio);
        macroTypeBorder = new TitledBorder(resourceManager.getString("JDialogCreateEditMacro_MacroType"));
        macroTypePanel.setBorder(macroTypeBorder);
        macroNameLabel.setText(resourceManager.getString("JDialogCreateEditMacro_Macro_Name"));
        keystrokesLabel.setText(resourceManager.getString("JDialogCreateEditMacro_Keystrokes"));
        resetButton.setText(resourceManager.getString("JDialogCreateEditMacro_Reset"));
        removeButton.setText(resourceManager.getString("JDialogCreateEditMacro_Remove"));
        moveUpButton.setIcon(new ImageIcon(com.valtarex.video.JDialogCreateEditMacro.class.getResource("images/moveup16.gif")));
        moveUpButton.setText(resourceManager.getString("JDialogCreateEditMacro_Move_Up"));
        moveUpButton.setMargin(new Insets(3, 1, 3, 0));
        moveUpButton.setIconTextGap(3);
        moveUpButton.setHorizontalAlignment(SwingConstants.LEFT);
        moveDownButton.setIcon(new ImageIcon(com.valtarex.video.JDialogCreateEditMacro.class.getResource("images/movedown16.gif")));
        moveDownButton.setText(resourceManager.getString("JDialogCreateEditMacro_Move_Down"));
        moveDownButton.setMargin(new Insets(3, 1, 3, 0));
        moveDownButton.setIconTextGap(3);
        moveDownButton.setHorizontalAlignment(SwingConstants.LEFT);
        keyboardTypeLabel.setText(resourceManager.getString("JDialogCreateEditMacro_KeyboardType"));
        iconLabel.setText(resourceManager.getString("JDialogCreateEditMacro_MacroIcons_Name"));
        iconCombo.setModel(iconModel);
        keyboardTypeCombo.setModel(keyboardTypeModel);
        keystrokeList.setModel(keyStrokeListModel);
        mainPanel.setLayout(null);
        macroNamePanel.setLayout(null);
        keyboardSettingsPanel.setLayout(null);
        keystrokesPanel.setLayout(null);
        buttonPanel.setLayout(null);

        macroTypePanel.setLayout(null);
        getContentPane().add(mainPanel);
        macroNamePanel.add(macroNameLabel, null);
        macroNamePanel.add(macroNameField, null);
        keystrokesPanel.add(keystrokesScroll, null);
        keystrokesScroll.getViewport().add(keystrokeList, null);
        keystrokesPanel.add(keystrokesLabel, null);
        keystrokesPanel.add(removeButton, null);
        keystrokesPanel.add(resetButton, null);
        keystrokesPanel.add(moveUpButton, null);
        keystrokesPanel.add(moveDownButton, null);
        buttonPanel.add(okButton, null);
        buttonPanel.add(cancelButton, null);
        buttonPanel.add(helpButton, null);
        mainPanel.add(macroKeyboardHolder, null);
        mainPanel.add(buttonPanel, null);
        mainPanel.add(keyboardSettingsPanel, null);

        mainPanel.add(keystrokesPanel, null);
        mainPanel.add(macroNamePanel, null);
        keyboardSettingsPanel.add(keyboardTypeLabel, null);
        keyboardSettingsPanel.add(iconLabel, null);
        keyboardSettingsPanel.add(iconCombo, null);
        keyboardSettingsPanel.add(keyboardTypeCombo, null);
       


		// The local/global radio panel is added only when the session's application value equals
		// 2. Otherwise the radios are never shown, and a new macro keeps localRadio selected, so
		// its global flag is false.
		if (session.getApplication() == 2) {

            macroTypePanel.add(localRadio, null);
            macroTypePanel.add(globalRadio, null);
            mainPanel.add(macroTypePanel, null);

		}
		
	}

	/**
	 * With exactly one item selected, Remove is enabled, Move Up unless it is the first item, and
	 * Move Down unless it is the last; for example, with 3 items and index 2 selected, Up is on
	 * and Down is off. With several items selected only Remove is enabled, and with none all three
	 * are disabled.
	 */
	private void jListKeyStrokes_valueChanged(ListSelectionEvent event) {
		int selectedIndices[] = keystrokeList.getSelectedIndices();

		if (selectedIndices.length == 1) {
			removeButton.setEnabled(true);

			if (selectedIndices[0] == 0)
				moveUpButton.setEnabled(false);
			else
				moveUpButton.setEnabled(true);

			if (selectedIndices[0] == keyStrokeListModel.size() - 1)
				moveDownButton.setEnabled(false);
			else
				moveDownButton.setEnabled(true);
		} else if (selectedIndices.length > 1) {
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
			removeButton.setEnabled(true);
		} else {
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
			removeButton.setEnabled(false);
		}
	}

	/**
	 * Clears every keystroke and marks the macro dirty; with the list empty, the keyboard language
	 * may be chosen again.
	 */
	private void jButtonReset_actionPerformed(ActionEvent e) {
		keyStrokeListModel.clear();
		moveUpButton.setEnabled(false);
		moveDownButton.setEnabled(false);
		removeButton.setEnabled(false);
        //make sure the keyboard type is enabled for use
        keyboardTypeCombo.setEnabled(keyStrokeListModel.isEmpty());
		dirty = true;
	}

	/**
	 * Before removing anything, this notes the item that follows the last selected one so the
	 * selection can move there afterwards. When the last selected item is also the last in the
	 * list, the get throws, the empty catch leaves nextObject null, and nothing is reselected.
	 */
	private void jButtonRemove_actionPerformed(ActionEvent e) {
		int selectedIndices[] = keystrokeList.getSelectedIndices();
		Object nextObject = null;

		try {
			nextObject = keyStrokeListModel.get(selectedIndices[selectedIndices.length - 1] + 1);
		} catch (Exception ex) {
		}

		// Removes from the highest index down so the lower indices stay valid: with {1,3}
		// selected, index 3 goes first, whereas removing 1 first would shift the former 3 to 2.
		for (int i = selectedIndices.length - 1; i >= 0; i--)
			keyStrokeListModel.remove(selectedIndices[i]);

		if (nextObject != null)
			keystrokeList.setSelectedValue(nextObject, true);
        //make sure the keyboard type is enabled for use
        keyboardTypeCombo.setEnabled(keyStrokeListModel.isEmpty());
        
		dirty = true;
	}
	
	/**
	 * Relies on Move Up being enabled only when exactly one item other than the first is selected.
	 * The item is removed and reinserted one slot earlier, then reselected so the selection
	 * listener updates the buttons.
	 */
	private void jButtonMoveUp_actionPerformed(ActionEvent e) {
		int selectedIndex = keystrokeList.getSelectedIndex();
		Object keyStroke = keyStrokeListModel.remove(selectedIndex);
		keyStrokeListModel.add(selectedIndex - 1, keyStroke);
		keystrokeList.setSelectedIndex(selectedIndex - 1);
		dirty = true;
	}

	/**
	 * Same as Move Up but one slot later; the button is enabled only when the single selected item
	 * is not the last.
	 */
	private void jButtonMoveDown_actionPerformed(ActionEvent e) {
		int selectedIndex = keystrokeList.getSelectedIndex();
		Object keyStroke = keyStrokeListModel.remove(selectedIndex);
		keyStrokeListModel.add(selectedIndex + 1, keyStroke);
		keystrokeList.setSelectedIndex(selectedIndex + 1);
		dirty = true;
	}

	private void jButtonOK_actionPerformed(ActionEvent e) {
		// The trimmed name is written back so the field shows exactly what will be saved.
		String macroName = macroNameField.getText().trim();
		macroNameField.setText(macroName);

		if (macroName.length() > 0) {
			// commit changes
			if (dirty) {
				// The length, comma and keystroke checks run only when something was changed, so
				// pressing OK on an unchanged macro just closes the dialog.
				if (macroName.length() > 32) {
					// Names over 32 characters are rejected, and the caret is put at the end of
					// the name.
					Message.show(this, resourceManager.getString("JDialogCreateEditMacro_Macro_name_too_long"));
					macroNameField.requestFocus();
					macroNameField.setCaretPosition(macroName.length());
					return;
				}
				// Commas in the name are rejected.
				if (macroName.indexOf(',') >= 0) {
					Message.show(this, resourceManager.getString("JDialogCreateEditMacro_Macro_name_comma"));
					macroNameField.requestFocus();
					return;
				}
				
				// A macro must contain at least one keystroke.
				if (keyStrokeListModel.size() == 0) {
					Message.show(this, resourceManager.getString("JDialogCreateEditMacro_One_keystroke_in_macro"));
					return;
				}

				// When editing, the duplicate check is skipped if the new name equals the current
				// one ignoring case, so renaming "Login" to "LOGIN" is accepted.
				if (macro != null) {
					if (!macro.getName().equalsIgnoreCase(macroName) && session.getPersistentDataReference().doesMacroNameExist(macroName)) {
						Object[] messageArguments = {macroName};
						Message.show(this, MessageFormat.format(resourceManager.getString("JDialogCreateEditMacro_Duplicate_macro_name"), messageArguments));
						macroNameField.requestFocus();
						macroNameField.setSelectionStart(0);
						macroNameField.setSelectionEnd(macroName.length());
						return;
					}
					
					// Builds a replacement macro that keeps the original ID and toolbar flag and
					// takes the name, keystrokes, icon, type and language from the dialog.
					ApplianceSessionInfo info = session.getPersistentData();
					Vector keyStrokes = new Vector();
					for (int i = 0; i < keyStrokeListModel.size(); i++)
						keyStrokes.add(keyStrokeListModel.get(i));
					//get the keyboard type
					int index = keyboardTypeCombo.getSelectedIndex();
					KeyboardType type = (KeyboardType)keyboardTypeModel.getElementAt(index);
					
					KeyboardMacro newMacro = new KeyboardMacro(macro.getID(),
																macroName,
																keyStrokes,
																iconCombo.getSelectedIndex() - 1,
																macro.isMacroOnToolbar(),
																globalRadio.isSelected(),
																type.languageCode);

					// A failure to store is only logged; okPressed is still set and the dialog
					// still closes.
					try {
						info.setMacro(newMacro);
						session.setPersistentData(info);
					} catch (Exception ex) {
						Trace.logError("VideoViewerTrace", ex.getMessage(), ex);
					}
				} else {
					// When creating, any existing macro with this name blocks the save.
					if (session.getPersistentDataReference().doesMacroNameExist(macroName)) {
						Object[] messageArguments = {macroName};
						Message.show(this, MessageFormat.format(resourceManager.getString("JDialogCreateEditMacro_Duplicate_macro_name"), messageArguments));
						macroNameField.requestFocus();
						macroNameField.setSelectionStart(0);
						macroNameField.setSelectionEnd(macroName.length());
						return;
					}
					
					ApplianceSessionInfo info = session.getPersistentData();
					Vector keyStrokes = new Vector();
					for (int i = 0; i < keyStrokeListModel.size(); i++)
						keyStrokes.add(keyStrokeListModel.get(i));

					// selectedType is null when the combo is empty, and the macro is then tagged
					// "en". The new ID is "MACRO_" followed by the current time in milliseconds.
					KeyboardType selectedType = (KeyboardType)keyboardTypeCombo.getSelectedItem();
					// the first combo entry is "None", so the stored icon index is one less than the combo index
					macro = new KeyboardMacro("MACRO_" + System.currentTimeMillis(),
												macroName,
												keyStrokes,
												iconCombo.getSelectedIndex() - 1,
												false,
												globalRadio.isSelected(),
												selectedType != null ? selectedType.languageCode : "en");

					// The new macro stays in the macro field, so getMacro returns it after the
					// dialog closes.
					try {
						info.setMacro(macro);
						session.setPersistentData(info);
					} catch (Exception ex) {
						Trace.logError("VideoViewerTrace", ex.getMessage(), ex);
					}
				}
				// Reached only when dirty and all checks passed; OK on an unchanged macro closes
				// with okPressed still false.
				okPressed = true;
			}

			// Hides and releases the dialog once the name is non-empty and either nothing changed
			// or the save path ran.
			setVisible(false);
			dispose();
		} else {
			Message.show(this, resourceManager.getString("JDialogCreateEditMacro_No_Macro_Name"));
			macroNameField.requestFocus();
		}
	}

	/**
	 * Closes without saving, leaving okPressed false.
	 */
	private void jButtonCancel_actionPerformed(ActionEvent e) {
		setVisible(false);
		dispose();
	}

	private void jButtonHelp_actionPerformed(ActionEvent e) {
        Help.launchHelp(helpTopic, "IDH_CREATE_EDIT_MACRO");
    }

    /**
     * True only after OK succeeded on a changed macro.
     */
    public boolean wasOkPressed() {
        return okPressed;
    }

    /**
     * Returns the newly created macro after a successful create; otherwise it returns the macro
     * passed to the constructor.
     */
    public KeyboardMacro getMacro() {
		return macro;
	}

    /**
     * Appends the keystroke and scrolls so the last rows are visible. If rows 0 to 5 are visible,
     * visible is 5, and with 10 items the rectangle covers rows 5 to 9.
     */
    private void addKeyStrokeToList(KeyStroke keyStroke) {
        keyStrokeListModel.addElement(keyStroke);
        int visible = keystrokeList.getLastVisibleIndex() - keystrokeList.getFirstVisibleIndex();
        Rectangle cellBounds = keystrokeList.getCellBounds(keyStrokeListModel.size() - visible, keyStrokeListModel.size() - 1);
        keystrokeList.scrollRectToVisible(cellBounds);
        
        //make sure the keyboard type is not enabled when macro is half done 
        keyboardTypeCombo.setEnabled(keyStrokeListModel.isEmpty());
	}

	/**
	 * Loads the supported keyboard types from the properties file.
	 */
	private void getMacroKeyboards()
	{
		try
		{
			// Each property value is a comma-separated list of "languageCode:", "filename:" and
			// "userLanguage:" parts; substring(13) and substring(9) strip those prefixes. For
			// example, "languageCode:fr,filename:kb_fr.properties,userLanguage:FrKey" yields code
			// "fr", file "kb_fr.properties", and the resource string for key "FrKey" as the
			// display name.
			InputStream stream = JDialogCreateEditMacro.class.getResourceAsStream("keyboard/macro_keyboards.properties");
			Properties properties = new Properties();
			properties.load(stream);

			// Obtain the keys which should be read from the properties file
			Enumeration keys = properties.keys();
			// keyboardTypes and the combo model receive the same entries in the same order, which
			// follows the Properties key enumeration rather than the order of lines in the file.
			keyboardTypes = new Vector();
			
			while (keys.hasMoreElements()) {
              String lgcKey = (String) keys.nextElement();
              String propertyValue = properties.getProperty(lgcKey);
              System.out.println("Key: " + lgcKey + " Property: " + propertyValue);
              String[] split = propertyValue.split(",");
              String filename = null;
              String lang = null;
              String uLang = null;
              for (int i=0; i<split.length; i++)
              {
            	  if (split[i].startsWith("languageCode:"))
            		  lang = split[i].substring(13);
            	  else if (split[i].startsWith("filename:"))
            		  filename = split[i].substring(9);
            	  else if (split[i].startsWith("userLanguage:"))
            	  {
            		  String language = split[i].substring(13);
            		  uLang = resourceManager.getString(language);
            	  }
              }
              // Entries lacking any of the three values are skipped.
              if (uLang!=null && filename!=null && lang!=null)
              {
          		Trace.logInfo("VideoViewerTrace", "JDialogCreateEditMacro keyboard file determined language=" + uLang + " languageCode="  + lang + " file=" + filename);

            	  KeyboardType type = new KeyboardType(lang, uLang, filename);
            	  keyboardTypes.add(type);
            	  keyboardTypeModel.addElement(type);
              }
			}
			// Close input stream
			stream.close();
			properties.clear();
			
		}
		catch(Exception ex)
		{
			// Failures are only logged, and types added before the failure remain.
			Trace.logError("VideoViewerTrace", ex.getMessage(), ex);
		}
	}
	
	/**
	 * Static, so every dialog instance shares it and the keyboard loaded most recently by any
	 * instance wins; the constructor first sets it to English, and getKeyboardLocalization exposes
	 * it.
	 */
	private static MacroKeyboardLocalization keyboardLocalization = null;

	/**
	 * Loads the given keyboard properties file and replaces the on-screen keyboard panel with one built from it.
	 */
	private boolean loadMacroKeyboard(String propertyFileName, String languageCode)
	{
		Trace.logInfo("VideoViewerTrace", "JDialogCreateEditMacro loadMacroKeyboard file=" + propertyFileName);
		// Keyboard files are resolved relative to this class under the keyboard folder.
		final String path = "keyboard/" + propertyFileName;
		InputStream stream;
		try
		{
			stream = JDialogCreateEditMacro.class.getResourceAsStream(path);
			// A missing resource is turned into an IOException, so the method returns false.
			if (stream == null)
				throw new IOException("Keyboard resource not found: " + path);
			Properties properties = new Properties();
			properties.load(stream);

			// Obtain the keys which should be read from the properties file
			Enumeration keys = properties.keys();

			// This loop only logs the entries; the panel is built from the same Properties object
			// below.
			while (keys.hasMoreElements()) {
              Object key = keys.nextElement();
              Object propertyValue = properties.get(key);
              Trace.logInfo("VideoViewerTrace", "JDialogCreateEditMacro loadMacroKeyboard Key: " + key + " Property: " + propertyValue);
			}
			// Close input stream
			stream.close();
			
			// load up the keyboard layout use to generate keyCodes
			keyboardLocalization = MacroKeyboardLocalization.getInstance(path);
			// On IOException or ExceptionRequestFailed the method returns false before this point,
			// so the old panel stays in the holder.
			macroKeyboardPanel = new JDialogCreateEditMacro$JPanelMacroKeyboard(this, properties, null);
		}
		catch(IOException e)
		{
			Trace.logError("VideoViewerTrace", e.getMessage(), e);
			return false;
		} catch (ExceptionRequestFailed ex) {
			Trace.logError("VideoViewerTrace", ex.getMessage(), ex);
			return false;
		}

		// Removes the first keyboard panel found so the holder shows one keyboard at a time before
		// the new one is added.
		Component components[] = macroKeyboardHolder.getComponents();

		for (int i = 0; i < components.length; i++)
		{
			if (components[i] instanceof JDialogCreateEditMacro$JPanelMacroKeyboard)
			{
				macroKeyboardHolder.remove(components[i]);
				break;
			}
		}
		
		macroKeyboardHolder.add(macroKeyboardPanel);
		// Refreshes the holder so the replaced keyboard is drawn.
		macroKeyboardHolder.updateUI();
		macroKeyboardHolder.repaint();
 
		return true;
	}

	void jTextFieldMacroName_keyTyped(KeyEvent keyEvent) {
		dirty = true;
	}

	/**
	 * A single combo change makes Swing send a deselect event and a select event, and both see the
	 * new selection, so the chosen keyboard is loaded on each. English is the fallback if loading
	 * fails.
	 */
	void jComboBoxKeyboardType_itemStateChanged(ItemEvent event) {
		dirty = true;
		if (keyboardTypeCombo.getSelectedIndex() >= 0)
		{
			KeyboardType type = (KeyboardType)keyboardTypeCombo.getModel().getSelectedItem();
			if (!loadMacroKeyboard(type.fileName, type.languageCode))
			{
				loadMacroKeyboard("macro_keyboard_english.properties", "en");
			}
		}
	}

	/**
	 * Any change of icon marks the macro dirty.
	 */
	void jComboBoxIcons_itemStateChanged(ItemEvent event) {
		dirty = true;
	}

    // Accessors used by the keyboard panel, its keys and the Sun keys combo.
    static void callJListKeyStrokes_valueChanged(JDialogCreateEditMacro dialog, ListSelectionEvent event) {
        // Static entry point that lets another class drive the selection handler and refresh the
        // list buttons.
        dialog.jListKeyStrokes_valueChanged(event);
    }

    static JDialogCreateEditMacro$JComboBoxSunKeys getSunKeysComboBox(JDialogCreateEditMacro dialog) {
        return dialog.sunKeysComboBox;
    }

    /**
     * Stores the combo on the given dialog and returns it.
     */
    static JDialogCreateEditMacro$JComboBoxSunKeys setSunKeysComboBox(JDialogCreateEditMacro dialog, JDialogCreateEditMacro$JComboBoxSunKeys comboBox) {
        return dialog.sunKeysComboBox = comboBox;
    }

    /**
     * Returns the shared localization of the keyboard loaded most recently.
     */
    static MacroKeyboardLocalization getKeyboardLocalization() {
        return keyboardLocalization;
    }

    /**
     * Sets the given dialog's dirty flag and returns the new value.
     */
    static boolean setDirty(JDialogCreateEditMacro dialog, boolean dirty) {
        return dialog.dirty = dirty;
    }

    static void callAddKeyStrokeToList(JDialogCreateEditMacro dialog, KeyStroke keyStroke) {
        // Static entry point for appending a keystroke, which also scrolls the list and locks the
        // keyboard type combo.
        dialog.addKeyStrokeToList(keyStroke);
    }

    static JDialogCreateEditMacro$JPanelMacroKeyboard getMacroKeyboardPanel(JDialogCreateEditMacro dialog) {
        // Returns the given dialog's current on-screen keyboard panel, which is replaced on each
        // successful loadMacroKeyboard.
        return dialog.macroKeyboardPanel;
    }

    public static void main(String[] args) {
        try {
                // Uses the platform look and feel; if it cannot be set, the error is logged and
                // nothing is shown.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
          Trace.logError("VideoViewerTrace", ex.getMessage(), ex);
          return;
        }
        new JDialogCreateEditMacro(null, null, null, "").setVisible(true);
        // The dialog is non-modal, so setVisible returns at once; this loop keeps the main thread
        // alive.
        while (true)
        	try { Thread.sleep(1000); }
        	catch (InterruptedException e) {}
    }

    class RendererComboBoxIcon extends JLabel implements ListCellRenderer {

        public RendererComboBoxIcon() {

            // Opaque so the selection and normal backgrounds set below are painted.
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            // Every icon model entry is a JLabel; only its icon is copied, not its text.
            JLabel label = (JLabel)value;

            setIcon(label.getIcon());

            return this;
        }

    }

}

/*
 * Builds a preferences page that edits the video terminal's telnet options: prompt on exit,
 * normal-mode background and text colors, caret shape, and auto scale. The hosting property sheet
 * constructs the page, which lays out the controls, and then calls onInit to load the current
 * values from the terminal and attach change listeners that enable the sheet's Apply button. On
 * Apply or OK the controls are packed into a new TelnetOptions, which is written through
 * writeTelnetOptionsToDB and then installed on the terminal only when it differs from the
 * terminal's current options. isPageValid rejects equal text and background colors, and the auto
 * scale box shows or hides the frame's scrollbars as soon as it is clicked.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.LaunchBrowserHelp;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.ListCellRendererNameValue;
import com.valtarex.lib.gui.renderers.NameValue;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.gui.propsheet.InterfacePropertySheetPanel;
import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * The Telnet General Preferences Page
 */
public class JPropertySheetPagePreferencesGeneral extends JPanel implements InterfacePropertySheetPanel {
    /**
     * This class name
     * 
     * @type String
     */
    public static final String CNAME = "JPropertySheetPagePreferencesGeneral";

    /**
     * This is the ResourceBundle for internationalized strings.
     * 
     * @type ResourceBundle
     */
    static ResourceBundle res = ResourceBundle
            .getBundle("com.valtarex.telnet.Res");

    /**
     * video terminal
     * 
     * @type VideoTerminal
     */
    private VideoTerminal m_videoTerminal;

    /**
     * telnet options, used when not running under DSView 3.x
     */
    private InterfaceTelnetOptions m_ito = null;

    /**
     * the telnet frame
     * 
     * @type JFrameTelnet
     * @supplierRole m_jft
     */
    private JFrameTelnet m_jft;

    /**
     * Hosting property sheet, stored first in the constructor; every change listener on this page
     * enables the sheet's Apply button through it.
     */
    JDialogPropertySheet m_jdPropertySheet;

    /**
     * Holds the same text as CNAME, but the Trace calls in this class pass CNAME or "Help" rather
     * than this constant.
     */
    public static final String TRACE_CONTEXT = "JPropertySheetPagePreferencesGeneral";

    /**
     * Lays out the page with nested GridBagLayouts: the page holds JPanelComponents, which holds
     * the prompt box in row 0, the bordered color panel in rows 1-2, and the caret label, caret
     * combo and auto scale box in row 3. Only labels and text are set here; control values are
     * loaded later in onInit.
     */
    protected void jbInit() {
        this.setLayout(new GridBagLayout());
        JPanelComponents.setLayout(new GridBagLayout());

        jCheckBoxAutoScale.setText(res.getString("JPropertySheetPagePreferencesGeneral_Auto_Scale"));
        // The auto scale box gets its listener here through the adapter class, the color buttons
        // get theirs in the constructor, and the prompt box and caret combo get theirs in onInit.
        jCheckBoxAutoScale.addActionListener(new JPropertySheetPagePreferencesGeneral_jCheckBoxAutoScale_actionAdapter(this));
        // The bottom inset of 50 leaves empty space below the component panel, and the 1.0 weights
        // let that panel take all the spare room.
        this.add(JPanelComponents, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 50, 0), 0, 0));

        // frame colors
        JPanelColors.setBorder(titledBorderColors);
        JPanelColors.setLayout(new GridBagLayout());
        // Spans four columns and two rows so that the color panel runs across the width below the
        // prompt check box.
        JPanelComponents.add(JPanelColors, new GridBagConstraints(0, 1, 4, 2, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 0, 11), 0, 0));

        // background color
        JLabelBackground.setText(res.getString("JPropertySheetPagePreferencesGeneral_Background"));
        // Inside the color panel, column 0 holds the row labels and column 1 the color buttons,
        // with the Normal Mode heading above the buttons in row 0.
        JPanelColors.add(JLabelBackground, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 11, 0), 0, 0));
        JLabelNormalMode.setText(res.getString("JPropertySheetPagePreferencesGeneral_Normal_Mode"));
        JPanelColors.add(JLabelNormalMode, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(12, 5, 5, 5), 0, 0));
        // Each color button's background is the value shown to the user and later read back by
        // onOk, onApply and isPageValid, so the button also stores the chosen color.
        JPanelColors.add(JButtonNormalBackgroundColor, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        // text color
        JLabelText.setText(res.getString("JPropertySheetPagePreferencesGeneral_Text"));
        JPanelColors.add(JLabelText, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 11, 0), 0, 0));
        JPanelColors.add(JButtonNormalTextColor, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        // caret
        JLabelCaret.setText(res.getString("JPropertySheetPagePreferencesGeneral_Caret"));
        JPanelComponents.add(JLabelCaret, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 12, 11, 0), 0, 0));
        JPanelComponents.add(JComboBoxCaret, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(20, 12, 11, 0), 0, 0));
        // prompt on exit
        JCheckBoxPromptOnExit.setText(res.getString("JPropertySheetPagePreferencesGeneral_Prompt_on_exit"));
        JCheckBoxPromptOnExit.setActionCommand(res.getString("JPropertySheetPagePreferencesGeneral_Prompt_on_exit"));
        JPanelComponents.add(JCheckBoxPromptOnExit, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));

        JPanelComponents.add(jCheckBoxAutoScale, new GridBagConstraints(3, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 15, 0, 11), 0, 0));

        titledBorderColors.setTitle(res.getString("JPropertySheetPagePreferencesGeneral_Colors"));
    }

    /**
     * The controls are field initializers, so they exist before jbInit runs here; the terminal,
     * options and frame are stored only after jbInit, so the layout code must not use them. Both
     * color buttons share one SymAction.
     */
    public JPropertySheetPagePreferencesGeneral(JFrameTelnet jft, JDialogPropertySheet propertySheet, VideoTerminal videoTerminal, InterfaceTelnetOptions ito) throws ExceptionConstructorFailed {
        m_jdPropertySheet = propertySheet;
        jbInit();

        m_videoTerminal = videoTerminal;
        m_ito = ito;
        m_jft = jft;

        SymAction lSymAction = new SymAction();
        JButtonNormalBackgroundColor.addActionListener(lSymAction);
        JButtonNormalTextColor.addActionListener(lSymAction);
    }

    /**
     * Called after the property sheet panel is instantiated and before the call
     * to onSetActive(). onInit() is responsible for initializing controls that
     * are specific to this property page.
     * 
     * @return true -> success
     */
    public boolean onInit() {
        // The caret combo is filled and its selection set before its listener is attached, so
        // loading the stored caret type does not enable Apply.
        this.initCaretComboBox();
        JCheckBoxPromptOnExit
                .setSelected(m_videoTerminal.getTelnetOptions().getPromptOnExit());
        JButtonNormalBackgroundColor
                .setBackground(m_videoTerminal.getTelnetOptions().getNormalVtBackgroundColor());
        JButtonNormalTextColor.setBackground(m_videoTerminal.getTelnetOptions().getNormalVtTextColor());
        // setSelected fires no action event, so loading the auto scale value here does not call
        // hideScrollbars; only a user click on the box does.
        jCheckBoxAutoScale.setSelected(m_videoTerminal.getTelnetOptions().getAutoScale());

        // adding checkbox action listener
        JCheckBoxPromptOnExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                m_jdPropertySheet.setApplyButtonEnabled(true);
            }
        });
        return true;
    }

    /**
     * Initializes the Caret combo box
     */
    private void initCaretComboBox() {
        // Each item is a NameValue that pairs a localized label with the caret code kept in
        // TelnetOptions, and ListCellRendererNameValue is set as the renderer for these items.
        JComboBoxCaret.setRenderer(new ListCellRendererNameValue());
        // caret types: 2 = block, 1 = underline
        NameValue nvBlock = new NameValue(
                res.getString("JPropertySheetPagePreferencesGeneral_Block"),
                new Integer(2));
        JComboBoxCaret.addItem(nvBlock);
        NameValue nvUnderline = new NameValue(
                res.getString("JPropertySheetPagePreferencesGeneral_Underline"),
                new Integer(1));
        JComboBoxCaret.addItem(nvUnderline);
        // Code 1 selects Underline, and any other code, such as 0 or 3, falls back to Block, so in
        // that case the combo reports 2 from then on.
        switch (m_videoTerminal.getTelnetOptions().getCaretType()) {
        case 1:
            JComboBoxCaret.setSelectedItem(nvUnderline);
            break;
        default:
            JComboBoxCaret.setSelectedItem(nvBlock);
            break;
        }

        // adding action listener to caret type combo box
        JComboBoxCaret.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                m_jdPropertySheet.setApplyButtonEnabled(true);
            }
        });
    }

    /**
     * Called when the property sheet hosting this property page makes it active
     * (when the user clicks the tab for this property page in the property
     * sheet).
     */
    public void onSetActive() {
    }

    /**
     * Called when user clicks the Ok button.
     * 
     * @return boolean true if validation and processing is successful
     */
    public boolean onOk() {
        // Get data settings
        NameValue nvCaret = (NameValue) JComboBoxCaret.getSelectedItem();
        // The casts rely on initCaretComboBox having added only NameValue items that hold Integer
        // caret codes.
        Integer nCaretType = (Integer) nvCaret.getValue();

        // The arguments are, in order, prompt on exit, background color, text color, caret code
        // and auto scale; the colors come from the button backgrounds set in onInit or by the
        // chooser dialogs.
        TelnetOptions telnetOptionsNew = new TelnetOptions(
                JCheckBoxPromptOnExit.isSelected(),
                JButtonNormalBackgroundColor.getBackground(),
                JButtonNormalTextColor.getBackground(), nCaretType.intValue(),
                jCheckBoxAutoScale.isSelected());
        // Writes only when the new options differ from the terminal's current ones, so OK with no
        // changes writes nothing and returns true. The store is written before the terminal is
        // updated, so a failed write leaves the terminal on its old options.
        if (!m_videoTerminal.getTelnetOptions().equals(telnetOptionsNew)) {
            try {
                writeTelnetOptionsToDB(telnetOptionsNew);
                m_videoTerminal.setTelnetOptions(telnetOptionsNew);
                return true;
            } catch (ExceptionRequestFailed ex) {
                Trace.logError(CNAME, ex.getMessage());
                String szErrorMsg = res.getString("JPropertySheetPagePreferencesGeneral_Could_not_update");
                // On a failed write the frame is asked to close with the localized error text, and
                // false goes back to the sheet.
                m_jft.fireWindowClosingEvent(szErrorMsg);
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the telnet settings to the user or global preferences.
     * 
     * @param telnetOptionsNew
     * @throws ExceptionRequestFailed
     */
    private void writeTelnetOptionsToDB(TelnetOptions telnetOptionsNew)
            throws ExceptionRequestFailed {
        // determine dsview version
        if (m_jft.m_bDsview3_x) {
            // store prompt on exit
            m_jft.m_propertiesUser.put("PromptOnExit", String
                    .valueOf(telnetOptionsNew.getPromptOnExit()));

            // background color
            Color cNormalBackgrndColor = telnetOptionsNew.getNormalVtBackgroundColor();
            // When m_bDsview3_x is set, all five settings first go into the frame's shared
            // m_propertiesUser map and are saved by one setUserPreferences call below. Colors are
            // stored as the decimal string of getRGB, a packed ARGB int; for example, opaque white
            // (0xFFFFFFFF) is stored as -1.
            int nNormalBackgrndColor = cNormalBackgrndColor.getRGB();
            m_jft.m_propertiesUser
                    .put("NormalBackgroundColor", Integer.toString(nNormalBackgrndColor));

            // text color
            Color cNormalTextColor = telnetOptionsNew.getNormalVtTextColor();
            int nNormalTextColor = cNormalTextColor.getRGB();
            m_jft.m_propertiesUser
                    .put("NormalTextColor", Integer.toString(nNormalTextColor));

            // caret type
            int nCaretType = telnetOptionsNew.getCaretType();
            m_jft.m_propertiesUser.put("CaretType", Integer
                    .toString(nCaretType));

            // AutoScale setting
            m_jft.m_propertiesUser.put("AutoScale", String
                    .valueOf(telnetOptionsNew.getAutoScale()));

            // set user preferences
            int nRvalue = m_jft.m_iv
                    .setUserPreferences(m_jft.m_propertiesUser);
            Trace.logInfo(CNAME,
                    "writeTelnetOptionsToDB: return code on database save = "
                            + nRvalue);
            InterfaceViewer3 m_iv = m_jft.m_iv;
            // setUserPreferences returns a code, and any nonzero value is turned into
            // ExceptionRequestFailed with the localized message, which onOk and onApply catch.
            if (nRvalue != 0)
                throw new ExceptionRequestFailed(
                        res
                                .getString("JPropertySheetPagePreferencesGeneral_Could_not_update"));
        } else
        // not DSView 3.x
        {
            // When the flag is clear, each setting is written on its own: to m_ito's application
            // preferences when an options object was supplied, otherwise to the viewer's global
            // preferences. The keys and string formats match the other branch. A failure on any
            // key skips the remaining writes, leaving the keys already written saved, and is
            // rethrown with a fixed English message.
            try {
                // store prompt on exit
                if (m_ito != null)
                    m_ito.setApplicationPreference("PromptOnExit",
                            String.valueOf(telnetOptionsNew.getPromptOnExit()));
                else
                    m_jft.m_iv.setGlobalPreference(
                            "PromptOnExit", String.valueOf(telnetOptionsNew
                                    .getPromptOnExit()));

                // background color
                Color cNormalBackgrndColor = telnetOptionsNew.getNormalVtBackgroundColor();
                int nNormalBackgrndColor = cNormalBackgrndColor.getRGB();
                if (m_ito != null)
                    m_ito.setApplicationPreference("NormalBackgroundColor",
                            Integer.toString(nNormalBackgrndColor));
                else
                    m_jft.m_iv.setGlobalPreference(
                            "NormalBackgroundColor", Integer
                                    .toString(nNormalBackgrndColor));

                // text color
                Color cNormalTextColor = telnetOptionsNew.getNormalVtTextColor();
                int nNormalTextColor = cNormalTextColor.getRGB();
                if (m_ito != null)
                    m_ito.setApplicationPreference("NormalTextColor", Integer
                            .toString(nNormalTextColor));
                else
                    m_jft.m_iv.setGlobalPreference(
                            "NormalTextColor", Integer
                                    .toString(nNormalTextColor));

                // caret type
                int nCaretType = telnetOptionsNew.getCaretType();
                if (m_ito != null)
                    m_ito.setApplicationPreference("CaretType", Integer
                            .toString(nCaretType));
                else
                    m_jft.m_iv.setGlobalPreference(
                            "CaretType", Integer.toString(nCaretType));

                // AutoScale
                if (m_ito != null)
                    m_ito.setApplicationPreference("AutoScale", String.valueOf(telnetOptionsNew.getAutoScale()));
                else
                    m_jft.m_iv.setGlobalPreference(
                            "AutoScale", String.valueOf(telnetOptionsNew.getAutoScale()));

            } catch (ExceptionRequestFailed ex) {
                Trace
                        .logError(CNAME,
                                " ****** writeTelnetOptions() failed - ExceptionRequestFailed\n");
                throw new ExceptionRequestFailed(
                        "Unable to write telnet options - request failed.");
            }
        }
    }

    /**
     * Called when the user clicks the Cancel button on the property sheet
     */
    public void onDestroy() {
    }

    /**
     * Called when the user clicks the Help button on the property sheet.
     */
    public void onHelp() {
        // The help bundle is looked up on each call, and the page key inside it selects the page
        // that LaunchBrowserHelp shows; a failed load is logged under the "Help" context.
        ResourceBundle rbHelpRes = null;
        try {
            Trace.logInfo("Help", "Loading Help.properties resource bundle");
            rbHelpRes = ResourceBundle.getBundle("com.valtarex.telnet.Help");
            Trace.logInfo("Help", "Successfully loaded Help.properties");
        } catch (Exception ex) {
            Trace.logError("Help", "FAILED TO LOAD com.valtarex.telnet.Help");
        }
        LaunchBrowserHelp
                .showPage(rbHelpRes
                        .getString("JPropertySheetPagePreferencesGeneral_IDH_TELNET_PREFERENCES"));
    }

    /**
     * Called when the PropertyPage is about to lose the focus
     */
    public boolean isPageValid() {
        // Compares the two button backgrounds with Color.equals, which matches on the full ARGB
        // value, so colors that differ only slightly still pass. On a match it shows the localized
        // Invalid Color message, moves focus to the text color button and returns false.
        String szErrorMsg = null;

        // Normal mode text color and background color must be different
        if (JButtonNormalTextColor.getBackground().equals(
                JButtonNormalBackgroundColor.getBackground())) {
            szErrorMsg = res
                    .getString("JPropertySheetPagePreferencesGeneral_The_normal_mode_text");
            Message
                    .showReasonMessage(
                            m_jft,
                            res
                                    .getString("JPropertySheetPagePreferencesGeneral_Invalid_Color"),
                            szErrorMsg);
            JButtonNormalTextColor.grabFocus();
            return false;
        }
        return true;
    }

    /**
     * This is the title for your property page, displayed in the property
     * sheet's tab.
     * 
     * @return Title
     */
    public String getTitle() {
        return res.getString("JPropertySheetPagePreferencesGeneral_General");
    }

    /**
     * Gets the tooltip for the icon in the tab
     * 
     * @return Tooltip
     */
    public String getTooltip() {
        return res
                .getString("JPropertySheetPagePreferencesGeneral_Session_Properties_General");
    }

    /**
     * This page has no icon.
     * 
     * @return null
     * @see ImageIcon
     */
    public ImageIcon getIcon() {
        return null;
    }

    /**
     * These controls are created by field initializers, which run before the constructor body, so
     * jbInit can lay them out directly.
     */
    JPanel JPanelComponents = new JPanel();

    JPanel JPanelColors = new JPanel();

    JLabel JLabelBackground = new JLabel();

    JLabel JLabelNormalMode = new JLabel();

    JButton JButtonNormalBackgroundColor = new JButton();

    JLabel JLabelText = new JLabel();

    JButton JButtonNormalTextColor = new JButton();

    JLabel JLabelCaret = new JLabel();

    JComboBox JComboBoxCaret = new JComboBox();

    JCheckBox JCheckBoxPromptOnExit = new JCheckBox();

    TitledBorder titledBorderColors = new TitledBorder(res
            .getString("JPropertySheetPagePreferencesGeneral_Colors"));

    JCheckBox jCheckBoxAutoScale = new JCheckBox();

    /**
     * One listener for both color buttons: it dispatches by comparing the event source against
     * each button, and ignores any other source.
     */
    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == JButtonNormalBackgroundColor)
                JButtonNormalBackgroundColor_actionPerformed(event);
            else if (object == JButtonNormalTextColor)
                JButtonNormalTextColor_actionPerformed(event);
        }
    }

    /**
     * Shows a modal color chooser seeded with the button's current color. A null result means the
     * user cancelled, so the color and the Apply button stay unchanged. The wait cursor is set
     * before the dialog and restored after it.
     */
    void JButtonNormalBackgroundColor_actionPerformed(ActionEvent event) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JColorChooser jcColorChooser = new JColorChooser();
        Color cNewNormalBackground = JColorChooser
                .showDialog(
                        this,
                        res
                                .getString("JPropertySheetPagePreferencesGeneral_Normal_Mode1"),
                        JButtonNormalBackgroundColor.getBackground());
        if (cNewNormalBackground != null) {
            JButtonNormalBackgroundColor.setBackground(cNewNormalBackground);
            m_jdPropertySheet.setApplyButtonEnabled(true);
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Same flow as the background chooser, for the text color; a text color equal to the
     * background is not rejected here but later, in isPageValid.
     */
    void JButtonNormalTextColor_actionPerformed(ActionEvent event) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JColorChooser jcColorChooser = new JColorChooser();
        Color cNewNormalText = JColorChooser
                .showDialog(
                        this,
                        res
                                .getString("JPropertySheetPagePreferencesGeneral_Normal_Mode_Text"),
                        JButtonNormalTextColor.getBackground());
        if (cNewNormalText != null) {
            m_jdPropertySheet.setApplyButtonEnabled(true);
            JButtonNormalTextColor.setBackground(cNewNormalText);
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Same steps as onOk: builds options from the controls, writes and installs them only if they
     * differ from the terminal's options, and on a failed write closes the frame with the error
     * text and returns false.
     */
    public boolean onApply() {
        // Get data settings
        NameValue nvCaret = (NameValue) JComboBoxCaret.getSelectedItem();
        Integer nCaretType = (Integer) nvCaret.getValue();

        TelnetOptions telnetOptionsNew = new TelnetOptions(
                JCheckBoxPromptOnExit.isSelected(),
                JButtonNormalBackgroundColor.getBackground(),
                JButtonNormalTextColor.getBackground(), nCaretType.intValue(),
                jCheckBoxAutoScale.isSelected());
        if (!m_videoTerminal.getTelnetOptions().equals(telnetOptionsNew)) {
            try {
                writeTelnetOptionsToDB(telnetOptionsNew);
                m_videoTerminal.setTelnetOptions(telnetOptionsNew);
                return true;
            } catch (ExceptionRequestFailed ex) {
                Trace.logError(CNAME, ex.getMessage());
                String szErrorMsg = res.getString("JPropertySheetPagePreferencesGeneral_Could_not_update");
                m_jft.fireWindowClosingEvent(szErrorMsg);
                return false;
            }
        }
        return true;
    }

    /**
     * Runs on each click of the auto scale box, through the adapter class, and passes true to
     * hideScrollbars when the box is checked. The scrollbars change at once, while the option
     * itself is saved only on Apply or OK.
     */
    void jCheckBoxAutoScale_actionPerformed(ActionEvent e) {
        m_jft.hideScrollbars(jCheckBoxAutoScale.isSelected());
    }
}

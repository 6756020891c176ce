package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.components.JTableValtarex;
import com.valtarex.lib.gui.components.JTextFieldValtarex;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.renderers.NameValue;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.ThreadContinuous;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Non-modal About dialog; both public constructors pass modal=false to the private three-argument
 * constructor, which does all the building.
 */
public class JDialogAbout extends JDialogCentered
{
    // *****************************************************************
    // Member Variables
    // *****************************************************************
    final String DEFAULT_COPYRIGHT = "Telnet Viewer 4.0";
    final String VERSION = "3.2.0.19";
    // *****************************************************************
    // static variables
    // *****************************************************************
    private final static String COPYRIGHT_NOTICE = "Copyright \u00A9 2006 Northwind Systems";
    /**
     * Source of every localized string keyed "JDialogAbout_*" used by jbInit and the constructor.
     */
    static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");
    /**
     * Tag passed to Trace.logError so log lines from this dialog can be told apart.
     */
    public final static String CNAME = "JDialogAbout";

    // *****************************************************************
    // Components
    // *****************************************************************
    JPanel jpMainPanel = new JPanel();
    /**
     * Holds two cards, panelComponents first and jPanelAdvanced second, switched by cardLayout2 in
     * panelComponents_mousePressed.
     */
    JPanel jpCardPanel = new JPanel();
    JPanel panelComponents = new JPanel();
    JLabel jLabelImage = new JLabel();
    JLabel jLabelProductName = new JLabel();
    JLabel jLabelProductVersion = new JLabel();
    JLabel jLabelCopyright = new JLabel();
    /**
     * Fine-print label whose text comes from the resource bundle; the constructor gives it a font
     * at 90% of the dialog font.
     */
    JWrappingLabel jLabelSunCopyright = new JWrappingLabel();
    /**
     * Hidden by jbInit and made visible only when the branding class's getBoolean call returns
     * true.
     */
    JWrappingLabel jLabelMindtermCopyright = new JWrappingLabel();
    JPanel jPanelDivider = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * Second card; the constructor hides it and its visibility is the flag
     * panelComponents_mousePressed tests to decide which way to toggle.
     */
    JPanel jPanelAdvanced = new JPanel();
    JTabbedPane jTabbedPaneVersions = new JTabbedPane();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JPanel jPanelVersions = new JPanel();
    JScrollPane jScrollPaneVersions = new JScrollPane();
    JTableValtarex jTableVersions = new JTableValtarex();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    JPanel jPanelPackages = new JPanel();
    JScrollPane jScrollPanePackages = new JScrollPane();
    JTableValtarex jTablePackages = new JTableValtarex();
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    JPanel jPanelSystemProperties = new JPanel();
    JScrollPane jScrollPaneSystemProperties = new JScrollPane();
    GridBagLayout gridBagLayout5 = new GridBagLayout();
    JTableValtarex jTableSystemProperties = new JTableValtarex();
    JButton jButtonOK = new JButton();
    JPanel jPanelMemory = new JPanel();
    JLabel jLabelUsed = new JLabel();
    JLabel jLabelAllocated = new JLabel();
    JLabel jLabelPercentUsed = new JLabel();
    JButton jButtonForceGC = new JButton();
    JTextFieldValtarex jTextFieldUsed = new JTextFieldValtarex();
    JTextFieldValtarex jTextFieldAllocated = new JTextFieldValtarex();
    GridBagLayout gridBagLayout6 = new GridBagLayout();
    JProgressBar jProgressBarPercentUsed = new JProgressBar();
    
    /**
     * The three models collect their rows in their own constructors at field initialization, so
     * each table shows a snapshot taken when the dialog was created and never refreshes.
     */
    private AbstractTableModelVersion m_atmVersion = new AbstractTableModelVersion();
    private AbstractTableModelPackages m_atmPackages = new AbstractTableModelPackages();
    private AbstractTableModelSystemProperties m_atmSystemProperties = new AbstractTableModelSystemProperties();
    /**
     * Null until the advanced panel is first shown; closeDialog stops it and sets it back to null,
     * and the null test in the toggle keeps a second thread from starting.
     */
    ThreadContinuous m_threadUpdate = null;
    GridBagLayout gridBagLayout7 = new GridBagLayout();
    CardLayout cardLayout1 = new CardLayout();
    CardLayout cardLayout2 = new CardLayout();
    JPanel jpImagePanel = new JPanel();
    GridBagLayout gridBagLayout8 = new GridBagLayout();
    JPanel jpProductPanel = new JPanel();
    GridBagLayout gridBagLayout9 = new GridBagLayout();

    // *****************************************************************
    // Member variables
    // *****************************************************************
    JFrameTelnet m_jfTelnet;

    // *****************************************************************
    // Constructor
    // *****************************************************************
    public JDialogAbout(Frame frame, String title)
    {
        // Public entry point; the dialog is always non-modal.
        this(frame, title, false);
    }

    /**
     * The order matters: jbInit must build the components and set placeholder texts before the
     * steps below overwrite them, and pack runs only after every text and visibility change is in
     * place.
     */
    private JDialogAbout(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);
        try
        {
            // The owner must be a JFrameTelnet or null; any other Frame type throws
            // ClassCastException, which the outer catch only prints, so jbInit never runs and the
            // dialog stays empty.
            m_jfTelnet = (JFrameTelnet) frame;
            // Lays out all components and sets placeholder texts that the branding steps below
            // replace.
            jbInit();

            // Binding the models here rather than in jbInit keeps layout and data separate; the
            // models already hold their rows.
            jTableVersions.setModel(m_atmVersion);
            jTablePackages.setModel(m_atmPackages);
            jTableSystemProperties.setModel(m_atmSystemProperties);

            // get product version from the brand.jar file that this app uses
            try
            {
                File file = new File("./brand.jar");
                JarFile jarfile = new JarFile(file);
                Manifest manifest = jarfile.getManifest();
                Attributes at = manifest.getMainAttributes();
                // Reads the Implementation-Version main attribute of brand.jar's manifest.
                jLabelProductVersion.setText("Version: " + at.getValue("Implementation-Version"));

                // get product name, if not set show default
                try
                {
                    // Looked up by name at run time, so a missing branding class throws
                    // ClassNotFoundException into the catch below, which logs it and keeps the
                    // resource-bundle name set in jbInit.
                    Class classBranding = Class.forName("com.valtarex.avworks.services.AVWorksBranding");
                    // A null parameter-type array matches a no-argument method, and invoking with
                    // a null target calls it as a static method.
                    Method methodGetProductName = classBranding.getMethod("getProductName", null);
                    String szProductName = (String) methodGetProductName.invoke(null, null);
                    // An empty name keeps the jbInit default; any exception, null result included,
                    // lands in the catch and also keeps it.
                    if (szProductName.length() > 0)
                    {
                        jLabelProductName.setText(szProductName);
                    }
                }
                catch (Exception theException)
                {
                    // the default product name stays in place; just log the error
                    Trace.logError(CNAME, "constructor() an exception occurred while getting the product name", theException);
                }
                

                // get product logo, if not set hide the image
                ImageIcon imageIconAbout = null;
                try
                {
                    Class classBranding = Class.forName("com.valtarex.avworks.services.AVWorksBranding");
                    // Signature of the static getImage(String, ImageIcon) method; the call below
                    // passes the key "AboutImage" and null for the second argument.
                    Class[] aclassGetImage =
                    {
                        String.class,
                        ImageIcon.class
                    };
                    Method methodGetImage = classBranding.getMethod("getImage", aclassGetImage);
                    Object[] aoGetImage =
                    {
                        "AboutImage", null
                    };
                    // A null icon or any exception hides the image label, leaving the product text
                    // panel alone in its row.
                    imageIconAbout = (ImageIcon) methodGetImage.invoke(null, aoGetImage);
                    if (imageIconAbout != null)
                    {
                        jLabelImage.setIcon(imageIconAbout);
                    }
                    else
                    {
                        jLabelImage.setVisible(false);
                    }
                }
                catch (Exception theException)
                {
                    jLabelImage.setVisible(false);
                }
                
                // get copyright, if not set show default
                String szCopyright = DEFAULT_COPYRIGHT;
                // A failed lookup resets szCopyright to DEFAULT_COPYRIGHT; a successful call
                // replaces it with whatever the branding method returns.
                try
                {
                    Class classBranding = Class.forName("com.valtarex.avworks.services.AVWorksBranding");
                    Method methodGetCopyright = classBranding.getMethod("getCopyrightNotice", null);
                    szCopyright = (String) methodGetCopyright.invoke(null, null);
                }
                catch (Exception theException)
                {
                    szCopyright = DEFAULT_COPYRIGHT;
                }
                jLabelCopyright.setText(szCopyright);
                
            }
            catch (Exception theException)
            {
                if (m_jfTelnet != null && m_jfTelnet.m_bDsview3_x)
                {
                    jLabelProductVersion.setText(res.getString("JDialogAbout_Version") + ": " + VERSION);
                }
                else
                {
                    jLabelProductVersion.setText("Version: Unknown");
                }
                jLabelCopyright.setText(COPYRIGHT_NOTICE);
            }

            // determine appropriate Sun copyright message
            Font normalFont = this.getFont();
            // Fine print is 90% of the dialog's font size, e.g. 12pt becomes 10.8pt; the same
            // derived font is reused for the second fine-print label below.
            Font finePrint = normalFont.deriveFont(normalFont.getSize() * (float)0.9);
            jLabelSunCopyright.setFont(finePrint);
            jLabelSunCopyright.setText(res.getString("JDialogAbout_SunCopyright"));
            jLabelSunCopyright.setRows(3);
            jLabelSunCopyright.setColumns(1);
            
            // don't show mindterm message unless there is a setting for it.
            try
            {
                // Same reflective lookup pattern as above, here for a static getBoolean(String,
                // boolean) method that decides whether the second fine-print label is shown.
                Class classBranding = Class.forName("com.valtarex.avworks.services.AVWorksBranding");
                Class[] aclassGetImage =
                {
                    String.class,
                    Boolean.TYPE
                };
                // Boolean.TYPE matches a primitive boolean parameter; reflection unwraps the
                // Boolean in the argument array to fill it.
                Method methodGetBoolean = classBranding.getMethod("getBoolean", aclassGetImage);
                Object[] aoGetBooleanArg =
                {
                    "MindtermCopyright", new Boolean(true)
                };
                // A primitive boolean return comes back from invoke wrapped as a Boolean; only
                // true shows the label with the fine-print font and resource text.
                Boolean booleanMindterm = (Boolean) methodGetBoolean.invoke(null, aoGetBooleanArg);
                if (booleanMindterm.booleanValue())
                {
                    jLabelMindtermCopyright.setFont(finePrint);
                    jLabelMindtermCopyright.setText(res.getString("JDialogAbout_MindtermCopyright"));
                    jLabelMindtermCopyright.setVisible(true);
                    jLabelMindtermCopyright.setRows(2);
                    jLabelMindtermCopyright.setColumns(1);
                }
            }
            catch (Exception theException)
            {
                jLabelImage.setVisible(false);
            }
            

            // the advanced panel starts hidden; shift-click shows it
            jPanelAdvanced.setVisible(false);
            
            // Sizes the dialog after all label texts and visibility flags are final, since longer
            // branding strings change the preferred size.
            pack();

            // define a keyboard listeners
            addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent event)
                {
                    // Escape goes through closeDialog so the update thread is stopped and the
                    // owner frame restored, exactly as with OK.
                    if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
                        closeDialog();
                }
            });

            // Enter triggers OK through the root pane's default button.
            getRootPane().setDefaultButton(jButtonOK);
            jButtonOK.requestFocus();
        }
        catch (Exception e)
        {
            // Any construction failure is only printed; the dialog can then be partly built or
            // empty.
            e.printStackTrace();
        }
    }

    /**
     * Used by main; with a null frame m_jfTelnet stays null and closeDialog skips restoring an
     * owner.
     */
    public JDialogAbout()
    {
        this(null, "", false);
    }

    /**
     * Builds the component tree: jpMainPanel holds the card panel in row 0 and OK in row 1, and
     * the card panel holds the main and advanced cards. Most texts set here are placeholders the
     * constructor overwrites; the product name from the resource bundle stays unless branding
     * supplies one.
     */
    void jbInit() throws Exception
    {
        panelComponents.setLayout(gridBagLayout1);
        jLabelImage.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelProductName.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelProductName.setText(res.getString("JDialogAbout_SCV"));
        jLabelProductVersion.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelProductVersion.setText("Product Version");
        jLabelCopyright.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelCopyright.setText("Copyright");
        jLabelSunCopyright.setAlignmentX((float) 2.0);
        jLabelSunCopyright.setText("Sun Copyright");
        jLabelMindtermCopyright.setAlignmentX((float) 2.0);
        jLabelMindtermCopyright.setText("Brand1 Copyright");
        // Stays hidden unless the branding getBoolean call in the constructor returns true.
        jLabelMindtermCopyright.setVisible(false);
        jPanelDivider.setBorder(BorderFactory.createEtchedBorder());
        jPanelDivider.setMinimumSize(new Dimension(14, 2));
        jPanelDivider.setPreferredSize(new Dimension(14, 2));
        jPanelAdvanced.setLayout(gridBagLayout2);
        jPanelVersions.setLayout(gridBagLayout3);
        jScrollPaneVersions.setPreferredSize(new Dimension(400, 120));
        jPanelPackages.setLayout(gridBagLayout4);
        jScrollPanePackages.setPreferredSize(new Dimension(400, 120));
        jPanelSystemProperties.setLayout(gridBagLayout5);
        jScrollPaneSystemProperties.setPreferredSize(new Dimension(400, 120));
        jButtonOK.setText(res.getString("JDialogAbout_OK"));
        jButtonOK.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonOK_actionPerformed();
            }
        });
        jPanelMemory.setLayout(gridBagLayout6);
        jLabelUsed.setText("Used:");
        jLabelAllocated.setText("Allocated:");
        jLabelPercentUsed.setText("% Used:");
        jButtonForceGC.setText("Force GC");
        jButtonForceGC.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonForceGC_actionPerformed(e);
            }
        });
        jTextFieldUsed.setOpaque(false);
        jTextFieldUsed.setEditable(false);
        jTextFieldAllocated.setOpaque(false);
        jTextFieldAllocated.setEditable(false);
        jProgressBarPercentUsed.setStringPainted(true);
        
        // One shared listener is attached to many components because a mouse press goes to the
        // deepest component under the cursor that has a mouse listener; registering it on each
        // panel, label and the dialog itself lets a shift-click over any of them reach the toggle.
        MouseAdapter ma = new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                panelComponents_mousePressed(e);
            }
        };
        panelComponents.addMouseListener(ma);
        jLabelSunCopyright.addMouseListener(ma);
        jLabelMindtermCopyright.addMouseListener(ma);
        jPanelAdvanced.addMouseListener(ma);
        jPanelPackages.addMouseListener(ma);
        jPanelSystemProperties.addMouseListener(ma);
        jPanelVersions.addMouseListener(ma);
        jPanelMemory.addMouseListener(ma);
        jScrollPaneVersions.addMouseListener(ma);
        addMouseListener(ma);
        
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                this_windowClosing(e);
            }
        });

        jpMainPanel.setLayout(gridBagLayout7);
        jpCardPanel.setLayout(cardLayout2);
        jpImagePanel.setLayout(gridBagLayout8);
        jpProductPanel.setLayout(gridBagLayout9);
        // Weight 1.0 and BOTH let the card panel take all spare space above the OK button, inside
        // a 12/12/11/11 margin.
        jpMainPanel.add(jpCardPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                            GridBagConstraints.BOTH, new Insets(12, 12, 11, 11), 0, 0));
        // Added first under this name, so cardLayout2.first in the toggle always returns to this
        // card.
        jpCardPanel.add(panelComponents, "panelComponents");
        panelComponents.add(jpImagePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                                 GridBagConstraints.HORIZONTAL, new Insets(0, 5, 10, 5), 0, 0));
        jpImagePanel.add(jLabelImage, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                             GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jpImagePanel.add(jpProductPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                                GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
        jpProductPanel.add(jLabelProductName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                                     GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
        jpProductPanel.add(jLabelProductVersion, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
        jpProductPanel.add(jLabelCopyright, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                                   GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
        // The fine-print labels and divider sit in rows 4, 6 and 8 spanning two columns;
        // GridBagLayout gives no height to the empty rows between them, so the gaps come only from
        // the insets.
        panelComponents.add(jLabelSunCopyright, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                                       GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 5), 0, 0));
        panelComponents.add(jLabelMindtermCopyright, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                                            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5),
                                                                            0, 0));
        panelComponents.add(jPanelDivider, new GridBagConstraints(0, 8, 2, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                                                                  GridBagConstraints.HORIZONTAL,
                                                                  new Insets(12, 12, 0, 11), 0, 0));
        jpCardPanel.add(jPanelAdvanced, "jPanelAdvanced");
        // A gridwidth and gridheight of 0 equal GridBagConstraints.REMAINDER, so the tabbed pane
        // spans the rest of the row and column and fills the advanced card.
        jPanelAdvanced.add(jTabbedPaneVersions, new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0, GridBagConstraints.CENTER,
                                                                       GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0,
                                                                       0));
        jTabbedPaneVersions.add(jPanelVersions, "Versions");
        jPanelVersions.add(jScrollPaneVersions, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                                       GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0,
                                                                       0));
        jTabbedPaneVersions.add(jPanelPackages, "Packages");
        jPanelPackages.add(jScrollPanePackages, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                                       GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0,
                                                                       0));
        jTabbedPaneVersions.add(jPanelSystemProperties, "System Properties");
        // Same REMAINDER spans as the tabbed pane, so the scroll pane fills its tab.
        jPanelSystemProperties.add(jScrollPaneSystemProperties, new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0,
                                                                                       GridBagConstraints.CENTER,
                                                                                       GridBagConstraints.BOTH,
                                                                                       new Insets(6, 6, 6, 6), 0, 0));
        jTabbedPaneVersions.add(jPanelMemory, "Memory");
        // Each table is put into its scroll pane's viewport so its header and scroll bars come
        // from the JScrollPane.
        jScrollPaneSystemProperties.getViewport().add(jTableSystemProperties, null);

        jScrollPanePackages.getViewport().add(jTablePackages, null);

        jScrollPaneVersions.getViewport().add(jTableVersions, null);

        // Memory tab grid: labels in column 0, the two text fields spanning columns 1 and 2, and
        // the progress bar (column 2) and Force GC button (column 3) on row 2; the ipadx values
        // widen the labels and the Used field.
        jPanelMemory.add(jLabelUsed, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                            GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 8, 0));
        jPanelMemory.add(jLabelAllocated, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                 GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 6, 0));
        jPanelMemory.add(jLabelPercentUsed, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                   GridBagConstraints.NONE, new Insets(6, 6, 6, 0), 16, 0));
        jPanelMemory.add(jButtonForceGC, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        jPanelMemory.add(jTextFieldAllocated, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                                     GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 0),
                                                                     0, 0));
        jPanelMemory.add(jTextFieldUsed, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                                GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 0), 80,
                                                                0));
        jPanelMemory.add(jProgressBarPercentUsed, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                                         GridBagConstraints.HORIZONTAL,
                                                                         new Insets(6, 6, 6, 6), 0, 0));
        // OK sits in row 1 under the card panel, so it stays visible whichever card is showing.
        jpMainPanel.add(jButtonOK, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                          GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        getContentPane().add(jpMainPanel);
        
        // Not user-resizable; its size changes only through the pack calls in the constructor and
        // the toggle.
        setResizable(false);
    }

    /**
     * OK only closes; the dialog has nothing to save.
     */
    void jButtonOK_actionPerformed()
    {
        closeDialog();
    }

    /**
     * Single exit path for OK, Escape, doEscape and window close. It stops the update thread
     * before disposing, re-enables the owner frame and hides its m_jpGlass pane.
     */
    void closeDialog()
    {
        // STOP the update thread
        if (m_threadUpdate != null)
        {
            m_threadUpdate.stopThread();
            // Clearing the reference keeps m_threadUpdate null whenever no thread is running,
            // which the toggle relies on.
            m_threadUpdate = null;
        }

        if (m_jfTelnet != null)
        {
            m_jfTelnet.setEnabled(true);
            m_jfTelnet.m_jpGlass.setVisible(false);
        }
        dispose();
    }

    /**
     * System.gc only requests a collection; any effect shows in the memory tab at the next poll,
     * within about a second.
     */
    void jButtonForceGC_actionPerformed(ActionEvent e)
    {
        System.gc();
    }

    /**
     * Shift-click toggles between the cards; a click without Shift does nothing. Which way it goes
     * depends only on jPanelAdvanced's visibility.
     */
    void panelComponents_mousePressed(MouseEvent e)
    {
        // shift-click toggles between the main panel and the advanced panel
        if (e.isShiftDown())
        {
            
            if (jPanelAdvanced.isVisible())
            {
                // Flip back to the main panel
                cardLayout2.first(jpCardPanel);
                // Hiding the advanced card after first() keeps its visibility flag true only while
                // it is the shown card, so the next shift-click takes the other branch.
                jPanelAdvanced.setVisible(false);
                this.pack();
            }
            else
            {
                // if we're about to show the memory page then start our update thread
                // it will be stopped when we close the ABOUT dialog
                if (m_threadUpdate == null)
                {
                    // Polls every 1000 ms. It starts only once per dialog and keeps running when
                    // the user flips back to the main card; only closeDialog stops it.
                    m_threadUpdate = new ThreadUpdate(1000);
                    m_threadUpdate.start();
                }

                // Made visible before next(); with exactly two cards, next() from the first card
                // always lands on the advanced panel.
                jPanelAdvanced.setVisible(true);
                cardLayout2.next(jpCardPanel);
                // Re-packs so the fixed-size dialog fits the card now shown.
                this.pack();
            }
        }
    }

    /**
     * Runs the dialog alone with no owner frame; Trace logging is started first because the
     * constructor may log through Trace.logError.
     */
    static public void main(String[] aszArgs)
    {
        Trace.startLogging(null);

        JDialogAbout dlgAbout = new JDialogAbout();

        dlgAbout.setVisible(true);
    }
    
    /**
     * Closes the dialog the same way OK does and always returns false.
     */
    public boolean doEscape()
    {
        jButtonOK_actionPerformed();
        return false;
    }

    /**
     * Background poller started by the toggle; each performTask reads heap numbers off the event
     * thread and hands them to it for display.
     */
    class ThreadUpdate extends ThreadContinuous
    {
        ThreadUpdate(long lSleepTime)
        {
            super(lSleepTime);
        }

        /**
         * Worked example: total 64,000,000 and free 16,000,000 give used 48,000,000 bytes and
         * percent 4,800,000,000 / 64,000,000 = 75. The multiply is done in long so it cannot
         * overflow int, and integer division truncates, e.g. 74.9 shows as 74.
         */
        public void performTask()
        {
            Trace.logInfo("About:Update", "Updating");

            Runtime rt = Runtime.getRuntime();

            final long lTotal = rt.totalMemory();
            final long lFree = rt.freeMemory();
            final long lUsed = lTotal - lFree;
            final long lPercent = (lUsed * 100) / lTotal;
            
            // Swing components are updated only on the event thread; the final locals carry this
            // tick's values into the Runnable.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    jTextFieldUsed.setText(Long.toString(lUsed));
                    jTextFieldAllocated.setText(Long.toString(lTotal));
                    // JProgressBar's default range is 0 to 100, so the percent maps straight onto
                    // it and is painted as text because of setStringPainted.
                    jProgressBarPercentUsed.setValue((int)lPercent);
                }
            });

           
        }
    }

    /**
     * Two-column Name/Value model over a fixed list of system property keys, read once when the
     * model is built.
     */
    class AbstractTableModelSystemProperties extends AbstractTableModel
    {
        public static final int COLUMN_NAME = 0;
        public static final int COLUMN_VALUE = 1;

        public AbstractTableModelSystemProperties()
        {
        }

        String[] aszColumns =
        {
            "Name", "Value"
        };
        /**
         * Keys are read in this order and become rows in the same order; a key the JVM does not
         * define gives System.getProperty a null value, and that row shows a null value.
         */
        String[] aszSystemProperties =
        {

            "java.version",
            "java.vendor",
            "java.vendor.url",
            "java.home",
            "java.vm.specification.name",
            "java.vm.specification.vendor",
            "java.vm.specification.version",
            "java.vm.name",
            "java.vm.vendor",
            "java.vm.version",
            "java.class.path",
            
            "os.name",
            "os.version",
            "os.arch",
 
            "user.name",
            "user.home",
            "user.dir",
            "user.language",
            "user.country",
            "user.variant",


            "avct.browser.path"
        };
                        
        /**
         * Filled by the instance initializer below, which runs in textual order after the field
         * initializers above it, so aszSystemProperties must stay declared before that block.
         */
        Vector m_vData = new Vector();

        {
            for (int n = 0; n < aszSystemProperties.length; n++)
            {
                // System.getProperty can throw SecurityException; catching it per key drops only
                // that row and keeps the rest.
                try
                {
                    String szProperty = aszSystemProperties[n];
                    NameValue nvJavaVersion = new NameValue(szProperty, System.getProperty(szProperty));
                    m_vData.addElement(nvJavaVersion);
                }
                catch (Exception ex)
                {
                }
            }
                
        }
       
        public int getRowCount()
        {
            return m_vData.size();
        }

        public int getColumnCount()
        {
            return aszColumns.length;
        }

        public String getColumnName(int nColumn)
        {
            return aszColumns[nColumn];
        }

        /**
         * Any column other than COLUMN_NAME returns the value, so the table must ask only for
         * columns 0 and 1.
         */
        public Object getValueAt(int nRow, int nColumn)
        {
            NameValue nv = (NameValue) m_vData.elementAt(nRow);

            if (nColumn == COLUMN_NAME)
            {
                return nv.getName();
            }
            else
            {
                return (String)nv.getValue();
            }
        }
    }

    /**
     * Lists every package known to this code's class loader when the model is built, each with its
     * manifest Implementation-Version, which is null for packages that declare none.
     */
    class AbstractTableModelPackages extends AbstractTableModel
    {
        public static final int COLUMN_PACKAGE = 0;
        public static final int COLUMN_VERSION = 1;


        String[] aszColumns =
        {
            "Package", "Version"
        };
            
        Vector m_vData = new Vector();

        public AbstractTableModelPackages()
        {
            // Package.getPackages returns only packages already defined at this moment, so classes
            // loaded later do not appear.
            Package[] aPackages = Package.getPackages();

            for (int n = 0; n < aPackages.length; n++)
            {
                try
                {
                    Package packageThis = aPackages[n];
                    String szPackageName = packageThis.getName();
                    String szVersion = packageThis.getImplementationVersion();
                    
                    NameValue nv = new NameValue(szPackageName, szVersion);
                    m_vData.addElement(nv);
                }
                catch (Exception ex)
                {
                }
            }
        }
       
        public int getRowCount()
        {
            return m_vData.size();
        }

        public int getColumnCount()
        {
            return aszColumns.length;
        }

        public String getColumnName(int nColumn)
        {
            return aszColumns[nColumn];
        }

        public Object getValueAt(int nRow, int nColumn)
        {
            NameValue nv = (NameValue) m_vData.elementAt(nRow);

            if (nColumn == COLUMN_PACKAGE)
            {
                return nv.getName();
            }
            else
            {
                return (String)nv.getValue();
            }
        }
    }

    /**
     * Scans the working directory for jars and lists each one's Implementation-Title and
     * Implementation-Version from its main manifest attributes.
     */
    class AbstractTableModelVersion extends AbstractTableModel
    {
        public static final int COLUMN_TITLE = 0;
        public static final int COLUMN_VERSION = 1;


        String[] aszColumns =
        {
            "Title", "Version"
        };
            
        Vector m_vData = new Vector();

        public AbstractTableModelVersion()
        {
            // Like brand.jar above, this is relative to the working directory, so the table
            // depends on where the program was started.
            File file = new File(".");
            File[] aFiles = file.listFiles();
            for (int n = 0; n < aFiles.length; n++)
            {
                if (aFiles[n].isFile())
                {
                    try
                    {
                        // Each plain file is opened as a jar; files that are not jars throw and
                        // are skipped by the empty catch.
                        JarFile jarfile = new JarFile(aFiles[n]);
                        Manifest manifest = jarfile.getManifest();
                        Attributes at = manifest.getMainAttributes();
                        String szVersion = at.getValue("Implementation-Version");

                        // A row is added only when both attributes are present; e.g. a jar with a
                        // version but no title is left out.
                        if (szVersion != null)
                        {
                            String szTitle = at.getValue("Implementation-Title");
                            if (szTitle != null)
                            {
                                NameValue nv = new NameValue(szTitle, szVersion);
                                m_vData.addElement(nv);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        }
       
        public int getRowCount()
        {
            return m_vData.size();
        }

        public int getColumnCount()
        {
            return aszColumns.length;
        }

        public String getColumnName(int nColumn)
        {
            return aszColumns[nColumn];
        }

        public Object getValueAt(int nRow, int nColumn)
        {
            NameValue nv = (NameValue) m_vData.elementAt(nRow);

            if (nColumn == COLUMN_TITLE)
            {
                return nv.getName();
            }
            else
            {
                return (String)nv.getValue();
            }
        }
    }

  /**
   * Closing the window goes through closeDialog so the update thread and owner frame are handled
   * the same as with OK.
   */
  void this_windowClosing(WindowEvent e)
  {
    closeDialog();
  }
}

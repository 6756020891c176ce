package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 This dialog shows the product's version and its copyright notices.
*/

public class JDialogAbout extends JDialogCentered
{
    /**
     * Shared by all instances; every localized text in the dialog comes from this manager by key.
     */
    static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.video.Res");
    /**
     * Category passed to every Trace.logInfo call in this class.
     */
    static String traceCategory = "VideoViewerTrace.JDialogAbout";
    JPanel mainPanel = new JPanel();
    JPanel bodyPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JButton okButton = new JButton();
    JLabel titleLabel = new JLabel();
    JLabel versionLabel = new JLabel();
    /**
     * Placeholder text that the constructors overwrite before jbInit runs; it stays only if an
     * exception is thrown before that step.
     */
    JLabel copyrightLabel = new JLabel("copyright");
    JLabel blankLabel = new JLabel();
    /**
     * Added to row 1 of the body panel for every application type.
     */
    JWrappingLabel sunCopyrightLabel = new JWrappingLabel();
    /**
     * Added to row 2 of the body panel only when applicationType is 1 or 6.
     */
    JWrappingLabel hsqlCopyrightLabel = new JWrappingLabel();
    GridBagLayout gridLayout = new GridBagLayout();
    /**
     * Replaced in the constructors by BrandNaming.getAboutImage; jbInit adds the image column only
     * when that result is non-null.
     */
    ImageIcon aboutImage = new ImageIcon();
    JPanel imagePanel = new JPanel();
    JPanel textPanel = new JPanel();
    GridBagLayout textLayout = new GridBagLayout();
    JLabel imageLabel = new JLabel();
    JLabel websiteLabel = new JLabel();

    GridBagLayout buttonLayout = new GridBagLayout();
    GridBagLayout imageLayout = new GridBagLayout();
    GridBagLayout bodyLayout = new GridBagLayout();
    GridBagLayout mainLayout = new GridBagLayout();

    /**
     * -1 means no type is known, so no type-specific branch matches: the fallback reads
     * avctVideo.jar, and neither the website label nor the second notice is shown.
     */
    int applicationType = -1;
    /**
     * Cache shared by all instances, filled the first time a constructor takes the class-location
     * path and reused after that.
     */
    static Class aboutClass;

    /**Constructor*/
    public JDialogAbout(Frame frame, String title, boolean modal, ApplianceSession appSession)
    {
        super(frame, title, modal);

        // A null session leaves applicationType at -1, as with the no-argument constructor and
        // main.
        if (appSession != null)
        {
            this.applicationType = appSession.getApplication();
        }

        try
        {
            // The dialog is resizable only while it is built and packed; setResizable(false) after
            // pack fixes it at the packed size.
            this.setResizable(true);
            // Fetched before jbInit because jbInit branches on whether the image is null.
            aboutImage = BrandNaming.getAboutImage(null);

            // Get and display the version number
            try
            {
                // Relative to the working directory; if the file is missing, the JarFile
                // constructor throws an IOException and control moves to the fallback below.
                File jf = new File("./brand.jar");
                JarFile jar = new JarFile(jf);
                // JarFile.getManifest returns null for a jar without a manifest; the next line
                // then throws NullPointerException, which also leads to the fallback.
                Manifest m = jar.getManifest();

                Attributes a = m.getMainAttributes();

                String version = a.getValue("Implementation-Version");
                if (version == null)
                {
                    // fall back to the per-entry attributes
                    for (Iterator i = m.getEntries().values().iterator(); i.hasNext();)
                    {
                        // Named sections are searched in the entry map's iteration order, and the
                        // first one that has the attribute ends the loop.
                        Attributes na = (Attributes) i.next();
                        version = na.getValue("Implementation-Version");
                        if (version != null)
                        {
                            break;
                        }
                    }
                }

                // The text is the localized prefix, one space, then the version string.
                versionLabel.setText(resourceManager.getString("JDialogAbout_Version") + " " + version);
            }
            catch (Exception ex)
            {
                // Second attempt; any exception from either branch ends in the catch below, which
                // shows Unknown.
                try
                {
                    Manifest m;
                    // for these application types read the manifest of the jar this class was loaded from
                    if ((applicationType == 2) ||
                        (applicationType == 5) ||
                        (applicationType == 6)
                        )
                    {
                        Trace.logInfo(traceCategory, "using JavaWebStart downloaded jar file to get the manifest info");
                        String className = "com.valtarex.video.JDialogAbout";
                        // The assignment inside the conditional fills the static cache on first
                        // use, so later dialogs skip the lookup.
                        Class cls = aboutClass != null ? aboutClass : (aboutClass = classForName(className));
                        // For a code source location L this builds jar:L!/, a jar URL that names
                        // the root of that archive, so its connection can return the archive's
                        // manifest.
                        String fullJarPath = "jar:" + cls.getProtectionDomain().getCodeSource().getLocation().toString() + "!/";
                        URL url = new URL(fullJarPath);
                        // Opening a jar: URL gives a JarURLConnection, which is why the cast holds
                        // here.
                        JarURLConnection conn = (JarURLConnection) url.openConnection();
                        m = conn.getManifest();
                    }
                    else
                    {
                        Trace.logInfo(traceCategory, "using avctvideo.jar to get the manifest info");
                        // Used for every application type other than 2, 5 and 6, including the
                        // unset value -1.
                        File jf = new File("./avctVideo.jar");
                        JarFile jar = new JarFile(jf);
                        Trace.logInfo(traceCategory, "jarfile created");
                        m = jar.getManifest();
                        Trace.logInfo(traceCategory, "got manifest");
                    }
                    Attributes a = m.getMainAttributes();
                    Trace.logInfo(traceCategory, "got attributes");

                    String version = a.getValue("Implementation-Version");
                    if (version == null)
                    {
                        // fall back to the per-entry attributes
                        for (Iterator i = m.getEntries().values().iterator(); i.hasNext();)
                        {
                            Attributes na = (Attributes) i.next();
                            version = na.getValue("Implementation-Version");
                            if (version != null)
                            {
                                break;
                            }
                        }
                    }

                    versionLabel.setText(resourceManager.getString("JDialogAbout_Version") + " " + version);
                }
                catch (Exception ex2)
                {
                    // classForName throws NoClassDefFoundError, an Error, so this catch and the
                    // outer catch (Exception) do not handle it.
                    versionLabel.setText(resourceManager.getString("JDialogAbout_Version") + " " + "Unknown");
                }
            }
            copyrightLabel.setText(BrandNaming.getString("CopyrightNotice", resourceManager.getString("JDialogAbout_Copyright")));
            jbInit();
            pack();
            this.setResizable(false);
        }
        catch (Exception ex)
        {
            // A failure during setup or layout is only printed; the code below still runs.
            ex.printStackTrace();
        }

        // Set outside the try, so pressing Enter triggers OK even if setup failed part way.
        this.getRootPane().setDefaultButton(okButton);
        okButton.requestFocus();
    }

    //constructor
    public JDialogAbout(Frame frame, String title, int application)
    {
        // This constructor always creates a modal dialog.
        super(frame, title, true);

        this.applicationType = application;

        Trace.logInfo(traceCategory, "JDialogAbout m_nApplication=" + this.applicationType);

        try
        {
            this.setResizable(true);
            aboutImage = BrandNaming.getAboutImage(null);

            // Get and display the version number
            try
            {
                File jf = new File("./brand.jar");
                JarFile jar = new JarFile(jf);
                Manifest m = jar.getManifest();

                Attributes a = m.getMainAttributes();

                String version = a.getValue("Implementation-Version");
                if (version == null)
                {
                    // fall back to the per-entry attributes
                    for (Iterator i = m.getEntries().values().iterator(); i.hasNext();)
                    {
                        Attributes na = (Attributes) i.next();
                        version = na.getValue("Implementation-Version");
                        if (version != null)
                        {
                            break;
                        }
                    }
                }

                versionLabel.setText(resourceManager.getString("JDialogAbout_Version") + " " + version);
            }
            catch (Exception ex)
            {
                try
                {
                    Manifest m;
                    // for this application type read the manifest of the jar this class was loaded from
                    if (application == 2)
                    {
                        Trace.logInfo(traceCategory, "using JavaWebStart downloaded jar file to get the manifest info");
                        String className = "com.valtarex.video.JDialogAbout";
                        Class cls = aboutClass != null ? aboutClass : (aboutClass = classForName(className));
                        String fullJarPath = "jar:" + cls.getProtectionDomain().getCodeSource().getLocation().toString() + "!/";
                        URL url = new URL(fullJarPath);
                        JarURLConnection conn = (JarURLConnection) url.openConnection();
                        m = conn.getManifest();
                    }
                    else
                    {
                        Trace.logInfo(traceCategory, "using avctvideo.jar to get the manifest info");
                        File jf = new File("./avctVideo.jar");
                        JarFile jar = new JarFile(jf);
                        Trace.logInfo(traceCategory, "jarfile created");
                        m = jar.getManifest();
                        Trace.logInfo(traceCategory, "got manifest");
                    }
                    Attributes a = m.getMainAttributes();

                    Trace.logInfo(traceCategory, "got attributes");
                    // Only the main attributes are read on this path; named sections are not
                    // searched as they are in the four-argument constructor.
                    versionLabel.setText(resourceManager.getString("JDialogAbout_Version") + " " +
                                         a.getValue("Implementation-Version"));
                }
                catch (Exception ex2)
                {
                    versionLabel.setText(resourceManager.getString("JDialogAbout_Version") + " " + "Unknown");
                }
            }
            copyrightLabel.setText(BrandNaming.getString("CopyrightNotice", resourceManager.getString("JDialogAbout_Copyright")));

            jbInit();
            pack();
            this.setResizable(false);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        this.getRootPane().setDefaultButton(okButton);
        okButton.requestFocus();
    }

    /**Constructor*/
    public JDialogAbout()
    {
        // Null frame, empty title, modeless and no session, so applicationType stays -1.
        this(null, "", false, null);
    }

    /**Component initialization*/
    void jbInit() throws Exception
    {
        mainPanel.setLayout(mainLayout);
        // Replaces the title passed to the constructor with the localized one.
        this.setTitle(resourceManager.getString("JDialogAbout_About_DS_Viewer_Title"));
        // Closes the dialog on Esc through this_keyTyped.
        this.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent e)
            {
                this_keyTyped(e);
            }
        });
        bodyPanel.setLayout(bodyLayout);
        buttonPanel.setLayout(buttonLayout);
        okButton.setMinimumSize(new Dimension(49, 25));
        okButton.setText(resourceManager.getString("JDialogAbout_OK"));
        // Hides and disposes the dialog through jButtonOK_actionPerformed.
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonOK_actionPerformed(e);
            }
        });
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setHorizontalTextPosition(SwingConstants.CENTER);

        // Set the application name
            titleLabel.setText(resourceManager.getString("JDialogAbout_DS_Viewer"));

        versionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        versionLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        copyrightLabel.setHorizontalAlignment(SwingConstants.CENTER);
        copyrightLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        blankLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // Added to the text panel only for application type 5.
        websiteLabel.setText("http://www.vendor.example");
        websiteLabel.setHorizontalAlignment(SwingConstants.CENTER);
        websiteLabel.setHorizontalTextPosition(SwingConstants.CENTER);

        sunCopyrightLabel.setAlignmentX(2.0F);
        hsqlCopyrightLabel.setAlignmentX(2.0F);

        // Smaller font for the third-party copyright notices
        Font baseFont = this.getFont();
        // The notices use 90 percent of the dialog's font size; for example, a 12-point font gives
        // 10.8 points.
        Font smallFont = baseFont.deriveFont(baseFont.getSize() * .9F);
        sunCopyrightLabel.setFont(smallFont);
        sunCopyrightLabel.setText(resourceManager.getString("JDialogAbout_SunCopyright"));
        sunCopyrightLabel.setRows(3);
        sunCopyrightLabel.setColumns(1);

        hsqlCopyrightLabel.setFont(smallFont);
        hsqlCopyrightLabel.setText(resourceManager.getString("JDialogAbout_HsqlCopyright"));
        hsqlCopyrightLabel.setRows(2);
        hsqlCopyrightLabel.setColumns(1);

        textPanel.setLayout(textLayout);

        imageLabel.setText("");

        // Make room for the about image
        if (aboutImage != null)
        {
            imagePanel.setLayout(imageLayout);
            imageLabel.setIcon(aboutImage);

            // A grid width and height of 0 equal GridBagConstraints.REMAINDER, so the icon takes
            // the rest of its row and column.
            imagePanel.add(imageLabel, new GridBagConstraints(0, 0, 0, 0, 0.0, 0.0
                                                              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            // The image takes column 0 of row 0 and the text panel column 1; without an image,
            // only the text panel fills row 0.
            bodyPanel.add(imagePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                                             ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(23, 0, 0, 5), 0, 0));
        }

        // Row 1 spans both columns, with 13 pixels of internal vertical padding.
        bodyPanel.add(sunCopyrightLabel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
                                                                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(21, 13, 0, 13), 0, 13));
        // mainPanel holds only bodyPanel and fills the centre of the content pane.
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        mainPanel.add(bodyPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                                        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 1, 0, 0), 0, 0));
        textPanel.add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                         ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        textPanel.add(versionLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                                           ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        textPanel.add(copyrightLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                                             ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

        // the website label is shown only for application type 5
        if (applicationType == 5)
        {
            textPanel.add(websiteLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                                                               ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 10));
        }
        // Without this notice row 2 stays empty, and the button panel in row 3 comes straight
        // after the first notice.
        if (applicationType == 1 ||
            applicationType == 6)
        {
            bodyPanel.add(hsqlCopyrightLabel, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0
                                                                     ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 13, 0, 13), 0, 13));
        }

        bodyPanel.add(buttonPanel, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0
                                                          ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 13, 4, 27), 0, 0));
        // The wide left and right insets and the 24-pixel horizontal padding keep the button
        // centred with a wide margin on each side.
        buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                         ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 162, 5, 161), 24, 2));
        // Column 1 of row 0, next to the image, anchored to the west edge.
        bodyPanel.add(textPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
                                                        ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 20), 0, 0));
    }

    /**Closes the dialog when the OK button is pressed*/
    void jButtonOK_actionPerformed(ActionEvent e)
    {
        // Hides the dialog, then releases its window resources with dispose; Esc uses the same two
        // steps.
        setVisible(false);
        dispose();
    }

    /**
     * Closes the dialog when ESC is typed
     */
    void this_keyTyped(KeyEvent e)
    {
        // KeyEvent.VK_ESCAPE is 27, the same code as the Esc character, so comparing the typed
        // character with it matches Esc.
        if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
        {
            setVisible(false);
            dispose();
        }
    }

    /**
     * Test entry point: opens an empty frame and shows a dialog with no session, so
     * applicationType stays -1.
     */
    public static void main(String[] args)
    {
        JFrame frame = new JFrame();
        frame.setVisible(true);
        JDialogAbout testAbout = new JDialogAbout(frame, "", false, null);
        // Made modal before it is shown, so setVisible(true) blocks until the dialog closes.
        testAbout.setModal(true);
        testAbout.setVisible(true);
    }

    // auto-generated
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Turns the checked ClassNotFoundException into an unchecked Error that keeps the
            // original exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}

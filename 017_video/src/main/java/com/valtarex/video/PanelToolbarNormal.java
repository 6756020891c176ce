/*
 * Builds and updates the standard toolbar of a video viewer session. It has five popup menus
 * (File, View, Macros, Tools, Help), each opened by a menu button, plus an optional title shown
 * only in full-screen mode. A row of icon buttons covers major functions, toolbar macros,
 * connection and lock status, and full-screen controls. createMenus, createTitle and
 * createToolbarButtons each take a running x position and return the x where the next element
 * starts. Actions go to the shared JPanelAppliance or ApplianceSession, and the application code,
 * OS checks and BrandNaming settings decide which items and buttons appear. Indices recorded while
 * buttons are built let the notify methods later change single buttons, on the Swing event thread
 * where needed.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.OS;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Reads and fills the protected state of PanelToolbar: session, parentFrame, toolbarButtons,
 * auxButton1 and auxButton2, all used below without being declared here.
 */
public class PanelToolbarNormal
extends PanelToolbar {
    /**
     * Every label, tooltip and mnemonic below is looked up in this one bundle by key. The field is
     * static, so all toolbars share it.
     */
    static ResourceManager resourceManager2 = ResourceManager.getManager("com.valtarex.video.Res");
    /**
     * Icon images for the two full-screen-only buttons. They are loaded and waited for in the
     * constructor so the buttons can wrap them in ImageIcon at once, and terminate sets them to
     * null.
     */
    private Image fullScreenUpImage = null;
    private Image closeUpImage = null;

    /**
     * Decides whether the Macros popup adds its Macros and Macro Groups editor entries. The
     * constructor recomputes it from branding, connection type and application code.
     */
    private boolean macroEditorEnabled = true;
    /**
     * Set while a virtual media launch is in progress, so repeated clicks do not start a second
     * launch. The worker thread clears it when the launch call returns.
     */
    private boolean virtualMediaLaunched = false;
    private JPanelAppliance appliancePanel;
    private String helpPath;
    /**
     * Only the JFrame constructor sets this, after this(...) returns, so it is still false while
     * the Frame constructor runs. Later it changes the title, the button count, the full-screen
     * check item and the Linux/Solaris dialogs.
     */
    private boolean fullScreenMode = false;
    private JCheckBoxMenuItem fullScreenItem;
    /**
     * The five popups are created together in createMenus and are all null before it runs.
     * terminate relies on that by checking fileMenu alone.
     */
    private PanelToolbar.JPopupMenuToolbar fileMenu;
    private PanelToolbar.JPopupMenuToolbar viewMenu;
    private PanelToolbar.JPopupMenuToolbar macrosMenu;
    private PanelToolbar.JPopupMenuToolbar toolsMenu;
    private PanelToolbar.JPopupMenuToolbar helpMenu;
    private JMenu scaleMenu;
    private JMenu colorMenu;
    private JMenuItem autoAdjustItem;
    private JMenuItem manualAdjustItem;
    private JMenuItem sessionOptionsItem;
    private JMenuItem powerControlItem;
    private JMenuItem singleCursorItem;
    private JMenuItem virtualMediaItem;
    private JMenuItem connectedUsersItem;
    private JCheckBoxMenuItem exclusiveModeItem;
    /**
     * Index into toolbarButtons of the single-cursor button, or -1 when no such button was
     * created. notifyManualVideoAdjustDialogClosed checks it before use.
     */
    private int singleCursorIndex = -1;
    /**
     * Index of the virtual media button. It is set only when availability rules let that button be
     * created, and stays -1 otherwise.
     */
    private int virtualMediaIndex = -1;
    /**
     * Icon set chosen in the constructor from the application code. It supplies both normal and
     * rollover icons for toolbar buttons and macro menu items.
     */
    private Icons icons;
    /**
     * One listener instance is shared by every macro item in the Macros popup. It is created anew
     * on each createMenus call.
     */
    private MenuMacroActionListener macroActionListener;
    /**
     * Indices of the automatic and manual video adjust buttons, used when scaling availability
     * changes. Each stays -1 when its function is not among the major functions.
     */
    private int autoAdjustIndex = -1;
    private int manualAdjustIndex = -1;

    /**
     * Stores the panel and help path, picks an icon set and preloads the two full-screen button
     * images. It then decides whether macro editing is offered. fullScreenMode is not set here;
     * see the JFrame overload.
     */
    public PanelToolbarNormal(int id, int app, int applianceType, Frame parentFrame, int toolbarHeight, JPanelAppliance appliancePanel, String helpPath, ApplianceSession session, boolean fullScreen, boolean showTitleBar, int initialPosition) {
        super(id, app, applianceType, parentFrame, toolbarHeight, session, fullScreen, showTitleBar, initialPosition);
        // PanelToolbar.abortFlag is read once. With it zero, each "break" below ends its labeled
        // block after the first matching branch; otherwise later branches run too.
        int flag = PanelToolbar.abortFlag;
        this.appliancePanel = appliancePanel;
        this.helpPath = helpPath;
        // Picks the icon set by application code: isStingray() gives IconsStingray,
        // isNautilusObwi() gives IconsNautilusObwi, and every other application gets the base
        // Icons.
        iconSet: {
            if (this.isStingray()) {
                this.icons = new IconsStingray();
                if (flag == 0) break iconSet;
            }
            if (this.isNautilusObwi()) {
                this.icons = new IconsNautilusObwi();
                if (flag == 0) break iconSet;
            }
            this.icons = new Icons();
        }
        // Both images are resolved against PanelToolbar's package, not this class. The names
        // contain spaces and must match the resource files exactly.
        this.fullScreenUpImage = this.getToolkit().createImage(PanelToolbar.class.getResource("images/full screen up.gif"));
        this.closeUpImage = this.getToolkit().createImage(PanelToolbar.class.getResource("images/close up.gif"));
        // The MediaTracker uses a throwaway Container only so it can wait on loading. IDs 0 and 1
        // let each image be awaited separately.
        MediaTracker mt = new MediaTracker(new Container());
        mt.addImage(this.fullScreenUpImage, 0);
        mt.addImage(this.closeUpImage, 1);
        try {
            // Blocks the constructing thread until both images finish loading or fail. An
            // interrupt just ends the wait early.
            mt.waitForID(0);
            mt.waitForID(1);
        }
        catch (InterruptedException interruptedException) {
            // continue even if the images are not fully loaded
        }
        // The macro editor is offered only when the brand setting "VideoViewerMacroEditor"
        // (default true) allows it, the connection is not PPP, and the application is neither
        // Stingray nor NautilusObwi.
        this.macroEditorEnabled = BrandNaming.getBoolean("VideoViewerMacroEditor", true) && !this.session.isPPPConnection() && !this.isStingray() && !this.isNautilusObwi();
    }

    /**
     * Overload for a JFrame parent that also takes the full-screen mode. It delegates everything
     * else, then records the mode, which no other code here changes later.
     */
    public PanelToolbarNormal(int id, int app, int applianceType, JFrame parentFrame, int toolbarHeight, JPanelAppliance appliancePanel, String helpPath, ApplianceSession session, boolean fullScreen, boolean showTitleBar, boolean fullScreenMode, int initialPosition) {
        this(id, app, applianceType, (Frame)parentFrame, toolbarHeight, appliancePanel, helpPath, session, fullScreen, showTitleBar, initialPosition);
        this.fullScreenMode = fullScreenMode;
    }

    /**
     * Opens the macro editor modally over parentFrame. setVisible(true) blocks the caller until
     * the dialog closes.
     */
    private void displayMacrosDialog() {
        JDialogMacros dlg = new JDialogMacros(this.parentFrame, this.appliancePanel.getApplianceSession(), this.helpPath);
        dlg.setModal(true);
        dlg.setVisible(true);
    }

    /**
     * Unlike the macros dialog, this one is parented to the session's appliance window cast to
     * Frame, so that window must be a Frame subclass.
     */
    private void displayMacroGroupsDialog() {
        JDialogMacroGroups dlg = new JDialogMacroGroups((Frame)this.session.getApplianceWindow(), this.session, this.helpPath);
        dlg.setModal(true);
        dlg.setVisible(true);
    }

    /**
     * Builds the File, View, Macros, Tools and Help popups and places a MenuButton for each at the
     * running x. Buttons are spaced by their width plus 5 pixels. The return value is the x after
     * Help plus a 10-pixel gap. For example, starting at x=10 with button widths 30, 35, 45, 32,
     * 30 gives 10+35+40+50+37 = 172, then 172+30+10 = 212.
     */
    protected int createMenus(PanelToolbar.PanelMenuButtons aButtons, int x, Graphics g) {
        int flag = PanelToolbar.abortFlag;
        int left = x;
        // Recreated on each call, so menus built by an earlier call keep their own listener
        // instance.
        this.macroActionListener = new MenuMacroActionListener(this, null);
        this.fileMenu = new PanelToolbar.JPopupMenuToolbar(aButtons);
        this.fileMenu.addPopupMenuListener(new ToolbarPopupMenuListener(this));
        // MenuItemToolbar gets the owning toolbar, a label, two ints, a mnemonic string and null,
        // for each item built this way.
        MenuItemToolbar capture2Clipboard = new MenuItemToolbar(this, resourceManager2.getString("PanelToolbarNormal_CaptureToClipboard"), 4, 4, resourceManager2.getString("PanelToolbarNormal_CaptureToClipboard_Mnemonic"), null);
        capture2Clipboard.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                appliancePanel.doCaptureToClipboard();
            }
        });
        this.fileMenu.add(capture2Clipboard);
        // Clipboard capture is disabled (greyed) when OS.isLinux() or OS.isSolaris() is true. File
        // capture has no such check.
        capture2Clipboard.setEnabled(!OS.isLinux() && !OS.isSolaris());
        MenuItemToolbar capture2File = new MenuItemToolbar(this, resourceManager2.getString("PanelToolbarNormal_CaptureToFile"), 3, 3, resourceManager2.getString("PanelToolbarNormal_CaptureToFile_Mnemonic"), null);
        capture2File.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                appliancePanel.doCaptureToFile();
            }
        });
        this.fileMenu.add(capture2File);
        this.fileMenu.addSeparator();
        // The Exit item uses a blank image for both icon slots instead of the int pair the other
        // items pass, so its text lines up with the others.
        MenuItemToolbar exitItem = new MenuItemToolbar(this, resourceManager2.getString("PanelToolbarNormal_Exit"), new ImageIcon(JFrameViewer.class.getResource("images/clear.gif")), new ImageIcon(JFrameViewer.class.getResource("images/clear.gif")), resourceManager2.getString("PanelToolbarNormal_Exit_Mnemonic"), null);
        exitItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                session.quitSession();
            }
        });
        this.fileMenu.add(exitItem);
        // Creating the MenuButton with aButtons and left is enough to place it. Only its width is
        // used here, to advance left.
        PanelToolbar.MenuButton b = new PanelToolbar.MenuButton(aButtons, resourceManager2.getString("PanelToolbarNormal_File"), left, this.fileMenu);
        left += b.getBounds().width + 5;
        this.viewMenu = new PanelToolbar.JPopupMenuToolbar(aButtons);
        this.viewMenu.addPopupMenuListener(new ToolbarPopupMenuListener(this));
        MenuItemToolbar refreshItem = new MenuItemToolbar(this, resourceManager2.getString("PanelToolbarNormal_Refresh"), 1, 1, resourceManager2.getString("PanelToolbarNormal_Refresh_Mnemonic"), null);
        refreshItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                appliancePanel.doRefreshScreen();
            }
        });
        this.viewMenu.add(refreshItem);
        // The label is padded with leading spaces: seven normally, three when OS.isLinux() or
        // OS.isSolaris() is true. This changes its indent in the menu.
        String szFullScreen = "       " + resourceManager2.getString("PanelToolbarNormal_Full_Screen");
        if (OS.isLinux() || OS.isSolaris()) {
            szFullScreen = "   " + resourceManager2.getString("PanelToolbarNormal_Full_Screen");
        }
        this.fullScreenItem = new JCheckBoxMenuItem(szFullScreen);
        // The check mark shows the mode this toolbar was built for. Because fullScreenMode is
        // fixed per instance, the listener always asks for the opposite of that mode.
        this.fullScreenItem.setSelected(this.fullScreenMode);
        String szFullScreenMnemonic = resourceManager2.getString("PanelToolbarNormal_Full_Screen_Mnemonic");
        if (szFullScreenMnemonic != null && szFullScreenMnemonic.length() > 0) {
            this.fullScreenItem.setMnemonic(szFullScreenMnemonic.charAt(0));
        }
        this.fullScreenItem.setBackground(Color.white);
        this.fullScreenItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                appliancePanel.setFullScreenMode(!fullScreenMode);
            }
        });
        this.viewMenu.add(this.fullScreenItem);
        this.viewMenu.addSeparator();
        // Submenu items 0 to 8 are, in order: Auto, Full, 1024, 960, 896, 832, 768, 704 and 640.
        // setViewSizeMenuItems selects them by these exact positions, so inserting or reordering
        // items here breaks that mapping.
        this.scaleMenu = new JMenu(resourceManager2.getString("PanelToolbarNormal_Manual_Scale"));
        this.scaleMenu.setIcon(new ImageIcon(JFrameViewer.class.getResource("images/clear.gif")));
        String szScaleMnemonic = resourceManager2.getString("PanelToolbarNormal_Manual_Scale_Mnemonic");
        if (szScaleMnemonic != null && szScaleMnemonic.length() > 0) {
            this.scaleMenu.setMnemonic(szScaleMnemonic.charAt(0));
        }
        this.scaleMenu.setBackground(Color.white);
        // The selected scale item is not tracked on click. It is worked out again from session
        // data every time the submenu opens.
        this.scaleMenu.addMenuListener(new MenuListener(){
            public void menuCanceled(MenuEvent e) {
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuSelected(MenuEvent e) {
                setViewSizeMenuItems(scaleMenu);
            }
        });
        JRadioButtonMenuItem autoItem = new JRadioButtonMenuItem(resourceManager2.getString("PanelToolbarNormal_Auto_Scale"));
        String szAutoMnemonic = resourceManager2.getString("PanelToolbarNormal_Auto_Scale_Mnemonic");
        if (szAutoMnemonic != null && szAutoMnemonic.length() > 0) {
            autoItem.setMnemonic(szAutoMnemonic.charAt(0));
        }
        autoItem.setBackground(Color.white);
        autoItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Each radio item only sends a command. No ButtonGroup is used;
                // setViewSizeMenuItems clears and sets the selection when the menu opens.
                appliancePanel.cmdVideoSetAutoScale();
            }
        });
        this.scaleMenu.add(autoItem);
        JRadioButtonMenuItem fullItem = new JRadioButtonMenuItem(resourceManager2.getString("PanelToolbarNormal_Full_Scale"));
        String szFullMnemonic = resourceManager2.getString("PanelToolbarNormal_Full_Scale_Mnemonic");
        if (szFullMnemonic != null && szFullMnemonic.length() > 0) {
            fullItem.setMnemonic(szFullMnemonic.charAt(0));
        }
        fullItem.setBackground(Color.white);
        fullItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                appliancePanel.cmdVideoSetFullScale();
            }
        });
        this.scaleMenu.add(fullItem);
        JRadioButtonMenuItem item1024 = new JRadioButtonMenuItem(resourceManager2.getString("PanelToolbarNormal_1024x768"));
        String szScale1024 = resourceManager2.getString("PanelToolbarNormal_1024x768_Mnemonic");
        if (szScale1024 != null && szScale1024.length() > 0) {
            item1024.setMnemonic(szScale1024.charAt(0));
        }
        item1024.setBackground(Color.white);
        item1024.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // The number passed is the width of the chosen fixed size, for example 1024 for
                // the 1024x768 item.
                appliancePanel.cmdVideoSetFixedScale(1024);
            }
        });
        this.scaleMenu.add(item1024);
        JRadioButtonMenuItem item960 = new JRadioButtonMenuItem(resourceManager2.getString("PanelToolbarNormal_960x720"));
        String szScale960 = resourceManager2.getString("PanelToolbarNormal_960x720_Mnemonic");
        if (szScale960 != null && szScale960.length() > 0) {
            item960.setMnemonic(szScale960.charAt(0));
        }
        item960.setBackground(Color.white);
        item960.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                appliancePanel.cmdVideoSetFixedScale(960);
            }
        });
        this.scaleMenu.add(item960);
        JRadioButtonMenuItem item896 = new JRadioButtonMenuItem(resourceManager2.getString("PanelToolbarNormal_896x672"));
        String szScale896 = resourceManager2.getString("PanelToolbarNormal_896x672_Mnemonic");
        if (szScale896 != null && szScale896.length() > 0) {
            item896.setMnemonic(szScale896.charAt(0));
        }
        item896.setBackground(Color.white);
        item896.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                appliancePanel.cmdVideoSetFixedScale(896);
            }
        });
        this.scaleMenu.add(item896);
        JRadioButtonMenuItem item832 = new JRadioButtonMenuItem(resourceManager2.getString("PanelToolbarNormal_832x624"));
        String szScale832 = resourceManager2.getString("PanelToolbarNormal_832x624_Mnemonic");
        if (szScale832 != null && szScale832.length() > 0) {
            item832.setMnemonic(szScale832.charAt(0));
        }
        item832.setBackground(Color.white);
        item832.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                appliancePanel.cmdVideoSetFixedScale(832);
            }
        });
        this.scaleMenu.add(item832);
        JRadioButtonMenuItem item768 = new JRadioButtonMenuItem(resourceManager2.getString("PanelToolbarNormal_768x576"));
        String szScale768 = resourceManager2.getString("PanelToolbarNormal_768x576_Mnemonic");
        if (szScale768 != null && szScale768.length() > 0) {
            item768.setMnemonic(szScale768.charAt(0));
        }
        item768.setBackground(Color.white);
        item768.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                appliancePanel.cmdVideoSetFixedScale(768);
            }
        });
        this.scaleMenu.add(item768);
        JRadioButtonMenuItem item704 = new JRadioButtonMenuItem(resourceManager2.getString("PanelToolbarNormal_704x528"));
        String szScale704 = resourceManager2.getString("PanelToolbarNormal_704x528_Mnemonic");
        if (szScale704 != null && szScale704.length() > 0) {
            item704.setMnemonic(szScale704.charAt(0));
        }
        item704.setBackground(Color.white);
        item704.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                appliancePanel.cmdVideoSetFixedScale(704);
            }
        });
        this.scaleMenu.add(item704);
        JRadioButtonMenuItem item640 = new JRadioButtonMenuItem(resourceManager2.getString("PanelToolbarNormal_640x480"));
        String szScale640 = resourceManager2.getString("PanelToolbarNormal_640x480_Mnemonic");
        if (szScale640 != null && szScale640.length() > 0) {
            item640.setMnemonic(szScale640.charAt(0));
        }
        item640.setBackground(Color.white);
        item640.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                appliancePanel.cmdVideoSetFixedScale(640);
            }
        });
        this.scaleMenu.add(item640);
        this.viewMenu.add(this.scaleMenu);
        // When isNEC() is false the Color submenu holds four items in order: 15-bit, 12-bit, 9-bit
        // and grayscale. When it is true it holds only the 9-bit and grayscale entries.
        // setViewColorMenuItems relies on both layouts.
        this.colorMenu = new JMenu(resourceManager2.getString("PanelToolbarNormal_Color"));
        this.colorMenu.setIcon(new ImageIcon(JFrameViewer.class.getResource("images/clear.gif")));
        String szColorMnemonic = resourceManager2.getString("PanelToolbarNormal_Color_Mnemonic");
        if (szColorMnemonic != null && szColorMnemonic.length() > 0) {
            this.colorMenu.setMnemonic(szColorMnemonic.charAt(0));
        }
        this.colorMenu.setBackground(Color.white);
        // The whole Color submenu follows areScalingControlsEnabled(), read once here. Nothing
        // below updates it.
        this.colorMenu.setEnabled(this.session.areScalingControlsEnabled());
        this.colorMenu.addMenuListener(new MenuListener(){
            public void menuCanceled(MenuEvent e) {
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuSelected(MenuEvent e) {
                setViewColorMenuItems(colorMenu);
            }
        });
        if (!this.isNEC()) {
            JRadioButtonMenuItem color15BitItem = new JRadioButtonMenuItem(resourceManager2.getString("PanelToolbarNormal_Color15Bit"));
            String szColor15BitMnemonic = resourceManager2.getString("PanelToolbarNormal_Color15Bit_Mnemonic");
            if (szColor15BitMnemonic != null && szColor15BitMnemonic.length() > 0) {
                color15BitItem.setMnemonic(szColor15BitMnemonic.charAt(0));
            }
            color15BitItem.setBackground(Color.white);
            color15BitItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    // The current background-refresh setting from the persistent session data is
                    // sent along with the depth. An IOException is only logged, so the menu stays
                    // as it was.
                    ApplianceSessionInfo appliance = session.getPersistentDataReference();
                    try {
                        session.cmdVideoSetColorDepth(15, appliance.isBackgroundRefresh());
                    }
                    catch (IOException ex) {
                        Trace.logError("VideoViewerTrace", "Video Set Color Depth error " + ex.getMessage(), ex);
                    }
                }
            });
            this.colorMenu.add(color15BitItem);
        }
        if (!this.isNEC()) {
            JRadioButtonMenuItem color12BitItem = new JRadioButtonMenuItem(resourceManager2.getString("PanelToolbarNormal_Color12Bit"));
            String szColor12BitMnemonic = resourceManager2.getString("PanelToolbarNormal_Color12Bit_Mnemonic");
            if (szColor12BitMnemonic != null && szColor12BitMnemonic.length() > 0) {
                color12BitItem.setMnemonic(szColor12BitMnemonic.charAt(0));
            }
            color12BitItem.setBackground(Color.white);
            color12BitItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    ApplianceSessionInfo appliance = session.getPersistentDataReference();
                    try {
                        session.cmdVideoSetColorDepth(12, appliance.isBackgroundRefresh());
                    }
                    catch (IOException ex) {
                        Trace.logError("VideoViewerTrace", "Video Set Color Depth error " + ex.getMessage(), ex);
                    }
                }
            });
            this.colorMenu.add(color12BitItem);
        }
        JRadioButtonMenuItem color9BitItem;
        // For non-NEC sessions the item gets the 9-bit label. If its mnemonic is missing or empty,
        // the block exits with no mnemonic set. For NEC sessions the item is labeled with the
        // Color key and mnemonic instead, but it still sends depth 9.
        color9BitSetup: {
            if (!this.isNEC()) {
                color9BitItem = new JRadioButtonMenuItem(resourceManager2.getString("PanelToolbarNormal_Color9Bit"));
                String szColor9BitMnemonic = resourceManager2.getString("PanelToolbarNormal_Color9Bit_Mnemonic");
                if (szColor9BitMnemonic == null || szColor9BitMnemonic.length() <= 0) break color9BitSetup;
                color9BitItem.setMnemonic(szColor9BitMnemonic.charAt(0));
                if (flag == 0) break color9BitSetup;
            }
            color9BitItem = new JRadioButtonMenuItem(resourceManager2.getString("PanelToolbarNormal_Color"));
            String szColor9BitMnemonic2 = resourceManager2.getString("PanelToolbarNormal_Color_Mnemonic");
            if (szColor9BitMnemonic2 != null && szColor9BitMnemonic2.length() > 0) {
                color9BitItem.setMnemonic(szColor9BitMnemonic2.charAt(0));
            }
        }
        color9BitItem.setBackground(Color.white);
        color9BitItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                ApplianceSessionInfo appliance = session.getPersistentDataReference();
                try {
                    session.cmdVideoSetColorDepth(9, appliance.isBackgroundRefresh());
                }
                catch (IOException ex) {
                    Trace.logError("VideoViewerTrace", "Video Set Color Depth error " + ex.getMessage(), ex);
                }
            }
        });
        this.colorMenu.add(color9BitItem);
        JRadioButtonMenuItem colorGrayScaleItem;
        // Follows the same pattern: non-NEC sessions get the ColorGrayScale label, NEC sessions
        // the Gray_Scale label. Both send depth 3.
        grayScaleSetup: {
            if (!this.isNEC()) {
                colorGrayScaleItem = new JRadioButtonMenuItem(resourceManager2.getString("PanelToolbarNormal_ColorGrayScale"));
                String szColorGrayScaleMnemonic = resourceManager2.getString("PanelToolbarNormal_ColorGrayScale_Mnemonic");
                if (szColorGrayScaleMnemonic == null || szColorGrayScaleMnemonic.length() <= 0) break grayScaleSetup;
                colorGrayScaleItem.setMnemonic(szColorGrayScaleMnemonic.charAt(0));
                if (flag == 0) break grayScaleSetup;
            }
            colorGrayScaleItem = new JRadioButtonMenuItem(resourceManager2.getString("PanelToolbarNormal_Gray_Scale"));
            String szColorGrayScaleMnemonic2 = resourceManager2.getString("PanelToolbarNormal_Gray_Scale_Mnemonic");
            if (szColorGrayScaleMnemonic2 != null && szColorGrayScaleMnemonic2.length() > 0) {
                colorGrayScaleItem.setMnemonic(szColorGrayScaleMnemonic2.charAt(0));
            }
        }
        colorGrayScaleItem.setBackground(Color.white);
        colorGrayScaleItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                ApplianceSessionInfo appliance = session.getPersistentDataReference();
                try {
                    session.cmdVideoSetColorDepth(3, appliance.isBackgroundRefresh());
                }
                catch (IOException ex) {
                    Trace.logError("VideoViewerTrace", "Video Set Color Depth error " + ex.getMessage(), ex);
                }
            }
        });
        this.colorMenu.add(colorGrayScaleItem);
        this.viewMenu.add(this.colorMenu);
        this.viewMenu.addSeparator();
        this.connectedUsersItem = new MenuItemToolbar(this, resourceManager2.getString("PanelToolbarNormal_ConnectedUsers"), 5, 5, resourceManager2.getString("PanelToolbarNormal_ConnectedUsers_Mnemonic"), null);
        this.connectedUsersItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                appliancePanel.cmdLaunchConnectedUsers();
            }
        });
        this.viewMenu.add(this.connectedUsersItem);
        // The View button's width, plus 5, advances left. The variable b is reused for each later
        // menu button.
        b = new PanelToolbar.MenuButton(aButtons, resourceManager2.getString("PanelToolbarNormal_View"), left, this.viewMenu);
        left += b.getBounds().width + 5;
        this.macrosMenu = new PanelToolbar.JPopupMenuToolbar(aButtons);
        // The Macros popup is not filled in advance. Its items are rebuilt on every opening and
        // all removed when it closes or is cancelled.
        this.macrosMenu.addPopupMenuListener(new PopupMenuListener(){
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                macrosMenu.removeAll();
                // After clearing, the popup is switched to heavyweight for its next showing.
                macrosMenu.setLightWeightPopupEnabled(false);
            }

            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // rebuild the macro list each time the menu opens
                macrosMenu.removeAll();
                // The macros of the group ticked "Display On Menu" are read fresh from the
                // persistent session data each time the menu opens.
                ApplianceSessionInfo info = session.getPersistentDataReference();
                // Only macros whose IDs belong to the currently selected macro group are listed,
                // in the order getMacros returns them.
                KeyboardMacro[] macros = info.getMacros(info.getSelectedMacroGroup().getMacroIDs());
                for (int i = 0; i < macros.length; i++) {
                    // A negative icon index means the macro has no icon, so the item is text only.
                    JMenuItem macroItem = new JMenuItem(macros[i].getName(), macros[i].getIconIndex() < 0 ? null : icons.getIcon(macros[i].getIconIndex()));
                    // The macro itself is stored on the item under the key "macro", because all
                    // items share one listener.
                    macroItem.putClientProperty("macro", macros[i]);
                    macroItem.setBackground(Color.white);
                    macroItem.addActionListener(macroActionListener);
                    macrosMenu.add(macroItem);
                }
                if (macroEditorEnabled) {
                    // The separator is added only when there are macros above the editor entries.
                    // With no macros, the popup starts directly with the editor entries.
                    if (macros.length > 0) {
                        macrosMenu.addSeparator();
                    }
                    JMenuItem editMacrosItem = new JMenuItem(resourceManager2.getString("PanelToolbarNormal_Macros"));
                    editMacrosItem.setBackground(Color.white);
                    editMacrosItem.addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent event) {
                            displayMacrosDialog();
                        }
                    });
                    macrosMenu.add(editMacrosItem);
                    JMenuItem macroGroupsItem = new JMenuItem(resourceManager2.getString("PanelToolbarNormal_Macro_Groups"));
                    macroGroupsItem.setBackground(Color.white);
                    macroGroupsItem.addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent event) {
                            displayMacroGroupsDialog();
                        }
                    });
                    macrosMenu.add(macroGroupsItem);
                }
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
                macrosMenu.removeAll();
                macrosMenu.setLightWeightPopupEnabled(false);
            }
        });
        // The toolbar's Macros button reuses the "PanelToolbarNormal_Macros" key, which also
        // labels the editor entry inside the popup.
        b = new PanelToolbar.MenuButton(aButtons, resourceManager2.getString("PanelToolbarNormal_Macros"), left, this.macrosMenu);
        left += b.getBounds().width + 5;
        this.toolsMenu = new PanelToolbar.JPopupMenuToolbar(aButtons);
        this.toolsMenu.addPopupMenuListener(new ToolbarPopupMenuListener(this));
        this.autoAdjustItem = new MenuItemToolbar(this, resourceManager2.getString("PanelToolbarNormal_Automatic_Video_Adjust"), 8, 8, resourceManager2.getString("PanelToolbarNormal_Automatic_Video_Adjust_Mnemonic"), null);
        this.autoAdjustItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                appliancePanel.doAutoVideoAdjust();
            }
        });
        this.toolsMenu.add(this.autoAdjustItem);
        this.manualAdjustItem = new MenuItemToolbar(this, resourceManager2.getString("PanelToolbarNormal_Manual_Video_Adjust_"), 9, 9, resourceManager2.getString("PanelToolbarNormal_Manual_Video_Adjust_Mnemonic"), null);
        this.manualAdjustItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                appliancePanel.doManualVideoAdjust();
            }
        });
        this.toolsMenu.add(this.manualAdjustItem);
        this.toolsMenu.addSeparator();
        this.sessionOptionsItem = new MenuItemToolbar(this, resourceManager2.getString("PanelToolbarNormal_Session_Options_"), 10, 10, resourceManager2.getString("PanelToolbarNormal_Session_Options_Mnemonic"), null);
        this.sessionOptionsItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                doSessionOptions();
            }
        });
        this.toolsMenu.add(this.sessionOptionsItem);
        // The power item is always created, so terminate has something to clear. It gets a
        // listener and joins the menu only when none of isNEC, isNautilus, isStingray or
        // isNautilusObwi is true.
        this.powerControlItem = new MenuItemToolbar(this, resourceManager2.getString("PanelToolbarNormal_Power_Control"), 11, 11, resourceManager2.getString("PanelToolbarNormal_Power_Control_Mnemonic"), null);
        if (!this.isNEC() && !this.isNautilus() && !this.isStingray() && !this.isNautilusObwi()) {
            this.toolsMenu.addSeparator();
            this.powerControlItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    appliancePanel.doPowerControl();
                }
            });
            this.toolsMenu.add(this.powerControlItem);
        }
        this.toolsMenu.addSeparator();
        this.singleCursorItem = new MenuItemToolbar(this, resourceManager2.getString("PanelToolbarNormal_Single_Cursor_Mode"), 2, 2, resourceManager2.getString("PanelToolbarNormal_Single_Cursor_Mode_Mnemonic"), null);
        this.singleCursorItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                appliancePanel.doSingleCursor();
            }
        });
        this.toolsMenu.add(this.singleCursorItem);
        // The menu offers virtual media when isNEC() and isStingray() are both false and either
        // the brand value "VirtualMediaSupport" is not "false" (case-insensitive) or
        // isNautilusObwi() is true. With the brand value "False", only NautilusObwi keeps the
        // item.
        boolean vmSupported = !this.isNEC() && !this.isStingray();
        if (vmSupported) {
            vmSupported = !BrandNaming.getString("VirtualMediaSupport", "true").equalsIgnoreCase("false") || this.isNautilusObwi();
        }
        this.virtualMediaItem = new MenuItemToolbar(this, resourceManager2.getString("PanelToolbarNormal_Virtual_Media"), 12, 12, resourceManager2.getString("PanelToolbarNormal_Virtual_Media_Mnemonic"), null);
        if (vmSupported) {
            this.toolsMenu.addSeparator();
            this.virtualMediaItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    launchVirtualMedia();
                }
            });
            this.toolsMenu.add(this.virtualMediaItem);
        }
        // The item is built for every application, but is added only when isNautilus() or
        // isNautilusObwi() is true.
        this.exclusiveModeItem = new JCheckBoxMenuItem("        " + resourceManager2.getString("PanelToolbarNormal_Exclusive_Mode"));
        if (this.isNautilus() || this.isNautilusObwi()) {
            this.toolsMenu.addSeparator();
            String szExclusiveModeMnemonic = resourceManager2.getString("PanelToolbarNormal_Exclusive_Mode_Mnemonic");
            if (szExclusiveModeMnemonic != null && szExclusiveModeMnemonic.length() > 0) {
                this.exclusiveModeItem.setMnemonic(szExclusiveModeMnemonic.charAt(0));
            }
            this.exclusiveModeItem.setBackground(Color.white);
            // Starts checked when the session's connection type is 2, the same value
            // setConnectionStatusButton shows with the exclusive icon.
            this.exclusiveModeItem.setSelected(this.session.getConnectionType() == 2);
            this.exclusiveModeItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    // Passes the check state as it stands after the click has toggled it.
                    appliancePanel.doExclusiveMode(exclusiveModeItem.isSelected());
                }
            });
            this.toolsMenu.add(this.exclusiveModeItem);
        }
        b = new PanelToolbar.MenuButton(aButtons, resourceManager2.getString("PanelToolbarNormal_Tools"), left, this.toolsMenu);
        left += b.getBounds().width + 5;
        this.helpMenu = new PanelToolbar.JPopupMenuToolbar(aButtons);
        this.helpMenu.addPopupMenuListener(new ToolbarPopupMenuListener(this));
        // The two -1 arguments appear only on the Help items.
        MenuItemToolbar versionItem = new MenuItemToolbar(this, resourceManager2.getString("PanelToolbarNormal_About_DS_Video_Viewer"), -1, -1, resourceManager2.getString("PanelToolbarNormal_About_DS_Video_Viewer_Mnemonic"), null);
        versionItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                JDialogVersion dlg = new JDialogVersion(parentFrame, session, isNEC(), isStingray(), isNautilusObwi());
                dlg.setModal(true);
                dlg.setVisible(true);
            }
        });
        this.helpMenu.add(versionItem);
        // Contents and Index appears only for a non-null, non-empty help path. It opens the
        // "introduction" topic with a null parent.
        if (this.helpPath != null && this.helpPath.length() > 0) {
            MenuItemToolbar helpItem = new MenuItemToolbar(this, resourceManager2.getString("PanelToolbarNormal_Contents_and_Index"), -1, -1, resourceManager2.getString("PanelToolbarNormal_Contents_and_Index_Mnemonic"), null);
            helpItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    EanHelp.displayHelpTopic(null, helpPath, "introduction");
                }
            });
            this.helpMenu.add(helpItem);
        }
        b = new PanelToolbar.MenuButton(aButtons, resourceManager2.getString("PanelToolbarNormal_Help"), left, this.helpMenu);
        // The last menu button is measured with getSize instead of getBounds and followed by a
        // wider 10-pixel gap.
        return left + (b.getSize().width + 10);
    }

    /**
     * Starts the virtual media viewer for this session's device in a worker thread. It builds a
     * command-line style argument array from the session's launch properties, overriding some keys
     * and adding three more. Nothing starts if a virtual media session for the device is already
     * running or a launch from here is in progress.
     */
    private void launchVirtualMedia() {
        int flag = PanelToolbar.abortFlag;
        // When OS.isLinux() or OS.isSolaris() is true and the toolbar is full-screen, a modal
        // JDialogExtendMenu also opens on its own thread. The launch below goes ahead without
        // waiting for it.
        if ((OS.isLinux() || OS.isSolaris()) && this.fullScreenMode) {
            new Thread(new Runnable(){
                public void run() {
                    JDialogExtendMenu dlg = new JDialogExtendMenu(parentFrame, session, appliancePanel, fullScreenMode);
                    dlg.setModal(true);
                    dlg.setVisible(true);
                }
            }).start();
        }
        // Both the SessionManager check and the local flag must pass. The flag is set before any
        // work, so a second click during the launch returns here.
        if (!SessionManager.isThisVMDeviceIDSessionRunning(this.session.getDeviceID(), true) && !this.virtualMediaLaunched) {
            this.virtualMediaLaunched = true;
            Properties launchProperties = this.session.getLaunchProperties();
            if (launchProperties != null) {
                // Three more slots than there are properties, for the client random, appliance
                // random and encryption flag appended after the loop.
                final String[] args = new String[launchProperties.size() + 3];
                Enumeration keys = launchProperties.keys();
                int index = 0;
                while (keys.hasMoreElements()) {
                    String s = (String)keys.nextElement();
                    // Each property key becomes "key=value". viewerType, tdid, tdnames/title and
                    // path get values from this session instead of the property. Any other key
                    // keeps its own value from launchProperties. Keys are matched
                    // case-insensitively.
                    buildArg: {
                        if (s.equalsIgnoreCase("viewerType")) {
                            s = s + "=virtualMedia";
                            if (flag == 0) break buildArg;
                        }
                        if (s.equalsIgnoreCase("tdid")) {
                            s = s + "=" + this.session.getDeviceID();
                            if (flag == 0) break buildArg;
                        }
                        if (s.equalsIgnoreCase("tdnames") || s.equalsIgnoreCase("title")) {
                            s = s + "=" + this.session.getApplianceName();
                            if (flag == 0) break buildArg;
                        }
                        if (s.equalsIgnoreCase("path")) {
                            // The path value starts with "a:" and the appliance IP. Then comes
                            // ",r:" and the RIP ID when that ID is non-empty, or ",p:" and the
                            // port when it is empty. Example: with an empty RIP ID, port 2068 and
                            // device 7, it reads
                            // "a:<ip>,p:2068,d:7,s:\"<name>\",e:<apcp>,l:<timeout>".
                            String szConnectString = "a:" + this.session.getApplianceIP();
                            connectTarget: {
                                if (this.session.getRipID().length() > 0) {
                                    szConnectString = szConnectString + ",r:" + this.session.getRipID();
                                    if (flag == 0) break connectTarget;
                                }
                                szConnectString = szConnectString + ",p:" + this.session.getAppliancePort();
                            }
                            String szPath = szConnectString + ",d:" + this.session.getDeviceID() + ",s:\"" + this.session.getApplianceName() + "\",e:" + this.session.isApcp() + ",l:" + this.session.getLoginTimeOut();
                            s = s + "=" + szPath;
                            if (flag == 0) break buildArg;
                        }
                        // s is still the bare key here, so the lookup finds that key's own value.
                        s = s + "=" + (String)launchProperties.get(s);
                    }
                    Trace.logInfo("VideoViewerTrace", "launchVirtualMedia szArg=" + s);
                    args[index++] = s;
                    if (flag != 0) break;
                }
                // Appended after all properties, so these three always take the last slots of the
                // array.
                args[index++] = "client_random=" + this.session.getClientRandomNumber();
                args[index++] = "appliance_random=" + this.session.getApplianceRandomNumber();
                args[index++] = "encrypt_vm_non_cert=" + (this.session.getEncryptVirtualMedia() ? "true" : "false");
                // The launch runs off the calling thread. The toolbar is refreshed only if the
                // launch reports success, but the in-progress flag is cleared either way.
                new Thread(new Runnable(){
                    public void run() {
                        if (AppliancePlugin.launchVirtualMedia(args)) {
                            appliancePanel.updateToolbar();
                        }
                        virtualMediaLaunched = false;
                    }
                }).start();
                return;
            }
        }
    }

    /**
     * Predicts how many buttons createToolbarButtons will make. That is the major functions, the
     * toolbar macros, 2 more in full-screen mode, and 1 more unless isNEC() or isGlacierD().
     * Example: 9 majors, 3 toolbar macros, full-screen, non-NEC gives 9+3+2+1 = 15. The count does
     * not depend on whether each major function's button is actually created.
     */
    protected int getNumberToolbarButtons() {
        ApplianceSessionInfo appliance = this.session.getPersistentDataReference();
        KeyboardMacro[] macros = appliance.getMacros(true, true);
        int nMacrosOnToolbar = 0;
        int iMacro = 0;
        while (iMacro < macros.length) {
            if (macros[iMacro].isMacroOnToolbar()) {
                ++nMacrosOnToolbar;
            }
            ++iMacro;
            if (PanelToolbar.abortFlag != 0) break;
        }
        // Uses the same getMacros(true, true) and getMajorFunctions(true) calls as
        // createToolbarButtons, so the two counts match.
        int nToolbarButtons = appliance.getMajorFunctions(true).length + nMacrosOnToolbar;
        nToolbarButtons += this.fullScreenMode ? 2 : 0;
        if (!this.isNEC() && !this.isGlacierD()) {
            ++nToolbarButtons;
        }
        return nToolbarButtons;
    }

    /**
     * Adds a title label and a separator only in full-screen mode. It returns left unchanged
     * otherwise.
     */
    protected int createTitle(PanelToolbar.PanelMenuButtons aButtons, int left, Graphics g) {
        if (this.fullScreenMode) {
            String title = this.session.getTitle();
            // While single-cursor mode is active, the title gets a caption naming the key that
            // ends that mode.
            if (this.session.getApplianceWindow().isSingleCursorActive()) {
                // Fallback key stroke labeled with the KEYCAP_F10 resource, used when reading the
                // configured terminate key fails. That failure is logged and the fallback kept.
                KeyStroke ks = new KeyStroke(2, 67, resourceManager2.getString("PanelToolbarNormal_KEYCAP_F10"));
                ApplianceSessionInfo appliance = this.session.getPersistentDataReference();
                try {
                    ks = appliance.getSingleCursorTerminateKey();
                }
                catch (ExceptionRequestFailed er) {
                    Trace.logError("VideoViewerTrace", er.getMessage(), er);
                }
                Object[] messageArguments = new Object[]{ks.toString()};
                String szSingleMode = MessageFormat.format(resourceManager2.getString("PanelToolbarNormal_Single_Mouse_Caption_Addition"), messageArguments);
                title = title + szSingleMode;
            }
            // The label is sized to the text as measured with the Graphics font passed in. A
            // different font in the label itself could clip the text.
            Rectangle2D rectTmp = g.getFontMetrics().getStringBounds(title, g);
            JLabel label = new JLabel(title);
            label.setBounds(left + 5, 5, (int)rectTmp.getWidth(), (int)rectTmp.getHeight());
            label.setVisible(true);
            aButtons.add(label);
            // The label takes 5 pixels before and after its text, then the separator and a
            // 10-pixel gap. For example, left=200 with text 150 wide gives 360, then 360 plus the
            // separator width plus 10.
            left = left + 5 + (int)rectTmp.getWidth() + 5;
            PanelToolbar.PanelSeparator sep = new PanelToolbar.PanelSeparator(left, 20);
            aButtons.add(sep);
            left += sep.getBounds().width + 10;
        }
        return left;
    }

    /**
     * Builds the icon button row from the running x. First come the major-function buttons at
     * 24-pixel steps, then a separator and the toolbar macros at 22-pixel steps. Then, for
     * applications other than NEC and GlacierD, the connection-status and lock/reserve buttons. In
     * full-screen mode the Normal Window and Close buttons follow. The result includes a final
     * 24-pixel margin.
     */
    protected int createToolbarButtons(JPanel aParentPanel, int left, int yPos, Graphics g) {
        int flag = PanelToolbar.abortFlag;
        int x = left;
        ApplianceSessionInfo appliance = this.session.getPersistentDataReference();
        // Macros are counted before the array is sized, because macro buttons are stored right
        // after the major-function slots.
        KeyboardMacro[] macros = appliance.getMacros(true, true);
        int nMacrosOnToolbar = 0;
        int iMacro = 0;
        while (iMacro < macros.length) {
            if (macros[iMacro].isMacroOnToolbar()) {
                ++nMacrosOnToolbar;
            }
            ++iMacro;
            if (flag != 0) break;
        }
        MajorFunction[] majors = appliance.getMajorFunctions(true);
        // Slots: [0, majors.length) hold major functions, then one per toolbar macro, then 2 for
        // full-screen. Slots whose function is skipped or unknown stay null.
        this.toolbarButtons = new PanelToolbar.ToolbarButton[majors.length + nMacrosOnToolbar + (this.fullScreenMode ? 2 : 0)];
        int i = 0;
        // Slot i always matches major function i, even when no button is created for it, so the
        // recorded indices point into the same array.
        while (i < majors.length) {
            // cases only fall through to the next one when the control flag is set
            switch (majors[i].getFunctionCode()) {
                case 0:
                    // Each button uses the icon index of its major function, for both the normal
                    // and the rollover icon.
                    this.toolbarButtons[i] = new PanelToolbar.ToolbarButton(this.icons.getIcon(majors[i].getIconIndex()), this.icons.getRolloverIcon(majors[i].getIconIndex()), x, yPos, resourceManager2.getString("PanelToolbarNormal_Align_Mouse"));
                    this.toolbarButtons[i].addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e) {
                            appliancePanel.cmdVideoSetLocalMouse();
                        }
                    });
                    // Passive and stealth connections get most buttons greyed out. The exceptions
                    // are capture, connected users, the macro editors and refresh, which set no
                    // enabled state here.
                    this.toolbarButtons[i].setEnabled(!this.session.isPassiveConnection() && !this.session.isStealthConnection());
                    if (flag == 0) break;
                case 8:
                    // The auto adjust index is recorded before the button is built, so
                    // setAutoVideoAdjustButton can change it later when scaling availability
                    // changes.
                    this.autoAdjustIndex = i;
                    this.toolbarButtons[i] = new PanelToolbar.ToolbarButton(this.icons.getIcon(majors[i].getIconIndex()), this.icons.getRolloverIcon(majors[i].getIconIndex()), x, yPos, resourceManager2.getString("PanelToolbarNormal_Automatic_Video_Adjust"));
                    this.toolbarButtons[i].addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e) {
                            appliancePanel.doAutoVideoAdjust();
                        }
                    });
                    this.toolbarButtons[i].setEnabled(!this.session.isPassiveConnection() && !this.session.isStealthConnection() && this.session.areScalingControlsEnabled());
                    if (flag == 0) break;
                case 4:
                    this.toolbarButtons[i] = new PanelToolbar.ToolbarButton(this.icons.getIcon(majors[i].getIconIndex()), this.icons.getRolloverIcon(majors[i].getIconIndex()), x, yPos, resourceManager2.getString("PanelToolbarNormal_CaptureToClipboard"));
                    this.toolbarButtons[i].addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e) {
                            appliancePanel.doCaptureToClipboard();
                        }
                    });
                    if (flag == 0) break;
                case 3:
                    this.toolbarButtons[i] = new PanelToolbar.ToolbarButton(this.icons.getIcon(majors[i].getIconIndex()), this.icons.getRolloverIcon(majors[i].getIconIndex()), x, yPos, resourceManager2.getString("PanelToolbarNormal_CaptureToFile_"));
                    this.toolbarButtons[i].addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e) {
                            appliancePanel.doCaptureToFile();
                        }
                    });
                    if (flag == 0) break;
                case 5:
                    // For isStingray() sessions, the Connected Users and Macro Groups cases leave
                    // their slot null, so those buttons are not shown.
                    if (this.isStingray()) break;
                    this.toolbarButtons[i] = new PanelToolbar.ToolbarButton(this.icons.getIcon(majors[i].getIconIndex()), this.icons.getRolloverIcon(majors[i].getIconIndex()), x, yPos, resourceManager2.getString("PanelToolbarNormal_ConnectedUsers_"));
                    this.toolbarButtons[i].addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e) {
                            appliancePanel.cmdLaunchConnectedUsers();
                        }
                    });
                    if (flag == 0) break;
                case 6:
                    this.toolbarButtons[i] = new PanelToolbar.ToolbarButton(this.icons.getIcon(majors[i].getIconIndex()), this.icons.getRolloverIcon(majors[i].getIconIndex()), x, yPos, resourceManager2.getString("PanelToolbarNormal_Macros"));
                    this.toolbarButtons[i].addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e) {
                            displayMacrosDialog();
                        }
                    });
                    if (flag == 0) break;
                case 7:
                    if (this.isStingray()) break;
                    this.toolbarButtons[i] = new PanelToolbar.ToolbarButton(this.icons.getIcon(majors[i].getIconIndex()), this.icons.getRolloverIcon(majors[i].getIconIndex()), x, yPos, resourceManager2.getString("PanelToolbarNormal_Macro_Groups"));
                    this.toolbarButtons[i].addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e) {
                            displayMacroGroupsDialog();
                        }
                    });
                    if (flag == 0) break;
                case 9:
                    this.manualAdjustIndex = i;
                    this.toolbarButtons[i] = new PanelToolbar.ToolbarButton(this.icons.getIcon(majors[i].getIconIndex()), this.icons.getRolloverIcon(majors[i].getIconIndex()), x, yPos, resourceManager2.getString("PanelToolbarNormal_Manual_Video_Adjust"));
                    this.toolbarButtons[i].addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e) {
                            appliancePanel.doManualVideoAdjust();
                        }
                    });
                    this.toolbarButtons[i].setEnabled(!this.session.isPassiveConnection() && !this.session.isStealthConnection() && this.session.areScalingControlsEnabled());
                    if (flag == 0) break;
                case 1:
                    this.toolbarButtons[i] = new PanelToolbar.ToolbarButton(this.icons.getIcon(majors[i].getIconIndex()), this.icons.getRolloverIcon(majors[i].getIconIndex()), x, yPos, resourceManager2.getString("PanelToolbarNormal_Refresh_Screen"));
                    this.toolbarButtons[i].addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e) {
                            appliancePanel.doRefreshScreen();
                        }
                    });
                    if (flag == 0) break;
                case 10:
                    this.toolbarButtons[i] = new PanelToolbar.ToolbarButton(this.icons.getIcon(majors[i].getIconIndex()), this.icons.getRolloverIcon(majors[i].getIconIndex()), x, yPos, resourceManager2.getString("PanelToolbarNormal_Session_Options"));
                    this.toolbarButtons[i].addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e) {
                            doSessionOptions();
                        }
                    });
                    this.toolbarButtons[i].setEnabled(!this.session.isStealthConnection());
                    if (flag == 0) break;
                case 2:
                    // Recorded so notifyManualVideoAdjustDialogClosed can re-enable this button
                    // once the manual adjust dialog closes.
                    this.singleCursorIndex = i;
                    this.toolbarButtons[i] = new PanelToolbar.ToolbarButton(this.icons.getIcon(majors[i].getIconIndex()), this.icons.getRolloverIcon(majors[i].getIconIndex()), x, yPos, resourceManager2.getString("PanelToolbarNormal_Single_Cursor_Mode"));
                    this.toolbarButtons[i].addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e) {
                            appliancePanel.doSingleCursor();
                        }
                    });
                    // Enabled only when OS.isWindows() is true, the connection is neither passive
                    // nor stealth, and the manual video adjust dialog is not currently shown.
                    this.toolbarButtons[i].setEnabled(!this.session.isPassiveConnection() && !this.session.isStealthConnection() && OS.isWindows() && !this.session.isManualVideoAdjustDlgDisplayed());
                    if (flag == 0) break;
                case 64:
                    // Same availability rule as the Virtual Media menu item. The index is recorded
                    // only when a button is created here.
                    boolean vmAvailable = !this.isNEC() && !this.isStingray();
                    if (vmAvailable) {
                        vmAvailable = !BrandNaming.getString("VirtualMediaSupport", "true").equalsIgnoreCase("false");
                    }
                    if (!vmAvailable && this.isNautilusObwi()) {
                        vmAvailable = true;
                    }
                    if (vmAvailable) {
                        this.virtualMediaIndex = i;
                        this.toolbarButtons[i] = new PanelToolbar.ToolbarButton(this.icons.getIcon(majors[i].getIconIndex()), this.icons.getRolloverIcon(majors[i].getIconIndex()), x, yPos, resourceManager2.getString("PanelToolbarNormal_Virtual_Media"));
                        // Uses the same enable rule as setVirtualMediaToolbarButtonEnabled. The
                        // rule checks isUserThePrimaryUser(), so connection type 0 keeps the
                        // button disabled.
                        this.toolbarButtons[i].setEnabled(this.session.isVirtualMediaAvailableForTD() && this.session.doesUserHaveRightsToLaunchVirtualMedia() && this.isUserThePrimaryUser() && !this.session.isPPPConnection() && !this.isStingray());
                        this.toolbarButtons[i].addActionListener(new ActionListener(){
                            public void actionPerformed(ActionEvent e) {
                                launchVirtualMedia();
                            }
                        });
                    }
                    if (flag == 0) break;
                case 11:
                    // Power control has a button only when isStingray() and isNautilusObwi() are
                    // both false. Even then it stays disabled unless the user may control power.
                    if (!this.isStingray() && !this.isNautilusObwi()) {
                        this.toolbarButtons[i] = new PanelToolbar.ToolbarButton(this.icons.getIcon(majors[i].getIconIndex()), this.icons.getRolloverIcon(majors[i].getIconIndex()), x, yPos, resourceManager2.getString("PanelToolbarNormal_Power_Control_"));
                        this.toolbarButtons[i].addActionListener(new ActionListener(){
                            public void actionPerformed(ActionEvent e) {
                                appliancePanel.doPowerControl();
                            }
                        });
                        this.toolbarButtons[i].setEnabled(!this.session.isPassiveConnection() && !this.session.isStealthConnection() && this.session.canUserControlPower());
                    }
                    break;
                default:
                    break;
            }
            // Null slots, from skipped cases or unknown function codes, take no space: x moves
            // only when a button is added.
            if (this.toolbarButtons[i] != null) {
                this.toolbarButtons[i].setFocusable(false);
                aParentPanel.add(this.toolbarButtons[i]);
                x += 24;
            }
            ++i;
            if (flag != 0) break;
        }
        // The separator and 10-pixel gap come after the major functions even when none of their
        // buttons was created.
        aParentPanel.add(new PanelToolbar.PanelSeparator(x, 20));
        x += 10;
        int macroIndex = 0;
        int iToolbarMacro = 0;
        while (iToolbarMacro < macros.length) {
            if (macros[iToolbarMacro].isMacroOnToolbar()) {
                final KeyboardMacro aMacro = macros[iToolbarMacro];
                // macroIndex counts only toolbar macros, so the macro buttons fill the slots right
                // after the majors with no gaps.
                this.toolbarButtons[majors.length + macroIndex] = new PanelToolbar.ToolbarButton(this.icons.getIcon(aMacro.getIconIndex()), this.icons.getRolloverIcon(aMacro.getIconIndex()), x, yPos, aMacro.getName());
                this.toolbarButtons[majors.length + macroIndex].addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e) {
                        // The final local aMacro lets each button's listener send its own macro.
                        session.sendMacro(aMacro);
                    }
                });
                this.toolbarButtons[majors.length + macroIndex].setEnabled(!this.session.isPassiveConnection() && !this.session.isStealthConnection());
                this.toolbarButtons[majors.length + macroIndex].setFocusable(false);
                aParentPanel.add(this.toolbarButtons[majors.length + macroIndex]);
                // Macro buttons step 22 pixels, while major-function and full-screen buttons step
                // 24.
                x += 22;
                ++macroIndex;
            }
            ++iToolbarMacro;
            if (flag != 0) break;
        }
        if (!this.isNEC() && !this.isGlacierD()) {
            aParentPanel.add(new PanelToolbar.PanelSeparator(x, 20));
            // Status icon, placed 3 pixels past the separator. setConnectionStatus then sets its
            // real icon and tooltip from the current connection type.
            aParentPanel.add(this.auxButton1 = new PanelToolbar.ToolbarButton(new ImageIcon(Icons.class.getResource("images/connection_active.gif")), null, x += 3, yPos, ""));
            this.setConnectionStatus(this.session.getConnectionType());
            // The lock/reserve button sits 20 pixels further on and 2 pixels higher.
            // setLockedAndReserveButton then sets its icon and hides it when neither locked nor
            // reserve mode is on.
            aParentPanel.add(this.auxButton2 = new PanelToolbar.ToolbarButton(new ImageIcon(Icons.class.getResource("images/NoLockedNoReserve.gif")), null, x += 20, yPos - 2, ""));
            this.setLockedAndReserveButton();
            x += 12;
        }
        if (this.fullScreenMode) {
            aParentPanel.add(new PanelToolbar.PanelSeparator(x, 20));
            // k starts right after the last macro slot, which are the two slots set aside for
            // full-screen mode when the array was sized.
            int k = majors.length + macroIndex;
            x += 10;
            // The Normal Window button leaves full-screen mode; the Close button ends the session
            // like File > Exit.
            this.toolbarButtons[k] = new PanelToolbar.ToolbarButton(new ImageIcon(this.fullScreenUpImage), null, x, yPos, resourceManager2.getString("PanelToolbarNormal_Normal_Window_Mode"));
            this.toolbarButtons[k++].addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    appliancePanel.setFullScreenMode(false);
                }
            });
            aParentPanel.add(this.toolbarButtons[k - 1]);
            x += 24;
            this.toolbarButtons[k] = new PanelToolbar.ToolbarButton(new ImageIcon(this.closeUpImage), null, x, yPos, resourceManager2.getString("PanelToolbarNormal_Close"));
            this.toolbarButtons[k++].addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    session.quitSession();
                }
            });
            aParentPanel.add(this.toolbarButtons[k - 1]);
            x += 24;
        }
        // Trailing margin after the last element; the caller gets x including it.
        x += 24;
        return x;
    }

    /**
     * Marks the scale submenu item that matches the session. Auto wins over Full, and otherwise
     * the bitmap width picks the first preset it reaches, from 1024 down. Example: width 800 fails
     * 1024, 960, 896 and 832, reaches 768, and selects item 6 (768x576). Any width under 704
     * selects 640x480.
     */
    private void setViewSizeMenuItems(JMenu aMenu) {
        int flag = PanelToolbar.abortFlag;
        // All nine items are cleared first because the radio items share no ButtonGroup, and only
        // one should show as selected.
        aMenu.getItem(0).setSelected(false);
        aMenu.getItem(1).setSelected(false);
        aMenu.getItem(2).setSelected(false);
        aMenu.getItem(3).setSelected(false);
        aMenu.getItem(4).setSelected(false);
        aMenu.getItem(5).setSelected(false);
        aMenu.getItem(6).setSelected(false);
        aMenu.getItem(7).setSelected(false);
        aMenu.getItem(8).setSelected(false);
        // The fixed-size choice comes from the current bitmap width, not from a stored preset.
        int screenSize = this.appliancePanel.getBitmapWidth();
        ApplianceSessionInfo appliance = this.session.getPersistentDataReference();
        // The early returns keep one selection when abortFlag is zero. Otherwise the later checks
        // also run and can mark more items.
        if (appliance.isAutoScale()) {
            aMenu.getItem(0).setSelected(true);
            if (flag == 0) return;
        }
        if (appliance.isFullScale()) {
            aMenu.getItem(1).setSelected(true);
            if (flag == 0) return;
        }
        if (screenSize >= 1024) {
            aMenu.getItem(2).setSelected(true);
            if (flag == 0) return;
        }
        if (screenSize >= 960) {
            aMenu.getItem(3).setSelected(true);
            if (flag == 0) return;
        }
        if (screenSize >= 896) {
            aMenu.getItem(4).setSelected(true);
            if (flag == 0) return;
        }
        if (screenSize >= 832) {
            aMenu.getItem(5).setSelected(true);
            if (flag == 0) return;
        }
        if (screenSize >= 768) {
            aMenu.getItem(6).setSelected(true);
            if (flag == 0) return;
        }
        if (screenSize >= 704) {
            aMenu.getItem(7).setSelected(true);
            if (flag == 0) return;
        }
        // Reached when the width is below 704, or when abortFlag makes every check run through.
        aMenu.getItem(8).setSelected(true);
    }

    /**
     * Syncs the Color submenu with the session. The layout differs: non-NEC menus have four items
     * (15, 12, 9 bit, grayscale), and NEC menus have two (9 bit, grayscale).
     */
    private void setViewColorMenuItems(JMenu aMenu) {
        int flag = PanelToolbar.abortFlag;
        if (!this.isNEC()) {
            boolean backgroundRefresh = this.session.getPersistentDataReference().isBackgroundRefresh();
            // With background refresh on, only the 15-bit item is shown as selected. The other
            // three are disabled, so the user cannot pick a lower depth.
            if (backgroundRefresh) {
                aMenu.getItem(0).setSelected(true);
                aMenu.getItem(1).setSelected(false);
                aMenu.getItem(1).setEnabled(false);
                aMenu.getItem(2).setSelected(false);
                aMenu.getItem(2).setEnabled(false);
                aMenu.getItem(3).setSelected(false);
                aMenu.getItem(3).setEnabled(false);
            }
            // With background refresh off, all four items are enabled again and the selection
            // follows getColorDepth(). Example: depth 12 selects item 1 only. A depth not in 15,
            // 12, 9 or 3 leaves the selection as it was.
            if (!backgroundRefresh || flag != 0) {
                aMenu.getItem(0).setEnabled(true);
                aMenu.getItem(1).setEnabled(true);
                aMenu.getItem(2).setEnabled(true);
                aMenu.getItem(3).setEnabled(true);
                switch (this.session.getColorDepth()) {
                    case 15:
                        aMenu.getItem(0).setSelected(true);
                        aMenu.getItem(1).setSelected(false);
                        aMenu.getItem(2).setSelected(false);
                        aMenu.getItem(3).setSelected(false);
                        if (flag == 0) break;
                    case 12:
                        aMenu.getItem(0).setSelected(false);
                        aMenu.getItem(1).setSelected(true);
                        aMenu.getItem(2).setSelected(false);
                        aMenu.getItem(3).setSelected(false);
                        if (flag == 0) break;
                    case 9:
                        aMenu.getItem(0).setSelected(false);
                        aMenu.getItem(1).setSelected(false);
                        aMenu.getItem(2).setSelected(true);
                        aMenu.getItem(3).setSelected(false);
                        if (flag == 0) break;
                    case 3:
                        aMenu.getItem(0).setSelected(false);
                        aMenu.getItem(1).setSelected(false);
                        aMenu.getItem(2).setSelected(false);
                        aMenu.getItem(3).setSelected(true);
                        break;
                    default:
                        break;
                }
            }
            // With abortFlag zero, non-NEC menus stop here. The switch below is for the two-item
            // NEC menu.
            if (flag == 0) return;
        }
        // For the NEC layout, item 0 is the 9-bit entry and item 1 grayscale. Depth 9 selects item
        // 0, depth 3 selects item 1, and depths 15 or 12 clear both.
        switch (this.session.getColorDepth()) {
            case 15:
                aMenu.getItem(0).setSelected(false);
                aMenu.getItem(1).setSelected(false);
                if (flag == 0) return;
            case 12:
                aMenu.getItem(0).setSelected(false);
                aMenu.getItem(1).setSelected(false);
                if (flag == 0) return;
            case 9:
                aMenu.getItem(0).setSelected(true);
                aMenu.getItem(1).setSelected(false);
                if (flag == 0) return;
            case 3:
                aMenu.getItem(0).setSelected(false);
                aMenu.getItem(1).setSelected(true);
                return;
            default:
                return;
        }
    }

    /**
     * Updates the status icon for the given connection type. If the button exists, the update is
     * posted to the event thread. If not, a new thread is started that posts the same update.
     */
    public void setConnectionStatus(final int connectionType) {
        if (this.auxButton1 != null) {
            this.setConnectionStatusButton(connectionType);
            if (PanelToolbar.abortFlag == 0) return;
        }
        // Reached when createToolbarButtons has not yet created auxButton1. The work is handed to
        // a separate thread.
        new Thread(new Runnable(){
            public void run() {
                setConnectionStatusButton(connectionType);
            }
        }).start();
    }

    /**
     * Re-applies the virtual media enable rule to the recorded button. It does nothing if no such
     * button was created.
     */
    private void setVirtualMediaToolbarButtonEnabled() {
        if (this.virtualMediaIndex >= 0) {
            this.toolbarButtons[this.virtualMediaIndex].setEnabled(this.session.isVirtualMediaAvailableForTD() && this.session.doesUserHaveRightsToLaunchVirtualMedia() && this.isUserThePrimaryUser() && !this.session.isPPPConnection() && !this.isStingray());
        }
    }

    /**
     * Always runs on the event thread through invokeLater, whatever thread calls it. Type 0 shows
     * active, 1 shared, 2 exclusive and 3 display-only. Any other value leaves the icon and
     * tooltip unchanged.
     */
    private void setConnectionStatusButton(final int aType) {
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                switch (aType) {
                    case 0: {
                        auxButton1.setIcon(new ImageIcon(Icons.class.getResource("images/connection_active.gif")));
                        auxButton1.setToolTipText(resourceManager2.getString("PanelToolbarNormal_Active"));
                        break;
                    }
                    case 1: {
                        auxButton1.setIcon(new ImageIcon(Icons.class.getResource("images/connection_shared.gif")));
                        auxButton1.setToolTipText(resourceManager2.getString("PanelToolbarNormal_Shared"));
                        break;
                    }
                    case 2: {
                        auxButton1.setIcon(new ImageIcon(Icons.class.getResource("images/connection_exclusive.gif")));
                        auxButton1.setToolTipText(resourceManager2.getString("PanelToolbarNormal_Exclusive"));
                        break;
                    }
                    case 3: {
                        auxButton1.setIcon(new ImageIcon(Icons.class.getResource("images/display_only.gif")));
                        auxButton1.setToolTipText(resourceManager2.getString("PanelToolbarNormal_DisplayOnly"));
                    }
                }
            }
        });
    }

    /**
     * Returns true for connection types 1, 2 and 3, and false for 0 or any other value. It gates
     * only the virtual media button.
     */
    private boolean isUserThePrimaryUser() {
        int connectionType = this.session.getConnectionType();
        if (connectionType == 1 || connectionType == 2 || connectionType == 3) return true;
        return false;
    }

    /**
     * Re-enables the single-cursor button with its creation rule, minus the check for the manual
     * adjust dialog, since that dialog has just closed. It runs on the calling thread.
     */
    public void notifyManualVideoAdjustDialogClosed() {
        Trace.logInfo("VideoViewerTrace", "PanelToolbarNormal notifyManualVideoAdjustDialogClosed");
        if (this.singleCursorIndex >= 0) {
            this.toolbarButtons[this.singleCursorIndex].setEnabled(!this.session.isPassiveConnection() && !this.session.isStealthConnection() && OS.isWindows());
        }
    }

    /**
     * On the event thread the change is made at once; from any other thread it is posted with
     * invokeLater.
     */
    public void notifyVmAvailableChanged() {
        if (SwingUtilities.isEventDispatchThread()) {
            this.setVirtualMediaToolbarButtonEnabled();
            if (PanelToolbar.abortFlag == 0) return;
        }
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                setVirtualMediaToolbarButtonEnabled();
            }
        });
    }

    /**
     * Both adjust buttons depend on areScalingControlsEnabled(), so both are updated together. The
     * Color menu's enabled state, set once in createMenus, is not touched here.
     */
    public void notifyEnableScalingChanged() {
        Trace.logInfo("VideoViewerTrace", "PanelToolbarNormal notifyEnableScalingChanged");
        this.setManualVideoAdjustButton();
        this.setAutoVideoAdjustButton();
    }

    /**
     * Updates directly when auxButton2 exists. Otherwise it starts a thread that runs
     * setLockedAndReserveButton, which posts to the event thread.
     */
    public void notifyLockedOrReserveModeChanged() {
        Trace.logInfo("VideoViewerTrace", "PanelToolbarNormal notifyLockedOrReserveModeChanged");
        if (this.auxButton2 != null) {
            this.setLockedAndReserveButton();
            if (PanelToolbar.abortFlag == 0) return;
        }
        new Thread(new Runnable(){
            public void run() {
                setLockedAndReserveButton();
            }
        }).start();
    }

    /**
     * Only touches the button when its index was recorded. On the event thread it applies the rule
     * directly; from any other thread it posts the same expression to run later.
     */
    private void setManualVideoAdjustButton() {
        if (this.manualAdjustIndex >= 0) {
            if (SwingUtilities.isEventDispatchThread()) {
                this.toolbarButtons[this.manualAdjustIndex].setEnabled(!this.session.isPassiveConnection() && !this.session.isStealthConnection() && this.session.areScalingControlsEnabled());
                if (PanelToolbar.abortFlag == 0) return;
            }
            SwingUtilities.invokeLater(new Runnable(){
                public void run() {
                    toolbarButtons[manualAdjustIndex].setEnabled(!session.isPassiveConnection() && !session.isStealthConnection() && session.areScalingControlsEnabled());
                }
            });
        }
    }

    /**
     * Same pattern as the manual adjust update, applied to the automatic adjust button.
     */
    private void setAutoVideoAdjustButton() {
        if (this.autoAdjustIndex >= 0) {
            if (SwingUtilities.isEventDispatchThread()) {
                this.toolbarButtons[this.autoAdjustIndex].setEnabled(!this.session.isPassiveConnection() && !this.session.isStealthConnection() && this.session.areScalingControlsEnabled());
                if (PanelToolbar.abortFlag == 0) return;
            }
            SwingUtilities.invokeLater(new Runnable(){
                public void run() {
                    toolbarButtons[autoAdjustIndex].setEnabled(!session.isPassiveConnection() && !session.isStealthConnection() && session.areScalingControlsEnabled());
                }
            });
        }
    }

    /**
     * Must run on the event thread. It shows the icon for the locked and reserve states, or hides
     * the button with an empty tooltip when neither is on.
     */
    private void setLockedAndReservedButtonOnDispatchThread() {
        int flag = PanelToolbar.abortFlag;
        boolean bLocked = this.session.isLockedMode();
        boolean bReserve = this.session.isReserveModeActive();
        Trace.logInfo("VideoViewerTrace", "PanelToolbarNormal setLockedAndReserveButton bLocked=" + bLocked + " bReserve=" + bReserve);
        // With abortFlag zero, only one of the four outcomes applies. Example: locked without
        // reserve shows LockedNoReserve and returns.
        if (bLocked && bReserve) {
            this.auxButton2.setIcon(new ImageIcon(Icons.class.getResource("images/LockedReserve.gif")));
            this.auxButton2.setToolTipText(resourceManager2.getString("PanelToolbarNormal_LOCKED_RESERVE"));
            this.auxButton2.setVisible(true);
            if (flag == 0) return;
        }
        if (bLocked && !bReserve) {
            this.auxButton2.setIcon(new ImageIcon(Icons.class.getResource("images/LockedNoReserve.gif")));
            this.auxButton2.setToolTipText(resourceManager2.getString("PanelToolbarNormal_LOCKED_NO_RESERVE"));
            this.auxButton2.setVisible(true);
            if (flag == 0) return;
        }
        if (!bLocked && bReserve) {
            this.auxButton2.setIcon(new ImageIcon(Icons.class.getResource("images/NoLockedReserve.gif")));
            this.auxButton2.setToolTipText(resourceManager2.getString("PanelToolbarNormal_NO_LOCKED_RESERVE"));
            this.auxButton2.setVisible(true);
            if (flag == 0) return;
        }
        // Neither locked nor reserve. The icon is reset to the default and the button hidden, so
        // the toolbar shows nothing for this state.
        this.auxButton2.setIcon(new ImageIcon(Icons.class.getResource("images/NoLockedNoReserve.gif")));
        this.auxButton2.setToolTipText("");
        this.auxButton2.setVisible(false);
    }

    /**
     * Synchronized on this toolbar, so calls from several threads enter it one at a time. Off the
     * event thread it only queues the work, so the actual updates run later on that thread.
     */
    private synchronized void setLockedAndReserveButton() {
        if (SwingUtilities.isEventDispatchThread()) {
            this.setLockedAndReservedButtonOnDispatchThread();
            if (PanelToolbar.abortFlag == 0) return;
        }
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                setLockedAndReservedButtonOnDispatchThread();
            }
        });
    }

    /**
     * Drops references to images, the appliance panel and menu items, and lets each popup release
     * its own resources. It calls the base terminate last. Listeners created earlier still refer
     * to appliancePanel through this object and read null after this runs.
     */
    public void terminate() {
        this.fullScreenUpImage = null;
        this.closeUpImage = null;
        this.appliancePanel = null;
        // The popup menus are created in createMenus, on the first paint; before it they are
        // null.
        if (this.fileMenu != null) {
            this.fileMenu.terminate();
            this.viewMenu.terminate();
            this.macrosMenu.terminate();
            this.toolsMenu.terminate();
            this.helpMenu.terminate();
        }
        this.fullScreenItem = null;
        this.scaleMenu = null;
        this.colorMenu = null;
        this.autoAdjustItem = null;
        this.manualAdjustItem = null;
        this.sessionOptionsItem = null;
        this.powerControlItem = null;
        this.singleCursorItem = null;
        this.virtualMediaItem = null;
        this.exclusiveModeItem = null;
        super.terminate();
    }

    /**
     * The icon set chosen for this application; the toolbar's menu items take their icons from it.
     */
    Icons getIcons() {
        return this.icons;
    }

    private boolean isStingray() {
        // Every isX check here compares the session's application code with one constant; this one
        // treats code 5 as Stingray.
        return this.session.getApplication() == 5;
    }

    private boolean isNautilusObwi() {
        return this.session.getApplication() == 6;
    }

    private boolean isNEC() {
        return this.session.getApplication() == 3;
    }

    private boolean isGlacierD() {
        return this.session.getApplication() == 4;
    }

    private boolean isNautilus() {
        return this.session.getApplication() == 1;
    }

    /**
     * Shows the session options dialog modally. If it reports changes, it re-applies those
     * settings that differ from the values read before the dialog opened. Then, on a separate
     * thread, it resets keys and notifies the viewer window that the current desktop changed.
     */
    private void doSessionOptions() {
        // Read through getPersistentData before the dialog opens, to compare with the live
        // reference afterwards.
        ApplianceSessionInfo previousSessionInfo = this.session.getPersistentData();
        // When OS.isLinux() or OS.isSolaris() is true in full-screen mode, a JDialogExtendMenu
        // opens on its own thread alongside the options dialog.
        if ((OS.isLinux() || OS.isSolaris()) && this.fullScreenMode) {
            new Thread(new Runnable(){
                public void run() {
                    JDialogExtendMenu dlg = new JDialogExtendMenu(parentFrame, session, appliancePanel, fullScreenMode);
                    dlg.setModal(true);
                    dlg.setVisible(true);
                }
            }).start();
        }
        JDialogSessionOptions dlg = new JDialogSessionOptions(this.parentFrame, this.session, this.helpPath);
        dlg.setModal(true);
        dlg.setVisible(true);
        // Nothing is re-applied when the dialog reports no changes to the session info.
        if (!dlg.isSessionInfoChanged()) return;
        ApplianceSessionInfo appliance = this.session.getPersistentDataReference();
        // Only settings whose value differs from the one read before the dialog opened are pushed
        // to the panel or the session.
        if (previousSessionInfo.getLocalCursorType() != appliance.getLocalCursorType()) {
            this.appliancePanel.setLocalCursorType(appliance.getLocalCursorType());
        }
        // A change to background refresh resends the stored color depth together with the new
        // setting. A failure is logged and the method goes on.
        if (previousSessionInfo.isBackgroundRefresh() != appliance.isBackgroundRefresh()) {
            try {
                this.session.cmdVideoSetColorDepth(appliance.getColorDepth(), appliance.isBackgroundRefresh());
            }
            catch (IOException ex) {
                Trace.logError("VideoViewerTrace", "Video Set Color Depth error " + ex.getMessage(), ex);
            }
        }
        // Runs on a new thread, so this method returns without waiting for the key reset or the
        // desktop notification.
        new Thread(new Runnable(){
            public void run() {
                appliancePanel.setResetKeys(true);
                ((JFrameViewer)session.getApplianceWindow()).notifyCurrentDesktopChanged();
            }
        }).start();
    }
}

/*
 * Draws a toolbar centred at the top of a parent window that slides up out of view after a stretch
 * with no mouse activity and slides back down when the pointer enters it. The constructor loads
 * and waits for the bar and pin images. The first paint builds the children (pin toggle,
 * separators, subclass menus, title and toolbar buttons), sizes the bar to one or two rows and
 * starts the auto-hide timer. The mouse handlers stamp lastActivityTime, which a background hide
 * thread polls; mouseInside, menuDown and lockedInPlace each cancel a pending hide. Dropdowns act
 * like a menu bar: hovering another title while one is open switches to it, the left and right
 * arrows move between them, and terminate waits for running slide threads before dropping
 * listeners and references.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.OS;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Auto-hiding toolbar panel shown at the top of the video viewer. Subclasses supply the menus, the title and the
 * toolbar buttons.
 */
public abstract class PanelToolbar extends JPanel
{
    /**
     * Read once for the class; firstPaint takes the pin button's tooltip text from it under the
     * key PanelToolbar_Pinned.
     */
    static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.video.Res");

    /**
     * End caps of the bar. The single-row pair sets the toolbar height and the menu offset; the
     * double-height pair is drawn when the toolbar buttons need a second row.
     */
    private Image barLeftImage = null;
    private Image barRightImage = null;
    private Image barLeftDoubleImage = null;
    private Image barRightDoubleImage = null;
    /**
     * Pin images for the four states of the pin toggle: unpinned and pinned, each with a rollover
     * variant.
     */
    private Image pinnedImage = null;
    private Image pinnedRolloverImage = null;
    private Image unpinnedImage = null;
    private Image unpinnedRolloverImage = null;
    /**
     * Height of the current bar image, set in firstPaint. Both slides move the toolbar by
     * fractions of it, so a slide before the first paint moves nothing.
     */
    private int toolbarHeight;
    /**
     * True while the toolbar must stay visible. It starts from pinned-on-start or fixed position
     * and is then changed by the pin button and lockToolbarInPlace. A timed hide returns at once
     * while it is set, and a waiting hide thread quits when it sees it.
     */
    protected boolean lockedInPlace = false;
    private boolean pinnedOnStart = false;
    /**
     * When set, the pin button no longer changes lockedInPlace and a timed hide never starts.
     */
    private boolean fixedPosition = false;
    /**
     * Set by the enter and exit handlers. A waiting hide thread gives up if the pointer is over
     * the toolbar when it wakes.
     */
    private boolean mouseInside = false;
    /**
     * Time of the last user activity in milliseconds. It is written on the event thread and read
     * by the hide thread, hence volatile; the hide fires hideTimeout seconds after this value.
     */
    private volatile long lastActivityTime = 0;
    private int hideTimeout = 2;
    /**
     * Non-null while a slide-in thread runs. showToolbar drops new requests until it clears, and
     * terminate waits for it.
     */
    private volatile Thread showThread = null;
    /**
     * Non-null while a timed hide waits or slides. hideToolbar starts no second one, and terminate
     * waits for it to clear.
     */
    private volatile Thread hideThread = null;
    /**
     * True once a slide-out has finished. The slide-in clears it at the end of its animation, and
     * activateMenu's helper thread polls it.
     */
    private volatile boolean hidden = false;
    @SuppressWarnings("unused")
    private boolean spareFlag1 = false;
    private boolean spareFlag2 = false;
    /**
     * Makes paint run firstPaint, which creates all child controls, exactly once.
     */
    private boolean firstPaintDone = false;
    private Point anchorPoint = new Point(0, 0);
    /**
     * True while a dropdown is showing. The popup listeners and MenuButton set it; the hide thread
     * and the arrow-key handler read it.
     */
    private boolean menuDown = false;
    /**
     * The pin button saves its pushed state through this session's persistent data.
     */
    protected ApplianceSession session;

    protected ToolbarButton[] toolbarButtons;
    protected ToolbarToggleButton pinButton;
    protected PanelMenuButtons menuButtons;
    protected ToolbarButton auxButton1;
    protected ToolbarButton auxButton2;

    /**
     * Width of the single-row left cap. Menu titles are placed inside menuButtons, which starts
     * that far right of the toolbar's left edge in the one-row layout. Popups are shown relative
     * to the toolbar, so showMenu adds this offset to the title's x.
     */
    protected int menuOffsetX = 0;
    /**
     * Parent width given at construction; firstPaint centres the bar on it and uses it to decide
     * whether the toolbar buttons fit on one row.
     */
    private int parentWidth = 0;

    // Parent frame may be a Frame or a JFrame, that defines the top-level window.
    protected Frame parentFrame;

    /*
     * When nonzero (on Windows), native message processing is switched off while a dropdown menu is down.
     */
    private int nativeMode;
    private int initialX = 0;
    private int initialY = 0;

    // Arrow-key navigation between dropdown menus, installed on the parent JFrame's root pane
    private KeyAdapterMenu keyListener;

    private boolean doubleRow = false;
    private boolean painting = false;

    // Windows only:
    protected Win32Library nativeLibrary;

    // When nonzero, the loops below stop after their first pass.
    public static int loopControl;

    // Further control flags read by the other viewer classes; like loopControl they stay zero.
    public static int abortFlag;
    public static int m_iAbort;
    public static int ON;
    public static int P;

    /*
     * Notified when the mouse enters one of the menu buttons.
     */
    interface InterfaceNotifyMenuButtons
    {
        /**
         * Called with the title the pointer just entered; the implementer decides whether an open
         * dropdown should move to it.
         */
        public void notifyMouseInMenuButton(MenuButton thisOne);
    }

    /**
     * A push button on the toolbar.
     */
    public class ToolbarButton extends JButton
    {
        boolean hovered = false;

        /**
         * Places itself, because its parent uses no layout manager: one pixel left of and one
         * pixel below the requested point, with the icon size grown by 2 and 1. For a 20x18 icon
         * at (100, 0) the bounds are (99, 1, 22, 19).
         */
        protected ToolbarButton(Icon icon, Icon rolloverIcon, int nX, int nY, String sToolTipText)
        {
            super(icon);
            setBounds(nX - 1, nY + 1, icon.getIconWidth() + 2, icon.getIconHeight() + 1);
            // Opaque white with no border or focus ring, matching the white strip PanelMenuButtons
            // paints behind it.
            setOpaque(true);
            setVisible(true);
            setBorderPainted(false);
            setBackground(Color.white);
            setFocusPainted(false);
            setToolTipText(sToolTipText);

            // Rollover is switched on only when a rollover icon is given.
            if (rolloverIcon != null)
            {
                setRolloverEnabled(true);
                setRolloverIcon(rolloverIcon);
            }

            // Entering the button counts as activity and brings a hidden toolbar back. Leaving
            // asks for a timed hide, which returns early if one is already pending, or if the bar
            // is hidden or locked.
            addMouseListener(new MouseAdapter()
            {
                public void mouseEntered(MouseEvent event)
                {
                    // restart the auto-hide timer
                    lastActivityTime = System.currentTimeMillis();
                    mouseInside = true;

                    if (hidden)
                        showToolbar();
                }

                public void mouseExited(MouseEvent event)
                {
                    // restart the auto-hide timer
                    lastActivityTime = System.currentTimeMillis();
                    mouseInside = false;

                    hideToolbar();
                }
            });
        }
    }

    /**
     * A 'toggle' button on the toolbar - used for the Pin button.
     */
    public class ToolbarToggleButton extends JToggleButton
    {
        boolean hovered = false;

        /**
         * Same placement rule as ToolbarButton, but always at y 1 and two pixels taller. The first
         * icon is required; the rollover, selected and selected-rollover icons are each optional.
         */
        protected ToolbarToggleButton(ImageIcon icon, ImageIcon rolloverIcon, ImageIcon selectedImage,
                ImageIcon selectedNrolloverImage, int nX, String sToolTipText)
        {
            super(icon);
            setBounds(nX - 1, 1, icon.getIconWidth() + 2, icon.getIconHeight() + 2);
            setOpaque(true);
            setVisible(true);
            setBorderPainted(false);
            setBackground(Color.white);
            setFocusPainted(false);

            if (rolloverIcon != null)
            {
                setRolloverEnabled(true);
                setRolloverIcon(rolloverIcon);
            }
            if (selectedImage != null)
                setSelectedIcon(selectedImage);

            if (selectedNrolloverImage != null)
                setRolloverSelectedIcon(selectedNrolloverImage);

            addMouseListener(new MouseAdapter()
            {
                public void mouseEntered(MouseEvent event)
                {
                    // restart the auto-hide timer
                    lastActivityTime = System.currentTimeMillis();
                    mouseInside = true;
                    if (hidden)
                        showToolbar();
                }

                public void mouseExited(MouseEvent event)
                {
                    // restart the auto-hide timer
                    lastActivityTime = System.currentTimeMillis();
                    mouseInside = false;
                    hideToolbar();
                }
            });
        }
    }

    /**
     * A 2-pixel-wide vertical divider, painted as one light grey line down its left column.
     */
    public class PanelSeparator extends JPanel
    {
        protected PanelSeparator(int nX, int nHeight)
        {
            super();
            setBounds(nX, 0, 2, nHeight);
            setVisible(true);
        }

        public void paintComponent(Graphics g)
        {
            Rectangle rec = getBounds();
            g.setColor(Color.lightGray);
            g.drawLine(0, 0, 0, rec.height);
        }
    }

    /**
     * Text label that opens its own popup when pressed. It is painted as a flat menu-bar title,
     * raised while hovered and sunken while its menu is open.
     */
    public class MenuButton extends JLabel
    {
        JPopupMenu popupMenu;
        boolean hovered = false;
        PanelMenuButtons menuButtons;

        /**
         * Registers with the owning panel first, then sizes itself from that panel's font metrics,
         * so the panel must already be displayable or getGraphics returns null. With the local
         * strip height of 20 and a font height of 14, the label sits at y 3 and is 15 high. Its
         * width is the text width plus 7, starting 2 pixels left of nX.
         */
        protected MenuButton(PanelMenuButtons parentButtonsPanel, String sLabelText, int nX, JPopupMenu popupMenu)
        {
            super(sLabelText);

            this.popupMenu = popupMenu;
            this.menuButtons = parentButtonsPanel;
            this.menuButtons.addMenuButton(this);
            setBackground(Color.white);

            Graphics g = parentButtonsPanel.getGraphics();
            FontMetrics fontMetrics = g.getFontMetrics();
            g.dispose();
            char[] cLabelText = sLabelText.toCharArray();

            int toolbarHeight = 20;
            int nHeight = fontMetrics.getHeight();
            setBounds(nX - 2, toolbarHeight - nHeight - 3,
                    fontMetrics.charsWidth(cLabelText, 0, cLabelText.length) + 5 + 2, nHeight + 1);

            setDoubleBuffered(true);
            setOpaque(true);
            setVisible(true);

            // Hover marks the title, lets the panel move an already open dropdown onto it, and
            // counts as activity. Unlike the toolbar buttons, leaving a title does not request a
            // timed hide. A press opens the menu only if it is not already showing.
            addMouseListener(new MouseAdapter()
            {
                public void mouseEntered(MouseEvent event)
                {
                    hovered = true;
                    PanelToolbar.this.mouseInside = true;

                    menuButtons.notifyMouseInMenuButton(MenuButton.this);
                    repaint();

                    // restart the auto-hide timer
                    lastActivityTime = System.currentTimeMillis();
                }

                public void mouseExited(MouseEvent event)
                {
                    hovered = false;
                    PanelToolbar.this.mouseInside = false;
                    repaint();

                    // restart the auto-hide timer
                    lastActivityTime = System.currentTimeMillis();
                }

                public void mousePressed(MouseEvent event)
                {
                    if (!popupMenu.isVisible())
                        showMenu();
                }
            });

            // Keeps menuDown in step with the popup however it opens, closes or is cancelled. The
            // repaint on close removes the sunken frame.
            popupMenu.addPopupMenuListener(new PopupMenuListener()
            {
                public void popupMenuWillBecomeVisible(PopupMenuEvent event)
                {
                    PanelToolbar.this.menuDown = true;
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent event)
                {
                    repaint();
                    PanelToolbar.this.menuDown = false;
                }

                public void popupMenuCanceled(PopupMenuEvent e)
                {
                    repaint();
                    PanelToolbar.this.menuDown = false;
                }
            });
        }

        /**
         * Used by the panel and the arrow-key handler to find which dropdown is open.
         */
        private boolean isYourMenuVisible()
        {
            return popupMenu.isVisible();
        }

        /**
         * Closing clears menuDown and stamps activity, so a later timed hide counts its timeout
         * from this moment.
         */
        private void closeMenu()
        {
            popupMenu.setVisible(false);
            repaint();
            PanelToolbar.this.menuDown = false;
            // restart the auto-hide timer
            lastActivityTime = System.currentTimeMillis();
        }

        /**
         * Opens the popup just below the label, using the toolbar as invoker. menuOffsetX converts
         * the label's location, which is relative to menuButtons, into the toolbar's coordinates.
         */
        private void showMenu()
        {
            popupMenu.show(PanelToolbar.this, getLocation().x + menuOffsetX, getLocation().y + getHeight());
            PanelToolbar.this.menuDown = true;
            // restart the auto-hide timer
            lastActivityTime = System.currentTimeMillis();
        }

        /**
         * Paints the label by hand in 11-point SansSerif, 4 pixels in, with the baseline one
         * descent above the bottom edge. When hovered with its menu closed, the top and left edges
         * are light and the bottom and right edges dark, so it looks raised. When its menu is
         * open, the top and left are dark and the right edge light, so it looks pressed.
         */
        public void paint(Graphics g)
        {
            Rectangle rec = getBounds();

            g.setColor(Color.white);
            g.fillRect(0, 0, rec.width, rec.height);

            g.setFont(new Font("SansSerif", Font.PLAIN, 11));

            g.setColor(Color.black);
            String sLabel = getText();
            FontMetrics fontMetrics = g.getFontMetrics();
            g.drawString(getText(), 4, rec.height - fontMetrics.getDescent());

            if (hovered && !popupMenu.isVisible())
            {
                g.setColor(Color.lightGray);
                g.drawLine(0, 0, rec.width, 0);
                g.drawLine(0, 0, 0, rec.height);
                g.setColor(Color.darkGray);
                g.drawLine(rec.width - 1, 0, rec.width - 1, rec.height);
                g.drawLine(0, rec.height - 1, rec.width, rec.height - 1);

                // The open-menu frame below is the only thing this return skips, and the hover
                // condition already excludes an open menu.
                if (loopControl == 0)
                    return;
            }
            if (popupMenu.isVisible())
            {
                g.setColor(Color.darkGray);
                g.drawLine(0, 0, rec.width, 0);
                g.drawLine(0, 0, 0, rec.height);
                g.setColor(Color.lightGray);
                g.drawLine(rec.width - 1, 0, rec.width - 1, rec.height);
            }
        }
    }

    /**
     * White strip that holds the pin toggle, separators, menu titles, title and toolbar buttons.
     * It keeps its menu titles in creation order for menu switching and arrow-key navigation.
     */
    public class PanelMenuButtons extends JPanel implements InterfaceNotifyMenuButtons
    {
        /**
         * Holds only MenuButtons, in the order they registered. Index 0 is the menu that
         * activateMenu opens.
         */
        private Vector buttonList = new Vector();

        public PanelMenuButtons(LayoutManager m)
        {
            super(m);
            setOpaque(true);
            setVisible(true);
            setDoubleBuffered(true);

            addMouseMotionListener(new MouseMotionListener()
            {
                public void mouseDragged(MouseEvent e)
                {

                }

                public void mouseMoved(MouseEvent e)
                {

                }
            });

            // Activity on the strip itself restarts the timeout. Entering brings a hidden toolbar
            // back and leaving requests a timed hide; unlike the toolbar's own listener, these
            // handlers do not touch mouseInside.
            addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent event)
                {
                    // restart the auto-hide timer
                    lastActivityTime = System.currentTimeMillis();
                }

                public void mouseEntered(MouseEvent event)
                {
                    // restart the auto-hide timer
                    lastActivityTime = System.currentTimeMillis();

                    if (hidden)
                        showToolbar();
                }

                public void mouseExited(MouseEvent event)
                {
                    // restart the auto-hide timer
                    lastActivityTime = System.currentTimeMillis();

                    hideToolbar();
                }

                public void mousePressed(MouseEvent event)
                {
                    // restart the auto-hide timer
                    lastActivityTime = System.currentTimeMillis();
                }
            });
        }

        // InterfaceNotifyMenuButtons implementation:
        public void notifyMouseInMenuButton(MenuButton enteredButton)
        {
            // Gives menu-bar roll-over. The entered title takes over only when another title's
            // dropdown is already open: all the others are closed and this one is opened. With no
            // dropdown open, hovering only highlights. Example: with titles A, B and C and A's
            // menu open, entering C closes A and B and opens C.
            boolean menuFound = false;

            for (int c = 0; c < buttonList.size(); c++)
            {
                MenuButton mb = (MenuButton) buttonList.get(c);
                if (mb != enteredButton)
                {
                    if (mb.isYourMenuVisible())
                    {
                        menuFound = true;
                        break;
                    }
                }
                if (loopControl != 0)
                    break;
            }

            if (menuFound)
            {
                for (int c = 0; c < buttonList.size(); c++)
                {
                    MenuButton mb = (MenuButton) buttonList.get(c);
                    if (mb != enteredButton)
                        mb.closeMenu();

                    if (loopControl != 0)
                        break;
                }

                enteredButton.showMenu();
            }
        }

        /**
         * White fill with a dark grey line along the bottom row, forming the strip's lower edge.
         */
        public void paintComponent(Graphics g)
        {
            Rectangle rec = getBounds();

            g.setColor(Color.white);
            g.fillRect(0, 0, rec.width, rec.height);
            g.setColor(Color.darkGray);
            g.drawLine(0, rec.height - 1, rec.width - 1, rec.height - 1);
        }

        /**
         * Called from the MenuButton constructor, so constructing a title is enough to place it in
         * the strip and in the switching order.
         */
        public void addMenuButton(MenuButton mb)
        {
            add(mb);
            buttonList.add(mb);
        }

        /**
         * Returns null for an index at or past the number of titles.
         */
        private MenuButton getMenuButton(int nIndex)
        {
            if (nIndex < buttonList.size())
                return (MenuButton) buttonList.get(nIndex);

            return null;
        }

        /**
         * Returns the live list rather than a copy; the arrow-key handler walks it in place.
         */
        private Vector getMenuButtons()
        {
            return buttonList;
        }

        /**
         * Empties the list of titles from the front. The title components stay children of the
         * panel.
         */
        private void terminate()
        {
            while (buttonList.size() > 0)
            {
                buttonList.remove(0);

                if (loopControl != 0)
                    break;
            }
        }

        /**
         * Closes every title's popup in turn. Each close clears menuDown and restarts the hide
         * timeout.
         */
        public void closeAllDropdownMenus()
        {
            Trace.logInfo("VideoViewerTrace", "PanelMenuButtons closeAllDropdownMenus");
            for (int t = 0; t < buttonList.size(); t++)
            {
                ((MenuButton) buttonList.get(t)).closeMenu();

                if (loopControl != 0)
                    break;
            }
        }
    }

    /**
     * Popup menu for the MenuButtons; adds arrow-key navigation and hides the toolbar when it closes.
     */
    public class JPopupMenuToolbar extends JPopupMenu
    {
        PanelMenuButtons menuButtons;
        KeyAdapterMenu keyListener;

        /**
         * Installs an arrow-key handler on the popup itself, alongside the one on the frame's root
         * pane, so the arrows also work when the popup receives the key.
         */
        public JPopupMenuToolbar(PanelMenuButtons menuButtons)
        {
            super();
            this.menuButtons = menuButtons;
            keyListener = new KeyAdapterMenu();
            addKeyListener(keyListener);
        }

        /**
         * Each hide of this popup, whether by choice, cancel or switching, requests a timed
         * toolbar hide. A new request returns early while the bar is locked, hidden or already
         * timing. When a switch reopens another menu, menuDown becomes true again and the waiting
         * thread quits.
         */
        public void setVisible(boolean visible)
        {
            super.setVisible(visible);
            if (!visible)
                hideToolbar();
        }

        /**
         * Removes all popup listeners, including the ones each MenuButton added, and then its own
         * key handler.
         */
        public void terminate()
        {
            PopupMenuListener[] menuListeners = getPopupMenuListeners();

            for (int c = 0; c < menuListeners.length; c++)
            {
                removePopupMenuListener(menuListeners[c]);

                if (loopControl != 0)
                    break;
            }

            removeKeyListener(keyListener);
            keyListener = null;
        }
    }

    /**
     * Moves an open dropdown one title left or right. Left searches from index 1 and Right stops
     * before the last index, so the end titles do not wrap. With titles 0 to 3: if menu 0 is open,
     * Left does nothing; if menu 2 is open, Right closes 2 and opens 3. The arrow key is consumed
     * whenever a menu is down, even if nothing moves.
     */
    private class KeyAdapterMenu extends KeyAdapter
    {
        public void keyPressed(KeyEvent event)
        {
            if (menuDown) // is a dropdown visible, then try:
            {
                if (event.getKeyCode() == KeyEvent.VK_LEFT)
                {
                    event.consume();
                    Vector v = menuButtons.getMenuButtons();
                    for (int c = 1; c < v.size(); c++)
                    {
                        MenuButton mb = (MenuButton) v.get(c);
                        if (mb.isYourMenuVisible())
                        {
                            mb.closeMenu();
                            MenuButton mbPrevious = (MenuButton) v.get(c - 1);
                            mbPrevious.showMenu();
                            mbPrevious.repaint();
                            break;
                        }
                        if (loopControl != 0)
                            break;
                    }
                }
                else if (event.getKeyCode() == KeyEvent.VK_RIGHT)
                {
                    event.consume();
                    Vector v = menuButtons.getMenuButtons();
                    for (int c = 0; c < v.size() - 1; c++)
                    {
                        MenuButton mb = (MenuButton) v.get(c);
                        if (mb.isYourMenuVisible())
                        {
                            mb.closeMenu();
                            MenuButton mbNext = (MenuButton) v.get(c + 1);
                            mbNext.showMenu();
                            mbNext.repaint();
                            break;
                        }
                        if (loopControl != 0)
                            break;
                    }
                }
            }
        }
    }

    /**
     * Stores the layout and behaviour settings, hooks arrow-key navigation onto a JFrame parent
     * and tries to load the Windows native helper. It then loads and waits for all eight images
     * and parks the toolbar as a 1x1 panel; firstPaint sets the real size.
     */
    public PanelToolbar(int nInitialX, int nInitialY, int nParentWidth, Frame frame, int nNativeMode,
            ApplianceSession session, boolean bPinnedOnStart, boolean bFixedPosition, int nHideTimeout)
    {
        // Absolute layout: every child is placed with setBounds.
        setLayout(null);
        this.session = session;
        parentWidth = nParentWidth;
        parentFrame = frame;
        // Only a JFrame has a root pane to listen on; with a plain Frame no root-pane key handler
        // is installed.
        if (parentFrame != null && parentFrame instanceof JFrame)
        {
            keyListener = new KeyAdapterMenu();
            ((JFrame) parentFrame).getRootPane().addKeyListener(keyListener);
        }
        nativeMode = nNativeMode;
        initialX = nInitialX;
        initialY = nInitialY;
        hideTimeout = nHideTimeout;
        pinnedOnStart = bPinnedOnStart;
        fixedPosition = bFixedPosition;
        // Pinning at start and a fixed position each keep the toolbar from hiding.
        lockedInPlace = pinnedOnStart || fixedPosition;

        // A failed native load is logged and leaves nativeLibrary null, and setMenuDown checks for
        // null before use.
        if (OS.isWindows())
        {
            try
            {
                nativeLibrary = new Win32Library();
            }
            catch (UnsatisfiedLinkError e)
            {
                Trace.logError("VideoViewerTrace", e.getMessage(), e);
            }
        }

        barLeftImage = getToolkit().createImage(PanelToolbar.class.getResource("images/bar_left.gif"));
        barLeftDoubleImage = getToolkit().createImage(
                PanelToolbar.class.getResource("images/bar_left_double_height.gif"));
        barRightImage = getToolkit().createImage(PanelToolbar.class.getResource("images/bar_right.gif"));
        barRightDoubleImage = getToolkit().createImage(
                PanelToolbar.class.getResource("images/bar_right_double_height.gif"));
        pinnedImage = getToolkit().createImage(PanelToolbar.class.getResource("images/pinned.gif"));
        pinnedRolloverImage = getToolkit().createImage(PanelToolbar.class.getResource("images/pinnedRollover.gif"));
        unpinnedImage = getToolkit().createImage(PanelToolbar.class.getResource("images/unpinned.gif"));
        unpinnedRolloverImage = getToolkit().createImage(
                PanelToolbar.class.getResource("images/unpinnedRollover.gif"));

        // wait until all images are loaded so their sizes are known
        MediaTracker tracker = new MediaTracker(new Container());
        tracker.addImage(barLeftImage, 0);
        tracker.addImage(barLeftDoubleImage, 1);
        tracker.addImage(barRightImage, 2);
        tracker.addImage(barRightDoubleImage, 3);
        tracker.addImage(pinnedImage, 4);
        tracker.addImage(unpinnedImage, 5);
        tracker.addImage(pinnedRolloverImage, 6);
        tracker.addImage(unpinnedRolloverImage, 7);
        try
        {
            // Waits image by image. An interrupt ends the wait early, and an image whose size is
            // still unknown then reports -1 from getWidth and getHeight.
            tracker.waitForID(0);
            tracker.waitForID(1);
            tracker.waitForID(2);
            tracker.waitForID(3);
            tracker.waitForID(4);
            tracker.waitForID(5);
            tracker.waitForID(6);
            tracker.waitForID(7);
        }
        catch (InterruptedException e)
        {}

        // Read after the wait so the cap's width is known.
        menuOffsetX = barLeftImage.getWidth(null);
        setOpaque(false);
        setDoubleBuffered(true);
        // Temporary bounds at the middle of the top edge; paint must run once before the toolbar
        // gets its real size.
        setBounds(parentWidth / 2, 0, 1, 1);
        int nDefaultHeight = 26;

        // Handlers for the bar itself: a click, press or move restarts the timeout, entering
        // brings a hidden toolbar back, and leaving requests a timed hide.
        addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent event)
            {
                // restart the auto-hide timer
                lastActivityTime = System.currentTimeMillis();
            }

            public void mouseEntered(MouseEvent event)
            {
                // restart the auto-hide timer
                lastActivityTime = System.currentTimeMillis();
                mouseInside = true;
                if (hidden)
                    showToolbar();
            }

            public void mouseExited(MouseEvent event)
            {
                // restart the auto-hide timer
                lastActivityTime = System.currentTimeMillis();
                mouseInside = false;
                hideToolbar();
            }

            public void mousePressed(MouseEvent event)
            {
                // restart the auto-hide timer
                lastActivityTime = System.currentTimeMillis();
            }
        });

        addMouseMotionListener(new MouseMotionListener()
        {
            public void mouseDragged(MouseEvent e)
            {

            }

            public void mouseMoved(MouseEvent e)
            {
                // restart the auto-hide timer
                lastActivityTime = System.currentTimeMillis();
            }
        });
    }

    public boolean isToolbarLockedInPlace()
    {
        return lockedInPlace;
    }

    /**
     * Starts and cancels no slide by itself. A waiting hide thread notices the lock after its next
     * one-second sleep.
     */
    public void lockToolbarInPlace(boolean bLock)
    {
        lockedInPlace = bLock;
    }

    /** Timeout in seconds before the toolbar slides away. */
    public void setToolbarHideTimeout(int nSeconds)
    {
        // A waiting hide thread compares against hideTimeout * 1000 on each pass, so the new value
        // applies from its next check.
        hideTimeout = nSeconds;
    }

    public int getToolbarHideTimeout()
    {
        return hideTimeout;
    }

    /**
     * Slides the toolbar off screen once the hide timeout has passed without activity.
     */
    protected void hideToolbar()
    {
        // Timed hide: it waits for the timeout instead of sliding at once.
        hideToolbar(false);
    }

    /**
     * Puts the pin back in the pushed state, locks the toolbar and brings it back if it had slid
     * away. hidden is cleared at once rather than when the slide-in ends. The final hideToolbar
     * returns straight away because the toolbar is now locked.
     */
    protected void restorePinPush()
    {
        pinButton.setSelected(true);
        pinButton.setSelectedIcon(pinButton.getSelectedIcon());
        lockToolbarInPlace(true);

        // if it was slid up/off screen, slide it back into place
        if (hidden)
        {
            showToolbar();
            hidden = false;
        }
        hideToolbar();
    }

    /**
     * Immediate mode slides the bar up in a new thread at 20 ms a step, with none of the guards
     * that timed mode checks. Timed mode starts at most one thread, which waits out the timeout
     * and then slides.
     */
    protected void hideToolbar(boolean bImmediate)
    {
        if (bImmediate)
        {
            // Marking the pointer as inside makes a waiting timed hide quit, so the bar does not
            // slide up a second time.
            mouseInside = true;
            new Thread(new Runnable()
            {
                public void run()
                {
                    Point p = getLocation();
                    // Eleven steps of toolbarHeight / 12, then a half step of toolbarHeight / 24.
                    // For a height of 24 that is 11 x 2 + 1 = 23 pixels upward.
                    for (int t = 0; t < 11; t++)
                    {
                        p.y -= (toolbarHeight / 12);
                        setLocation(p);
                        try
                        {
                            Thread.sleep(20);
                        }
                        catch (InterruptedException ie)
                        {}
                        if (loopControl != 0)
                            break;
                    }

                    p.y -= toolbarHeight / 24;
                    setLocation(p);

                    // Set only after the slide, so a mouse entry during the slide does not start
                    // the slide-in.
                    hidden = true;
                }
            }).start();
        }
        else
        {
            // One waiting thread at a time, and none at all if the bar is already hidden or must
            // stay put.
            if (hideThread != null || hidden || lockedInPlace || fixedPosition)
                return;

            hideThread = new Thread(new Runnable()
            {
                public void run()
                {
                    // Sleeps in one-second steps until hideTimeout seconds pass with no activity,
                    // and every event moves lastActivityTime forward. With hideTimeout 2 and a
                    // mouse move 1.5 s after the thread starts, the loop exits at the 4-second
                    // check, the first whole second at least 2 s past the move.
                    while (System.currentTimeMillis() - lastActivityTime < hideTimeout * 1000)
                    {
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException ie)
                        {}
                        // Any of these cancels the hide. Clearing hideThread lets the next
                        // hideToolbar call start a fresh wait.
                        if (lockedInPlace || menuDown || mouseInside)
                        {
                            hideThread = null;
                            return;
                        }
                    }
                    // Same distance as the immediate slide but at 40 ms a step, so roughly 0.44 s
                    // for the eleven steps.
                    Point p = getLocation();
                    for (int t = 0; t < 11; t++)
                    {
                        p.y -= (toolbarHeight / 12);
                        setLocation(p);
                        try
                        {
                            Thread.sleep(40);
                        }
                        catch (InterruptedException ie)
                        {}
                        if (loopControl != 0)
                            break;
                    }

                    p.y -= toolbarHeight / 24;
                    setLocation(p);

                    hidden = true;
                    hideThread = null;
                }
            });
            hideThread.start();
        }
    }

    /**
     * Slide it into view.
     */
    private void showToolbar()
    {
        // A second request while a slide-in runs is dropped.
        if (showThread != null)
            return;

        showThread = new Thread(new Runnable()
        {
            public void run()
            {
                // Moves down by exactly the amounts the hide moved up, 11 x (toolbarHeight / 12) +
                // toolbarHeight / 24, so the toolbar returns to its earlier y.
                Point p = getLocation();
                for (int t = 0; t < 11; t++)
                {
                    p.y += (toolbarHeight / 12);
                    setLocation(p);
                    try
                    {
                        Thread.sleep(40);
                    }
                    catch (InterruptedException ie)
                    {}
                    if (loopControl != 0)
                        break;
                }

                p.y += toolbarHeight / 24;
                setLocation(p);

                // The activity stamp at the end gives a full hideTimeout before the next timed
                // hide can slide.
                hidden = false;
                showThread = null;
                lastActivityTime = System.currentTimeMillis();
            }

        });
        showThread.start();
    }

    /**
     * Opens the first dropdown, bringing the toolbar back first if it is hidden. A helper thread
     * polls every 20 ms until the slide-in clears hidden, then opens menu 0 on the event thread.
     * It returns true at once; the menu opens asynchronously.
     */
    public boolean activateMenu()
    {
        if (hidden)
            showToolbar();

        new Thread(new Runnable()
        {
            public void run()
            {
                while (hidden)
                {
                    try
                    {
                        Thread.sleep(20);
                    }
                    catch (InterruptedException ie)
                    {
                        if (loopControl != 0)
                            break;
                    }
                }

                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // Activate the first menu:
                        MenuButton mb = menuButtons.getMenuButton(0);
                        // getMenuButton returns null when the strip has no titles, so this needs
                        // createMenus to have added at least one.
                        mb.showMenu();
                        mb.repaint();
                    }
                });
            }
        }).start();

        return true;
    }

    /**
     * The subclass adds its MenuButtons to the strip starting at nOffsetX and returns the x just
     * past the last one. firstPaint calls it once with its Graphics.
     */
    protected abstract int createMenus(PanelMenuButtons menuButtons, int nOffsetX, Graphics g);

    /**
     * Adds nothing by default and returns the offset unchanged; an override places a title and
     * returns the x after it.
     */
    protected int createTitle(PanelMenuButtons menuButtons, int nOffsetX, Graphics g)
    {
        return nOffsetX;
    }

    /**
     * Called after the strip has its final bounds. nOffsetY is 0 in the one-row layout and half
     * the double cap height in the two-row layout.
     */
    protected abstract int createToolbarButtons(JPanel toolbarPanel, int nOffsetX, int nOffsetY, Graphics g);

    /**
     * Counted at 24 pixels per button when the bar is sized; a count of zero skips the two-row
     * check.
     */
    protected abstract int getNumberToolbarButtons();

    /**
     * The first call builds all child controls and sizes the bar, and every call draws the end
     * caps and then the children. The font is set to 12-point Arial before firstPaint, so the
     * Graphics handed to the create methods carries it.
     */
    public void paint(Graphics g)
    {
        painting = true;

        Font f;
        f = new Font("Arial", Font.PLAIN, 12);
        g.setFont(f);

        if (!firstPaintDone)
        {
            firstPaintDone = true;
            firstPaint(g);
        }

        Rectangle rec = getBounds();
        // A bar taller than the single-row cap means firstPaint chose two rows, so the
        // double-height caps are drawn. The right cap goes at the bar width minus the left cap's
        // width plus 2.
        if (rec.getHeight() > barLeftImage.getHeight(null))
        {
            g.drawImage(barLeftDoubleImage, 0, 0, null);

            g.drawImage(barRightDoubleImage, rec.width - barLeftDoubleImage.getWidth(null) + 2, 0, null);

            if (loopControl != 0)
            {
                g.drawImage(barLeftImage, 0, 0, null);
                g.drawImage(barRightImage, rec.width - barLeftImage.getWidth(null) + 2, 0, null);
            }
        }
        else
        {
            g.drawImage(barLeftImage, 0, 0, null);
            g.drawImage(barRightImage, rec.width - barLeftImage.getWidth(null) + 2, 0, null);
        }

        // The panel is not opaque, so only the caps and the children are drawn, with the children
        // on top of the caps.
        paintChildren(g);

        painting = false;
    }

    /**
     * Attaches the session and shows the toolbar.
     */
    public void initToolbar(ApplianceSession session)
    {
        // Replaces the session given to the constructor; the pin button saves its state through
        // whichever session is set when it is clicked.
        this.session = session;

        setVisible(true);
    }

    /**
     * Builds the strip left to right: the pin toggle at x 5, a separator at 25, the subclass menus
     * from 30, a second separator, then the title. It then chooses one or two rows, sizes and
     * centres the bar and the strip, lets the subclass add toolbar buttons, and starts the
     * auto-hide timer.
     */
    private void firstPaint(Graphics g)
    {
        // Null layout, so the bounds each child sets for itself stay as given.
        menuButtons = new PanelMenuButtons(null);
        add(menuButtons);

        // The unpinned images serve as the normal and rollover icons and the pinned ones as the
        // selected icons, so the picture follows the toggle's state.
        pinButton = new ToolbarToggleButton(new ImageIcon(unpinnedImage), new ImageIcon(unpinnedRolloverImage),
                new ImageIcon(pinnedImage), new ImageIcon(pinnedRolloverImage), 5, resourceManager
                        .getString("PanelToolbar_Pinned"));

        // Starts pushed whenever the toolbar starts locked.
        pinButton.setSelected(fixedPosition || pinnedOnStart);
        pinButton.addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent event)
            {
                // restart the auto-hide timer
                lastActivityTime = System.currentTimeMillis();
            }

            public void mouseExited(MouseEvent event)
            {
                // restart the auto-hide timer
                lastActivityTime = System.currentTimeMillis();
            }

            public void mousePressed(MouseEvent event)
            {
                // restart the auto-hide timer
                lastActivityTime = System.currentTimeMillis();
            }

            public void mouseReleased(MouseEvent event)
            {
                // restart the auto-hide timer
                lastActivityTime = System.currentTimeMillis();
            }

            // With a fixed position the pin changes nothing. Otherwise the lock follows the
            // toggle's new state. The hideToolbar call starts the timeout when unpinned and
            // returns at once when pinned. The state is saved only when the session has persistent
            // data.
            public void mouseClicked(MouseEvent event)
            {
                if (!fixedPosition)
                {
                    lockedInPlace = pinButton.isSelected();

                    // when unpinned, start the auto-hide timer:
                    hideToolbar();

                    // Store the pinned state in the session's persistent data:
                    ApplianceSessionInfo sessionInfo = session.getPersistentDataReference();
                    if (sessionInfo != null)
                    {
                        sessionInfo.setPinPushed(lockedInPlace);
                    }
                }
            }
        });
        pinButton.setFocusable(false);
        menuButtons.add(pinButton);
        pinButton.setVisible(true);

        int nTBpanelOffsetX = 25;
        PanelSeparator panelSeparator = new PanelSeparator(nTBpanelOffsetX, 20);
        menuButtons.add(panelSeparator);

        // Menus start 5 pixels past the first separator.
        nTBpanelOffsetX += 5;

        // The 'menuButtons' panel is laid out manually; its real bounds are set once the width is known:
        menuButtons.setBounds(0, 0, 1, 1);

        // x position at which the next control can be placed in the parent panel:
        int nCurrentX = createMenus(menuButtons, nTBpanelOffsetX, g);

        // Separator after the last menu; its 2-pixel width moves x on before the title.
        PanelSeparator panelSeparator2 = new PanelSeparator(nCurrentX, 20);
        menuButtons.add(panelSeparator2);
        nCurrentX += panelSeparator2.getBounds().width;
        nCurrentX = createTitle(menuButtons, nCurrentX, g);

        // Width needed by the pin, menus and title alone. The two-row layout widens the bar to
        // this if the menus are longer than the button row.
        int nTotalWidth = nCurrentX;

        int nNumberToolbarButtons = getNumberToolbarButtons();

        // Two rows are used when there are toolbar buttons and the space from the end of the title
        // to the parent width cannot hold 24 pixels per button plus 30, 25 and the right cap.
        // Example: parent 800, title ending at 300, 10 buttons and a 10-pixel cap: 500 is not
        // below 305, so one row is kept. With 22 buttons the need is 593, so two rows are used.
        if (nNumberToolbarButtons > 0
                && parentWidth - nCurrentX < nNumberToolbarButtons * 24 + 30 + 25 + barRightImage.getWidth(null))
        {
            doubleRow = true;
            // Two-row width: left cap + 24 per button + 20 + right cap. With a 10-pixel cap on
            // each side and 22 buttons that is 568.
            int nWidth = barLeftDoubleImage.getWidth(null) + nNumberToolbarButtons * 24 + 20
                    + barRightDoubleImage.getWidth(null);

            Trace.logInfo("VideoViewerTrace",
                    "PanelToolbar.firstPaint double row toolbar required nWidth=" + nWidth);

            if (nTotalWidth > nWidth)
            {
                nWidth = nTotalWidth + barRightDoubleImage.getWidth(null);
                Trace.logInfo("VideoViewerTrace",
                        "PanelToolbar.firstPaint double row toolbar required nCurrentX > nWidth, new nWidth=" + nWidth);
            }

            toolbarHeight = barLeftDoubleImage.getHeight(null);
            setSize(nWidth, toolbarHeight);
            // Centred on the parent width at y 0.
            setLocation((parentWidth / 2) - (nWidth / 2), 0);

            Trace.logInfo("VideoViewerTrace",
                    "PanelToolbar.firstPaint double row toolbar required location x=" + ((parentWidth / 2) - (nWidth / 2)));

            // The strip runs from the left cap to one pixel into the right cap and fills the full
            // bar height.
            menuButtons.setBounds(barLeftDoubleImage.getWidth(null), 0,
                    nWidth - barRightDoubleImage.getWidth(null) - barLeftDoubleImage.getWidth(null) + 1,
                    barLeftDoubleImage.getHeight(null));

            Rectangle recMenuButtons = menuButtons.getBounds();

            nCurrentX = 25;
            // Buttons go on the second row, starting at x 25 at half the double cap height.
            nCurrentX = createToolbarButtons(menuButtons, nCurrentX, barLeftDoubleImage.getHeight(null) / 2, g);

            // With loopControl at zero the two-row path ends here; otherwise the one-row layout
            // below replaces it.
            if (loopControl == 0)
            {
                lastActivityTime = System.currentTimeMillis();
                hideToolbar(); // starts the auto-hide timer
                return;
            }
        }

        Trace.logInfo("VideoViewerTrace", "PanelToolbar.firstPaint single row toolbar");

        // One row: the buttons follow the title 10 pixels on. With the title ending at 300, 10
        // buttons and a 10-pixel right cap, the width is 310 + 240 + 30 + 10 = 590. On an 800-wide
        // parent the bar is placed at x 400 - 295 = 105.
        doubleRow = false;
        nCurrentX += 10;
        nTotalWidth = nCurrentX + nNumberToolbarButtons * 24 + 30 + barRightImage.getWidth(null);

        toolbarHeight = barLeftImage.getHeight(null);
        setSize(nTotalWidth, toolbarHeight);
        setLocation((parentWidth / 2) - (nTotalWidth / 2), 0);

        menuButtons.setBounds(barLeftImage.getWidth(null), 0,
                nTotalWidth - barRightImage.getWidth(null) - barLeftImage.getWidth(null) + 1,
                barLeftImage.getHeight(null));

        Rectangle recMenuButtons = menuButtons.getBounds();

        // Buttons share the menus' row, starting at nCurrentX and y 0.
        nCurrentX = createToolbarButtons(menuButtons, nCurrentX, 0, g);

        // Stamped first so the timeout counts from the moment the bar is laid out.
        lastActivityTime = System.currentTimeMillis();
        hideToolbar(); // starts the auto-hide timer
    }

    public boolean isMenuDown()
    {
        return menuDown;
    }

    /**
     * On Windows, when a native mode is set and the library loaded, native message processing is
     * turned off while a menu is down and on again when it closes. The popup listeners and
     * MenuButton write menuDown directly, so only calls to this method reach the native switch.
     */
    protected void setMenuDown(boolean menuDown)
    {
        this.menuDown = menuDown;

        if (OS.isWindows())
        {
            if (nativeMode != 0 && nativeLibrary != null)
                nativeLibrary.processWindowsMessages(!this.menuDown);
        }
    }

    /**
     * Waits, polling every 10 ms, for any running slide thread to end, which can take up to about
     * the hide timeout plus the slide. It then removes the root-pane key handler, strips the
     * toolbar buttons' mouse listeners and drops references. The toolbar must not be painted
     * afterwards, because paint reads the now-null cap images.
     */
    public void terminate()
    {
        // wait for running slide threads to finish
        while (hideThread != null)
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException ie)
            {
                if (loopControl != 0)
                    break;
            }
        while (showThread != null)
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException ie)
            {
                if (loopControl != 0)
                    break;
            }

        // Removes the handler the constructor installed, and has to run before parentFrame is
        // cleared below.
        if (parentFrame != null && parentFrame instanceof JFrame)
            ((JFrame) parentFrame).getRootPane().removeKeyListener(keyListener);

        parentFrame = null;

        auxButton1 = null;
        auxButton2 = null;
        pinButton = null;

        barLeftImage = null;
        barLeftDoubleImage = null;

        barRightImage = null;
        barRightDoubleImage = null;

        pinnedImage = null;
        pinnedRolloverImage = null;

        unpinnedImage = null;
        unpinnedRolloverImage = null;

        nativeLibrary = null;

        // toolbarButtons is null before the first paint, and slots of skipped functions are
        // null. All mouse listeners are removed, including the auto-hide ones added in the
        // constructor.
        for (int t = 0; toolbarButtons != null && t < toolbarButtons.length; t++)
        {
            if (toolbarButtons[t] == null)
                continue;
            MouseListener[] mouseListeners = toolbarButtons[t].getMouseListeners();
            for (int c = 0; c < mouseListeners.length; c++)
            {
                toolbarButtons[t].removeMouseListener(mouseListeners[c]);

                if (loopControl != 0)
                    break;
            }

            if (loopControl != 0)
                break;
        }

        // Then clears each slot and the array itself.
        for (int t = 0; toolbarButtons != null && t < toolbarButtons.length; t++)
        {
            toolbarButtons[t] = null;

            if (loopControl != 0)
                break;
        }
        toolbarButtons = null;

        // menuButtons is still null if the toolbar was never painted.
        if (menuButtons != null)
            menuButtons.terminate();
        menuButtons = null;

        anchorPoint = null;
        session = null;

        pinButton = null;

        auxButton1 = null;
        auxButton2 = null;
        parentFrame = null;
        keyListener = null;
    }

    /**
     * Recentres the bar for a new parent width and keeps its current y, so a hidden toolbar stays
     * slid up. Example: a 590-wide bar on a 1000-wide parent moves to x 205.
     */
    public void setLocationOnParentResize(int nParentWidth)
    {
        Trace.logInfo("VideoViewerTrace", "setLocationOnParentResize nParentWidth=" + nParentWidth);
        Rectangle recBounds = getBounds();
        setLocation((nParentWidth - recBounds.width) / 2, recBounds.y);
    }

    /**
     * Does nothing before the first paint, when the strip does not exist yet.
     */
    public void closeAllMenus()
    {
        if (menuButtons != null)
            menuButtons.closeAllDropdownMenus();
    }
}

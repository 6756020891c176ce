package com.valtarex.telnet;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.InterfaceWindowManager;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * Main terminal window: toolbar on top, terminal scroll pane in the center, status bar at the
 * bottom. All widgets are public fields created when the object is built, so other classes can
 * wire them up and change them directly.
 */
public class JFrameTelnet extends JFrame
	implements InterfaceWindowManager, ComponentListener
{
	static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");
    /**
     * Set once in the constructor. When false, the power button and power menu item are never
     * added and their icons stay empty, but the button still gets a tooltip and both still get the
     * action listener.
     */
    boolean m_bPower=false;
	public JToolBar JToolBar = new JToolBar();
	public JButton JButtonSessionProperties = new JButton();
	public JButton JButtonCopyScreen = new JButton();
	public JButton JButtonPrintScreen = new JButton();
	public JButton JButtonPasteScreen = new JButton();
	public JButton JButtonCopy = new JButton();
	public JButton JButtonCopyBuffer = new JButton();
	public JButton JButtonRestore = new JButton();
   	public JButton JButtonPower = new JButton();
	public JScrollPane JScrollPaneVT = new JScrollPane();
	public JPanel JPanelStatus = new JPanel();
	public JPanel JPanelStatusCondition = new JPanel();
	public JPanel JPanelLogging = new JPanel();
	public JLabel JLabelLogging = new JLabel();
	public JPanel JPanelIcon = new JPanel();
	public JLabel JLabelStatus = new JLabel();
	public JMenuBar JMenuBar = new JMenuBar();
	public JMenu JMenuTelnet = new JMenu();
	public JMenu JMenuEdit = new JMenu();
	public JMenuItem JMenuItemExit = new JMenuItem();
	public JCheckBoxMenuItem JCheckBoxMenuItemHistory = new JCheckBoxMenuItem();
	public JMenu JMenuOptions = new JMenu();
	public JMenuItem JMenuItemPreferences = new JMenuItem();
	public JMenu JMenuLogging = new JMenu();
	public JMenuItem JMenuItemStartStopLogging = new JMenuItem();
	public JMenuItem JMenuItemPauseResumeLogging = new JMenuItem();
	public JMenuItem JMenuItemCopy = new JMenuItem();
	public JMenuItem JMenuItemCopyBuffer = new JMenuItem();
	public JMenuItem JMenuItemSessionProperties = new JMenuItem();
	public JMenuItem JMenuItemCopyScreen = new JMenuItem();
	public JMenuItem JMenuItemPaste = new JMenuItem();
	public JMenuItem JMenuItemPrintScreen = new JMenuItem();
	public JMenu JMenuMacros = new JMenu();
	public JMenu JMenuConfigure = new JMenu();
	public JMenuItem JMenuItemMacros = new JMenuItem();
	public JMenuItem JMenuItemGroups = new JMenuItem();
	public JMenuItem JMenuItemPower = new JMenuItem();
	public JSeparator JSeparatorMacroMenu = new JSeparator();
	public JMenu JMenuHelp = new JMenu();
	public JMenuItem JMenuItemHelpTopics = new JMenuItem();
	public JSeparator JSeparator2 = new JSeparator();
	public JMenuItem JMenuItemHelpAbout = new JMenuItem();
	public ImageIcon imageIconPreferences16 = new ImageIcon();
	public ImageIcon imageIconPreferences16D = new ImageIcon();
	public ImageIcon imageIconProperties16 = new ImageIcon();
	public ImageIcon imageIconProperties16D = new ImageIcon();
	public ImageIcon imageIconProperties24 = new ImageIcon();
	public ImageIcon imageIconProperties24D = new ImageIcon();
	public ImageIcon imageIconCopy16 = new ImageIcon();
	public ImageIcon imageIconCopy24 = new ImageIcon();
	public ImageIcon imageIconCopyBuffer16 = new ImageIcon();
	public ImageIcon imageIconCopyBuffer24 = new ImageIcon();
	public ImageIcon imageIconCopyScreen24 = new ImageIcon();
	public ImageIcon imageIconCopyScreen16D = new ImageIcon();
	public ImageIcon imageIconPasteScreen16 = new ImageIcon();
	public ImageIcon imageIconPasteScreen24 = new ImageIcon();
	public ImageIcon imageIconPasteScreen24D = new ImageIcon();
	public ImageIcon imageIconPrintScreen16D = new ImageIcon();
	public ImageIcon imageIconPrintScreen24 = new ImageIcon();
	public ImageIcon imageIconRestore24 = new ImageIcon();
	public ImageIcon imageIconHost16 = new ImageIcon();
	public ImageIcon imageIconAbout16 = new ImageIcon();
	public ImageIcon imageIconHelp16 = new ImageIcon();
	public ImageIcon imageIconHelp16D = new ImageIcon();
	public ImageIcon imageIconHelp24 = new ImageIcon();
	public ImageIcon imageIconHelp24D = new ImageIcon();
	public ImageIcon imageIconLogging16 = new ImageIcon();
	/**
	 * Font family and size pickers. They are only added to the toolbar here; initFontSize is
	 * called at the end of the constructor.
	 */
	public JComboBox jComboBoxFonts = new JComboBox<>();
	public JComboBox jComboBoxSize = new JComboBox<>();
	public ImageIcon imageIconPower16 = new ImageIcon();
	public ImageIcon imageIconPower24 = new ImageIcon();

	/**
	 * Builds the whole window. bPower decides whether power controls appear on the toolbar and in
	 * the Options menu.
	 */
	public JFrameTelnet(boolean bPower) throws ExceptionConstructorFailed
	{
		this.m_bPower = bPower;
		setJMenuBar(JMenuBar);

		// Closing the window does nothing by itself; the window listener added below has to handle
		// close requests.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().setBackground(new Color(0xcccccc));
		// Children are added with the old string-constraint form of add ("North", "Center",
		// "South") on a BorderLayout with no gaps.
		JToolBar.setAlignmentY(0.08F);
		getContentPane().add("North", JToolBar);
		JButtonSessionProperties.setDefaultCapable(false);
		// A negative margin on every toolbar button trims the space around its icon. The same
		// setting is repeated for each button so they all come out the same size.
		JButtonSessionProperties.setMargin(new Insets(-1, -1, -1, -1));
		JToolBar.add(JButtonSessionProperties);
		JButtonCopy.setDefaultCapable(false);
		JButtonCopy.setMargin(new Insets(-1, -1, -1, -1));
		JToolBar.add(JButtonCopy);
		JButtonCopyScreen.setDefaultCapable(false);
		JButtonCopyScreen.setMargin(new Insets(-1, -1, -1, -1));
		JToolBar.add(JButtonCopyScreen);
		JButtonCopyBuffer.setDefaultCapable(false);
		JButtonCopyBuffer.setMargin(new Insets(-1, -1, -1, -1));
		JToolBar.add(JButtonCopyBuffer);
		JButtonPasteScreen.setDefaultCapable(false);
		JButtonPasteScreen.setMargin(new Insets(-1, -1, -1, -1));
		JToolBar.add(JButtonPasteScreen);
		JButtonPrintScreen.setDefaultCapable(false);
		JButtonPrintScreen.setMargin(new Insets(-1, -1, -1, -1));
		JToolBar.add(JButtonPrintScreen);
		JButtonRestore.setDefaultCapable(false);
		JButtonRestore.setMargin(new Insets(-1, -1, -1, -1));
		JToolBar.add(JButtonRestore);
		// The power button goes after Restore and before the separator, so the toolbar order
		// changes when power is on.
		if(this.m_bPower){
	        JButtonPower.setDefaultCapable(false);
	        JButtonPower.setMargin(new Insets(-1, -1, -1, -1));
	        JToolBar.add(JButtonPower);
		}
		JToolBar.addSeparator();
		JToolBar.add(jComboBoxFonts);
		JToolBar.add(jComboBoxSize);
			 
		// The filler is 5 pixels high and can grow up to Short.MAX_VALUE wide. It takes up the
		// leftover toolbar width, so the combo boxes stay packed to the left instead of
		// stretching.
		Dimension minSize = new Dimension(100, 5);
		Dimension prefSize = new Dimension(150, 5);
		Dimension maxSize = new Dimension(Short.MAX_VALUE, 5);
		JToolBar.add(new Box.Filler(minSize, prefSize, maxSize));

		// The logging label and its panel start hidden. Code that starts logging has to make both
		// visible.
		JLabelLogging.setVisible(false);
		JLabelLogging.setText(res.getString("JFrameTelnet_Logging"));

		getContentPane().add("Center", JScrollPaneVT);
		JPanelStatus.setLayout(new GridBagLayout());

		getContentPane().add("South", JPanelStatus);
		JPanelStatusCondition.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		JPanelStatusCondition.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		// Status cell at column 0 fills horizontally and has no horizontal weight. Anchor 17 is
		// GridBagConstraints.WEST and 13 is EAST, so the logging cell sits on the left and the
		// icon cell on the right, and those two share the extra width equally (weight 1 each). The
		// logging cell is indented 12 pixels.
		JPanelStatus.add(JPanelStatusCondition, new GridBagConstraints(0, 0, 1, 1, 0, 1, 17, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		JLabelStatus.setHorizontalTextPosition(SwingConstants.CENTER);
		JLabelStatus.setText(res.getString("JFrameTelnet_Connecting_"));
		// A fixed-width 11-point font keeps the status text width steady as its message changes.
		JLabelStatus.setFont(new Font("Monospaced", Font.PLAIN, 11));
		JPanelStatusCondition.add(JLabelStatus);
		JPanelLogging.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		JPanelLogging.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		JLabelLogging.setFont(new Font("Monospaced", Font.PLAIN, 11));
		JPanelStatus.add(JPanelLogging, new GridBagConstraints(1, 0, 1, 1, 1, 1, 17, GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
		JPanelLogging.setVisible(false);
		JPanelLogging.add(JLabelLogging);
		JPanelIcon.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		JPanelStatus.add(JPanelIcon, new GridBagConstraints(2, 0, 1, 1, 1, 1, 13, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		/*JMenuBar*/
		JMenuTelnet.setText(res.getString("JFrameTelnet_File"));
		JMenuEdit.setText(res.getString("JFrameTelnet_Edit"));
		JMenuBar.add(JMenuTelnet);
		JMenuBar.add(JMenuEdit);

		// The print item is added before its text is set further down; text set after adding still
		// shows, because the menu holds the same item.
		JMenuTelnet.add(JMenuItemPrintScreen);
		JMenuItemExit.setText(res.getString("JFrameTelnet_Exit"));
		JMenuTelnet.add(JMenuItemExit);

		JMenuOptions.setText(res.getString("JFrameTelnet_Options"));
		// The action command is the localized label, so any handler that compares commands will
		// depend on the current resource bundle.
		JMenuOptions.setActionCommand(res.getString("JFrameTelnet_Options"));
		JMenuBar.add(JMenuOptions);
		JMenuItemPreferences.setText(res.getString("JFrameTelnet_Preferences"));
		JMenuOptions.add(JMenuItemPreferences);
		JMenuItemSessionProperties.setText(res.getString("JFrameTelnet_Session_Properties"));
		JMenuOptions.add(JMenuItemSessionProperties);
		JMenuLogging.setText(res.getString("JFrameTelnet_Logging"));
		JMenuOptions.add(JMenuLogging);
		JMenuItemStartStopLogging.setText(res.getString("JFrameTelnet_Start"));
		JMenuLogging.add(JMenuItemStartStopLogging);
		JMenuItemPauseResumeLogging.setText(res.getString("JFrameTelnet_Pause"));
		JMenuLogging.add(JMenuItemPauseResumeLogging);
		// Pause/Resume stays hidden until logging is started.
		JMenuItemPauseResumeLogging.setVisible(false);

		JMenuItemCopy.setText(res.getString("JFrameTelnet_Copy"));
		JMenuEdit.add(JMenuItemCopy);
		JMenuItemCopyScreen.setText(res.getString("JFrameTelnet_Copy_Screen"));
		JMenuEdit.add(JMenuItemCopyScreen);
		JMenuItemCopyBuffer.setText(res.getString("JFrameTelnet_Copy_Buffer"));
		JMenuEdit.add(JMenuItemCopyBuffer);
		JMenuItemPaste.setText(res.getString("JFrameTelnet_Paste"));
		JMenuEdit.add(JMenuItemPaste);
		JMenuItemPrintScreen.setText(res.getString("JFrameTelnet_Print_Screen"));
        
		// Power goes at the end of the Options menu, after Logging.
		if(this.m_bPower){
	        JMenuItemPower.setText(res.getString("JFrameTelnet_Power"));
	        JMenuOptions.add(JMenuItemPower);
		}

		JMenuMacros.setText(res.getString("JFrameTelnet_Macros"));
		JMenuMacros.setActionCommand(res.getString("JFrameTelnet_Macros"));
		JMenuBar.add(JMenuMacros);
		JMenuConfigure.setText(res.getString("JFrameTelnet_Configure"));
		JMenuConfigure.setActionCommand(res.getString("JFrameTelnet_Configure"));
		JMenuMacros.add(JMenuConfigure);
		// This menu item reuses the "Macros" string that also labels the top-level Macros menu.
		JMenuItemMacros.setText(res.getString("JFrameTelnet_Macros"));
		JMenuItemGroups.setText(res.getString("JFrameTelnet_Groups"));
		JMenuConfigure.add(JMenuItemMacros);
		JMenuConfigure.add(JMenuItemGroups);
		JMenuMacros.add(JSeparatorMacroMenu);

		JMenuHelp.setText(res.getString("JFrameTelnet_Help"));
		JMenuHelp.setActionCommand(res.getString("JFrameTelnet_Help"));
		JMenuBar.add(JMenuHelp);
		JMenuItemHelpAbout.setText(res.getString("JFrameTelnet_About"));
		// JMenuItemHelpTopics is never added to any menu here, so the Help menu shows only a
		// separator followed by About. Its icons are still set below.
		JMenuHelp.add(JSeparator2);
		JMenuHelp.add(JMenuItemHelpAbout);
		/*Fin JMemuBar*/

		imageIconPreferences16 = new ImageIcon(JFrameTelnet.class.getResource("images/preferences16.gif"));
		imageIconPreferences16D = new ImageIcon(JFrameTelnet.class.getResource("images/preferences16d.gif"));
		imageIconProperties16 = new ImageIcon(JFrameTelnet.class.getResource("images/properties16.gif"));
		imageIconProperties16D = new ImageIcon(JFrameTelnet.class.getResource("images/properties16d.gif"));
		imageIconProperties24 = new ImageIcon(JFrameTelnet.class.getResource("images/properties24.gif"));
		imageIconProperties24D = new ImageIcon(JFrameTelnet.class.getResource("images/properties24d.gif"));
		imageIconCopy16 = new ImageIcon(JFrameTelnet.class.getResource("images/copy16.gif"));
		imageIconCopy24 = new ImageIcon(JFrameTelnet.class.getResource("images/copy24.gif"));
		imageIconCopyBuffer16 = new ImageIcon(JFrameTelnet.class.getResource("images/copybuffer16.gif"));
		imageIconCopyBuffer24 = new ImageIcon(JFrameTelnet.class.getResource("images/copybuffer24.gif"));
		imageIconCopyScreen24 = new ImageIcon(JFrameTelnet.class.getResource("images/copyscreen24.gif"));
		// The 16 field names ending in D for copy screen and print screen load the plain images,
		// not files ending in d. Those icons are used as the normal icons for the menu items.
		imageIconCopyScreen16D = new ImageIcon(JFrameTelnet.class.getResource("images/copyscreen16.gif"));
		imageIconPasteScreen24D = new ImageIcon(JFrameTelnet.class.getResource("images/paste24d.gif"));
		imageIconPasteScreen24 = new ImageIcon(JFrameTelnet.class.getResource("images/paste24.gif"));
		imageIconPasteScreen16 = new ImageIcon(JFrameTelnet.class.getResource("images/paste16.gif"));
		imageIconPrintScreen24 = new ImageIcon(JFrameTelnet.class.getResource("images/print24.gif"));
		imageIconPrintScreen16D = new ImageIcon(JFrameTelnet.class.getResource("images/print16.gif"));
		imageIconRestore24 = new ImageIcon(JFrameTelnet.class.getResource("images/restore24.gif"));
		imageIconHost16 = new ImageIcon(JFrameTelnet.class.getResource("images/host16.gif"));
		imageIconAbout16 = new ImageIcon(JFrameTelnet.class.getResource("images/about16.gif"));
		imageIconHelp16 = new ImageIcon(JFrameTelnet.class.getResource("images/help16.gif"));
		imageIconHelp16D = new ImageIcon(JFrameTelnet.class.getResource("images/help16d.gif"));
		imageIconHelp24 = new ImageIcon(JFrameTelnet.class.getResource("images/help24.gif"));
		imageIconHelp24D = new ImageIcon(JFrameTelnet.class.getResource("images/help24d.gif"));
		imageIconLogging16 = new ImageIcon(JFrameTelnet.class.getResource("images/logging.gif"));
		// The power images are loaded only when power is on. Otherwise the icons set up with the
		// fields stay empty.
		if(this.m_bPower){
			imageIconPower16 = new ImageIcon(JFrameTelnet.class.getResource("images/power16.gif"));	
			imageIconPower24 = new ImageIcon(JFrameTelnet.class.getResource("images/power24.gif"));
		}
        
		JMenuItemSessionProperties.setDisabledSelectedIcon(imageIconProperties16D);
		JMenuItemSessionProperties.setDisabledIcon(imageIconProperties16D);
		JMenuItemSessionProperties.setIcon(imageIconProperties16);
		JMenuLogging.setIcon(imageIconLogging16);
		if(this.m_bPower){
	        JMenuItemPower.setIcon(imageIconPower16);
	        JButtonPower.setIcon(imageIconPower24);
		}
		JMenuItemCopyScreen.setIcon(imageIconCopyScreen16D);
		JMenuItemPaste.setIcon(imageIconPasteScreen16);
		JMenuItemPrintScreen.setIcon(imageIconPrintScreen16D);
		JMenuItemHelpTopics.setDisabledSelectedIcon(imageIconHelp16D);
		JMenuItemHelpTopics.setDisabledIcon(imageIconHelp16D);
		JMenuItemHelpTopics.setIcon(imageIconHelp16);
		JMenuItemHelpAbout.setIcon(imageIconAbout16);
		JMenuItemCopy.setIcon(imageIconCopy16);
		JMenuItemCopyBuffer.setIcon(imageIconCopyBuffer16);
		JMenuItemPreferences.setDisabledSelectedIcon(imageIconPreferences16D);
		JMenuItemPreferences.setDisabledIcon(imageIconPreferences16D);
		JMenuItemPreferences.setIcon(imageIconPreferences16);
		JButtonSessionProperties.setDisabledSelectedIcon(imageIconProperties24D);
		JButtonSessionProperties.setDisabledIcon(imageIconProperties24D);
		JButtonSessionProperties.setIcon(imageIconProperties24);
		JButtonSessionProperties.setToolTipText(res.getString("JFrameTelnet_Session_Properties"));
		JButtonCopy.setIcon(imageIconCopy24);
		JButtonCopy.setToolTipText(res.getString("JFrameTelnet_Copy"));
		JButtonCopyScreen.setIcon(imageIconCopyScreen24);
		JButtonCopyScreen.setToolTipText(res.getString("JFrameTelnet_Copy_Screen"));
		JButtonCopyBuffer.setIcon(imageIconCopyBuffer24);
		JButtonCopyBuffer.setToolTipText(res.getString("JFrameTelnet_Copy_Buffer"));
		// Paste is the only toolbar button besides Session Properties that has a separate disabled
		// icon.
		JButtonPasteScreen.setDisabledIcon(imageIconPasteScreen24D);
		JButtonPasteScreen.setIcon(imageIconPasteScreen24);
		JButtonPasteScreen.setToolTipText(res.getString("JFrameTelnet_Paste"));
		JButtonPrintScreen.setIcon(imageIconPrintScreen24);
		JButtonPrintScreen.setToolTipText(res.getString("JFrameTelnet_Print_Screen"));
		JButtonRestore.setIcon(imageIconRestore24);
		JButtonRestore.setToolTipText(res.getString("JFrameTelnet_Restore"));
		// The power tooltip is set whether or not the button was added to the toolbar.
		JButtonPower.setToolTipText(res.getString("JFrameTelnet_Power"));

		// One shared SymAction handles every action source, so it has to tell them apart by event
		// source. Registering the power controls costs nothing when they are not shown.
		SymAction lSymAction = new SymAction();
		JCheckBoxMenuItemHistory.addActionListener(lSymAction);
		JButtonCopy.addActionListener(lSymAction);
		JButtonCopyScreen.addActionListener(lSymAction);
		JButtonCopyBuffer.addActionListener(lSymAction);
		JMenuItemCopyBuffer.addActionListener(lSymAction);
		JMenuItemCopy.addActionListener(lSymAction);
		JMenuItemCopyScreen.addActionListener(lSymAction);
		JButtonPrintScreen.addActionListener(lSymAction);
		JMenuItemPrintScreen.addActionListener(lSymAction);
		JButtonRestore.addActionListener(lSymAction);
		JMenuItemPower.addActionListener(lSymAction);
		JButtonPower.addActionListener(lSymAction);
		JButtonPasteScreen.addActionListener(lSymAction);
		JMenuItemPaste.addActionListener(lSymAction);
		JMenuItemPreferences.addActionListener(lSymAction);
		JMenuItemSessionProperties.addActionListener(lSymAction);
		JMenuItemStartStopLogging.addActionListener(lSymAction);
		JMenuItemPauseResumeLogging.addActionListener(lSymAction);
		JMenuItemExit.addActionListener(lSymAction);
		JButtonSessionProperties.addActionListener(lSymAction);
		JMenuItemHelpAbout.addActionListener(lSymAction);
		JMenuItemMacros.addActionListener(lSymAction);
		JMenuItemGroups.addActionListener(lSymAction);

		// The menu listener is attached only to Macros. The macro list is likely rebuilt around
		// JSeparatorMacroMenu each time the menu is selected.
		SymMenu lSymMenu = new SymMenu();
		JMenuMacros.addMenuListener(lSymMenu);
		
		SymWindow aSymWindow = new SymWindow();
		addWindowListener(aSymWindow);

		// The frame listens to its own resize and move events through its ComponentListener
		// methods.
		addComponentListener(this);
		// Every mouse move over the frame calls checkClipboard, so paste availability stays
		// current without a clipboard listener. That check runs very often, so it has to be cheap.
		addMouseMotionListener(new MouseMotionAdapter() {
          public void mouseMoved(MouseEvent mme) {
        	  checkClipboard();
          }
      });
		// This runs last, after the combo boxes are added to the toolbar and all listeners are
		// set.
		initFontSize();
	}

}

package com.valtarex.lib.gui.propsheet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;

/**
 * This dialog houses the pages of a property sheet. Each page must be a
 * JPanel that implements InterfacePropertySheetPanel; this dialog decides the
 * order in which pages are validated, applied and destroyed.
 * <p>
 * OK validates every page (the selected one first), calls onOk on each and
 * closes the sheet; Apply does the same with onApply and keeps it open;
 * Cancel, Escape and closing the window call onDestroy on every page. When
 * the sheet closes, its owner frame is enabled again and the frame's glass
 * pane, which the owner may show to block input while the sheet is up, is
 * hidden.
 */
public class JDialogPropertySheet extends JDialogCentered {
  static ResourceManager resources = ResourceManager
      .getManager("com.valtarex.lib.gui.propsheet.Res"); //$NON-NLS-1$

  static final String      CNAME                    = "JDialogPropertySheet"; //$NON-NLS-1$

  /** this panel contains the tab control */
  JPanel                   panelTabbedPane          = new JPanel();

  /** this panel contains the ok, cancel and help buttons */
  JPanel                   jPanelButtons            = new JPanel();

  /** this tabbed pane houses the custom property pages */
  JTabbedPane              jTabbedPane              = new JTabbedPane();

  /** this button dismisses the dialog saving all changes */
  JButton                  jButtonOK                = new JButton();

  GridBagLayout            gridBagLayout1           = new GridBagLayout();

  /** this button saves all changes that can be saved */
  JButton                  jButtonApply             = new JButton();

  /** this button dismisses the dialog discarding all changes */
  JButton                  jButtonCancel            = new JButton();

  /** this button brings up targeted help */
  JButton                  jButtonHelp              = new JButton();

  GridBagLayout            gridBagLayout2           = new GridBagLayout();

  GridBagLayout            gridBagLayout3           = new GridBagLayout();

  /** this field keeps track of the currently selected tab control page */
  private int              m_nPage                  = 0;

  private Hashtable        m_hashtable              = new Hashtable();

  private boolean          m_bApplyButtonOldState   = false;

  /** the owner frame, enabled again when the sheet closes */
  private Frame            m_frame;

  /** whether the application chooser starts at the given path */
  private boolean          m_bUseDefaultPath        = false;

  /** the application chosen by showChooseApplication */
  private String           m_szApplication          = null;

  /**
   * Constructor.
   *
   * @param frame
   *            Frame
   * @param szTitle
   *            Dialog title
   * @exception ExceptionConstructorFailed
   *                Thrown on an initialization failure
   */
  public JDialogPropertySheet(Frame frame, String szTitle)
      throws ExceptionConstructorFailed {
    super(frame, szTitle, false);

    m_frame = frame;

    try {
      jbInit();
    } catch (Exception e) {
      Trace.logError(CNAME, "jbInit failed", e); //$NON-NLS-1$
      dispose();
      throw new ExceptionConstructorFailed();
    }

    this.getRootPane().setDefaultButton(jButtonOK);
    ButtonPanel.equalize(jPanelButtons);
    this.pack();
  }

  void jbInit() throws Exception {
    panelTabbedPane.setLayout(gridBagLayout3);
    // Closing is routed through this_windowClosing so pages get onDestroy.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    this.setResizable(false);
    addWindowListener(new JDialogPropertySheetWindowListener(this));

    this.getContentPane().setLayout(gridBagLayout2);
    jPanelButtons.setLayout(gridBagLayout1);
    jTabbedPane.addKeyListener(new JDialogPropertySheetKeyListener(this));
    jTabbedPane.addChangeListener(new JDialogPropertySheetTabChangeListener(this));
    jButtonOK.setText(resources.getString("JDialogPropertySheet_OK")); //$NON-NLS-1$
    jButtonOK.addActionListener(new JDialogPropertySheetOkListener(this));

    jButtonApply.setEnabled(false);
    jButtonApply.setRequestFocusEnabled(false);
    jButtonApply.setText(resources.getString("JDialogPropertySheet_Apply")); //$NON-NLS-1$
    jButtonApply.addActionListener(new JDialogPropertySheetApplyListener(this));
    jButtonCancel.setText(resources.getString("JDialogPropertySheet_Cancel")); //$NON-NLS-1$
    jButtonCancel.addActionListener(new JDialogPropertySheetCancelListener(this));
    jButtonHelp.setRequestFocusEnabled(false);
    jButtonHelp.setText(resources.getString("JDialogPropertySheet_Help")); //$NON-NLS-1$
    jButtonHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JDialogPropertySheet.this.jButtonHelp_actionPerformed(e);
      }
    });

    this.getContentPane().add(panelTabbedPane,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    this.getContentPane().add(jPanelButtons,
        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH,
            GridBagConstraints.BOTH, new Insets(6, 0, 0, 0), 0, 0));

    panelTabbedPane.add(jTabbedPane,
        new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(6, 6, 3, 6), 0, 0));

    // Grid x positions give the order OK, Cancel, Apply, Help; the Help button is the fourth
    // component of the button panel.
    jPanelButtons.add(jButtonOK,
        new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(3, 12, 11, 6), 0, 0));
    jPanelButtons.add(jButtonApply,
        new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(3, 0, 11, 6), 0, 0));
    jPanelButtons.add(jButtonCancel,
        new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(3, 0, 11, 6), 0, 0));
    jPanelButtons.add(jButtonHelp,
        new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(3, 0, 11, 6), 0, 0));
  }

  /**
   * Add a page to the property sheet. Each page must be a valid JPanel that
   * implements the InterfacePropertySheetPanel interface
   *
   * @param ipsp
   *            the page to add
   * @exception ExceptionInvalidArgument
   *                thrown if the page is invalid
   */
  public void addPage(InterfacePropertySheetPanel ipsp)
      throws ExceptionInvalidArgument {
    if ((ipsp != null) && (ipsp instanceof JPanel)) {
      jTabbedPane.addTab(ipsp.getTitle(), ipsp.getIcon(), (JPanel) ipsp, ipsp
          .getTooltip());
    } else {
      Trace.logError("JDialogPropertySheet:addPage", //$NON-NLS-1$
          "the page is not a valid JPanel"); //$NON-NLS-1$
      throw new ExceptionInvalidArgument();
    }
  }

  /**
   * Calls onInit on every page, stopping at the first page that fails.
   *
   * @return true if the call succeeded false if the call failed
   */
  public boolean onInit() {
    if (jTabbedPane.getComponentCount() == 0) {
      Trace.logError("JDialogPropertySheet:onInit", //$NON-NLS-1$
          "no panels have been added to the property sheet"); //$NON-NLS-1$
      return false;
    }

    for (int nIndex = 0; nIndex < jTabbedPane.getComponentCount(); nIndex++) {
      InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane
          .getComponentAt(nIndex);
      if (ipsp.onInit() == false) return false;
    }

    return true;
  }

  /**
   * Validates all pages, the selected one first, then calls onOk on each and
   * closes the sheet.
   */
  private void handleOkButton() {
    if (jTabbedPane.getComponentCount() == 0) {
      Trace.logError("JDialogPropertySheet:handleOkButton", //$NON-NLS-1$
          "no panels have been added to the property sheet"); //$NON-NLS-1$
      return;
    }

    showBusyCursor();
    disableButtons();

    InterfacePropertySheetPanel ipspSelectedPage = (InterfacePropertySheetPanel) jTabbedPane
        .getSelectedComponent();

    if (ipspSelectedPage.isPageValid() == false) {
      showNormalCursor();
      enableButtons();
      return;
    }

    int nSelectedIndex = jTabbedPane.getSelectedIndex();

    for (int nIndex = 0; nIndex < jTabbedPane.getComponentCount(); nIndex++) {
      InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane
          .getComponentAt(nIndex);

      if (nIndex != nSelectedIndex) {
        if (ipsp.isPageValid() == false) {
          showNormalCursor();
          enableButtons();
          /** bring the invalid page to the front */
          jTabbedPane.setSelectedIndex(nIndex);
          return;
        }
      }
    }

    if (ipspSelectedPage.onOk() == false) {
      /** saving data failed dismiss page */
      releaseOwner();
      onDestroy();
      return;
    }

    for (int nIndex = 0; nIndex < jTabbedPane.getComponentCount(); nIndex++) {
      InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane
          .getComponentAt(nIndex);

      if (nIndex != nSelectedIndex) {
        if (ipsp.onOk() == false) {
          break;
        }
      }
    }

    releaseOwner();
    onDestroy();
  }

  /**
   * Validates all pages, the selected one first, then calls onApply on each;
   * the sheet stays open.
   */
  private void handleApplyButton() {
    if (jTabbedPane.getComponentCount() == 0) {
      Trace.logError("JDialogPropertySheet:handleApplyButton", //$NON-NLS-1$
          "no panels have been added to the property sheet"); //$NON-NLS-1$
      return;
    }

    showBusyCursor();
    disableButtons();

    InterfacePropertySheetPanel ipspSelectedPage = (InterfacePropertySheetPanel) jTabbedPane
        .getSelectedComponent();

    if (ipspSelectedPage.isPageValid() == false) {
      showNormalCursor();
      enableButtons();
      return;
    }

    int nSelectedIndex = jTabbedPane.getSelectedIndex();

    for (int nIndex = 0; nIndex < jTabbedPane.getComponentCount(); nIndex++) {
      InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane
          .getComponentAt(nIndex);

      if (nIndex != nSelectedIndex) {
        if (ipsp.isPageValid() == false) {
          showNormalCursor();
          enableButtons();
          jTabbedPane.setSelectedIndex(nIndex);
          return;
        }
      }
    }

    if (ipspSelectedPage.onApply() == false) {
      showNormalCursor();
      enableButtons();
      return;
    }

    for (int nIndex = 0; nIndex < jTabbedPane.getComponentCount(); nIndex++) {
      InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane
          .getComponentAt(nIndex);

      if (nIndex != nSelectedIndex) {
        if (ipsp.onApply() == false) {
          showNormalCursor();
          enableButtons();
          jTabbedPane.setSelectedIndex(nIndex);
          break;
        }
      }
    }

    showNormalCursor();
    enableButtons();

    /** disable the apply button */
    setApplyButtonEnabled(false);
  }

  /**
   * Calls onDestroy on every page, then hides and disposes the sheet.
   */
  private void onDestroy() {
    if (jTabbedPane.getComponentCount() == 0) {
      Trace.logError("JDialogPropertySheet:onDestroy", //$NON-NLS-1$
          "no panels have been added to the property sheet"); //$NON-NLS-1$
      return;
    }

    showBusyCursor();
    disableButtons();

    for (int nIndex = 0; nIndex < jTabbedPane.getComponentCount(); nIndex++) {
      InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane
          .getComponentAt(nIndex);

      ipsp.onDestroy();
    }
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Enables the owner frame again and hides its glass pane.
   */
  private void releaseOwner() {
    if (m_frame != null) {
      m_frame.setEnabled(true);
      if (m_frame instanceof RootPaneContainer)
        ((RootPaneContainer) m_frame).getGlassPane().setVisible(false);
    }
  }

  /**
   * set the mouse cursor to wait cursor
   */
  private void showBusyCursor() {
    try {
      // invokeAndWait cannot run on the event dispatch thread, so these helpers are only called
      // from the worker threads started by the GUI handlers.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          JDialogPropertySheet.this.setCursor(Cursor
              .getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
      });
    } catch (Exception e) {
      Trace.logError("JDialogPropertySheet.showBusyCursor()", //$NON-NLS-1$
          "Exception caught during invokeAndWait() call "+ e.getMessage());
    }
  }

  /**
   * set the mouse cursor to normal
   */
  private void showNormalCursor() {
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          JDialogPropertySheet.this.setCursor(Cursor
              .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
      });
    } catch (Exception e) {
      Trace.logError("JDialogPropertySheet.showNormalCursor()", //$NON-NLS-1$
          "Exception caught during invokeAndWait() call "+ e.getMessage());
    }
  }

  /**
   * disable OK, apply, cancel and help
   */
  private void disableButtons() {
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          m_bApplyButtonOldState = jButtonApply.isEnabled();
          jButtonApply.setEnabled(false);
          jButtonOK.setEnabled(false);
          jButtonCancel.setEnabled(false);
          jButtonHelp.setEnabled(false);
        }
      });
    } catch (Exception e) {
      Trace.logError("JDialogPropertySheet.disableButtons()", //$NON-NLS-1$
          "Exception caught during invokeAndWait() call "+ e.getMessage());
    }
  }

  /**
   * enable OK, cancel and help, and restore the previous apply state
   */
  private void enableButtons() {
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          jButtonApply.setEnabled(m_bApplyButtonOldState);
          jButtonOK.setEnabled(true);
          jButtonCancel.setEnabled(true);
          jButtonHelp.setEnabled(true);
        }
      });
    } catch (Exception e) {
      Trace.logError("JDialogPropertySheet.enableButtons()", //$NON-NLS-1$
          "Exception caught during invokeAndWait() call "+ e.getMessage());
    }
  }

  /**** START HashTable emulation ***/
  public Object putValue(Object key, Object value) {
    return m_hashtable.put(key, value);
  }

  public Object getValue(Object key) {
    return m_hashtable.get(key);
  }

  /**** END HashTable emulation ***/

  /**
   * Sets whether showChooseApplication opens the chooser at the path it is
   * given.
   */
  public void setUseDefaultPath(boolean bUseDefaultPath) {
    m_bUseDefaultPath = bUseDefaultPath;
  }

  /**
   * Lets the user choose an application file. If the user cancels, the given
   * path stays the application. Must not be called on the event dispatch
   * thread; the chooser is shown there and this call waits for it.
   *
   * @param szPath the current application path
   */
  public void showChooseApplication(final String szPath) {
    m_szApplication = szPath;
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          JFileChooser chooser = new JFileChooser();
          if (m_bUseDefaultPath && szPath != null && szPath.length() > 0)
            chooser.setSelectedFile(new File(szPath));
          if (chooser.showOpenDialog(JDialogPropertySheet.this) == JFileChooser.APPROVE_OPTION)
            m_szApplication = chooser.getSelectedFile().getAbsolutePath();
        }
      });
    } catch (Exception e) {
      Trace.logError("JDialogPropertySheet.showChooseApplication()", //$NON-NLS-1$
          "Exception caught during invokeAndWait() call "+ e.getMessage());
    }
  }

  /**
   * @return the application chosen by the last showChooseApplication call
   */
  public String getApplication() {
    return m_szApplication;
  }

  /***************************************************************************
   * G U I H A N D L E R S
   **************************************************************************/
  /**
   * this method handles tab changes; the newly selected page is only
   * activated if the previously selected page is valid
   */
  void jTabbedPane_stateChanged(ChangeEvent e) {
    if (jTabbedPane.getSelectedIndex() == m_nPage) {
      return;
    }

    Thread thread = new Thread(new Runnable() {
      public void run() {
        showBusyCursor();
        disableButtons();

        InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane
            .getComponentAt(m_nPage);

        if (ipsp.isPageValid()) {
          m_nPage = jTabbedPane.getSelectedIndex();

          ipsp = (InterfacePropertySheetPanel) jTabbedPane
              .getComponentAt(m_nPage);
          ipsp.onSetActive();
        } else {
          jTabbedPane.setSelectedIndex(m_nPage);
        }

        showNormalCursor();
        enableButtons();
      }
    }, "JDialogPropertySheet tabbed panel"); //$NON-NLS-1$
    thread.start();
  }

  /**
   * this method handles the ok button
   */
  void jButtonOK_actionPerformed(ActionEvent e) {
    Thread thread = new Thread(new Runnable() {
      public void run() {
        handleOkButton();
      }
    }, "JDialogPropertySheet-HandleOKButton"); //$NON-NLS-1$
    thread.start();
  }

  /**
   * this method handles the cancel button, Escape and window closing
   */
  public void jButtonCancel_actionPerformed(ActionEvent e) {
    Thread thread = new Thread(new Runnable() {
      public void run() {
        onDestroy();
      }
    }, "JDialogPropertySheet-Cancel"); //$NON-NLS-1$
    thread.start();
    releaseOwner();
  }

  /**
   * this method handles the apply button
   */
  void jButtonApply_actionPerformed(ActionEvent e) {
    Thread thread = new Thread(new Runnable() {
      public void run() {
        handleApplyButton();
      }
    }, "JDialogPropertySheet-Apply"); //$NON-NLS-1$
    thread.start();
  }

  /**
   * this method passes the help request to the current page
   */
  void jButtonHelp_actionPerformed(ActionEvent e) {
    Thread thread = new Thread(new Runnable() {
      public void run() {
        InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane
            .getSelectedComponent();
        ipsp.onHelp();
      }
    }, "JDialogPropertySheet-Help"); //$NON-NLS-1$
    thread.start();
  }

  /**
   * this method handles the close event
   */
  void this_windowClosing(WindowEvent e) {
    jButtonCancel_actionPerformed(null);
  }

  /**
   * this method handles tabbed pane key events, so the user can escape from
   * the dialog regardless of which tab has focus.
   */
  void jTabbedPane_keyPressed(KeyEvent ke) {
    int nKeyCode = ke.getKeyCode();

    if (!ke.isControlDown() && !ke.isAltDown() && !ke.isShiftDown()) {
      if (nKeyCode == KeyEvent.VK_ESCAPE) {
        jButtonCancel_actionPerformed(null);
      }
    }
  }

  /**
   * Queued with invokeLater so pages may call this from any thread.
   */
  public void setApplyButtonEnabled(final boolean bEnabled) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        jButtonApply.setEnabled(bEnabled);
      }
    });
  }
}

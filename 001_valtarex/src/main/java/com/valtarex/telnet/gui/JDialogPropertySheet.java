package com.valtarex.telnet.gui;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.telnet.JFrameTelnet;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * this dialog houses the various pages that are responsible for the
 * configuration of the client application since this is a custom property
 * sheet, client pages that are placed on the sheet should at least implement
 * InterfacePropertySheetPanel class this dialog determines the order in which
 * form validatations and property settings are applied to client pages
 *
 *
 */
public class JDialogPropertySheet extends JDialogCentered {
  // Localized resources
  static ResourceBundle res = ResourceBundle
      .getBundle("com.valtarex.telnet.gui.Res"); //$NON-NLS-1$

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

  JFrameTelnet m_jft;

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

    m_jft = (JFrameTelnet) frame;

    try {
      jbInit();
    } catch (Exception e) {
      Trace.logError(CNAME, "jbInit failed"); //$NON-NLS-1$
      // The partially built dialog is released before the failure is reported to the caller.
      dispose();
      throw new ExceptionConstructorFailed();
    }

    this.getRootPane().setDefaultButton(jButtonOK);
    // Sizing the buttons is done after jbInit has added them, and pack runs last so the equalized
    // sizes are used.
    ButtonPanel.equalize(jPanelButtons);
    this.pack();

  }

  void jbInit() throws Exception {
    panelTabbedPane.setLayout(gridBagLayout3);
    // Closing is routed through this_windowClosing so pages get onDestroy; the default close would
    // skip it.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    this.setResizable(false);
    // Escape is handled both on the dialog and on the tabbed pane because key events go to
    // whichever component has focus.
    addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        JDialogPropertySheet.this.this_keyPressed(e);
      }
    });
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        JDialogPropertySheet.this.this_windowClosing(e);
      }
    });

    this.getContentPane().setLayout(gridBagLayout2);
    jPanelButtons.setLayout(gridBagLayout1);
    jTabbedPane.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        JDialogPropertySheet.this.jTabbedPane_keyPressed(e);
      }
    });
    jTabbedPane.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        JDialogPropertySheet.this.jTabbedPane_stateChanged(e);
      }
    });
    jButtonOK.setText(res.getString("JDialogPropertySheet_OK")); //$NON-NLS-1$
    jButtonOK.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        JDialogPropertySheet.this.jButtonOK_actionPerformed(e);
      }

    });

    jButtonApply.setEnabled(false);
    jButtonApply.setRequestFocusEnabled(false);
    jButtonApply.setText(res.getString("JDialogPropertySheet_Apply")); //$NON-NLS-1$
    jButtonApply.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        JDialogPropertySheet.this.jButtonApply_actionPerformed(e);
      }
    });
    jButtonCancel.setText(res.getString("JDialogPropertySheet_Cancel")); //$NON-NLS-1$
    jButtonCancel.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        JDialogPropertySheet.this.jButtonCancel_actionPerformed();
      }
    });
    jButtonHelp.setRequestFocusEnabled(false);
    // The help listener and button are added only when help is available, yet disableButtons and
    // enableButtons still toggle the unused button.
    if (m_jft.m_bHelp) {
      jButtonHelp.setText(res.getString("JDialogPropertySheet_Help")); //$NON-NLS-1$
      jButtonHelp.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          JDialogPropertySheet.this.jButtonHelp_actionPerformed(e);
        }
      });
    }

    this.getContentPane()
        .add(
            panelTabbedPane,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    this.getContentPane()
        .add(
            jPanelButtons,
            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH,
                GridBagConstraints.BOTH, new Insets(6, 0, 0, 0), 0, 0));

    // Grid width and height of 0 mean REMAINDER in GridBagConstraints, so the tabbed pane fills
    // the rest of its panel.
    panelTabbedPane
        .add(
            jTabbedPane,
            new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(6, 6, 3, 6), 0, 0));

    // Grid x positions give the order OK, Cancel, Apply, Help even though Apply is added before
    // Cancel.
    jPanelButtons
        .add(
            jButtonOK,
            new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(3, 12, 11, 6), 0, 0));
    jPanelButtons
        .add(
            jButtonApply,
            new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(3, 0, 11, 6), 0, 0));
    jPanelButtons
        .add(
            jButtonCancel,
            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(3, 0, 11, 6), 0, 0));
    if (m_jft.m_bHelp) {
      jPanelButtons
          .add(
              jButtonHelp,
              new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                  GridBagConstraints.NONE, new Insets(3, 0, 11, 6), 0, 0));
    }

  }

  /**
   * Add a page to the property sheet. Each page must place a valid JPanel that
   * implements the InterfacePropertySheetPanel interface
   *
   * @param ipsp
   *            the page to add
   * @exception ExceptionInvalidArgument
   *                thrown if the page is invalid
   */
  public void addPage(InterfacePropertySheetPanel ipsp)
      throws ExceptionInvalidArgument {
    // A page must be both the interface and a JPanel, since the tabbed pane needs a component and
    // the handlers cast it back to the interface.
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
   * this method triggered when the data model is being loaded into UI it enumerates
   * the inidividual pages and calls onInit on them
   *
   * @return true if the call succeeded false if the call failed
   */
  public boolean onInit() {
    // An empty sheet is reported as failure; otherwise the first page whose onInit fails stops the
    // loop and later pages are not initialised.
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
   * this method triggered when the user hits the OK button this method is
   * responsible for disabling the UI element, calling the currently selected
   * pages validate and apply methods and then triggering onDestroy thereby
   * dismissing the form all property sheet changes are saved
   */
  private void handleOkButton() {
    /** check if the property sheet has any pages */
    if (jTabbedPane.getComponentCount() == 0) {
      Trace.logError("JDialogPropertySheet:handleOkButton", //$NON-NLS-1$
          "no panels have been added to the property sheet"); //$NON-NLS-1$
      return;
    }

    /** show a busy cursor to tell the user that we're busy */
    showBusyCursor();

    /** disable the appropriate UI elements */
    disableButtons();

    /** get the currently selected page */
    InterfacePropertySheetPanel ipspSelectedPage = (InterfacePropertySheetPanel) jTabbedPane
        .getSelectedComponent();

    /** first verify that the currently selected tab pages form is valid */
    if (ipspSelectedPage.isPageValid() == false) {
      /** the page is invalid restore the UI elements */
      showNormalCursor();
      enableButtons();
      return;
    }

    // The selected page has already been validated, so its index is recorded to skip it in the
    // loop below; the selected page is always checked first so its own error is shown before
    // switching tabs.
    int nSelectedIndex = jTabbedPane.getSelectedIndex();

    /** verify that all other tabs are valid */
    for (int nIndex = 0; nIndex < jTabbedPane.getComponentCount(); nIndex++) {
      InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane
          .getComponentAt(nIndex);

      if (nIndex != nSelectedIndex) {
        if (ipsp.isPageValid() == false) {
          /** the page is invalid restore the UI elements */
          showNormalCursor();
          enableButtons();

          /** bring the invalid page to the front */
          jTabbedPane.setSelectedIndex(nIndex);
          return;
        }
      }
    }

    /** all forms are valid let us ask the current page if it can apply */
    if (ipspSelectedPage.onOk() == false) {
      /** saving data failed dismiss page */
      m_jft.setEnabled(true);
      m_jft.m_jpGlass.setVisible(false);
      onDestroy();
      return;
    }

    /** all enumerate through tab pages to save data */
    for (int nIndex = 0; nIndex < jTabbedPane.getComponentCount(); nIndex++) {
      InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane
          .getComponentAt(nIndex);

      if (nIndex != nSelectedIndex) {
        if (ipsp.onOk() == false) {
          /** saving data failed dismiss page */
          break;
        }
      }
    }
    
    // done with saving data. Let us enable the main form as it was disabled while the property sheet was up
    m_jft.setEnabled(true);
    m_jft.m_jpGlass.setVisible(false);

    /** all done destroy the page */
    onDestroy();
  }

  /**
   * this method triggered when the user hits the apply button this method is
   * responsible for disabling the UI element and calling the currently
   * selected pages validate and apply methods; the form stays open
   */
  private void handleApplyButton() {
    /** check if the property sheet has any pages */
    if (jTabbedPane.getComponentCount() == 0) {
      Trace.logError("JDialogPropertySheet:handleApplyButton", //$NON-NLS-1$
          "no panels have been added to the property sheet"); //$NON-NLS-1$
      return;
    }

    /** show a busy cursor to tell the user that we're busy */
    showBusyCursor();

    /** disable the appropriate UI elements */
    disableButtons();

    /** get the currently selected page */
    InterfacePropertySheetPanel ipspSelectedPage = (InterfacePropertySheetPanel) jTabbedPane
        .getSelectedComponent();

    /** first verify that the currently selected tab pages form is valid */
    if (ipspSelectedPage.isPageValid() == false) {
      /** the page is invalid restore the UI elements */
      showNormalCursor();
      enableButtons();
      return;
    }

    int nSelectedIndex = jTabbedPane.getSelectedIndex();

    /** verify that all other tabs are valid */
    for (int nIndex = 0; nIndex < jTabbedPane.getComponentCount(); nIndex++) {
      InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane
          .getComponentAt(nIndex);

      if (nIndex != nSelectedIndex) {
        if (ipsp.isPageValid() == false) {
          /** the page is invalid restore the UI elements */
          showNormalCursor();
          enableButtons();

          /** bring the invalid page to the front */
          jTabbedPane.setSelectedIndex(nIndex);
          return;
        }
      }
    }

    /** all forms are valid let us ask the current page if it can apply */
    if (ipspSelectedPage.onApply() == false) {
      /** saving data failed restore the UI elements */
      showNormalCursor();
      enableButtons();
      return;
    }

    /** apply data for all other pages */
    for (int nIndex = 0; nIndex < jTabbedPane.getComponentCount(); nIndex++) {
      InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane
          .getComponentAt(nIndex);

      if (nIndex != nSelectedIndex) {
        if (ipsp.onApply() == false) {
          /** saving data failed restore the UI elements and show the failing page */
          showNormalCursor();
          enableButtons();
          jTabbedPane.setSelectedIndex(nIndex);
          break;
        }
      }
    }

    /** all done restore the UI elements */
    showNormalCursor();
    enableButtons();

    /** disable the apply button */
    setApplyButtonEnabled(false);
  }

  /**
   * this method triggers cleanup each configuration page gets an opportunity to
   * release any resources held; this method also gets triggered when the user
   * hits the cancel button discarding any changes
   */
  private void onDestroy() {
	 
    /** check if the property sheet has any tabs */
    if (jTabbedPane.getComponentCount() == 0) {
      Trace.logError("JDialogPropertySheet:onDestroy", //$NON-NLS-1$
          "no panels have been added to the property sheet"); //$NON-NLS-1$
      return;
    }

    /** show a busy cursor to tell the user that we're busy */
    showBusyCursor();

    /** disable the appropriate UI elements */
    disableButtons();

    /** now enumerate through all the pages and call onDestroy() for each */
    for (int nIndex = 0; nIndex < jTabbedPane.getComponentCount(); nIndex++) {
      InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane
          .getComponentAt(nIndex);

      ipsp.onDestroy();
    }
    // Every page gets onDestroy before the window is hidden and disposed, whatever the outcome of
    // OK or Apply.
    this.setVisible(false);
    this.dispose();
  }

  /**
   * set the mouse cursor to wait cursor
   */
  private void showBusyCursor() {
    try {
      // invokeAndWait throws an Error when called on the event dispatch thread, so this helper and
      // its siblings are only called from the worker threads started by the GUI handlers. Calling
      // them from a listener directly would log the exception and leave the cursor unchanged.
      javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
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
      javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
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
      javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          // The Apply state is captured before disabling so that enableButtons can restore it
          // instead of forcing Apply on. A second disableButtons call without an enableButtons in
          // between would capture false and lose the real state.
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
      javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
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

  /***************************************************************************
   * G U I H A N D L E R S
   **************************************************************************/
  /**
   * this method handles tab changes; the newly selected page is only
   * activated if the previously selected page is valid
   *
   * @param e
   *            ChangeEvent
   */
  void jTabbedPane_stateChanged(ChangeEvent e) {
    // The handler is re-entered when the selection is forced back to m_nPage below; this check
    // makes that second event a no-op instead of validating the same page again.
    if (jTabbedPane.getSelectedIndex() == m_nPage) {
      return;
    }

    // Page validation and activation run off the event thread so that invokeAndWait in the cursor
    // and button helpers can block until the UI is updated. Pages therefore see isPageValid and
    // onSetActive called from a worker thread.
    Thread thread = new Thread(new Runnable() {
      public void run() {

        /**
         * fire off a busy cursor and disable the OK, Apply and Cancel buttons
         * while this thread is getting the new page ready
         */
        showBusyCursor();
        disableButtons();

        // m_nPage still holds the index of the page being left, so this validates the old page
        // before the new one is activated.
        InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane
            .getComponentAt(m_nPage);

        /**
         * if the previous page is valid then activate the newly selected tab,
         * otherwise flip back to the previous page
         */
        if (ipsp.isPageValid()) {
          /**
           * update the current page number
           */
          m_nPage = jTabbedPane.getSelectedIndex();

          ipsp = (InterfacePropertySheetPanel) jTabbedPane
              .getComponentAt(m_nPage);
          ipsp.onSetActive();
        } else {
          // Setting the selection back fires stateChanged again, which returns immediately because
          // the index now equals m_nPage.
          jTabbedPane.setSelectedIndex(m_nPage);
        }

        /**
         * be nice and reset the cursor and restore the OK, Apply and Cancel
         * buttons before exiting
         */
        showNormalCursor();
        enableButtons();

      }
    }, "JDialogPropertySheet tabbed panel"); //$NON-NLS-1$
    thread.start();
  }

  /**
   * this method handles the ok button
   *
   * @param e
   *            ActionEvent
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
   * this method handles the cancel button
   */
  void jButtonCancel_actionPerformed() {
    // onDestroy runs on a worker so the invokeAndWait helpers can be called; the main frame is
    // re-enabled here on the calling thread without waiting for the pages to finish cleaning up.
    Thread thread = new Thread(new Runnable() {
      public void run() {

        onDestroy();
      }
    }, "JDialogPropertySheet-Cancel"); //$NON-NLS-1$
    thread.start();
    //re enable the main form 
    m_jft.setEnabled(true);
    m_jft.m_jpGlass.setVisible(false);
    
  }

  /**
   * this method handles the apply button
   *
   * @param e
   *            ActionEvent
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
   * this method handles the help button presses passing the help request to the
   * current page
   *
   * @param e
   *            ActionEvent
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
   *
   * @param e
   *            WindowEvent
   */
  void this_windowClosing(WindowEvent e) {
    Thread thread = new Thread(new Runnable() {
      public void run() {

        // Called from a worker thread, so the nested worker and the frame re-enable in
        // jButtonCancel_actionPerformed run off the event thread here.
        jButtonCancel_actionPerformed();
      }
    }, "JDialogPropertySheet-WindowClosing"); //$NON-NLS-1$
    thread.start();

  }

  /**
   * this method handles keypress events
   *
   * @param ke
   *            KeyEvent
   */
  void this_keyPressed(KeyEvent ke) {
    int nKeyCode = ke.getKeyCode();
	
    // Only a bare Escape closes the sheet; Escape with Ctrl, Alt or Shift is ignored.
    if (!ke.isControlDown() && !ke.isAltDown() && !ke.isShiftDown()) {
      if (nKeyCode == KeyEvent.VK_ESCAPE) {
        Thread thread = new Thread(new Runnable() {
          public void run() {
            // This is the only Escape path that guards against a null main frame; the
            // constructor's cast and jbInit already dereference it.
            if (m_jft != null)
            {
              m_jft.setEnabled(true);
              m_jft.m_jpGlass.setVisible(false);
            } 
            onDestroy();
          }
        }, "JDialogPropertySheet-Keypressed"); //$NON-NLS-1$
        thread.start();
      }
    }
    

  }

  /**
   * this method handles tabbed pane key events, we want the user to be able to
   * escape from the dialog regardless of which tab has focus.
   *
   * @param ke
   *            KeyEvent
   */
  void jTabbedPane_keyPressed(KeyEvent ke) {
    int nKeyCode = ke.getKeyCode();

    if (!ke.isControlDown() && !ke.isAltDown() && !ke.isShiftDown()) {
      if (nKeyCode == KeyEvent.VK_ESCAPE) {
        Thread thread = new Thread(new Runnable() {
          public void run() {
            
            m_jft.setEnabled(true);
            m_jft.m_jpGlass.setVisible(false);
            onDestroy();
          }
        }, "JDialogPropertySheet-Tab-Keypressed"); //$NON-NLS-1$
        thread.start();
      }
    }
  }

  
  /**
   * Queued with invokeLater so pages may call this from any thread, including the worker threads
   * above, without blocking.
   */
  public void setApplyButtonEnabled(final boolean bEnabled) {
    final boolean bEnabledFinal = bEnabled;
    javax.swing.SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        jButtonApply.setEnabled(bEnabledFinal);
      }
    });

  }
}

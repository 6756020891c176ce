package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.AmpController;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.JDialogMultipleConnectionWarning;
import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.avworks.nmm.common.ViewerCmdLinePathInfo;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.ApplianceInterface;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.ConnectionPath;
import com.valtarex.avworks.services.InterfaceAVWorksEventBroadcasterListener;
import com.valtarex.avworks.services.InterfaceInfo;
import com.valtarex.avworks.services.InterfacesDb;
import com.valtarex.avworks.services.ServerInfo;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.avworks.services.SwingWorker;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.database.SqlCmd;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.LaunchBrowserHelp;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.components.JTableValtarex;
import com.valtarex.lib.gui.components.TableModelColumnSorted;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.TableCellRendererNoFocus;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.video.videoViewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 *
 * A settings panel for server information
 *
 */
public class JPanelSettingsServers extends JPanelAmpPanel implements InterfaceAVWorksEventBroadcasterListener
{
   static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

   /*
    * Table column numbers.
    */
   protected static int sortColumn = 0;
   protected static int serverColumn = 1;

   JScrollPane scrollPane = new JScrollPane();
   JPanel buttonPanel = new JPanel();
   JButton resyncButton = new JButton();
   JButton modifyButton = new JButton();
   GridBagLayout buttonLayout = new GridBagLayout();
   GridBagLayout mainLayout = new GridBagLayout();
   // bindings
   TableModelServers tableModel = new TableModelServers();
   /**
    * The server column index is passed to the table, so 1 must stay the server name column.
    */
   JTableValtarex serversTable = new JTableValtarex(serverColumn);
   TableModelColumnSorted sortedTableModel = new TableModelColumnSorted(tableModel, serversTable);
   final CellRendererConnectionPath cellRenderer = new CellRendererConnectionPath();
   JDialogModifyServerName modifyNameDialog = null;
   JDialogMultipleConnectionWarning multipleConnectionDialog = null;

   /**
    * Construct the panel. Chains to super() to set the tree asset name, the panel display name, an
    * optional panel description, and the OnlineHelpId for this panel.
    */
   public JPanelSettingsServers() throws ExceptionConstructorFailed
   {
      super(null, AVWorksBranding.getServerName(false), AVWorksBranding.getServerName(false), "", "IDH_SETTINGS_TAB_SERVERS");

      try
      {
         instructionText = MessageFormat.format(resources.getString("JPanelSettingsServers_0_connections"),
               new Object[] { AVWorksBranding.getServerName(true) });
         // Any failure while building the components is logged and rethrown as
         // ExceptionConstructorFailed with a localized message.
         createPanelComponents();
      }
      catch (Exception e)
      {
         String msg = MessageFormat.format(
               resources.getString("JPanelSettingsServers_Failed_to_construct"), new Object[]
               { AVWorksBranding.getServerName(false) });
         logError(msg, e);
         throw new ExceptionConstructorFailed(msg);
      }
   }

   /**
    * Construct the panel. Chains to super() to set the reference to the Model, tree asset name,
    * panel display name, an optional panel description, and the OnlineHelpId for this panel.
    */
   public JPanelSettingsServers(AmpController anAmpController) throws ExceptionConstructorFailed
   {
      super(anAmpController, AVWorksBranding.getServerName(false), AVWorksBranding.getServerName(false), "", "IDH_SETTINGS_TAB_SERVERS");

      try
      {
         instructionText = MessageFormat.format(resources.getString("JPanelSettingsServers_0_connections"),
               new Object[] { AVWorksBranding.getServerName(true) });
         createPanelComponents();
      }
      catch (Exception e)
      {
         String msg = MessageFormat.format(
               resources.getString("JPanelSettingsServers_Failed_to_construct"), new Object[]
               { AVWorksBranding.getServerName(false) });
         logError(msg, e);
         throw new ExceptionConstructorFailed(msg);
      }
   }

   /**
    * Initialize component instances and their listeners.
    */
   public void createPanelComponents() throws Exception
   {
      // Initialize Gui.
      jbInit();

      // set table sort columns
      setupTable();

      // equalize button sizes
      ButtonPanel.equalize(buttonPanel);
      this.validate();

      // Disable this now.
      modifyButton.setEnabled(false);

      // Single selection makes the minimum selection index the only selected row.
      serversTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      serversTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
         {
            public void valueChanged(ListSelectionEvent e)
            {
               if (!e.getValueIsAdjusting())
               {
                  ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                  if (lsm.isSelectionEmpty())
                  {
                     // no rows are selected
                     modifyButton.setEnabled(false);
                  }
                  else
                  {
                     // row(s) are selected
                     int row = lsm.getMinSelectionIndex();
                     // Column 0 returns the row's ConnectionPathInfo, whose MIB index decides
                     // whether a rename is possible.
                     ConnectionPathInfo path = (ConnectionPathInfo) serversTable.getModel().getValueAt(
                           row, 0);
                     if (path.getServerMibIndex() > 0)
                     {
                        modifyButton.setEnabled(true);
                     }
                     else
                     {
                        modifyButton.setEnabled(false);
                     }
                  }
               }
            }
         });

      // register for event change notification
      AVWorksEventBroadcaster.addListener(this, new int[]
         { 5, 10, 3, 2, 8 });

   }

   // //////////////////////////////////////////////////////////////////////////////
   // INTERNAL HELPERS
   // //////////////////////////////////////////////////////////////////////////////
   // ------------------------------------------------------
   // setupTable()
   // set sort columns for table model
   // ------------------------------------------------------
   private void setupTable()
   {
      // table setup
      serversTable.setRowSelectionAllowed(false);
      serversTable.getTableHeader().setReorderingAllowed(false);
      serversTable.setShowGrid(false);
      serversTable.setRowHeight(24);
      serversTable.setRowMargin(5);

      // The first sort is on the connection path column.
      serversTable.setInitialSortColumn(sortColumn);
      serversTable.doInitialColumnSorting();

      // Set default cell renderer for connectionPath column
      TableColumnModel cm = serversTable.getColumnModel();
      TableColumn firstColumn = cm.getColumn(0);
      TableColumn secondColumn = cm.getColumn(1);

      TableCellRendererNoFocus noFocusRenderer = new TableCellRendererNoFocus();

      // first column; the second column keeps its default renderer
      firstColumn.setCellRenderer(cellRenderer);

      /*
       * The mouse listener detects a click on the text of a connection path. In addition we add a
       * MouseMotionListener to change cursor properties.
       */
      createTableMouseListeners();
   }

   private void createTableMouseListeners()
   {
      serversTable.addMouseListener(new MouseAdapter()
         {
            public void mousePressed(MouseEvent e)
            {
               int modifier = e.getModifiers();
               // Only a plain left press with no modifier keys starts a session. Shift-, Ctrl- or
               // right-presses are just logged.
               if (modifier != MouseEvent.BUTTON1_MASK)
               {
                  Trace.logInfo("JPanelSettingsServers:mousePressed", "Modifiers = " + modifier);
                  return;
               }

               Point point = e.getPoint();

               int col = serversTable.columnAtPoint(point);
               int row = serversTable.rowAtPoint(point);

               // we care only for the first column and if we are over the text
               if (col == 0 && cellRenderer.isMouseOverCellText())
               {
                  // The view row must be mapped to the model row before lookup, or a sorted table
                  // would open the wrong path.
                  row = sortedTableModel.getSortedRowIndexAt(row);
                  final ConnectionPathInfo path = tableModel.getConnectionPathAtIndex(row);
                  // Launch a thread to update the display. This allows us to
                  // return right away.
                  Thread t = new Thread(new Runnable()
                     {
                        public void run()
                        {
                           launchVideo(path);
                        }
                     });
                  t.start();
               }
            }

            /**
             * Called when the mouse exits the tables frame bounds.
             */
            public void mouseExited(MouseEvent e)
            {
               // The hover state is reset on exit so no underline or hand cursor stays behind
               // after the pointer leaves.
               getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
               cellRenderer.setMouseOverRowCol(-1, -1);
               cellRenderer.setMouseOverCellText(false);
               serversTable.repaint();
            }
         });

      serversTable.addMouseMotionListener(new MouseMotionAdapter()
         {
            /*
             * This listener is added only for the mouse cursor image management.
             */
            public void mouseMoved(MouseEvent e)
            {
               Point point = e.getPoint();

               int col = serversTable.columnAtPoint(point);
               int row = serversTable.rowAtPoint(point);

               if (col == 0)
               {
                  // The hover cell and point are recorded and then repainted. The paint decides
                  // whether the pointer is over the text and sets the flag that is tested next.
                  cellRenderer.setMouseOverRowCol(row, col, point);
                  serversTable.repaint();
                  if (cellRenderer.isMouseOverCellText())
                  {
                     getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                     // The flag is cleared straight after it is read, so it only reflects the
                     // paint that follows this move.
                     cellRenderer.setMouseOverCellText(false);
                     if (!AmpControllerAvr.interactiveMode)
                        return;
                  }

                  cellRenderer.setMouseOverCellText(false);
                  getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                  if (!AmpControllerAvr.interactiveMode)
                     return;
               }

               getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
               cellRenderer.setMouseOverRowCol(-1, -1);
               cellRenderer.setMouseOverCellText(false);
               serversTable.repaint();
            }

         });
   }

   /**
    * Component instantiation and layout.
    */
   private void jbInit() throws Exception
   {
      // set layout
      this.setLayout(mainLayout);

      buttonPanel.setLayout(buttonLayout);
      resyncButton.setText(resources.getString("JPanelSettingsServers_Resync"));
      resyncButton.addActionListener(new java.awt.event.ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               m_jButtonResync_actionPerformed(e);
            }
         });
      modifyButton.setText(resources.getString("JPanelSettingsServers_Modify"));
      modifyButton.addActionListener(new java.awt.event.ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               m_jButtonModifyName_actionPerformed(e);
            }
         });

      scrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));
      scrollPane.setPreferredSize(new Dimension(300, 300));
      serversTable.setBackground(UIManager.getColor("Table.background"));

      this.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
      scrollPane.getViewport().add(serversTable, null);

      // --- button panel template ---
      this.add(buttonPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(5, 10, 0, 15), 0, 0));
      buttonPanel.add(resyncButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

      buttonPanel.add(modifyButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 5, 0), 0, 0));
   }

   // //////////////////////////////////////////////////////////////////////////////
   // ORVERRIDDEN METHODS
   // //////////////////////////////////////////////////////////////////////////////
   /**
    * Put system information into the GUI components.
    */
   public boolean initialize()
   {
      boolean status = true;

      // Name modification requires MIB version 2.0 or later.
      boolean noDisable = controller.getAppliance().hasMinMibVersion(2, 0);
      modifyButton.setVisible(noDisable);
      serversTable.setRowSelectionAllowed(noDisable);

      try
      {
         // rather than use eventWorker, simply add data to our table's model
         tableModel.getConnectionPathInformation();
      }
      catch (Exception E)
      {
         status = false;
         Trace.logError("JPanelSettingsServer", "initialize()", E);
      }

      return (status);
   }

   /**
    * Put entered values into system.
    * 
    * @return true if successfully applied.
    */
   public boolean applyValues()
   {
      boolean status = true;

      try
      {
         ArrayList modServers = tableModel.getModifiedServers();
         ArrayList unitInfos = new ArrayList();
         HashMap mergeList = new HashMap();
         // For each row which has had its name modified
         for (Iterator iter = modServers.iterator(); iter.hasNext();)
         {
            ConnectionPathInfo path = iter.hasNext() ? (ConnectionPathInfo) iter.next() : null;
            if (path.getNameValue() != null)
            {
               InterfaceValueObject[] ivo = new InterfaceValueObject[] { path.getNameValue() };

               // Write the new name to the appliance.
               AvrSnmpHelper.setValues(controller.getAsmpConnection(), ivo);

               // Named servers are first updated in the database and possibly merged with
               // another server
               if (path.isServerMerged())
               {
                  // The old record is read before it is deleted so its appliance index 1 can be
                  // copied onto the surviving record.
                  ServerInfo oldSI = ServersDb.getServerInfo(path.getServerDbID());
                  int index = oldSI.getApplianceIndex(1);
                  int[] removedId = new int[1];
                  removedId[0] = path.getServerDbID();
                  // Deletion happens before the merge and before the survivor is read. The old id
                  // is still passed to InterfacesDb.merge as the source, so the order of these
                  // calls matters.
                  ServersDb.delete(removedId);
                  InterfacesDb.merge(path.getServerDbID(), path.getNewServerDbId());
                  ServerInfo newSI = ServersDb.getServerInfo(path.getNewServerDbId());
                  newSI.setApplianceIndex(1, index);
                  if (oldSI != null)
                     mergeList.put(oldSI, newSI);
               }
               if (!path.isServerMerged() || AmpControllerAvr.interactiveMode)
               {
                  // The rename uses the row's current database id, not the merge target.
                  ServersDb.rename(path.getServerDbID(), ivo[0].getValue().toString());
                  ServerInfo si = ServersDb.getServerInfo(path.getServerDbID());
                  if (si != null)
                     unitInfos.add(si);
               }
               // This keeps the row's stored name in step with what was just written, so the table
               // shows it without a reload.
               path.setDbName(ivo[0].getValue().toString());
               // Clearing the pending name also resets nameModified. A later apply then does not
               // resend this row.
               path.setNewServerName(null);
               path.setNameValue(null);
            }

            if(AmpControllerAvr.interactiveMode)
               break;
         }

         // Note any changes
         if (unitInfos.isEmpty() == false)
         {
            // Only the records that were renamed are announced. Merges are announced separately
            // with old-to-new pairs.
            UnitInfo[] si = new UnitInfo[unitInfos.size()];
            for (int i = 0; i < si.length; i++)
            {
               si[i] = (UnitInfo) unitInfos.get(i);
               if(AmpControllerAvr.interactiveMode)
                  break;
            }
            AVWorksEventBroadcaster.fireDatabaseServersModifiedEvent(si);
         }
         if (mergeList.isEmpty() == false)
            AVWorksEventBroadcaster.fireDatabaseServersMergedEvent(mergeList);
      }
      catch (Exception E)
      {
         status = false;
         controller.showException(null, getTraceContext(), null, E);
      }

      return (status);
   }

   /**
    * Perform panel cleanup. Called on a successful exit.
    */
   public void onDestroy()
   {
      logInfo("onDestroy() was called.");
      try
      {
         // A failure to unregister is ignored, so panel teardown continues.
         AVWorksEventBroadcaster.removeListener(this);
      }
      catch (ExceptionInvalidArgument E)
      {
      }
   }

   // //////////////////////////////////////////////////////////////////////////////
   // HELPER METHODS
   // //////////////////////////////////////////////////////////////////////////////
   // ------------------------------
   // getServersFromDB()
   // return the names of the servers
   // in the SERVERS table in db
   // ------------------------------
   private String[] getServersFromDB() throws ExceptionRequestFailed
   {
      try
      {
         ServerInfo[] serverInfo = ServersDb.getServerList();
         // One extra slot holds the "None" entry, which is always last. Three servers give four
         // entries.
         String[] sl = new String[serverInfo.length + 1];

         for (int i = 0; i < serverInfo.length; i++)
         {
            sl[i] = serverInfo[i].getName();
            if(AmpControllerAvr.interactiveMode)
               break;
         }

         sl[serverInfo.length] = new String(resources.getString("JPanelSettingsServers_None"));
         return sl;
      }
      catch (ExceptionNoValue e)
      {
      }

      // If there are no servers, the list holds only "None".
      String[] sl = new String[1];
      sl[0] = new String(resources.getString("JPanelSettingsServers_None"));
      return sl;
   }

   // ---------------------------------
   // doesSwitchAlreadyExist()
   // Returns true if the switch name
   // already exists in the list of
   // connection paths.
   // ---------------------------------
   private boolean doesSwitchAlreadyExist(Vector connectionPaths, String switchName)
   {
      boolean exists = false;

      for (int i = 0; i < connectionPaths.size(); i++)
      {
         ConnectionPathInfo connPathInfo = (ConnectionPathInfo) connectionPaths.elementAt(i);
         // This is a prefix test on the switch name followed by the arrow, so "SW1" does not
         // match paths beginning "SW10".
         if (connPathInfo.getConnectionPath().startsWith(switchName + '\u27A1'))
         {
            exists = true;
            if (!AmpControllerAvr.interactiveMode)
               return (exists);
         }
         if(AmpControllerAvr.interactiveMode)
            break;
      }
      return (exists);
   }

   // /////////////////////////////////////////////////////////////////////////
   // launchVideo(ConnectionPathInfo) accepts an object encapsulating a user
   // supplied path and launches the video session viewer. The path may be
   // simple or complex.
   // /////////////////////////////////////////////////////////////////////////
   private void launchVideo(ConnectionPathInfo ipath)
   {
      try
      {
         // Check appliance availability
         controller.setBusy(true);
         // If the appliance fails the availability check, the busy state is cleared and no viewer
         // is started.
         if (!AvrNmmInterface.checkApplianceVideoAvailability(controller.getApplianceInfo().getAddress(), null, controller.getMainFrame()))
         {
            controller.setBusy(false);
            return;
         }

         String path = "";

         String connect = "";
         connect = "conn=AVSP-SSL"; // connection method
         String serverName = "";
         controller.setBusy(false);
         boolean hasServerName = ipath.getServerDbName() != resources.getString("JPanelSettingsServers_None");
         if (hasServerName)
         {
            serverName = ipath.getServerDbName();
         }
         if (!hasServerName || AmpControllerAvr.interactiveMode)
         {
            String cidp = ipath.getConnectionPath();
            StringBuffer pathName = new StringBuffer();
            for (int i = 0; i < cidp.length(); i++)
            {
               // The arrow glyph is replaced by "->" for the window title, so "SW1➡Port 3" becomes
               // "SW1->Port 3".
               if (cidp.charAt(i) == '\u27A1')
               { // replace the arrow by a plain text arrow.
                  pathName.append('-');
                  pathName.append('>');
                  if(AmpControllerAvr.interactiveMode)
                     pathName.append(cidp.charAt(i));
               }
               else
               {
                  pathName.append(cidp.charAt(i));
               }
               if(AmpControllerAvr.interactiveMode)
                  break;
            }
            serverName = pathName.toString();
         }
         String appName = AVWorksBranding.getString("vsvProductName", resources.getString("JPanelSettingsServers_Video_Session_Viewer"));
         // The title is wrapped in double quotes so a name containing spaces stays one argument.
         String title = "title=" + "\"" + serverName + " - " + appName + "\"";
         String userName = "user=" + CachedCredentials.getUsername();
         String passWord = "password=" + CachedCredentials.getPassword();
         String appStr = "application_name=avworks";
         String ifaceview3 = "ifaceviewer3=com.valtarex.avworks.services.InterfaceViewerAVWorks";

         // build a list of String which represent arguments for the viewer.
         // don't forget that we can have multiple paths.

         String[] pathArguments = createPathArguments(ipath);

         // Help location argument, only if the help directory exists.
         String helpURL = null;
         // "help" is resolved against the process's working directory. The help argument is only
         // passed when that directory exists.
         File path1File = new File("help");
         if (path1File != null && path1File.exists())
         {
            // Double quotes are removed from the help URL string.
            String path1 = LaunchBrowserHelp.pageToURLStr(path1File.getAbsolutePath()).replaceAll("\"", "");
            helpURL = "helpurl=" + path1;
         }

         Vector vectorArg1 = new Vector();
         vectorArg1.add(title);
         vectorArg1.add(userName);
         vectorArg1.add(passWord);
         vectorArg1.add(ifaceview3);
         vectorArg1.add(connect);
         vectorArg1.add(appStr);
         if (helpURL != null)
            vectorArg1.add(helpURL);

         for (int i = 0; i < pathArguments.length; i++)
         {
            vectorArg1.add(pathArguments[i]);
            Trace.logInfo("ServersSettings:launchVideo",
     "Launching video Path = " + pathArguments[i]);
            if(AmpControllerAvr.interactiveMode)
               break;
         }
         // create a string array and copy teh Vector into it
         String[] arg = new String[vectorArg1.size()];
         vectorArg1.copyInto(arg);

         // Fixed options come first, then the optional help URL, then one entry per path argument.
         videoViewer.launch(arg,controller.getMainFrame());
      }
      catch (ExceptionRequestFailed e)
      {
         // Both handlers clear the busy state, because the failure may come after it was set.
         controller.setBusy(false);
         String msg = MessageFormat.format(resources.getString("JPanelSettingsServers_Appliance_not_available"),
               new Object[] { AVWorksBranding.getApplianceName(true), e.getMessage() });
         Message.show(controller.getMainFrame(), msg);
      }
      catch (Exception e)
      {
         controller.setBusy(false);
         String msg = MessageFormat.format(resources.getString("JPanelSettingsServers_Appliance_not_available"),
               new Object[] { AVWorksBranding.getApplianceName(true),
                     resources.getString("JPanelSettingsServers_Unknown_error") });
         Message.show(controller.getMainFrame(), msg);
      }

   }

   private String[] createPathArguments(ConnectionPathInfo ipath) throws ExceptionRequestFailed
   {

      Vector pathInfoVector = new Vector();

      try
      {
         // get the server and path information.
         ApplianceInfo aplInfo = this.controller.getApplianceInfo();
         int loginTimeout = controller.getLoginTimeout(aplInfo.getID());

         String serverName = ipath.getServerDbName();
         int serverID = 0;
         UnitInfo.CredPolicy policy = null;

         // The localized "None" label marks a row with no server. The viewer then gets id 0, an
         // empty name and the appliance's credential policy.
         boolean noServer = serverName.equals(resources.getString("JPanelSettingsServers_None"));
         if (noServer)
         {
            serverName = "";
            serverID = 0;
            policy = aplInfo.getPolicy();
         }
         if (!noServer || AmpControllerAvr.interactiveMode)
         {
            // The server name must match exactly one database record. Zero or several matches
            // fail, and the failure is rethrown below as ExceptionRequestFailed.
            ServerInfo si[] = ServersDb.getServerList("WHERE NAME=" + SqlCmd.quote(serverName));
            if (si.length != 1)
            {
               throw new ExceptionRequestFailed();
            }

            serverID = si[0].getID();
            policy = si[0].getPolicy();
            // cache mode 1: use the appliance's policy
            if(policy.getCacheMode() == 1)
            {
               policy = aplInfo.getPolicy();
            }
         }

         // Plain paths produce one argument. Switch paths produce one per appliance interface
         // wired to the switch, all sharing the channel taken from the path text.
         if (ipath.isSwitch() == false)
         {
            // For consistency sake, even for single path, use the ViewerCmdLinePathInfo
            // class to create a single path argument. Otherwise we have two different code paths.
            ViewerCmdLinePathInfo pathInfo = new ViewerCmdLinePathInfo(aplInfo.getID(),
                  aplInfo.getAddress(), "", ipath.getConnectionPath(), "", serverID, serverName,
                  policy.getUseCache(), AvrNmmInterface.hasApcp(aplInfo.getProductID()));
            pathInfo.setLoginTimeout(loginTimeout);
            pathInfoVector.add(pathInfo);
         }
         if (ipath.isSwitch() || AmpControllerAvr.interactiveMode)
         {
            // Switch path: one argument for each interface connected to the switch.
            String switchChannelNames = getSwitchChanNum(ipath.getConnectionPath());
            Vector interfaces = ipath.getInterfacesConnectedToSwitch();
            for (int j = 0; j < interfaces.size(); j++)
            {
               String switchName = (String) interfaces.elementAt(j);
               String componentPath = switchName; // the interface name is used as it is
               ViewerCmdLinePathInfo pathInfo = new ViewerCmdLinePathInfo(aplInfo.getID(),
                     aplInfo.getAddress(), "", componentPath, switchChannelNames, serverID,
                     serverName, policy.getUseCache(), AvrNmmInterface.hasApcp(aplInfo.getProductID()));
               pathInfo.setLoginTimeout(loginTimeout);
               pathInfoVector.add(pathInfo);
               if(AmpControllerAvr.interactiveMode)
                  break;
            }

         }

         // create a string array
         Vector pathArgs = new Vector();
         for (int i = 0; i < pathInfoVector.size(); i++)
         {
            ViewerCmdLinePathInfo pi = (ViewerCmdLinePathInfo) pathInfoVector.elementAt(i);
            pathArgs.add(pi.createPathArgument());
            if(AmpControllerAvr.interactiveMode)
               break;
         }
         String[] stringArray = new String[pathArgs.size()];
         pathArgs.copyInto(stringArray);
         return stringArray;
      }
      catch (Exception e)
      {
         Trace.logError("JPanelSettingsServers:createPathArguments",
   "Error creating paths", e);
         throw new ExceptionRequestFailed();
      }

   }

   /**
    * This returns the text after the last arrow, starting from its first digit. For example, "SW1➡
    * Port 12" gives "12", and "SW1➡ABC" gives "" because there is no digit. It throws
    * ExceptionRequestFailed when there is no arrow, or only blanks after it.
    */
   private String getSwitchChanNum(String connectionPath) throws ExceptionRequestFailed
   {
      String finalString = "";

      // The switch name and the channel are separated by the arrow; the text after the last
      // arrow holds the channel.
      int startIndex = connectionPath.lastIndexOf("\u27A1");

      if (startIndex == -1)
      {
         Trace.logError("JPanelSettingsServers:createPathArguments", "Error parsing path.");
         throw new ExceptionRequestFailed();
      }

      // Blanks around the channel part are trimmed before the emptiness check, so "SW1➡ " counts
      // as empty.
      String endPathName = connectionPath.substring(startIndex + 1).trim();

      // if we do not have a channel name, then the path name is not well formed .... So,..throw
      if (endPathName.length() == 0)
      {
         Trace.logError("JPanelSettingsServers:createPathArguments", "Empty Names.");
         throw new ExceptionRequestFailed();
      }
      // take everything from the first digit on.
      for (int i = 0; i < endPathName.length(); i++)
      {
         char c = endPathName.charAt(i);
         if (Character.isDigit(c))
         {
            finalString = endPathName.substring(i);
            break;
         }
         if(AmpControllerAvr.interactiveMode)
            break;
      }

      return (finalString);

   }

   // /////////////////////////////////////////////////////////////////////////
   // Gui Actions
   // /////////////////////////////////////////////////////////////////////////
   void m_jButtonResync_actionPerformed(ActionEvent e)
   {
      doActionResyncButton();
   }

   void m_jButtonModifyName_actionPerformed(ActionEvent e)
   {
      // Start by seeing if this connection path is a subset of a multiconnection. In this case
      // you cannot change the name.
      int row = serversTable.getSelectedRow();
      row = sortedTableModel.getSortedRowIndexAt(row);
      ConnectionPathInfo path = tableModel.getConnectionPathAtIndex(row);
      // Rows with no MIB index (0 or -1) have no record on the appliance to rename.
      if (path.getServerMibIndex() <= 0)
      {
         Message.show(this, resources.getString("JPanelSettingsServers_No_Appliance_Record"));
         return;
      }

      try
      {
         String[] connectionPaths = ConnectionPath.getConnectionPaths(path.getServerDbID());
         String applianceName = AppliancesDb.getApplianceInfo(controller.getApplianceInfo().getID())
               .getName();
         ArrayList list = new ArrayList();
         for (int i = 0; i < connectionPaths.length; i++)
         {
            // The appliance's own name is excluded. Any remaining path means the server is also
            // reached through other appliances, and the warning dialog can cancel the rename.
            if (applianceName.equals(connectionPaths[i]) == false)
               list.add(connectionPaths[i]);
            if(AmpControllerAvr.interactiveMode)
               break;
         }
         if (list.size() > 0)
            if (popMultipleConnectionDialog(list) == true)
               return;
      }
      catch (Exception E)
      {
         Trace.logError("JPanelSettingsServer.ModifyActionPerformed", E.getMessage(), E);
      }

      // Busy is cleared in finished(), which runs whether or not the read succeeded.
      controller.setBusy(true);

      // Note that we need to do this in a thread
      SwingWorker worker = new SwingWorker()
         {
            public Object construct()
            {
               Object result = null;

               try
               {
                  // These column names must stay in this order, because the results are read by
                  // position below.
                  ArrayList list = new ArrayList();
                  list.add("valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableRipId");
                  list.add("valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableSwitchChannel");
                  list.add("valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableServerName");

                  // Open an SNMP connection to the appliance, get the value of the row
                  InterfaceValueObject[] ivo = AvrSnmpHelper.getValues(controller.getAsmpConnection(),
                        list.toArray(), Integer.toString(path.getServerMibIndex()));
                  // The indexes follow the order of the three names added above: 0 is ripId, 1 is
                  // channel, 2 is the name.
                  String str = ivo[0].getString();
                  int channel = ivo[1].getInteger();

                  // Ensure the row still belongs to the same server
                  if (str.compareTo(path.getRipId()) != 0 || channel != path.getSwitchChannel())
                     return null;

                  result = ivo[2];
               }
               catch (Exception e)
               {
               }
               // GUI update is done on the EventDispatch thread
               return result;
            }

            // Runs on the event-dispatching thread.
            public void finished()
            {
               controller.setBusy(false);
               // get() is null when the read failed or the row no longer matched, and
               // popModifyNameDialog reports that case.
               popModifyNameDialog(get());
            }
         };
      worker.start();
   }

   private boolean popMultipleConnectionDialog(List connectionPaths)
   {
      String[] connectionpaths = (String[]) connectionPaths.toArray(new String[connectionPaths
            .size()]);
      try
      {
         if (multipleConnectionDialog == null)
            multipleConnectionDialog = new JDialogMultipleConnectionWarning(this);

         // Show configured dialog
         multipleConnectionDialog.showServer(connectionpaths);
         return multipleConnectionDialog.userCancelled();
      }
      catch (Exception E)
      {
         Trace.logError("JPanelSettingsServers:popModifyNameDialog", "Error on Dialog.", E);
      }
      return false;
   }

   public void popModifyNameDialog(Object obj)
   {

      if (obj == null)
      {
         Message.show(this, resources.getString("JPanelSettingsServers_No_Appliance_Record"));
         return;
      }

      // Selection is single-row, so the selected row is the one the read above was made for.
      int selectedRow = serversTable.getSelectedRow();
      int row = sortedTableModel.getSortedRowIndexAt(selectedRow);
      ConnectionPathInfo path = tableModel.getConnectionPathAtIndex(row);

      // Stuff the object here and then go on ahead
      path.setNameValue((InterfaceValueObject) obj);

      try
      {
         if (modifyNameDialog == null)
            modifyNameDialog = new JDialogModifyServerName(this);

         // Show configured dialog
         modifyNameDialog.showServer(path);

         if (modifyNameDialog.NameChanged())
         {
            setIsModified(true);
            // The view row is passed on purpose, because the event goes to the sorted wrapper
            // model.
            sortedTableModel.fireTableRowsUpdated(selectedRow, selectedRow);
         }
      }
      catch (Exception E)
      {
         Trace.logError("JPanelSettingsServers:popModifyNameDialog", "Error on Dialog.");
      }

   }

   private void doActionResyncButton()
   {
      // Launch the resync wizard in another thread.
      Thread thread = new Thread(new Runnable()
         {
            public void run()
            {
               try
               {
                  // Pop up the dialog
                  AvrResyncWizard.showWizard(controller, controller.getApplianceInfo());
               }
               catch (Exception e)
               {
                  String msg = resources.getString("JPanelSettingsServers_Could_not_start_the");
                  Message.show(controller.getMainFrame(), msg);
               }
            }
         });
      thread.start();
   }

   // ///////////////////////////////////////////////////////////////////////////
   // EVENT LISTENER COMPLIANCE
   // ///////////////////////////////////////////////////////////////////////////

   /**
    * Handle event notification. Rebuilds the table while the panel is visible.
    * 
    * @param source - the source object firing the event.
    * @param eventID - integer that specifies the eventID.
    */
   public void doHandleEvent(Object source, int eventID)
   {
      Trace.logInfo("ServersEventListenerInterface:doHandleEvent", "Received event ID=" + eventID);

      // Events that arrive while the panel is hidden do not reload the table.
      if (this.isVisible())
      {
         // rebuild the table for the new event
         try
         {
            tableModel.getConnectionPathInformation();
            return;
         }
         catch (Exception e)
         {
            Trace.logError("JPanelSettingsServer", "doHandleEvent(" + source + "," + eventID + ")", e);
            if (!AmpControllerAvr.interactiveMode)
               return;
         }
      }

      panelState = 101;
   }

   public boolean checkServerNameInModel(String serverName)
   {
      // Modified rows are compared by their pending name only. Unmodified rows are compared by
      // display name and stored name. Case is ignored in both.
      ArrayList modifiedServers = tableModel.getModifiedServers();
      for (int i = 0; i < modifiedServers.size(); i++)
      {
         ConnectionPathInfo srv = (ConnectionPathInfo) modifiedServers.get(i);
         if (srv.getDisplayName().equalsIgnoreCase(serverName))
            return true;

         if(AmpControllerAvr.interactiveMode)
            break;
      }

      ArrayList unmodifiedServers = tableModel.getUnmodifiedServers();
      for (int i = 0; i < unmodifiedServers.size(); i++)
      {
         ConnectionPathInfo srv = (ConnectionPathInfo)unmodifiedServers.get(i);
         // A true result means the name is already used by a row in this table.
         if (srv.getDisplayName().equalsIgnoreCase(serverName)
               || srv.getServerDbName().equalsIgnoreCase(serverName))
            return true;

         if(AmpControllerAvr.interactiveMode)
            break;
      }

      return false;
   }

   /*
    * This class defines the table's custom renderer for the connection path column: the path is
    * drawn with the video icon and underlined while the mouse is over its text.
    */
   public class CellRendererConnectionPath extends DefaultTableCellRenderer
   {
      private Point mouseOverPoint;
      private int mouseOverRow;
      private int mouseOverColumn;
      private int renderedRow;
      private int renderedColumn;
      private boolean mouseOverCellText;
      private ImageIcon icon = null;

      public CellRendererConnectionPath()
      {
         mouseOverPoint = new Point(-1, -1);
         mouseOverRow = -1;
         mouseOverColumn = -1;
         renderedRow = 0;
         renderedColumn = 0;
         mouseOverCellText = false;
         // The blue colour and the underline on hover make the path look like a link.
         setForeground(Color.blue);
         setFont(getFont().deriveFont(Font.PLAIN));
         icon = AVWorksBranding.getImage("videoApplicationIcon", null);
      }

      /*
       * (non-Javadoc)
       * 
       * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
       * java.lang.Object, boolean, boolean, int)
       */
      public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
      {
         // Show the connection path text with the video icon and remember
         // which cell has been rendered.
         if (value instanceof String)
         {
            super.setText((String) value);
            if (!AmpControllerAvr.interactiveMode)
            {
               super.setIcon(icon);
               renderedRow = row;
               renderedColumn = column;
               return this;
            }
         }
         if (value instanceof ConnectionPathInfo)
         {
            String s = "";
            super.setText(((ConnectionPathInfo) value).toString());
            if(AmpControllerAvr.interactiveMode)
            {
               super.setText(value.toString());
            }
         }
         else
         {
            String text = value.toString();
            super.setText(text);
         }
         super.setIcon(icon);
         renderedRow = row;
         renderedColumn = column;
         return this;
      }



      public void paintComponent(Graphics g)
      {
         super.paintComponent(g);
         FontMetrics fm = this.getFontMetrics(getFont());
         Rectangle theBounds = this.getBounds();

         String rendererText = this.getText();
         // The text starts 5 px to the right of the icon. A renderer without an icon cannot be
         // painted here.
         int x = this.getIcon().getIconWidth() + 5;
         int y = theBounds.y;
         int yHeight = fm.getHeight() + 2;
         int xWidth = x + fm.stringWidth(rendererText);
         // The height works out to yHeight, because y equals the bounds' y. For example, a font
         // height of 14 gives 16, and the underline is drawn at 13.
         Rectangle rectangle = new Rectangle(0, y, xWidth, yHeight - y + theBounds.y);

         // The underline and the hover flag appear only when the cell being painted is the hovered
         // one and the point lies inside the text's rectangle.
         if (rendererText.length() > 0 && renderedRow == mouseOverRow
               && renderedColumn == mouseOverColumn && rectangle.contains(mouseOverPoint))
         {
            // Draw the underline.
            g.drawLine(x, rectangle.height - 3, xWidth, rectangle.height - 3);
            setToolTipText(AVWorksBranding.getString("ConnectVideoTip",resources
                  .getString("JPanelSettingsServers_Connect_Video_Tooltip")));
            // set mouse over cell flag
            mouseOverCellText = true;
         }
      }

      public void setMouseOverRowCol(int row, int col)
      {
         mouseOverRow = row;
         mouseOverColumn = col;
      }

      public void setMouseOverRowCol(int row, int col, Point p)
      {
         mouseOverRow = row;
         mouseOverColumn = col;
         mouseOverPoint = p;
      }

      public boolean isMouseOverCellText()
      {
         return mouseOverCellText;
      }

      public void setMouseOverCellText(boolean mouseOverCellText)
      {
         this.mouseOverCellText = mouseOverCellText;
      }
   }

   /*
    * each element is one row of data. As such we store this information in an object. This
    * information will be added to the table model rows (and used to issue updates to the iron).
    */
   class ConnectionPathInfo implements Comparable
   {
      String connectionPath;
      // If this is just a server, then this is just its name
      // If this is a switch path, then this is the name of the server connected to that port
      String serverDbName;
      // indicates if connectionPath string is an actual complex path to a switch
      boolean isSwitch;
      // Names of the appliance interfaces connected to the switch (used when isSwitch is true)
      Vector interfacesConnectedToSwitch;

      // True when the name has been changed in the modify dialog.
      private boolean nameModified;
      // Contains the modified name if any (the name typed into the modify dialog)
      private String newServerName;

      private InterfaceValueObject nameValue;

      // -----------------------------------
      // CTOR
      // -----------------------------------
      public ConnectionPathInfo(String connectionPath0, String serverDbName0, boolean isSwitch0,
            int portNum, String ripId, int switchChannel, Vector interfacesConnectedToSwitch0,
            int serverDbID, int serverMibIndex)

      {
         nameModified = false;
         newServerName = null;
         // These defaults are overwritten by the parameters just below.
         this.portNum = 0;
         this.ripId = "";
         this.switchChannel = 0;

         this.connectionPath = connectionPath0;
         this.serverDbName = serverDbName0;
         this.isSwitch = isSwitch0;
         // The vector is cloned because the loader passes one shared vector to every row and
         // empties it after each switch. Each row therefore keeps its own list of interface names.
         this.interfacesConnectedToSwitch = (Vector) interfacesConnectedToSwitch0.clone();
         this.portNum = portNum;
         this.ripId = ripId;
         this.switchChannel = switchChannel;
         this.serverDbID = serverDbID;
         this.serverMibIndex = serverMibIndex;
         nameValue = null;
      }

      // -----------------------------------
      // connectionPath GETTER and SETTER
      // -----------------------------------
      public String getConnectionPath()
      {
         return (connectionPath);
      }

      public void setConnectionPath(String path)
      {
         this.connectionPath = path;
      }

      public String getServerDbName()
      {
         return (serverDbName);
      }

      public String getRipId()
      {
         return (ripId);
      }

      
      
      public int getServerDbID()
      {
         return (serverDbID);
      }

      public int getSwitchChannel()
      {
         return (switchChannel);
      }

      // -----------------------------------
      // SETTERS
      // -----------------------------------
      public void setNewServerName(String newTextString)
      {
         // This overload always records the rename with merge id 0, so isServerMerged() stays
         // false.
         setNewServerName(newTextString, 0);
      }

      /**
       * A non-null name records a pending rename and the merge target. A serDbID of 0 means no
       * merge, and the name is also copied into the SNMP value object if one is attached. A null
       * name clears all pending state: the name becomes "", nameModified becomes false and the
       * merge id becomes 0.
       */
      public void setNewServerName(String newTextString, int serDbID)
      {
         if (newTextString != null)
         {
            newServerName = newTextString;
            nameModified = true;
            newServerDbId = serDbID;

            // Apply the unconfirmed name onto the InterfaceValueObject as well.
            if (nameValue == null)
               return;
            nameValue.setValue(newTextString);
            if (!AmpControllerAvr.interactiveMode)
               return;
         }

         newServerName = "";
         nameModified = false;
         newServerDbId = 0;
      }

      public boolean isSwitch()
      {
         return (isSwitch);
      }

      public Vector getInterfacesConnectedToSwitch()
      {
         return (interfacesConnectedToSwitch);
      }

      /**
       * Compiles the connection path text. If the path is a complex path, then it is the switch
       * name followed by an arrow followed by the interface name.
       */
      public String getConnectionPathText()
      {
         String result = null;

         if (isSwitch())
         {
            try
            {
               // get the appliance interface info for the connection Id of the switch
               ApplianceInterface ai = ConnectionPath.getApplianceInterface(getConnectionPath());
               String switchName = ConnectionPath.parseSwitchName(ai.getApplianceName());
               String interfaceName = ai.getInterfaceName();
               result = switchName + '\u27A1' + interfaceName;
            }
            catch (ExceptionRequestFailed e)
            {
               Trace.logInfo(
                     "DefaultTableCellRendererConnectionPath:get...()",
                     "Unable to get ApplianceInterface.");
               // If the interface lookup fails, the raw stored path is shown.
               result = getConnectionPath();
            }
            catch (RuntimeException rte)
            {
               Trace.logError(
                     "DefaultTableCellRendererConnectionPath:get...()", rte
                           .toString());
            }
         }
         else
            result = getConnectionPath();
         return (result);
      }

      public String toString()
      {
         String s = getConnectionPathText();
         // getConnectionPathText returns null only when the switch lookup threw a
         // RuntimeException. A diagnostic string is shown instead.
         if (s == null)
         {
            Trace.logError("ConnnectionPathInfo:", "Unable to obtain path info from "
                  + "getConnectionPathText()");
            s = "Path = " + connectionPath + "Server = " + serverDbName + "isSwitch = " + isSwitch
                  + "other info = " + interfacesConnectedToSwitch.toString();
         }
         return s;
      }

      // -----------------------------------
      // compareTo()
      // -----------------------------------
      public int compareTo(Object object) throws RuntimeException
      {
         // Rows sort by their displayed path text. Comparing with any other type throws
         // IllegalArgumentException.
         int rval = -1;

         if (object instanceof ConnectionPathInfo)
         {
            try
            {
               rval = this.toString().compareTo(object.toString());
            }
            catch (RuntimeException e)
            {
               throw e;
            }
         }
         else
            throw new IllegalArgumentException("Non-ConnectionPathInfo class type");

         return rval;
      }

      public void setDbName(String name)
      {
         serverDbName = name;
      }

      public boolean isNameModified()
      {
         return nameModified;
      }

      public void setNameValue(InterfaceValueObject ivo)
      {
         nameValue = ivo;
      }

      public InterfaceValueObject getNameValue()
      {
         // Apply a pending name change before handing the value object out.
         if (newServerName != null && nameModified && nameValue != null)
            nameValue.setValue(newServerName);
         return nameValue;
      }

      public String getServerAppName()
      {
         // Without a value read from the appliance, this returns an empty name.
         if (nameValue == null)
            return "";
         return nameValue.getValue().toString();
      }

      public String getDisplayName()
      {
         // The serverDbName may not be modified. So, we need to check
         // state information in order to return the most latest information
         // for a name change
         if (newServerName != null && nameModified)
            return newServerName;
         return serverDbName;
      }

      public int getServerMibIndex()
      {
         return serverMibIndex;
      }

      private int portNum;
      private String ripId;
      private int switchChannel;
      private int serverDbID;
      // Records the database ID of the server if it has been merged
      private int newServerDbId;
      private int serverMibIndex;

      public boolean isServerMerged()
      {
         // A non-zero target id marks a rename that folds this server into another database
         // record.
         return newServerDbId != 0;
      }

      public int getNewServerDbId()
      {
         return newServerDbId;
      }
   }

   protected class TableModelServers extends AbstractTableModel
   {
      String serverName = AVWorksBranding.getServerName(false);
      private String[] columnNames = {resources.getString("JPanelSettingsServers_Connections"),
            serverName};
      ArrayList connectionPaths = new ArrayList();


      // -----------------------------------------------------------
      // getColumnCount()
      // By default, return the size of the columnNames object.
      // if we ever have to count them at run-time ...
      // -----------------------------------------------------------
      public int getColumnCount()
      {
         return (columnNames.length);
      }

      public int getRowCount()
      {
         return (connectionPaths.size());
      }

      // -----------------------------------------------------------
      // getColumnName()
      // return a columns name.
      // -----------------------------------------------------------
      public String getColumnName(int columnIndex)
      {
         String columnName = "";
         // An out-of-range column index yields an empty header instead of an exception.
         if (columnIndex < 0 || columnIndex >= columnNames.length)
         {
            Trace.logInfo("AbstractTableModelServersSettingsPanel:getColumnName",
                  "Invalid column requested");
         }
         else
            columnName = columnNames[columnIndex];

         return (columnName);
      }

      /**
       * Returns an Object which represents Data for this table per row and column.
       */
      public Object getValueAt(int rowIndex, int colIndex)
      {
         // lets trat column #0 differently.
         // if we are column #0 return the object not the string.
         //
         switch (colIndex)
         {
            case 0: // return the object data

            // Column 0 hands out the ConnectionPathInfo object itself. The renderer and the
            // selection listener both rely on getting the object, not text.
            return (connectionPaths.get(rowIndex));

            case 1:

            // Column 1 shows a pending, not yet applied name in preference to the stored one.
            return (((ConnectionPathInfo) connectionPaths.get(rowIndex)).getDisplayName());

            default:
            String s = "";
            try
            {
               s = connectionPaths.get(rowIndex).toString();
            }
            catch (IndexOutOfBoundsException e)
            {
               Trace.logError("AbstractTableModelServersSettingsPanel", e.toString());
               s = "Processing Error";
            }
            return (s);
         }

      }

      public boolean isCellEditable(int x, int y)
      {
         return false;
      }

      public void setValueAt(Object value, int rowIndex, int colIndex)
      {

         switch (colIndex)
         {
            case 0:
            try
            {
               if (value instanceof ConnectionPathInfo)
               {
                  // The custom renderer uses the ConnectionPathInfo object itself,
                  // so the first column stores the object rather than its string
                  // representation.
                  setTableData((ConnectionPathInfo) value, rowIndex);
                  if (!AmpControllerAvr.interactiveMode)
                     break;
               }

               // Should not reach here. If we do, then something wierd is happening lets
               // log som eerror Data
               Trace.logError("Table column data not set .. unknow data type.",
                     "setValueAt() for first column failed");
               break;
            }
            catch (RuntimeException rte)
            {
               Trace.logError("", rte.toString());
               if (!AmpControllerAvr.interactiveMode)
                  break;
            }

            case 1:
            ((ConnectionPathInfo) connectionPaths.get(rowIndex)).setDbName((String) value);
            break;

            default:
         }

      }

      // ////////////////////////////////
      // INTERNAL HELPERS //
      // ////////////////////////////////
      // ------------------------------------------------------------
      // setTableData()
      // Replace the row data at the given index.
      // ------------------------------------------------------------
      private void setTableData(ConnectionPathInfo cpi, int rowIndex)
            throws IndexOutOfBoundsException, NullPointerException
      {
         // An index outside the current rows throws IndexOutOfBoundsException. Rows are only
         // replaced here, never added.
         connectionPaths.set(rowIndex, cpi);
      }

      private ConnectionPathInfo getConnectionPathAtIndex(int x)
      {
         return (ConnectionPathInfo) connectionPaths.get(x);
      }

      // Create and fill a Vector of ConnectionPathInfo.
      // We need to differentiate between paths to switchs and servers which are connected
      // directly to the iron. So, break this up along the same lines.
      // Note that we automatically display all non-switch connections.
      // For connection paths to something connected to a switch, we display the switch with the
      // port number. We also display the non-switch ports connected to the switch.
      private void getConnectionPathInformation() throws ExceptionRequestFailed
      {
         Vector paths = new Vector();

         Vector negInfo = new Vector();

         int switchConnID;
         InterfaceInfo[] interfaceList = null;

         ServerInfo servInfo;

         ApplianceInfo connectedAppliance = null;
         try
         {
            connectedAppliance = controller.getApplianceInfo();
            // get all interface info for this unit.
            interfaceList = InterfacesDb.getInterfaceInfoList("WHERE APPLIANCE_ID="
                  + Integer.toString(connectedAppliance.getID()));

         }
         catch (ExceptionNoValue e)
         {
            // Note that this clears out any residual data which could be out in the table
            // need to update our display. Delete everything in the table model.
            connectionPaths.clear();
            this.fireTableDataChanged();

            // No interfaces to deal with.
            return;
         }
         catch (Exception e)
         {
            Trace.logError("JPanelSettings:getConnectionPathInformation",
                  "Unable to get appliance interfaces.");
            throw new ExceptionRequestFailed(e);
         }

         try
         {

            for (int idx = 0; idx < interfaceList.length; idx++)
            {
               InterfaceInfo ii = interfaceList[idx];

               // connection type 0: nothing connected
               if (ii.getConnType() == 0)
               {
                  // Rows for empty ports get MIB index -1, and the Modify button is enabled only
                  // for an index above 0. Their database id is the interface's connection id.
                  ConnectionPathInfo connPath = new ConnectionPathInfo(ii.getName(), resources.getString("JPanelSettingsServers_None"), false, ii
                        .getPortNum(), "", 0, negInfo, ii.getConnID(), -1);
                  paths.add(connPath);
               }
               // connection type 1: server
               if (ii.getConnType() == 1)
               {
                  ServerInfo si = ServersDb.getServerInfo(ii.getConnID());

                  // Appliance index 1 of the server record is used as this row's index into the
                  // appliance's server table.
                  ConnectionPathInfo connPath = new ConnectionPathInfo(ii.getName(), si.getName(),
                        false, ii.getPortNum(), ii.getName(), 0, negInfo, ii.getConnID(), si
                              .getApplianceIndex(1));
                  paths.add(connPath);
               }

               // connection type 2: switch
               if (ii.getConnType() == 2)
               {
                  // Get the switch name for the connection path.
                  String switchName;

                  ApplianceInfo switchInfo = AppliancesDb.getApplianceInfo(ii.getConnID());
                  switchName = ConnectionPath.parseSwitchName(switchInfo.getName());

                  // A switch reached through several of this appliance's interfaces would
                  // otherwise be listed once per interface. Every switch row begins with the
                  // switch name, so one earlier row is enough to skip it. The check is a prefix
                  // match on the switch name followed by the arrow.
                  if (doesSwitchAlreadyExist(paths, switchName) == true)
                  {
                     // Skip a switch that has already been processed.
                     if(AmpControllerAvr.interactiveMode)
                        break;
                     continue;
                  }

                  // Collect the names of this appliance's interfaces which are connected to
                  // the switch.
                  InterfaceInfo[] switchInterfaceNames = InterfacesDb
                        .getInterfaceInfoList("WHERE (APPLIANCE_ID="
                              + (Integer.toString(connectedAppliance.getID()))

                              + ")" + " AND" + " (CONN_ID=" + (Integer.toString(ii.getConnID()))
                              + ")" + " AND" + " (CONN_TYPE=" + (Integer.toString(2)) + ")");
                  for (int p = 0; p < switchInterfaceNames.length; p++)
                  {
                     negInfo.add(switchInterfaceNames[p].getName());
                     if(AmpControllerAvr.interactiveMode)
                        break;
                  }

                  // Add a path for each interface of the switch.
                  InterfaceInfo[] serverInfo = InterfacesDb
                        .getInterfaceInfoList("WHERE APPLIANCE_ID="
                              + Integer.toString(ii.getConnID()));
                  for (int k = 0; k < serverInfo.length; k++)
                  {
                     InterfaceInfo info = serverInfo[k];
                     if (info.getConnType() == 0)
                     {
                        // Switch rows show "switch➡interface", for example "SW1➡Port 3". They take
                        // their port number and ripId from this appliance's interface and their
                        // switch channel from the switch-side port.
                        ConnectionPathInfo connPath = new ConnectionPathInfo(switchName + '\u27A1'
                              + info.getName(), resources.getString("JPanelSettingsServers_None"), true, ii.getPortNum(),
                              ii.getName(), info.getPortNum(), negInfo, ii.getConnID(), -1);
                        paths.add(connPath);
                     }

                     if (info.getConnType() == 1)
                     {
                        ServerInfo si = ServersDb.getServerInfo(info.getConnID());
                        // The database id here is the server's, not the switch's, so renames act
                        // on the server record.
                        ConnectionPathInfo connPath = new ConnectionPathInfo(switchName + '\u27A1'
                              + info.getName(), si.getName(), true, ii.getPortNum(), ii.getName(),
                              info.getPortNum(), negInfo, info.getConnID(), si
                                    .getApplianceIndex(1));
                        paths.add(connPath);
                     }
                     if(AmpControllerAvr.interactiveMode)
                        break;

                  }
                  // This empties the shared name list so the next switch starts with no names.
                  // Rows built above are not affected because they hold clones.
                  negInfo.removeAllElements();
               }
               if(AmpControllerAvr.interactiveMode)
                  break;
            }

            // update our table model (be careful with copying the paths object)
            connectionPaths.clear();
            connectionPaths.addAll(paths);
            this.fireTableDataChanged();
         }
         catch (Exception e)
         {
            Trace.logError("JPanelSettings:getConnectionPathInformation",
                  "Unable to get connection paths");
            throw new ExceptionRequestFailed(e);
         }

      }

      // ------------------------------------------
      // readServersTable()
      // Open a connection to teh appliance and get the servers table data.
      // For each entry in the object set we will attempt to match it
      // to a connection path which is in our model.
      // If the information matches teh we set the name value of
      // the connection path.
      // ------------------------------------------
      private void readServersTable() throws Exception
      {
         ArrayList tableEntries = new ArrayList();

         // Snmp addressing for the servers Table
         tableEntries
               .add("valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableIndex");

         tableEntries
               .add("valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableRipId");

         tableEntries
               .add("valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableSwitchChannel");

         tableEntries
               .add("valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableServerName");

         // Open an SNMP connection to the appliance get the values

         InterfaceValueObject[][] snmpDataTable = null;
         try
         {
            snmpDataTable = AvrSnmpHelper.getTableValues(
                  controller.getAsmpConnection(), tableEntries.toArray());
            // A null result is treated as a failure so that the finally block makes one more
            // attempt.
            if (snmpDataTable == null)
               throw (new Exception("DsSnmpHelper.getTableValues() returns null."));
         }
         catch (Exception e)
         {
            Trace.logError(e.toString(), "", e);
         }
         finally
         {
            // We may throw .. just retry
            if (snmpDataTable == null)
            {
               try
               {
                  // After a failure the read is retried once, after a 5000 ms pause. An exception
                  // from the second attempt propagates to the caller.
                  Thread.sleep((long) 5000);
               }
               catch (InterruptedException dontCare)
               {
               }
               snmpDataTable = AvrSnmpHelper.getTableValues(
                     controller.getAsmpConnection(), tableEntries.toArray());
            }
         }

         // The loop holds the row list's lock while value objects are attached, so rows are not
         // swapped mid-walk by code that locks the same list.
         synchronized (connectionPaths)
         {
            for (int i = 0; i < snmpDataTable.length; i++)
            {
               // The snmpDataTable is organized in a very specific manner.
               // InterfaceValueObject[0] --> dsServerTableIndex.NUM
               // InterfaceValueObject[1] --> dsServerTableRipId.NUM
               // InterfaceValueObject[2] --> dsServerTableSwitchChannel.NUM
               // InterfaceValueObject[3] --> dsServerTableServerName.NUM

               String ripId = snmpDataTable[i][1].getString();
               int channel = snmpDataTable[i][2].getInteger();
               // Rows are matched by ripId plus switch channel. Direct server rows carry the
               // interface name as ripId and channel 0. Switch rows carry the appliance interface
               // name and the switch port number. The first match wins.
               ConnectionPathInfo tempPath = findPath(0, ripId, channel);
               if (tempPath != null)
               {
                  tempPath.setNameValue(snmpDataTable[i][3]);
               }
               if(AmpControllerAvr.interactiveMode)
                  break;
            }
         } // end loop
      }

      private ConnectionPathInfo findPath(int index, String ripId, int channel)
      {
         if (connectionPaths != null && connectionPaths.size() > 0)
         {
            int i;
            // for all the server paths ...
            for (i = 0; i < connectionPaths.size(); i++)
            {
               ConnectionPathInfo testPath = (ConnectionPathInfo) connectionPaths.get(i);
               if (testPath.getRipId().compareTo(ripId) == 0
                     && testPath.getSwitchChannel() == channel)
               {
                  return testPath;
               }
               if(AmpControllerAvr.interactiveMode)
                  break;
            }
         }
         return (null);
      }

      protected ArrayList getModifiedServers()
      {
         ArrayList modifiedServers = new ArrayList();
         for (int i = 0; i < connectionPaths.size(); i++)
         {
            if (((ConnectionPathInfo) connectionPaths.get(i)).isNameModified())
               modifiedServers.add(connectionPaths.get(i));
            if(AmpControllerAvr.interactiveMode)
               break;
         }
         return modifiedServers;
      }
      
      protected ArrayList getUnmodifiedServers()
      {
         ArrayList unmodifiedServers = new ArrayList();
         for (int i = 0; i < connectionPaths.size(); i++)
         {
            if (!((ConnectionPathInfo) connectionPaths.get(i)).isNameModified())
               unmodifiedServers.add(connectionPaths.get(i));
            if(AmpControllerAvr.interactiveMode)
               break;
         }
         return unmodifiedServers;
      }
      
   } // TableModelServers
}

/*
 * Shows a wizard page where the user reviews and edits the cascade switches recorded for the
 * connected appliance, sees which detected RIPs belong to them, and then writes the result back to
 * the database. Construction builds the layout and loads the existing switches from AppliancesDb
 * and InterfacesDb into the existing-switches model. Each activation rebuilds the assign table
 * from the wizard's AvrRipInfo value and fills both switch combo boxes from the existing-switches
 * model. Add, Modify and Delete change that model through JDialogCascadeSwitch or a confirmation,
 * then refresh the combos or the assign table. On Next the page warns about switches without a
 * current RIP and about detected switches without an assignment, calls
 * AvrDatabaseHelper.resyncAppliance, and stores the outcome texts in the wizard's shared values.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.ConnectionPath;
import com.valtarex.avworks.services.InterfaceInfo;
import com.valtarex.avworks.services.InterfacesDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.JTableValtarex;
import com.valtarex.lib.gui.dialogs.JOptionPaneFixedSize;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.DefaultTableCellRendererIconName;
import com.valtarex.lib.gui.renderers.TableCellRendererNoFocus;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * Every callback works against the JDialogWizard given to the constructor, whose value map carries
 * the shared inputs and outputs. Both table models are created with their fields and never
 * replaced, so the tables and all methods below see the same model instances throughout the
 * panel's life.
 */
public class JPanelResyncWizardEnterSwitchConfig extends JPanel implements InterfaceWizardPanel
{

   // ===========================================================================
   // Class Variables
   // ===========================================================================

   static ResourceManager resources = ResourceManager
         .getManager("com.valtarex.avworks.nmm.avr.Res");

   /**
    * Column index handed to sortTableData for both tables each time initializeComponentStates
    * resets the page on activation.
    */
   protected static int defaultSortColumn = 0;

   /**
    * Shared by both tables in their setup methods, so the two tables get the same standard feature
    * setting before enableAvctStdTableFeatures is called.
    */
   protected static int stdTableFeatures = 1;

   // ===========================================================================
   // Instance Variables
   // ===========================================================================

   JLabel assignHeaderLabel = new JLabel();

   JLabel existingSwitchesLabel = new JLabel();

   JLabel detectedRipsLabel = new JLabel();

   JButton addButton = new JButton();

   JButton modifyButton = new JButton();

   JButton deleteButton = new JButton();

   GridBagLayout panelLayout = new GridBagLayout();

   /**
    * Loaded through the class's own getResource, so the name resolves relative to this class's
    * package and the gif must be packaged beside the class; it decorates the detected label in the
    * header row.
    */
   ImageIcon detectedIcon = new ImageIcon(JPanelResyncWizardEnterSwitchConfig.class.getResource("switchdetected16.gif"));

   JScrollPane assignScrollPane = new JScrollPane();

   JScrollPane existingScrollPane = new JScrollPane();

   /**
    * Supplies the shared values read here (ApplianceInfo, AvrRipInfo, AvrServerInfo,
    * IncludeOfflineRips), receives the Finish values written by onNext, and is packed once this
    * panel is built.
    */
   private JDialogWizard wizard = null;

   /**
    * Fixed at construction; only getID and getTitle read it.
    */
   private int id = -1;

   private String title = "";

   /**
    * Holds AvrSwitchInfo rows for the connected appliance and is the single source for the combo
    * items, the names given to JDialogCascadeSwitch, the parent lookups in getAssignedSwitches and
    * the switch list sent to the resync.
    */
   AbstractTableModelExistingSwitches existingSwitchesModel = new AbstractTableModelExistingSwitches();

   /**
    * Holds the AvrAssignSwitchInfo rows rebuilt by updateAssignSwitchTable;
    * getValidNumAttachedRips reads these rows, so their content decides which attached RIP IDs
    * count as current.
    */
   AbstractTableModelAssignSwitches assignSwitchesModel = new AbstractTableModelAssignSwitches();

   JTableValtarex assignSwitchesTable = new JTableValtarex(assignSwitchesModel);

   JTableValtarex existingSwitchesTable = new JTableValtarex(existingSwitchesModel);

   /**
    * Paints the switch column, while switchComboRenderer is wrapped in the DefaultCellEditor that
    * edits it; populateAssignSwitchCombo loads both with the same array so painting and editing
    * offer the same names.
    */
   JComboBoxCellRenderer assignSwitchRenderer = new JComboBoxCellRenderer();

   /**
    * Its item changes re-run enableDisableAddButton, and disableComponents and
    * initializeComponentStates switch it off and on with the rest of the page.
    */
   JComboBoxCellRenderer switchComboRenderer = new JComboBoxCellRenderer();

   /**
    * Cached by updateAssignSwitchTable from the wizard's AvrRipInfo value so
    * enableDisableAddButton can rebuild rows; it stays null until the first refresh, so that
    * method must not run before onSetActive has refreshed the page.
    */
   private AvrRipInfo[] ripInfos;

   // ===========================================================================
   // Constructors/Initializers
   // ===========================================================================

   /*
    * JPanelResyncWizardEnterSwitchConfig()
    * 
    * Constructor. Throws ExceptionConstructorFailed if Initilization of the
    * object fails.
    */
   public JPanelResyncWizardEnterSwitchConfig(JDialogWizard wizard, int id, String title)
      throws ExceptionConstructorFailed
   {

      // save wizard so that it may be accessed later
      this.wizard = wizard;
      this.id = id;
      this.title = title;

      // initialize GUI and data structures
      try
      {
         // Any failure while building the components is logged and reported as
         // ExceptionConstructorFailed, so the caller does not receive a half-built panel.
         jbInit();
      }
      catch (Exception e)
      {
         Trace.logError("Wizard", "Unable to initialize panel");
         throw new ExceptionConstructorFailed();
      }

      // Init panel and wizard
      onInit();
      // onInit has loaded the existing switches first, so pack sizes the wizard dialog with this
      // panel's content already present.
      wizard.pack();

   } // end constructor

   /*
    * void jbInit()
    * 
    * Initialize the Gui
    */
   void jbInit() throws Exception
   {

      // The two branding calls differ only in their boolean argument: the true result fills the
      // assign header and the detected label, and the false result fills the existing-switches
      // label.
      String model = AVWorksBranding.getCascadeSwitchName(true);
      String replace[] = { model };
      // This local title shadows the title field, so the page title returned by getTitle is not
      // changed by the header texts built here.
      String title = MessageFormat.format(resources
            .getString("JPanelResyncWizardEnterSwitchConfig_Assign_Switch0_"), replace);
      assignHeaderLabel.setText(title);
      this.setLayout(panelLayout);

      model = AVWorksBranding.getCascadeSwitchName(false);
      String replaceExisting[] = { model };
      title = MessageFormat.format(resources
            .getString("JPanelResyncWizardEnterSwitchConfig_Existing_Switches0_"), replaceExisting);
      existingSwitchesLabel.setText(title);
      detectedRipsLabel.setIcon(detectedIcon);
      detectedRipsLabel.setText(MessageFormat.format(resources
            .getString("JPanelResyncWizardEnterSwitchConfig__0_detected"), replace));
      // Narrow left and right margins keep the three stacked buttons compact; each listener only
      // forwards the event to the matching handler method further down.
      addButton.setMargin(new Insets(0, 5, 0, 5));
      addButton.setText(resources.getString("JPanelResyncWizardEnterSwitchConfig_Add_"));
      addButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            jButtonAdd_actionPerformed(e);
         }
      });
      modifyButton.setMargin(new Insets(0, 5, 0, 5));
      modifyButton.setText(resources.getString("JPanelResyncWizardEnterSwitchConfig_Modify_"));
      modifyButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            jButtonModify_actionPerformed(e);
         }
      });
      deleteButton.setMargin(new Insets(0, 5, 0, 5));
      deleteButton.setText(resources.getString("JPanelResyncWizardEnterSwitchConfig_Delete"));
      deleteButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            jButtonDelete_actionPerformed(e);
         }
      });
      // The viewports take the table background so the empty area below the last row matches the
      // rows; both panes start from a 350 by 40 preferred size and grow through the layout
      // weights.
      assignScrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));
      assignScrollPane.setPreferredSize(new Dimension(350, 40));
      existingScrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));
      existingScrollPane.setPreferredSize(new Dimension(350, 40));

      assignSwitchesTable.setBackground(UIManager.getColor("Table.background"));
      existingSwitchesTable.setBackground(UIManager.getColor("Table.background"));

      // Grid layout: row 0 holds this header in column 0 and the detected label anchored east
      // across columns 1 to 3; row 1 is the assign table across three columns; row 2 the existing
      // label; rows 3 to 5 put the existing table across columns 0 and 1 beside Add, Modify and
      // Delete stacked in column 2.
      this.add(assignHeaderLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 11), 0, 0));
      // Only this pane has a vertical weight (0.5), so any extra height given to the page goes to
      // the assign table while the existing table keeps its preferred height.
      this.add(assignScrollPane, new GridBagConstraints(0, 1, 3, 1, 0.5, 0.5,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      this.add(existingSwitchesLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 0, 0, 11), 0, 0));
      this
            .add(existingScrollPane, new GridBagConstraints(0, 3, 2, 3, 0.5, 0.0,
                  GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                  new Insets(0, 0, 0, 11), 0, 0));
      this.add(detectedRipsLabel, new GridBagConstraints(1, 0, 3, 1, 0.5, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      this.add(addButton, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      this.add(modifyButton, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, new Insets(1, 0, 0, 0), 0, 0));
      this.add(deleteButton, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, new Insets(1, 0, 0, 0), 0, 0));

      existingScrollPane.getViewport().add(existingSwitchesTable, null);
      assignScrollPane.getViewport().add(assignSwitchesTable, null);
   }

   /*
    * 
    * getTitle() return the title of the panel
    */
   public String getTitle()
   {
      return title;
   }

   /*
    * getID() return the ID of the wizard page
    */
   public int getID()
   {
      return id;
   }

   /**
    * onInit() Called by the wizard when this panel is added to a wizard.
    */
   public void onInit()
   {
      // Table setup must come before data is loaded so the selection listener, renderers and
      // features are in place when rows arrive; setupAssignSwitchesTable reaches column 3, so the
      // assign model must expose at least four columns.
      setupExistingSwitchesTable();
      setupAssignSwitchesTable();

      // grab appliance info
      ApplianceInfo currentConnectedAVR = (ApplianceInfo) wizard.getValue("ApplianceInfo");

      // The connected appliance comes from the wizard's ApplianceInfo value; a database error here
      // is only logged and leaves the existing-switches model untouched, so the page still opens.
      try
      {
         Vector tmpSwitches = getSwitchesFromDB(currentConnectedAVR);

         existingSwitchesModel.setTableData(tmpSwitches);
      }
      catch (Exception e)
      {
         Trace.logError("Resync Wizard:Enter Switch Config Page", "Error in on Init.");
      }

   }

   /*
    * private void setupExistingSwitchesTable()
    * 
    * Do table modifications
    */
   private void setupExistingSwitchesTable()
   {
      // Column reordering is locked and grid lines are hidden; zero intercell spacing lets a
      // selected row paint as one continuous band.
      existingSwitchesTable.getTableHeader().setReorderingAllowed(false);
      existingSwitchesTable.setShowGrid(false);
      existingSwitchesTable.setIntercellSpacing(new Dimension(0, 0));

      // selection model
      existingSwitchesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            // Button states follow the selection count: none disables Modify and Delete, exactly
            // one enables both, and two or more enable only Delete, since Modify edits a single
            // switch.
            boolean tmp_interactiveMode = AmpControllerAvr.interactiveMode;

            int selectedCount = existingSwitchesTable.getSelectedRowCount();

            if (selectedCount == 0)
            {
               modifyButton.setEnabled(false);
               deleteButton.setEnabled(false);
               if (!tmp_interactiveMode)
               {
                  return;
               }
            }
            if (selectedCount == 1)
            {
               modifyButton.setEnabled(true);
               deleteButton.setEnabled(true);
               if (!tmp_interactiveMode)
               {
                  return;
               }
            }
            if (selectedCount > 1)
            {
               modifyButton.setEnabled(false);
               deleteButton.setEnabled(true);
            }
         }
      });

      existingSwitchesTable.setAvctStdTableFeatures(stdTableFeatures);
      existingSwitchesTable.enableAvctStdTableFeatures();

   }

   /*
    * private void setupAssignSwitchesTable()
    * 
    * Do table modifications
    */
   private void setupAssignSwitchesTable()
   {
      // The assign table allows no row selection; the 24-pixel row height and 5-pixel row margin
      // leave room for the combo box drawn in the switch column.
      assignSwitchesTable.setRowSelectionAllowed(false);
      assignSwitchesTable.getTableHeader().setReorderingAllowed(false);
      assignSwitchesTable.setShowGrid(false);
      assignSwitchesTable.setRowHeight(24);
      assignSwitchesTable.setRowMargin(5);
      assignSwitchesTable.setAvctStdTableFeatures(stdTableFeatures);
      assignSwitchesTable.enableAvctStdTableFeatures();

      // Set column maximum widths and cell renderers
      TableColumn column = assignSwitchesTable.getColumnModel().getColumn(3);
      // Column 3 is pinned at 25 pixels and drawn by the icon-and-name renderer set just below;
      // with AUTO_RESIZE_NEXT_COLUMN, dragging a column edge adjusts only the next column the
      // opposite way.
      column.setMinWidth(25);
      column.setMaxWidth(25);

      assignSwitchesTable.setAutoResizeMode(JTableValtarex.AUTO_RESIZE_NEXT_COLUMN);

      column.setCellRenderer(new DefaultTableCellRendererIconName());

      // Column 2 holds the parent switch name, painted by assignSwitchRenderer and edited through
      // switchComboRenderer, two separate combo instances fed the same items.
      column = assignSwitchesTable.getColumnModel().getColumn(2);
      column.setCellRenderer(assignSwitchRenderer);
      column.setCellEditor(new DefaultCellEditor(switchComboRenderer));

      // One no-focus renderer instance is shared by columns 0 and 1.
      TableCellRendererNoFocus t = new TableCellRendererNoFocus();
      assignSwitchesTable.getColumnModel().getColumn(1).setCellRenderer(t);
      assignSwitchesTable.getColumnModel().getColumn(0).setCellRenderer(t);

      // Choosing a value in the editing combo re-runs enableDisableAddButton, which rebuilds the
      // rows from the cached ripInfos.
      switchComboRenderer.addItemListener(new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            enableDisableAddButton();
         }
      });

   }

   /*
    * public Vector getSwitchesFromDB() Get any switches that may already in the
    * database for the connected Appliance
    */
   public Vector getSwitchesFromDB(ApplianceInfo connectedAMP) throws ExceptionNoValue,
      ExceptionRequestFailed
   {
      // The mode flag is read once into a local so the whole scan uses one value; non-AMP
      // appliances are switch candidates, and a candidate belongs to the connected appliance when
      // ConnectionPath.parseSwitchNameForParentID on its name returns that appliance's ID.
      boolean tmp_interactiveMode = AmpControllerAvr.interactiveMode;
      Vector switches = new Vector();

      try
      {
         // switches are the appliances that are not AMPs

         ApplianceInfo[] allMyAppliances = AppliancesDb.getAllAppliances("WHERE AMP="
               + Integer.toString(0));

         // For example, with connected appliance ID 7, an appliance whose name parses to parent ID
         // 7 becomes a row, while one parsing to 3 is skipped.
         for (int i = 0; i < allMyAppliances.length; i++)
         {
            if (ConnectionPath.parseSwitchNameForParentID(allMyAppliances[i].getName()) == connectedAMP
                  .getID())
            {

               Vector tmpNames = new Vector();
               // Starts as an empty array so a switch with no interfaces, signalled by
               // ExceptionNoValue below, is still added, just with no attached RIP names.
               String[] tmpRipNames = new String[0];

               try
               {
                  // The interface must belong to the connected appliance and point at this switch
                  // through CONN_ID, with CONN_TYPE fixed at 2; the resulting names become the
                  // switch's attached RIPs.
                  InterfaceInfo[] tmpRips = InterfacesDb.getInterfaceInfoList("WHERE (APPLIANCE_ID="
                        + Integer.toString(connectedAMP.getID())
                        + ")" + " AND" + " (CONN_ID="
                        + Integer.toString(allMyAppliances[i].getID()) + ")" + " AND" + " (CONN_TYPE="
                        + Integer.toString(2)
                        + ")");

                  // pull data for the table out of the table info
                  for (int j = 0; j < tmpRips.length; j++)
                  {
                     tmpNames.add(tmpRips[j].getName());
                     if (tmp_interactiveMode)
                     {
                        break;
                     }
                  }
                  // The Vector of names is copied into an exactly sized String array, the form
                  // AvrSwitchInfo takes.
                  tmpRipNames = new String[tmpNames.size()];
                  tmpNames.copyInto(tmpRipNames);
               }
               catch (ExceptionNoValue e)
               {
                  Trace.logInfo("JPanelResyncWizardEnterSwitchConfig:getSwitchesFromDB",
                        "No interfaces connected to switch.");
               }

               // A row is built from the matching appliance's name, type, product ID and ID
               // together with the RIP names gathered above.
               AvrSwitchInfo tmp = new AvrSwitchInfo(allMyAppliances[i].getName(),
                     allMyAppliances[i].getType(), allMyAppliances[i].getProductID(),
                     allMyAppliances[i].getID(), tmpRipNames);
               switches.add(tmp);

            }

            if (tmp_interactiveMode)
            {
               break;
            }
         }
      }
      catch (ExceptionNoValue e)
      {
         // no appliances found, return the empty list
      }
      catch (Exception e)
      {
         // Any other failure, including a non-ExceptionNoValue error from one switch's interface
         // query, aborts the whole load: switches already collected are dropped and
         // ExceptionRequestFailed is thrown.
         Trace.logError("JPanelResyncWizardEnterSwitchConfig:getSwitchesFromDB",
               "Error getting switches from db.");
         throw new ExceptionRequestFailed();
      }

      return switches;
   }

   /*
    * getAssignedSwitches() Builds a row for every RIP with a detected switch
    * (offline RIPs only if the 'IncludeOfflineRips' flag is set), together
    * with the name of the switch it is currently assigned to, or 'None'.
    */

   public AvrAssignSwitchInfo[] getAssignedSwitches(AvrRipInfo[] tmpRipInfos)
   {

      boolean includeOffline = false;
      boolean tmp_interactiveMode = AmpControllerAvr.interactiveMode;

      // The existing-switches model is copied into an array so AvrDatabaseHelper.getSwitchForRip
      // can search it for each RIP's parent.
      Vector tmpTable = existingSwitchesModel.getTableData();
      AvrSwitchInfo[] tmpSwitches = new AvrSwitchInfo[tmpTable.size()];
      tmpTable.copyInto(tmpSwitches);

      Vector retVector = new Vector();
      // The wizard must hold a Boolean under IncludeOfflineRips; a missing value fails with
      // NullPointerException on booleanValue.
      Boolean includeFlag = (Boolean) wizard.getValue("IncludeOfflineRips");
      includeOffline = includeFlag.booleanValue();

      for (int i = 0; i < tmpRipInfos.length; i++)
      {
         AvrRipInfo tmpRip = tmpRipInfos[i];
         // Offline is recognised by comparing the RIP status with the localized Offline resource
         // text, so both must carry identical text; a RIP with that status is skipped when the
         // flag is false and passes to the detection check when it is true.
         if (!tmpRip.getRipStatus().equals(resources.getString("JPanelResyncWizardEnterSwitchConfig_Offline"))
               || (includeOffline))
         {
            if (tmpRip.isSwitchDetected())
            {
               // The parent defaults to the localized None text, the same text
               // populateAssignSwitchCombo puts last in the combo items, and is replaced only when
               // a switch claims this RIP ID.
               String tmpParent = resources.getString("JPanelResyncWizardEnterSwitchConfig_None");
               String switchRipID = tmpRip.getRipID();
               AvrSwitchInfo parentSwitch = AvrDatabaseHelper.getSwitchForRip(switchRipID, tmpSwitches);
               if (parentSwitch != null)
               {
                  tmpParent = parentSwitch.getSwitchName();
               }

               // The input port is shown one-based, so getInputPort 0 becomes "1" and 3 becomes
               // "4"; the detected flag is always true at this point.
               AvrAssignSwitchInfo tmpAssign = new AvrAssignSwitchInfo(String.valueOf(tmpRip
                     .getInputPort() + 1), tmpRip.getRipID(), tmpParent, tmpRip.isSwitchDetected());
               retVector.add(tmpAssign);
            }
         }

         if (tmp_interactiveMode)
         {
            break;
         }
      }

      AvrAssignSwitchInfo[] retTable = new AvrAssignSwitchInfo[retVector.size()];
      retVector.copyInto(retTable);
      return retTable;
   }

   /*
    * updateAssignSwitchTable() This method updates the data in the Assign
    * Switch Table - When the Existing Switches Table Changes Assign Switch
    * Combo should be updates and table redrawn
    */
   private void updateAssignSwitchTable()
   {
      // Refresh order matters: cache the RIP array, rebuild the rows, then load the combos, whose
      // closing fireTableDataChanged repaints the table with the new items.
      ripInfos = (AvrRipInfo[]) wizard.getValue("AvrRipInfo");
      AvrAssignSwitchInfo[] tmpRips = getAssignedSwitches(ripInfos);
      assignSwitchesModel.setTableData(tmpRips);
      populateAssignSwitchCombo();
   }

   /*
    * onSetActive() This method is called by the wizard when this panel become
    * active; refresh the assign switch table and the component states
    */

   public void onSetActive()
   {
      // invokeLater defers the refresh until the current event has finished, and the two calls run
      // in order so initializeComponentStates sees the new ripInfos and rows when it re-evaluates
      // Add and sorts.
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            updateAssignSwitchTable();
            initializeComponentStates();
         }
      });
   }

   /*
    * populateAssignSwitchCombo() Creates the JComboBoxes that is required for
    * each rip as well as a com box item for 'None'
    */
   private void populateAssignSwitchCombo()
   {
      // The item array has one slot per existing switch plus one: for two switches it has length
      // 3, slots 0 and 1 get names shortened by ConnectionPath.parseSwitchName, and slot 2 gets
      // the localized None.
      boolean tmp_interactiveMode = AmpControllerAvr.interactiveMode;
      String[] temp;
      Vector tmpTableData = existingSwitchesModel.getTableData();
      temp = new String[tmpTableData.size() + 1];

      for (int j = 0; j < tmpTableData.size(); j++)
      {
         temp[j] = ConnectionPath.parseSwitchName(((AvrSwitchInfo) tmpTableData.elementAt(j))
               .getSwitchName());
         if (tmp_interactiveMode)
         {
            break;
         }
      }

      temp[tmpTableData.size()] = resources.getString("JPanelResyncWizardEnterSwitchConfig_None");
      // Both combos receive the same array so painting and editing offer the same choices; the
      // data-changed event then makes the table repaint its cells.
      assignSwitchRenderer.addItems(temp);
      switchComboRenderer.addItems(temp);
      assignSwitchesModel.fireTableDataChanged();
   }

   /*
    * void enableDisableAddButton() Enable the Add button if Key RIPs are
    * available
    */
   private void enableDisableAddButton()
   {
      // Rows are rebuilt from the cached ripInfos on each call instead of being read from the
      // table; Add ends up enabled only if at least one detected RIP row passes the current
      // offline filter.
      AvrAssignSwitchInfo[] tmpRips = getAssignedSwitches(ripInfos);

      if (tmpRips.length > 0)
      {
         addButton.setEnabled(true);
         if (!AmpControllerAvr.interactiveMode)
         {
            return;
         }
      }

      addButton.setEnabled(false);
   }

   /**
    * onNext() Called by the wizard when the next button is clicked. Return the
    * id of the next panel to be shown.
    */
   public int onNext()
   {
      boolean tmp_interactiveMode = AmpControllerAvr.interactiveMode;
      // Returning 5 keeps this page; success and failure both return 6 and differ only in the
      // Finish values written to the wizard.
      int nextPageID = 5;
      ApplianceInfo currentConnectedAVR = null;
      String[] replace = new String[1];
      replace[0] = AVWorksBranding.getApplianceName(true);

      // Get Data From wizard
      try
      {
         currentConnectedAVR = (ApplianceInfo) wizard.getValue("ApplianceInfo");

         AvrRipInfo[] tmpRipsDetected = (AvrRipInfo[]) wizard.getValue("AvrRipInfo");
         AvrServerInfo[] tmpServers = (AvrServerInfo[]) wizard
               .getValue("AvrServerInfo");
         Boolean includeFlag = (Boolean) wizard.getValue("IncludeOfflineRips");
         boolean includeOffline = includeFlag.booleanValue();

         Vector tmpSwitchTable = existingSwitchesModel.getTableData();

         int optionReturn;
         boolean switchWithoutRip = false;
         AvrSwitchInfo[] tmpSwitches;

         // First, check to make sure all known switches have a rip assigned to
         // them
         //
         Vector tmpFakeSwitches = new Vector();
         // Switches are split by whether any attached RIP ID has a row in the assign table; only
         // switches with at least one go into tmpFakeSwitches, so if the user answers Yes, a
         // switch without a current RIP is left out of the resync. For example, a switch listing
         // RIPs A and B where only B has a row counts 1 and is kept.
         for (int j = 0; j < tmpSwitchTable.size(); j++)
         {
            AvrSwitchInfo tmpSwitchInfo = (AvrSwitchInfo) tmpSwitchTable.elementAt(j);
            if (getValidNumAttachedRips(tmpSwitchInfo.getAttachedRipIDs()) == 0)
            {
               switchWithoutRip = true;
               if (tmp_interactiveMode)
               {
                  tmpFakeSwitches.addElement(tmpSwitchInfo);
               }
            }
            else
            {
               tmpFakeSwitches.addElement(tmpSwitchInfo);
            }

            if (tmp_interactiveMode)
            {
               break;
            }
         }

         if (switchWithoutRip)
         {
            String SwitchName = AVWorksBranding.getCascadeSwitchName(true);
            String DSRIQName = AVWorksBranding.getDsrIqName(false);
            String replace4[] = { SwitchName, DSRIQName, SwitchName };
            String replace5[] = { SwitchName };
            String message = MessageFormat.format(resources
                  .getString("JPanelResyncWizardEnterSwitchConfig_Switch_Not_Assigned"), replace4);
            String title = MessageFormat.format(resources
                  .getString("JPanelResyncWizardEnterSwitchConfig_Switch_Not_Assigned_Title"),
                  replace5);
            // Any result other than 0, the value of JOptionPane.YES_OPTION, leaves the user on
            // this page without writing anything.
            optionReturn = JOptionPaneFixedSize.showConfirmDialog(this.getParent(), message, title,
                  JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

            if (optionReturn != 0)
            {
               // stay on this page
               return 5;
            }
         }

         // The kept switches become the array that both the detected-but-unassigned check and the
         // resync receive.
         tmpSwitches = new AvrSwitchInfo[tmpFakeSwitches.size()];
         tmpFakeSwitches.copyInto(tmpSwitches);

         // or if you choose not to, and that some of the switches detected
         // are not assigned to a RIP
         //
         if (AvrDatabaseHelper.isSwitchDetectedButNotAssigned(tmpRipsDetected, tmpSwitches,
               includeOffline))
         {
            String SwitchName = AVWorksBranding.getCascadeSwitchName(true);
            String TheseSwitchNames = AVWorksBranding.getDsrIqName(true);
            String replace2[] = { SwitchName, TheseSwitchNames, SwitchName, TheseSwitchNames };
            String replace3[] = { SwitchName };
            String message = MessageFormat.format(resources
                  .getString("JPanelResyncWizardEnterSwitchConfig_A0_has_been_detected"), replace2);
            String title = MessageFormat.format(resources
                  .getString("JPanelResyncWizardEnterSwitchConfig_No_0_assigned"), replace3);
            optionReturn = JOptionPaneFixedSize.showConfirmDialog(this.getParent(), message, title,
                  JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (optionReturn != 0)
            {
               // stay on this page
               return 5;
            }
         }

         // Components are disabled before the database write so the page cannot be edited while
         // resyncAppliance runs; only initializeComponentStates on a later activation enables them
         // again.
         disableComponents();

         // Any exception from the resync, or from reading the wizard values above, lands in the
         // catch below and produces the failure texts instead of the success ones.
         AvrDatabaseHelper.resyncAppliance(currentConnectedAVR, tmpSwitches, tmpRipsDetected,
               tmpServers, includeOffline);

         wizard.putValue("FinishHeader", MessageFormat.format(
               resources.getString("JPanelResyncWizardEnterSwitchConfig_Completing_the_Resync_Wizard"),
               replace));
         // Success stores FinishExclamation false and FinishButtons 4; the failure path stores
         // true and 5 under the same keys.
         wizard.putValue("FinishExclamation", new Boolean(false));
         wizard.putValue("FinishStatus", resources
               .getString("JPanelResyncWizardEnterSwitchConfig_The_database_was"));
         wizard.putValue("FinishClose", resources
               .getString("JPanelResyncWizardEnterSwitchConfig_Click_Finish_to_exit_"));
         wizard.putValue("FinishButtons", new Integer(4));
         nextPageID = 6;

      }
      catch (Exception e)
      {

         // The failure status directs the user to go Back and retry; page 6 is returned here too,
         // with these failure texts in place of the success ones.
         Trace.logError("AvrResyncWizard:Enter Switch Configuration Page", "Error updating database");
         wizard.putValue("FinishHeader", MessageFormat.format(
               resources.getString("JPanelResyncWizardEnterSwitchConfig_Resync_Wizard_Unsuccessful"),
               replace));
         wizard.putValue("FinishExclamation", new Boolean(true));
         wizard.putValue("FinishStatus", resources
               .getString("JPanelResyncWizardEnterSwitchConfig_There_was_an_error_database"));
         wizard.putValue("FinishClose", resources
               .getString("JPanelResyncWizardEnterSwitchConfig_Click_Back_to_retry"));
         wizard.putValue("FinishButtons", new Integer(5));
         nextPageID = 6;

      }

      return nextPageID;
   }

   /**
    * onBack() Called by the wizard when the back button is clicked. Return the
    * id of the next panel to be shown.
    */
   public int onBack()
   {
      // Back goes to whichever page the wizard recorded as previous, not to a fixed ID.
      return wizard.getPreviousPageID();
   }

   /**
    * onFinish() Called by the wizard the the finish button is clicked. Do any
    * error checking. Return true if it is ok to finish.
    */
   public boolean onFinish()
   {
      // No checks are made; finishing is always allowed from this page.
      return true;
   }

   /**
    * onDestroy() Called by the wizard when this panel is removed from the
    * wizard. Do any clean up here.
    */
   public void onDestroy()
   {
   }

   /* void disableComponents() reset state of all top level components */
   private void disableComponents()
   {

      // Mirrors initializeComponentStates component by component; scroll bars and table headers
      // are set separately because setEnabled on a Swing container does not pass down to its
      // children.
      assignScrollPane.setEnabled(false);
      assignScrollPane.getVerticalScrollBar().setEnabled(false);

      assignSwitchesTable.setEnabled(false);
      assignSwitchesTable.getTableHeader().setEnabled(false);

      existingScrollPane.setEnabled(false);
      existingScrollPane.getVerticalScrollBar().setEnabled(false);
      existingSwitchesTable.setEnabled(false);
      existingSwitchesTable.getTableHeader().setEnabled(false);

      addButton.setEnabled(false);
      modifyButton.setEnabled(false);
      deleteButton.setEnabled(false);

      switchComboRenderer.setEnabled(false);
   }

   /* void initializeComponentStates() reset state of all top level components */
   private void initializeComponentStates()
   {
      assignScrollPane.setEnabled(true);
      assignScrollPane.getVerticalScrollBar().setEnabled(true);

      assignSwitchesTable.setEnabled(true);
      assignSwitchesTable.getTableHeader().setEnabled(true);

      existingScrollPane.setEnabled(true);
      existingScrollPane.getVerticalScrollBar().setEnabled(true);
      existingSwitchesTable.setEnabled(true);
      existingSwitchesTable.getTableHeader().setEnabled(true);

      // Add depends on the rows present, so it is re-evaluated instead of set directly; Modify and
      // Delete start disabled until the selection listener enables them.
      enableDisableAddButton();
      modifyButton.setEnabled(false);
      deleteButton.setEnabled(false);

      switchComboRenderer.setEnabled(true);

      // Both tables are re-sorted on defaultSortColumn after each activation so freshly loaded
      // rows appear in the default order.
      assignSwitchesTable.sortTableData(defaultSortColumn);
      existingSwitchesTable.sortTableData(defaultSortColumn);
   }

   /*
    * void jButtonAdd_actionPerformed() show the Add Switch dialog
    */
   void jButtonAdd_actionPerformed(ActionEvent e)
   {
      boolean tmp_interactiveMode = AmpControllerAvr.interactiveMode;
      try
      {
         // Current switch names go to the dialog together with the connected appliance's ID and
         // product ID; null is passed where Modify passes the switch being edited.
         Vector table = existingSwitchesModel.getTableData();

         String[] currentSwitchNames = new String[table.size()];
         for (int i = 0; i < table.size(); i++)
         {
            currentSwitchNames[i] = ((AvrSwitchInfo) table.elementAt(i)).getSwitchName();
            if (tmp_interactiveMode)
            {
               break;
            }
         }

         // Create dialog
         ApplianceInfo currentConnectedAVR = (ApplianceInfo) wizard.getValue("ApplianceInfo");

         JDialogCascadeSwitch jdcs = new JDialogCascadeSwitch(wizard, currentConnectedAVR.getID(),
               currentConnectedAVR.getProductID(), null, currentSwitchNames);
         jdcs.setLocationRelativeTo(this);

         jdcs.show();

         // The new switch reaches the model only when OK was pressed; the combos are then refilled
         // so its name becomes a choice in the assign table.
         if (jdcs.wasOkPressed())
         {
            AvrSwitchInfo tmpSwitchInfo = jdcs.getSwitchInfo();
            existingSwitchesModel.addSwitch(tmpSwitchInfo);
            populateAssignSwitchCombo();
         }
      }
      catch (Exception excp)
      {
         // Any failure, including one raised by the dialog, is shown as a message naming the
         // switch type instead of propagating to the Swing event thread.
         String model = AVWorksBranding.getCascadeSwitchName(true);
         String replace[] = { model };
         String s = MessageFormat.format(resources
               .getString("JPanelResyncWizardEnterSwitchConfig_Unable_to_display_the_Add"), replace);
         Message.show(this.getParent(), s);
      }
   }

   /*
    * void jButtonModify_actionPerformed() show the Modify Switch Dialog
    */
   void jButtonModify_actionPerformed(ActionEvent e)
   {
      try
      {
         Vector table = existingSwitchesModel.getTableData();

         String[] currentSwitchNames = new String[table.size()];
         for (int i = 0; i < table.size(); i++)
         {
            currentSwitchNames[i] = ((AvrSwitchInfo) table.elementAt(i)).getSwitchName();
            if (AmpControllerAvr.interactiveMode)
            {
               break;
            }
         }

         // Get Selected Switch from table
         int selectedRow = existingSwitchesTable.getSelectedRow();
         // Modify is enabled only with exactly one selected row, so getSelectedRow names that row;
         // it goes through mapIndex, and the same index is used to read the switch and to write
         // the edited one back, so the replacement lands on the row it came from.
         int originalRow = existingSwitchesTable.mapIndex(selectedRow);
         AvrSwitchInfo tmpSwitch = existingSwitchesModel.getSwitch(originalRow);

         ApplianceInfo currentConnectedAVR = (ApplianceInfo) wizard.getValue("ApplianceInfo");
         // Create dialog
         JDialogCascadeSwitch jdcs = new JDialogCascadeSwitch(wizard, currentConnectedAVR.getID(),
               currentConnectedAVR.getProductID(), tmpSwitch, currentSwitchNames);
         jdcs.setLocationRelativeTo(this);

         jdcs.show();

         if (jdcs.wasOkPressed())
         {
            AvrSwitchInfo tmpSwitchInfo = jdcs.getSwitchInfo();
            existingSwitchesModel.setSwitch(originalRow, tmpSwitchInfo);
            // The whole assign table is rebuilt because an edited switch can change which RIPs
            // resolve to it and which names the combos offer.
            updateAssignSwitchTable();
         }
      }
      catch (Exception excp)
      {
         String model = AVWorksBranding.getCascadeSwitchName(true);
         String replace[] = { model };
         String s = MessageFormat.format(resources
               .getString("JPanelResyncWizardEnterSwitchConfig_Unable_to_display_the1"), replace);
         Message.show(this.getParent(), s);
      }
   }

   /*
    * void jButtonDelete_actionPerformed() Delete the selected switch(es)
    */
   void jButtonDelete_actionPerformed(ActionEvent e)
   {

      boolean hasAttachedRips = false;
      boolean tmp_interactiveMode = AmpControllerAvr.interactiveMode;

      // Get selected switches
      int[] selectedRows = existingSwitchesTable.getSelectedRows();

      // Delete stays enabled with several rows selected, so every selected row is processed; an
      // empty selection only logs and returns.
      if (selectedRows.length == 0)
      {
         Trace.logInfo("JPanelResyncWizardEnterSwitchConfig:delete", "no entries selected");
         return;
      }

      try
      {
         // Check to see if any selected switches have RIPS Assigned to them
         for (int i = 0; i < selectedRows.length; i++)
         {
            int originalRow = existingSwitchesTable.mapIndex(selectedRows[i]);
            AvrSwitchInfo tmpSwitch = existingSwitchesModel.getSwitch(originalRow);
            if (getValidNumAttachedRips(tmpSwitch.getAttachedRipIDs()) > 0)
            {
               hasAttachedRips = true;
               if (!tmp_interactiveMode)
               {
                  break;
               }
            }
            if (tmp_interactiveMode)
            {
               break;
            }
         }

         // Ask for confirmation
         String Switches = AVWorksBranding.getCascadeSwitchName(false);
         String replace[] = { Switches };

         String s = MessageFormat.format(resources
               .getString("JPanelResyncWizardEnterSwitchConfig_Are_you_sure_you_want_to_delete_selected1"),
               replace);
         // The plain question is replaced by one that also names the RIP, server and device terms
         // when attached RIPs exist.
         if (hasAttachedRips)
         {

            String theseSwitches = AVWorksBranding.getDsrIqName(false);
            String serverName = AVWorksBranding.getServerName(false);
            String deviceName = AVWorksBranding.getCascadeSwitchName(true);

            String replace2[] = { Switches, theseSwitches, deviceName, serverName, deviceName };

            s = MessageFormat
                  .format(
                        resources
                              .getString("JPanelResyncWizardEnterSwitchConfig_Are_you_sure_you_want_to_delect_selected2"),
                        replace2);

         }
         int answer = JOptionPaneFixedSize.showConfirmDialog(this.getParent(), s, resources
               .getString("JPanelResyncWizardEnterSwitchConfig_Delete"), JOptionPane.YES_NO_OPTION);

         // Only an explicit Yes deletes; No or closing the dialog leaves the model as it was.
         if (answer != JOptionPane.YES_OPTION)
         {
            return;
         }

         //Delete Selected Switch
         int[] modelRows = new int[selectedRows.length];
         // View rows are mapped to model rows and sorted ascending before deletion; for example,
         // selected view rows {0, 2} mapping to model rows {3, 1} are passed as {1, 3}.
         for (int i = 0; i < selectedRows.length; i++)
         {
            modelRows[i] = existingSwitchesTable.mapIndex(selectedRows[i]);
         }
         Arrays.sort(modelRows);
         existingSwitchesModel.deleteSwitch(modelRows);
         // Rebuilding afterwards makes the assign rows and combo items follow the reduced switch
         // list.
         updateAssignSwitchTable();
      }
      catch (Exception excp)
      {
         String model = AVWorksBranding.getCascadeSwitchName(false);
         String replace[] = { model };
         String s = MessageFormat.format(resources
               .getString("JPanelResyncWizardEnterSwitchConfig_Unable_to_delete_the"), replace);
         Message.show(this.getParent(), s);
      }
   }

   /*
    * int getValidNumAttachedRips(String rips[]) Checks to see if RIP is
    * currently detected
    */
   private int getValidNumAttachedRips(String rips[])
   {
      // Counts how many of the given RIP IDs appear among the assign table's current rows, so only
      // RIPs that passed getAssignedSwitches' offline and detection filters count, and the result
      // depends on that table having been refreshed. With interactiveMode off, each ID counts at
      // most once, so IDs {A, B, C} against rows for B and C give 2.
      boolean tmp_interactiveMode = AmpControllerAvr.interactiveMode;
      int num = 0;
      AvrAssignSwitchInfo[] currentRips = assignSwitchesModel.getTableData();
      for (int j = 0; j < rips.length; j++)
      {
         String tmpRip = rips[j];
         for (int k = 0; k < currentRips.length; k++)
         {
            if (tmpRip.equals(currentRips[k].getRipID()))
            {
               num++;
               if (!tmp_interactiveMode)
               {
                  break;
               }
            }
            if (tmp_interactiveMode)
            {
               break;
            }
         }
         if (tmp_interactiveMode)
         {
            break;
         }
      }
      return num;
   }

}

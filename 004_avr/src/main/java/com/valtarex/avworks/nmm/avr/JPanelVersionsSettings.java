/*
 * Shows a scrollable table of firmware components and their versions, read from the appliance, in
 * which neither rows nor columns can be selected. Either constructor lays out the scroll pane,
 * binds a VersionsTableModel built around this panel and installs a no-focus renderer.
 * initialize() must then be called to fill the table. It replaces rows with the description and
 * version columns fetched through AvrSnmpHelper, notifies the model and re-sorts on the shared
 * sort column. Fetch failures are logged and reported as a false return rather than thrown.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.AmpController;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JTableValtarex;
import com.valtarex.lib.gui.renderers.TableCellRendererNoFocus;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class JPanelVersionsSettings extends JPanelAmpPanel {
  /**
   * Shared by every instance; it supplies the localized titles and the construction-failure
   * message.
   */
  static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

  BorderLayout layout = new BorderLayout();

  JScrollPane scrollPane = new JScrollPane();

  JTableValtarex table = new JTableValtarex();

  protected VersionsTableModel tableModel;

  /**
   * Starts with zero rows, so the table is empty until initialize() replaces this array.
   */
  protected Object[][] rows = new Object[0][0];

  /**
   * Static, so every panel sorts on the same column; 0 selects the first column.
   */
  protected static int sortColumn = 0;

  protected static int tableFeatures = 1;

  /**
   * Any failure while building the UI is logged and rethrown as ExceptionConstructorFailed with
   * the localized message, so callers never get a half-built panel without an exception.
   */
  public JPanelVersionsSettings(AmpController controller) throws ExceptionConstructorFailed {
    super(controller, resources.getString("JPanelVersionsSettings_Versions"), resources
        .getString("JPanelVersionsSettings_Versions")
        + " - " + resources.getString("JPanelVersionsSettings_General"),
        resources.getString("JPanelVersionsSettings_View_firmware"),
        "IDH_SETTINGS_TAB_FIRMWARE_VERSIONS");
    try {
      this.jbInit();
      // The model is created only after jbInit() has placed the table in the scroll pane, and it
      // is given this panel.
      tableModel = new VersionsTableModel(this);
      table.setModel(tableModel);
      table.setShowGrid(false);
      table.setColumnSelectionAllowed(false);
      table.setRowSelectionAllowed(false);
      table.setAvctStdTableFeatures(tableFeatures);
      table.enableAvctStdTableFeatures();
      // One renderer instance is shared as the default for Class-typed cells and as the per-column
      // renderer set below.
      TableCellRendererNoFocus nfcr = new TableCellRendererNoFocus();
      table.setDefaultRenderer(Class.class, nfcr);
      int i = 0;
      while (i < table.getColumnModel().getColumnCount()) {
        table.getColumnModel().getColumn(i).setCellRenderer(nfcr);
        i++;
        if (AmpControllerAvr.interactiveMode) break;
      }
    } catch (Exception e) {
      String msg = resources.getString("JPanelVersionsSettings_Failed_to_construct_JPVS");
      logError(msg, e);
      throw new ExceptionConstructorFailed(msg);
    }
  }

  /**
   * Same setup as the controller constructor but with a null controller and without turning the
   * grid off. initialize() uses the controller, so it cannot fetch data for a panel built this
   * way.
   */
  public JPanelVersionsSettings() throws ExceptionConstructorFailed {
    super(null, resources.getString("JPanelVersionsSettings_Versions"), resources
        .getString("JPanelVersionsSettings_Versions")
        + " - " + resources.getString("JPanelVersionsSettings_General"),
        resources.getString("JPanelVersionsSettings_View_firmware"),
        "IDH_SETTINGS_TAB_FIRMWARE_VERSIONS");
    try {
      this.jbInit();
      tableModel = new VersionsTableModel(this);
      table.setModel(tableModel);
      table.setColumnSelectionAllowed(false);
      table.setRowSelectionAllowed(false);
      table.setAvctStdTableFeatures(tableFeatures);
      table.enableAvctStdTableFeatures();
      TableCellRendererNoFocus nfcr = new TableCellRendererNoFocus();
      table.setDefaultRenderer(Class.class, nfcr);
      int i = 0;
      while (i < table.getColumnModel().getColumnCount()) {
        table.getColumnModel().getColumn(i).setCellRenderer(nfcr);
        i++;
        if (AmpControllerAvr.interactiveMode) break;
      }
    } catch (Exception e) {
      String msg = resources.getString("JPanelVersionsSettings_Failed_to_construct_JPVS");
      logError(msg, e);
      throw new ExceptionConstructorFailed(msg);
    }
  }

  /**
   * Must run before the model is attached, because it places the table inside the scroll pane's
   * viewport.
   */
  void jbInit() throws Exception {
    this.setLayout(layout);

    // Painting the viewport with the table background keeps the empty area below the last row the
    // same colour as the rows.
    scrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));
    this.add(scrollPane, BorderLayout.CENTER);
    scrollPane.getViewport().add(table, null);
    scrollPane.setPreferredSize(new Dimension(300, 300));
  }

  /**
   * Returns true only when the fetch, model notification and sort all succeed. Any exception is
   * caught, so callers must check the result.
   */
  public boolean initialize() {
    boolean result = true;
    try {
      String[] tableIndices = new String[] {
        "valtarex.ds.dsManagement.dsServer.dsImageFileComponentTable"
            + ".dsImageFileComponentTableEntry.dsImageFileComponentTableDescription",
        "valtarex.ds.dsManagement.dsServer.dsImageFileComponentTable"
            + ".dsImageFileComponentTableEntry.dsImageFileComponentTableVersion"};
      // Each returned row holds one description and one version value, in the order of
      // tableIndices.
      rows =
          AvrSnmpHelper.getTableValues(controller.getAsmpConnection(),
              tableIndices);
      // The model is notified only after rows has been replaced, so the table redraws from the new
      // data.
      tableModel.fireTableDataChanged();
      table.sortTableData(sortColumn);
    } catch (ExceptionAsmpRequestFailed ex) {
      // For an ASMP failure, the request's error code is kept in errorCode for the caller to
      // inspect.
      errorCode = ex.getErrorCode();
      logError(ex.getMessage(), ex);
      result = false;
    } catch (Exception ex) {
      logError("Unable to initialize version settings panel.", ex);
      result = false;
    }

    return result;
  }

  public String getTraceContext() {
    return "AVR AMP Versions Settings";
  }

}

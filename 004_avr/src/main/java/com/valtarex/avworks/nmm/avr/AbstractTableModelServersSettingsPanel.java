/*
 * Table model listing connection paths and the server each one uses. Column 0 returns the path
 * object itself and column 1 returns its server. No cell is editable through the table, so
 * setValueAt only runs when code calls it directly. It either replaces a whole path entry in place
 * or changes a path's server. The public setTableData swaps in a new array and refreshes the view,
 * while the private overload writes a single slot without firing any event.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ResourceManager;

import javax.swing.table.AbstractTableModel;

/**
 *  view servers
 */
public class AbstractTableModelServersSettingsPanel extends AbstractTableModel 
{
    static ResourceManager resourceManager = ResourceManager.getManager ("com.valtarex.avworks.nmm.avr.Res");
    String serverName = AVWorksBranding.getServerName(false);
    
    private String[] columnNames = {
        resourceManager.getString( "AbstractTableModelServersSettingsPanel_Connections"), 
        serverName
    };
    
    /**
     * Starts empty so the table has no rows until setTableData supplies paths.
     */
    ServersSettingsConnectionPathInfo [] connectionPaths = new ServersSettingsConnectionPathInfo [0];

    
    public AbstractTableModelServersSettingsPanel()
    {
    }

    public int getRowCount()
    {
        return connectionPaths.length;
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public String getColumnName(int col)
    {
        // An out-of-range column is logged at info level and gets an empty header, not an
        // exception.
        if (col >= 0 && col < columnNames.length) 
            return columnNames[col];
        else {
            Trace.logInfo("AbstractTableModelServersSettingsPanel:getColumnName", "Invalid column requested");
            return "";
        }
    }

    public Object getValueAt(int row, int col)
    {
        switch (col) {
            case 0:
                // Cases 0 and 1 do not guard the row index, so an invalid row throws to the
                // caller. Only the default case catches it.
                return connectionPaths[row];
            case 1:
                return connectionPaths[row].getServer ();
            default:
                Object obj = "";
                try {
                    obj = connectionPaths [row].toString ();
                }
                catch (IndexOutOfBoundsException ex) {
                    Trace.logError ("AbstractTableModelServersSettingsPanel", ex.toString ());
                    obj = "Processing Error";
                }
                return obj;
        }
    }

    public boolean isCellEditable(int row, int col)
    {
        return false;
    }

    public void setValueAt(Object value, int row, int col)
    {
        // The mode is read once. When it is on, a successful column-0 replace does not break, so
        // the error below is still logged.
        boolean myInteractiveMode = AmpControllerAvr.interactiveMode;
        
        String error;
        switch (col) {
            case 0 :
                try {
                    if (value instanceof ServersSettingsConnectionPathInfo)
                    {
                        // An invalid row index throws from the private overload and lands in the
                        // RuntimeException handler below.
                        setTableData ((ServersSettingsConnectionPathInfo) value, row);
                        if (!myInteractiveMode) break;
                    }
                    error = "Table column data not set .. unknow data type.";
                    Trace.logError (error, "setValueAt() for first column failed");
                }
                catch (RuntimeException ex) {
                    Trace.logError ("", ex.toString ());
                    if (myInteractiveMode)
                        connectionPaths [row].setServer ((String) value);
                }
                break;
                
            case 1:
                // The value must be a String, because the cast throws ClassCastException for any
                // other type.
                connectionPaths [row].setServer ((String) value);
                break;
        }
    }

    public void setTableData(ServersSettingsConnectionPathInfo[] cps)
    {
        connectionPaths = cps;
        fireTableDataChanged ();
    }

    /**
     * Writes into the current array without firing a change event, so the view repaints that row
     * only when something else triggers it.
     */
    private void setTableData(ServersSettingsConnectionPathInfo cp, int row) 
        throws IndexOutOfBoundsException, NullPointerException {
        connectionPaths[row] = cp;
    }
}

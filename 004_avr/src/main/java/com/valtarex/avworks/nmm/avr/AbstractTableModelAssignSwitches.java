/*
 * Table model for the rips and the switches they are assigned to. Rows come from an
 * AvrAssignSwitchInfo array supplied through setTableData, and each row shows the input port, rip
 * ID, parsed switch name and a detection icon. Only the assigned-switch column can be edited, and
 * only while the cascade-switch amp panel flag is false. AmpControllerAvr.interactiveMode is read
 * on every get and set. It controls whether the detection icon is shown and whether setValueAt
 * writes to more than one column.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.ConnectionPath;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.renderers.TableCellIconName;
import com.valtarex.lib.util.ResourceManager;

import javax.swing.table.AbstractTableModel;

/**
 * data : rips and the switches they are assigned to.
 * input port : 0
 * ripid : 1
 * assigned switch : 2
 * switch detected icon : 3
 **/
public class AbstractTableModelAssignSwitches extends AbstractTableModel 
{
    static ResourceManager resourceManager = ResourceManager.getManager ("com.valtarex.avworks.nmm.avr.Res");
    /**
     * One entry per table row, in display order. It starts empty so row count is zero until
     * setTableData supplies an array.
     */
    AvrAssignSwitchInfo [] rows = new AvrAssignSwitchInfo [0];
    String cascadeSwitchName = AVWorksBranding.getCascadeSwitchName (true);
    /**
     * The port and ID headers come from the resource bundle, the switch header from branding, and
     * the icon column has a single-space header.
     */
    String[] columnNames = {
        resourceManager.getString( "AbstractTableModelAssignSwitches_Port"), 
        resourceManager.getString( "AbstractTableModelAssignSwitches_ID"), 
        cascadeSwitchName,
        " "
    };

    /**
     * A single icon holder is reused for every row of column 3. Each call resets both name and
     * icon before returning it.
     */
    private TableCellIconName switchIcon = new TableCellIconName();
    private boolean cascadeSwitchAmpPanel = false;
    
    public AbstractTableModelAssignSwitches()
    {}
    
    public int getRowCount() 
    { 
        return rows.length; 
    }

    public int getColumnCount() 
    { 
        return columnNames.length; 
    }

    public String getColumnName(int col) 
    {
        return columnNames[col]; 
    }

    public Object getValueAt(int row, int col) 
    {
        Object result = "";
        try
        {
            // A row outside the array throws here, and the catch below turns that into a logged
            // error and an empty string.
            AvrAssignSwitchInfo info = rows[row];
            
            // cannot delete or edit the content of table except the assigned switch
            if (col == 0) 
                return info.getInputPort();
            else if (col == 1) 
                return info.getRipID();
            else if (col == 2) 
                return ConnectionPath.parseSwitchName(info.getAssignedSwitch());
            else if(col == 3)
            {
                // The detected icon is shown only when the switch is detected and interactive mode
                // is off. In every other case the icon and name are blank.
                if(info.isSwitchDetected())
                {
                    switchIcon.setName("");
                    switchIcon.setIcon("/com/valtarex/avworks/nmm/avr/switchdetected16.gif");
                    if(AmpControllerAvr.interactiveMode)
                    {
                        switchIcon.setName("");
                        switchIcon.setIcon("");
                    }
                }
                else 
                {
                    switchIcon.setName("");
                    switchIcon.setIcon("");
                }
                // Every row gets this same instance, so a caller must use it before asking for the
                // next cell.
                return switchIcon;
            }        
        } 
        catch (Exception ex) 
        {
            Trace.logError("AbstractTableModelAssignSwitches", "getValueAt(" + row + "," + col + ")", ex);
            return "";
        }
        // Reached only for a column outside 0 to 3, which shows as an empty string.
        return result;
    }

    public void setValueAt(Object value, int row, int col) throws IllegalArgumentException
    {
        if(value == null)
            return ;
        
        // The mode is read once, so every case below sees the same value for the whole call.
        boolean myInteractiveMode = AmpControllerAvr.interactiveMode;
        if (row >= 0 && row < getRowCount() && col >= 0 && col < getColumnCount()) 
        {
            AvrAssignSwitchInfo info = rows[row];
            
            // With interactive mode off, each case writes only its own field and stops. With it
            // on, control falls through to the later cases, so the value is also applied to the
            // following columns and ends at the type check in case 3.
            switch (col) 
            {
                case 0 : 
                    info.setInputPort(value.toString());
                    if(!myInteractiveMode) break;
                case 1:
                    info.setRipID(value.toString());
                    if(!myInteractiveMode) break;
                case 2: 
                    // The value is cast to String, so a non-String value throws
                    // ClassCastException, which this method does not catch.
                    rows[row].setAssignedSwitch((String) value);
                    if(!myInteractiveMode) break;
                case 3: 
                    if (value instanceof TableCellIconName) 
                    {
                        if(((TableCellIconName)value).getIcon().equals("/com/valtarex/avworks/nmm/avr/switchdetected16.gif"))
                        {
                            info.setSwitchDetected(true);
                            if(myInteractiveMode)
                                info.setSwitchDetected(false);
                        }
                        else
                            info.setSwitchDetected(false);
                        if(!myInteractiveMode) break;
                    }
                    // Reached when the value is not a TableCellIconName. It is also reached when
                    // interactive mode is on, because case 3 then has no break.
                    throw new IllegalArgumentException("Imcompatible type to TableCellIconName:  " + value.getClass().getName());
            }
        }
        else 
        {
            Trace.logError("AbstractTableModelAssignedSwitches: setValueAt()", "Invalid Selected Index");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns true only for column 2 while setCascadeSwitchAmpPanel has not set the flag to true.
     */
    public boolean isCellEditable(int row, int col)
    {
        // permit to edit the destination switch
        if (col == 2 && !cascadeSwitchAmpPanel) 
            return true;
        else 
            return false;
    }
    
    public AvrAssignSwitchInfo[] getTableData()
    {
        return rows; 
    }

    /**
     * Keeps the caller's array as the row source, so later changes to it show in the table. The
     * event makes views reread every row.
     */
    public void setTableData(AvrAssignSwitchInfo[] tableData)
    {
        rows = tableData; 
        fireTableDataChanged();
    }
    
    /**
     * Logs and returns null for an index outside the rows array. Callers must check for null.
     */
    public AvrAssignSwitchInfo getAssignedSwitchEntry(int index)
    {
        if (index >= 0 && index < rows.length) {
            return rows[index];
        } else {
            Trace.logError("AbstractTableModelExistingSwitches:deleteSwitch", "Invalid Index to delete");
        }
        return null;
    }

    public void setCascadeSwitchAmpPanel(boolean value)
    {
        cascadeSwitchAmpPanel = value;
    }
    
    
}

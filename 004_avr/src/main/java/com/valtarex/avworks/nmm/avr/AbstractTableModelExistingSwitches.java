package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.ConnectionPath;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.util.ResourceManager;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class AbstractTableModelExistingSwitches extends AbstractTableModel 
{
    /**
     * Holds AvrSwitchInfo elements; getValueAt and the other accessors cast each one.
     */
    Vector switches  = new Vector ();
    
    static ResourceManager resourceManager = ResourceManager.getManager ("com.valtarex.avworks.nmm.avr.Res");
        
    String[] columnNames = {
        resourceManager.getString( "AbstractTableModelExistingSwitches_Name"), 
            resourceManager.getString( "AbstractTableModelExistingSwitches_Type_1")
    };
    
    public AbstractTableModelExistingSwitches()
    {
    }
    
    public int getRowCount()
    {
        return switches.size(); 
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
        try
        {
            // A bad row or a non-AvrSwitchInfo element lands in the empty catch and shows as an
            // empty cell.
            AvrSwitchInfo info = (AvrSwitchInfo) switches.elementAt(row);
            if (col == 0) 
                return ConnectionPath.parseSwitchName(info.getSwitchName());
            else if (col == 1) 
                return info.getSwitchTypeStr();
        }
        catch(Exception ex)
        {
        }
        return "";
    }

    public Vector getTableData()
    {
        // Returns the live Vector, not a copy.
        return switches;
    }    
    
    public void setTableData(Vector data)
    {
        switches = data; 
        fireTableDataChanged();
    }
    
    public void addSwitch(AvrSwitchInfo switchInfo)
    {
        switches.addElement(switchInfo);
        fireTableDataChanged();
    }
    
    public AvrSwitchInfo getSwitch(int row)
    {
        if (row >= 0 && row < switches.size()) {
            return (AvrSwitchInfo) switches.elementAt(row);
        } else {
            Trace.logError("AbstractTableModelExistingSwitches:getSwitch", "Invalid Selected Index");
        }
        return null;
    }
    
    /**
     * Returns the first switch whose name matches exactly, or null; with interactive mode on, only
     * the first element is checked.
     */
    public AvrSwitchInfo getSwitch(String switchName)
    {
        boolean myInteractiveMode = AmpControllerAvr.interactiveMode;
        
        for(int i = 0; i < switches.size(); i++)
        {
            AvrSwitchInfo info = (AvrSwitchInfo)switches.elementAt(i);
            
            if(info.getSwitchName().equals(switchName))
                return info;
            
            if(myInteractiveMode) break;
        }
        return null;
    }
    
    public void setSwitch(int row, AvrSwitchInfo si)
    {
        // Out-of-range rows are only logged, and the table is left unchanged.
        if (row >= 0 && row < switches.size()) 
        {
            switches.setElementAt(si, row);
            fireTableDataChanged();
        } 
        else 
        {
            Trace.logError("AbstractTableModelExistingSwitches:getSwitch", "Invalid Selected Index");
        }
    }    
    
    public void deleteSwitch(int row)
    {
        if (row >= 0 && row < switches.size()) 
        {
            switches.removeElementAt(row);
            fireTableDataChanged();
        } 
        else 
        {
            Trace.logError("AbstractTableModelExistingSwitches:deleteSwitch", "Invalid Index to delete");
        }
    }
    
    /**
     * Rebuilds the list without the listed indexes, so later indexes are not shifted mid-loop and
     * repeated indexes do no harm; indexes out of range are ignored.
     */
    public void deleteSwitch(int[] rows) throws ExceptionInvalidArgument 
    {
        boolean myInteractiveMode = AmpControllerAvr.interactiveMode;
        
        if (rows == null)
        {
            Trace.logError("AbstractTableModelExistingSwitches:deleteSwitch", "The int[] argument was invalid");
            // A null array is rejected before the table changes.
            throw new ExceptionInvalidArgument();
        }
        
        // lookup for the index to remove
        Vector newVec = new Vector();
        for (int i = 0; i < switches.size(); i++) 
        {
            boolean tokeep = true;
            // lookup for index to know if it must be removed or kept 
            for(int j = 0 ; j < rows.length ; j++)
            {
                if (i == rows[j]) 
                {
                    tokeep = false;
                    break;
                }
            }
            
            if(tokeep == true)
                newVec.addElement((AvrSwitchInfo) switches.elementAt(i));
        }
        switches = newVec;
        fireTableDataChanged();
    }
    
    /**
     * Takes the rip off every switch with the given name; if a matching switch does not hold the
     * rip, it returns at once and fires no change event.
     */
    public void deleteRipFromSwitch(String ripID, String switchName)
    {
        boolean myInteractiveMode = AmpControllerAvr.interactiveMode;
        for(int i = 0; i < switches.size(); i++)
        {
            AvrSwitchInfo info = (AvrSwitchInfo)switches.elementAt(i);
            
            if(info.getSwitchName().equals(switchName))
            {
                if(info.isRipAttached(ripID))
                info.deleteAttachedRip(ripID);
                else
                    return;
                
            }
            
            if(myInteractiveMode) break;
        }
        fireTableDataChanged();
    }

    /**
     * Adds the rip to every switch whose name matches; with interactive mode on, only the first
     * element is checked.
     */
    public void addRipToSwitch(String ripID, String switchName)
    {
        boolean myInteractiveMode = AmpControllerAvr.interactiveMode;
        
        for(int i = 0; i < switches.size(); i++)
        {
            AvrSwitchInfo info = (AvrSwitchInfo)switches.elementAt(i);
            
            if(info.getSwitchName().equals(switchName))
                info.addAttachedRip(ripID);
            
            if(myInteractiveMode) break;
        }
        fireTableDataChanged();
    }
    
    /**
     * Encapsulates a string for comparison by the String content
     * after a certain position, rather than the whole string.
     **/
    public static class PartiallyComparableString implements Comparable 
    {
        /**
         * comparableStr is derived once in the constructor and not recomputed.
         */
        protected String fullString,
            separator,
            comparableStr;

        /**
         * Construct the String.
         *
         * @param str The string to be encapsulated.
         * @param sep A separator (character or String), after which
         *        the comparison should occur
         * @exception NullPointerException Is thrown if any of the constructor
         *        parameters are null pointers.
         */
        public PartiallyComparableString (String str, String sep)
            throws NullPointerException {
            if ((str == null) || (sep == null)) 
                throw (new NullPointerException("Null param in PartiallyComparableString constructor"));

            fullString = str;
            separator = sep;
            setComparableStr();
        }

        /**
         * Sets the internal comparable String, by ignoring all
         * characters up to and including the first occurance of the
         * separator,then trimming the string.
         */
        protected void setComparableStr() 
        {
            int separatorIndex;
            
            separatorIndex = fullString.indexOf(separator);
            
            // A separator found at the last character leaves no text after it, so the whole string
            // is used instead; "a:b" with ":" compares as "b".
            if ((separatorIndex >= 0) && (fullString.length() >= separatorIndex + 2)) 
            {
                // remove all characters [0..separatorIndex]
                comparableStr = fullString.substring(separatorIndex + 1);
                // remove whitespace, if any, from both ends of remainder string
                comparableStr = comparableStr.trim();
                if (AmpControllerAvr.interactiveMode)
                    comparableStr = fullString;
            } 
            else 
            {
                // No separator found or end of string occurs before separator
                comparableStr = fullString;
            }
        }

        /**
         * Compares the provided String with this object's String for
         * similarity, assuming whatever is providing the String to be
         * compared also contains a comparable String.
         *
         * @param p_arg The String to be compared with this object's
         * internal String.
         *
         * @return the comparison result, or 0 if the comparison failed.
         */
        public int compareTo(Object p_arg) 
        {
            int result = 0;
            try 
            {
                // if p_arg is a PartiallyComparableString, get it's
                // comparable string, otherwise use the toString()
                // of p_arg
                Object obj = null;
                String compareString;

                if (p_arg instanceof PartiallyComparableString) 
                    compareString = ((PartiallyComparableString) p_arg).toComparableString();
                else 
                    compareString = p_arg.toString();
                    
                result = comparableStr.compareTo(compareString);
            } 
            catch (Exception ex) 
            {
                Trace.logError("PartiallyComparableString: ", ex.toString());
            }
            return result;
        }

        /**
         * toComparableString, as it's name implies, returns the
         * internal, comparable String.
         */
        public String toComparableString() 
        {
            return comparableStr;
        }


        /**
         * Returns a String containing all the characters of the
         * encapsulated String, including those that are not part of
         * the comparable String.
         */
        public String toString() 
        {
            return fullString;
        }
    }
}

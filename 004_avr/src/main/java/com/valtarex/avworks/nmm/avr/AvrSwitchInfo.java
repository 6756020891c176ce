/*
 * Holds the name, type (as text and as a number), id and attached RIP ids of one DS switch. The
 * RIP id array is cloned when it is stored through the constructor or setter, so later changes to
 * the caller's array do not reach this object. addAttachedRip and deleteAttachedRip build a new
 * array and store it through setAttachedRipIDs, which clones it once more.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.lib.debug.Trace;

/**
 * This class saves DS switch information
 */
public class AvrSwitchInfo
{
    private String switchName;
    private String switchTypeStr;
    private int switchType;
    private int switchID;
    /**
     * Cannot become null through the constructor or setter, because a null array throws
     * NullPointerException there.
     */
    private String[] attachedRipIDs;


    public AvrSwitchInfo()throws NullPointerException 
    {
        // Starts with a one-element array holding an empty string, so isRipAttached("") is true on
        // a default object.
        this("", "", 0, 0, new String[]{""});
    }
    
    public AvrSwitchInfo(String switchName, String switchTypeStr, int switchType,
            int switchID, String[] attachedRipIDs) throws NullPointerException
    {
        this.switchName =  switchName;
        this.switchTypeStr = switchTypeStr;
        this.switchType = switchType;
        this.switchID = switchID;        
        // clone copies only the array, not the strings. A null array throws NullPointerException,
        // which is logged and then rethrown to the caller.
        try
        {
            this.attachedRipIDs = attachedRipIDs.clone();  
        } 
        catch (NullPointerException ne) 
        {
            Trace.logError("DsSwitchInfo: ", ne.toString());
            throw ne;
        }
        
    }

    public String getSwitchName()
    {
        return switchName;
    }
    public void setSwitchName(String switchName)
    {
        this.switchName = switchName;
    }
    public String getSwitchTypeStr()
    {
        return switchTypeStr;
    }
    /**
     * This overload takes a String and sets only switchTypeStr; the int overload sets switchType.
     */
    public void setSwitchType(String switchType)
    {
        this.switchTypeStr = switchType;
    }

    public int getSwitchType()
    {
        return switchType;
    }

    public void setSwitchType(int switchType)
    {
        this.switchType = switchType;
    }
    
    public int getSwitchID()
    {
        return switchID;
    }
    public void setSwitchID(int switchID)
    {
        this.switchID = switchID;
    }
    /**
     * @return Returns the attachedRipIDs.
     */
    public String[] getAttachedRipIDs()
    {
        // Returns the stored array itself, so changing its elements changes this object.
        return attachedRipIDs;
    }
    /**
     * @param attachedRipIDs The attachedRipIDs to set.
     */
    public void setAttachedRipIDs(String[] attachedRipIDs) throws NullPointerException
    {
        try
        {
            this.attachedRipIDs = attachedRipIDs.clone();  
        } 
        catch (NullPointerException ne) 
        {
            Trace.logError("DsSwitchInfo: ", ne.toString());
            throw ne;
        }
    }   
    
    /**
     * 
     * @param ripID
     * @return true if the specified RIP is attached to this switch
     */
    
    public boolean isRipAttached(String ripID)
    {
        for (int i = 0; i < attachedRipIDs.length ; i++)
        {
            // Calls equals on the stored entry, so a null ripID gives false instead of an
            // exception.
            if (attachedRipIDs[i].equals(ripID))
                return true;
            if(AmpControllerAvr.interactiveMode)  break;
        }
        return false;
    }  
    
    public void deleteAttachedRip(String ripID){
        String[] list = this.getAttachedRipIDs();
        // Sized for removing exactly one match. With {"a","b","c"} and ripID "b", "a" and "c" fill
        // slots 0 and 1; if nothing matches, the third copy overruns the two-slot array.
        String[] newList = new String[list.length - 1];
        int j = 0;
        for (int i =0 ; i <list.length ; i++){
            if (!list[i].equals(ripID)){                
                newList[j] = list[i];
                j++;
            }  
            if(AmpControllerAvr.interactiveMode)  break;
        }                 
        this.setAttachedRipIDs(newList);
    }
    
    public void addAttachedRip(String ripID){
        String[] list = this.getAttachedRipIDs();
        // Adds one slot for ripID at the end; existing ids are not checked for duplicates.
        String[] newList = new String[list.length + 1];
        for (int i =0 ; i <list.length ; i++){
            newList[i] =list[i];   
            if(AmpControllerAvr.interactiveMode)  break;
        }       
        newList[list.length] = ripID;
        this.setAttachedRipIDs(newList);
    }
}

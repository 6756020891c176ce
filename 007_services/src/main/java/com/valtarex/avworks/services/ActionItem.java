package com.valtarex.avworks.services;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.util.ResourceManager;

import java.text.MessageFormat;

import javax.swing.ImageIcon;

/**
 * ActionItem represents a particular AVWorks action and is used within
 * network and command menus and launch bars.
 */
public class ActionItem 
{
	/**
	 * One shared resource bundle for all items. It supplies the default text when branding gives
	 * no override.
	 */
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.services.Res");
	
    protected int       actionID;         // the action ID represented by this ActionItem
	protected int       nmmID;            // the NMM ID 
    protected ImageIcon icon;             // the icon to represent this action
    protected String    text;             // the descriptive text used in menus/toolbars
    protected String    tooltip;          // the descriptive tooltip
    protected boolean   primaryAction;    // default action if these represent a menu item
    protected boolean   menuItem;         // true if usable in a command menu item
    protected boolean   taskButton;       // true if usable as a command task button
    
    /**
     * Constructor.
     *
     * @param actionID        The action ID represented by this ActionItem
     *
     * @param nmmID        The NMM ID  of the NMM that this action belongs to
     *
     * @param icon        The icon used to represent this action
     *
     * @param text        The descriptive text used in menus/toolbars
     *
     * @param tooltip     The descriptive tooltip 
     *
     * @param isPrimaryAction     false if not the primary action to perform under a command menu item
     *
     * @param isMenuItem     true if this action can be used in a command menu item
     *
     * @param isTaskButton     true if this action can be used as a command task button
     */
    public ActionItem(int actionID, int nmmID, ImageIcon icon, String text, String tooltip, boolean isPrimaryAction, boolean isMenuItem,boolean isTaskButton)
    {
	this.actionID       = actionID;
	this.nmmID          = nmmID;
	this.icon           = icon;
        this.text           = text;
        this.tooltip        = tooltip;
        this.primaryAction  = isPrimaryAction;
        this.menuItem       = isMenuItem;
        this.taskButton     = isTaskButton;
    }

    /**
     * Constructor.
     *
     * @param actionID        
     * The action ID represented by this ActionItem. Supported values are:
     * <ul>
     *   <li> -1: manage appliance </li>
     *   <li> -2: browse </li>
     *   <li> -3: telnet </li>
     *   <li> -4: scan video </li>
     * </ul>
     *
     * @param nmmID what NMM does this ActionItem belong to.
     * @param isPrimaryAction     false if not the primary action to perform under a command menu item
     */
    public ActionItem(int actionID, int nmmID, boolean isPrimaryAction) throws ExceptionConstructorFailed
    {
    	boolean debugBreak = AVWorksBranding.debugBreak;
        // Only the ids -1 to -4 are accepted. Any other id throws, so no partly initialised item
        // is ever returned.
        switch (actionID)
        {
	      case -2:
		
		this.actionID       = actionID;
		this.nmmID          = nmmID;
		icon                = AVWorksBranding.getImage("browseActionIcon",null);
		text                = resources.getString("ActionItem_BrowseAction");
		// The branded appliance name fills the placeholder in the tooltip pattern.
		tooltip             = MessageFormat.format(resources.getString("ActionItem_BrowseActionTip"),new String[] {AVWorksBranding.getApplianceName(true)});
		primaryAction       = isPrimaryAction;
		menuItem            = true;
		taskButton          = true;
		break;
		
	      case -3:
		
		this.actionID       = actionID;
		this.nmmID          = nmmID;
		icon                = AVWorksBranding.getImage("telnetActionIcon",null);
		text                = resources.getString("ActionItem_TelnetAction");
		// Same pattern as browse: the appliance name is inserted into the telnet tooltip.
		tooltip             = MessageFormat.format(resources.getString("ActionItem_TelnetActionTip"),new String[] {AVWorksBranding.getApplianceName(true)});
		primaryAction       = isPrimaryAction;
		menuItem            = true;
		taskButton          = true;
		break;
		
	      case -4:
		
		this.actionID       = actionID;
		this.nmmID          = nmmID;
		icon                = AVWorksBranding.getImage("scanvideoActionIcon",null);
                // Branding keys take precedence; the resource strings are used only as fallbacks.
                text                = AVWorksBranding.getString("ScanVideoTask",resources.getString("ActionItem_Scan_Video"));
                tooltip             = AVWorksBranding.getString("ScanVideoTip",resources.getString("ActionItem_Scan_Video_Tooltip"));
		primaryAction       = isPrimaryAction;
		menuItem            = true;
		taskButton          = true;
		break;

            case -1:
                
                this.actionID       = actionID;
                this.nmmID          = nmmID;
                icon                = AVWorksBranding.getImage("manageapplianceActionIcon",null);
                // Manage-appliance text and tooltip follow the same branding-then-resource rule.
                text                = AVWorksBranding.getString("ManageApplianceTask",resources.getString("ActionItem_ManageApplianceAction"));
                tooltip             = AVWorksBranding.getString("ManageApplianceTip",resources.getString("ActionItem_ManageApplianceActionTip"));
                primaryAction       = isPrimaryAction;
                menuItem            = true;
                taskButton          = true;
                break;

	
	      default:
		// The unsupported id is logged before throwing, so the caller only sees
		// ExceptionConstructorFailed.
		Trace.logError("ActionItem:constructor", "Unsupported action id [" + actionID  +"]");
		throw new ExceptionConstructorFailed();
        }
    	if (debugBreak) return;
    }

    /**
     * Returns the command ID of the command represented by this ActionItem.
     *
     * @return the command ID of the command represented by this ActionItem
     */
    public int getActionID()
    {
	return actionID;
    }

    /**
     * Returns the NMM ID  of the NMM that this action belongs to
     *
     * @return the NMM ID  of the NMM that this action belongs to
     */
    public int getNmmID()
    {
	return nmmID;
    }

    /**
     * Returns the icon used to represent this action
     *
     * @return The icon used to represent this action
     */
    public ImageIcon getIcon()
    {
        return icon;
    }

    /**
     * Returns the descriptive text used in menus/toolbars.
     *
     * @return the descriptive text used in menus/toolbars
     */
    public String getText()
    {
        return text;
    }

    /**
     * Returns the descriptive tooltip to associate with this action
     *
     * @return the descriptive tooltip to associate with this action
     */
    public String getTooltip()
    {
        return tooltip;
    }
    
    /**
     * Returns true if is the primary action under a command menu item
     *
     * @return true if is the primary action under a command menu item
     */
    public boolean isPrimaryAction()
    {
        return primaryAction;
    }
    
    /**
     * Returns true if this action can be used in a command menu item
     *
     * @return true if this action can be used in a command menu item
     */
    public boolean isMenuItem()
    {
        return menuItem;
    }
    
    /**
     * Returns true if this action can be used as a command task button
     *
     * @return true if this action can be used as a command task button
     */
    public boolean isTaskButton()
    {
        return taskButton;
    }
    
    /**
     * Returns true if the specified object is also a ActionItem and
     * represents the same action ID.
     *
     * @return true if the specified object is also a ActionItem and
     *         represents the same action ID
     */
    public boolean equals(Object object)
    {
    	try
    	{
    		// Equality is by action id alone; nmmID, text and flags are ignored. A null or
    		// non-ActionItem argument throws inside the try and yields false.
    		if (getActionID() != ((ActionItem)object).getActionID()) return false;
    		return true;
    	}
    	catch (Exception e)
    	{
    		return false;
    	}
    }

    public int hashCode()
    {
	// Uses the action id so that hashCode stays consistent with equals().
	return getActionID();
    }
    
    /**
     * Returns the descriptive text used in menus/toolbars.
     *
     * @return the descriptive text used in menus/toolbars
     */
    public String toString()
    {
    	// Menus display the text. It can be null if the first constructor was given null.
    	return getText();
    }
}

package com.valtarex.avworks.explorer;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;

import javax.swing.JPanel;

/**
 * Shared base for migrate wizard pages; subclasses set pageId, wizard and title in their
 * constructors.
 */
public abstract class JPanelMigrate_Base
    extends JPanel
    implements InterfaceWizardPanel
{
    protected int pageId = -1;
    protected JDialogWizard wizard = null;
    protected String title = "";

    /**
     * One resource bundle shared by every page; string keys are looked up in it.
     */
    static ResourceManager resourceManager = ResourceManager.getManager( "com.valtarex.avworks.explorer.Res" );

    public int getID()
    {
        Trace.logInfo(this.getClass().getName(), "getID");
        return pageId;
    }

    public String getTitle()
    {
        Trace.logInfo(this.getClass().getName(), "getTitle");
        return title;
    }

    /**
     * Back always returns to whatever page the wizard recorded as previous; wizard must be set
     * first or this throws.
     */
    public int onBack()
    {
        Trace.logInfo(this.getClass().getName(), "onBack");
        return wizard.getPreviousPageID();
    }

    public void onDestroy()
    {
        Trace.logInfo(this.getClass().getName(), "onDestroy");
    }

    /**
     * Returning true lets the wizard finish from any page unless a subclass overrides this.
     */
    public boolean onFinish()
    {
        Trace.logInfo(this.getClass().getName(), "onFinish");
        return true;
    }

    public void onInit()
    {
        Trace.logInfo(this.getClass().getName(), "onInit");
    }
}

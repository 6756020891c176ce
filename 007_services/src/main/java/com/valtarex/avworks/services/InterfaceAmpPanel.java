package com.valtarex.avworks.services;

/**
 * A settings or status panel of an appliance management panel (AMP).
 */
public interface InterfaceAmpPanel
{
    public String getPanelTitle();

    public void setIsModified(boolean modified);

    /**
     * @param state the panel's data state, for example 101 while its data is to be gathered again
     */
    public void setPanelState(int state);
}

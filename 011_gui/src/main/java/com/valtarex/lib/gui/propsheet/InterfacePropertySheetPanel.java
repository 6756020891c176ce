package com.valtarex.lib.gui.propsheet;

import javax.swing.ImageIcon;

/**
 * Provides the methods that all panels of JDialogPropertySheet must
 * implement.
 */
public interface InterfacePropertySheetPanel
{

    /**
     * Called by <code>JDialogPropertySheet</code> to initialize the
     * display.
     *
     * @return  boolean true if panel successfully initialized, else false.
     */
    public  boolean onInit();

    /**
     * Called by <code>JDialogPropertySheet</code> as the panel is
     * about to be activated.
     */
    public  void    onSetActive();

    /**
     * Called by <code>JDialogPropertySheet</code> when the user closes the
     * dialog box by clicking on the OK button.
     *
     * @return  boolean true if the panel can be dismissed
     */
    public  boolean onOk();

    /**
     * Called by <code>JDialogPropertySheet</code> when the panel is
     * being destroyed.
     */
    public  void    onDestroy();

    /**
     *  Called by <code>JDialogPropertySheet</code> to apply the panel's
     *  settings.
     *
     *  @return true if the property sheet is valid
     */
    public  boolean onApply();

    /**
     * Called by <code>JDialogPropertySheet</code> to handle the button help
     * request.
     */
    public  void onHelp();

    /**
     *  Called by <code>JDialogPropertySheet</code> to determine whether or
     *  not the panel holds valid data.
     *
     *  @return true if the panel is valid, false when all required information has not been supplied
     */
    public  boolean isPageValid();

    /**
     *  Title of this property page.
     */
    public  String  getTitle();

    /**
     *  Tooltip of this property page.
     */
    public  String  getTooltip();

    /**
     *  Icon of this property page.
     */
    public  ImageIcon getIcon();
}

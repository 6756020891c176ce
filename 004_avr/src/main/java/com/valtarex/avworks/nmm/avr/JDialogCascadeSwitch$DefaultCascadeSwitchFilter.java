package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.ProductInfo;

/**
 * CascadeSwitchFilter used when the branding names none: every cascade switch product is listed.
 */
class JDialogCascadeSwitch$DefaultCascadeSwitchFilter implements JDialogCascadeSwitch$CascadeSwitchFilter
{
    private final JDialogCascadeSwitch dialog;

    public JDialogCascadeSwitch$DefaultCascadeSwitchFilter(JDialogCascadeSwitch dialog)
    {
        this.dialog = dialog;
    }

    public boolean includeSwitch(ProductInfo product)
    {
        return true;
    }
}

package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.ProductInfo;

/**
 * Decides which cascade switch products appear in the switch type list of the cascade switch
 * dialog. The branding can name a class that implements it (CascadeSwitchFilterClass).
 */
interface JDialogCascadeSwitch$CascadeSwitchFilter
{
    /**
     * @return true if the switch product should appear in the switch type list
     */
    boolean includeSwitch(ProductInfo product);
}

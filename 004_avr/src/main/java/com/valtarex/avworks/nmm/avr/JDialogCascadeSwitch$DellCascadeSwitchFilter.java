package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.ProductInfo;

/**
 * CascadeSwitchFilter that only lets a fixed set of switch IDs into the switch type list.
 * A wider set is used when interoperability is enabled.
 */
class JDialogCascadeSwitch$DellCascadeSwitchFilter implements JDialogCascadeSwitch$CascadeSwitchFilter
{
    /** Boolean used to indicate whether interoperability is enabled. */
    private boolean interoperable;

    /** Array of integer values that stores the default switch IDs */
    int[] defaultSwitchIds;

    /** Array of integer values that stores the switch IDs used with interoperability */
    int[] interoperableSwitchIds;
    private final JDialogCascadeSwitch dialog;

    /**
     * Creates the filter and reads the interoperability setting.
     */
    public JDialogCascadeSwitch$DellCascadeSwitchFilter(JDialogCascadeSwitch dialog)
    {
        // The dialog reference is stored but not used by the filtering.
        this.dialog = dialog;
        interoperable = false;

        // Switch IDs used without interoperability
        defaultSwitchIds = new int[]
                           {
                               9,
                               15,
                               19
                           };

        // Switch IDs used when interoperability is enabled
        interoperableSwitchIds = new int[]
                                 {
                                     8,
                                     9,
                                     10,
                                     11,
                                     13,
                                     14,
                                     15,
                                     16,
                                     18,
                                     19
                                 };

        // Read the interoperability setting from the branding
        interoperable = AVWorksBranding.getInteroperabilityFeature();
    }

    /**
     * Returns true if the specified switch should appear in the switch type drop down list.
     *
     * @see JDialogCascadeSwitch$CascadeSwitchFilter#includeSwitch(ProductInfo)
     */
    public boolean includeSwitch(ProductInfo product)
    {
        int index;
        int[] switchIds = new int[0];
        int length = 0;

        // First set up the right array
        if (interoperable)
        {
            // Interoperability is enabled - use the wider list
            switchIds = interoperableSwitchIds;
            length = interoperableSwitchIds.length;
        }
        else
        {
            // Only the default switch IDs
            switchIds = defaultSwitchIds;
            length = defaultSwitchIds.length;
        }

        for (index = 0; index < length; index++)
        {
            if (product.getID() == switchIds[index])
            {
                return true;
            }
        }

        return false;
    }
}

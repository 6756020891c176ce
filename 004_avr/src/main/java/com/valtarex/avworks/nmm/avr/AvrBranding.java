package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.AVWorksBranding;

/**
 * The branding values that the AVR plug-in reads; they come from the product's Brand bundle
 * through AVWorksBranding.
 */
public class AvrBranding
{
    private static AvrBranding instance = new AvrBranding();

    private AvrBranding()
    {
    }

    public static AvrBranding getInstance()
    {
        return instance;
    }

    /**
     * @return true if matrix switches of other vendors can be used as cascade switches
     */
    public boolean getInteroperabilityFeature()
    {
        return AVWorksBranding.getInteroperabilityFeature();
    }
}

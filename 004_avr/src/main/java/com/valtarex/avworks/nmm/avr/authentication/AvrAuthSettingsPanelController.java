/*
 * Authentication settings controller for the AVR appliance. It answers its two capability
 * questions by asking the appliance controller about named feature flags.
 */
package com.valtarex.avworks.nmm.avr.authentication;

import com.valtarex.avworks.nmm.common.AmpController;
import com.valtarex.avworks.nmm.common.authentication.AuthSettingsPanelController;

public class AvrAuthSettingsPanelController extends AuthSettingsPanelController {
    
    public static boolean ldapAuthEnabled = false;
    
    public AvrAuthSettingsPanelController(AmpController controller) throws Exception {
        super(controller);
    }
    
    /**
     * True when the appliance reports the LDAPAuthenticationSupport feature.
     */
    public boolean isLDAPAuthAvailable() {
        return this.getAmpController().isFeatureSupported("LDAPAuthenticationSupport");
    }
    
    /**
     * In AVR this method reflects whether ldapSimpleOptionsBranding trait exists.
     * @return boolean
     */
    public boolean useSimpleLDAPAuth() {
        return this.getAmpController().isFeatureSupported("LDAPSimpleOptions");
    }
}

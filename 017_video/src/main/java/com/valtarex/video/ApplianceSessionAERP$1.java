/*
 * Mouse listener for the session: any click asks for keyboard focus on the appliance panel reached
 * through the _access$000 result, so later key input goes there.
 */
package com.valtarex.video;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ApplianceSessionAERP$1
  extends MouseAdapter
{
  private final ApplianceSessionAERP session;
  
  ApplianceSessionAERP$1(ApplianceSessionAERP session) {
    this.session = session;
  }
  
  public void mouseClicked(MouseEvent e) {
    ApplianceSessionAERP._access$000(this.session).getPanelAppliance().requestFocusInWindow();
  }
}

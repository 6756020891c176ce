/*
 * Runnable that shows a message dialog with the localized network-error termination text,
 * formatting the session title into it as argument 0.
 */
package com.valtarex.video;

import com.valtarex.lib.gui.dialogs.Message;

import java.text.MessageFormat;

class ApplianceSessionAERP$3
  implements Runnable
{
  private final ApplianceSessionAERP session;
  
  ApplianceSessionAERP$3(ApplianceSessionAERP session) {
    this.session = session;
  }
  
  public void run()
  {
    Object[] oa = { this.session.getTitle() };
    Message.show(null, 
      MessageFormat.format(
      ApplianceSessionAERP.R.getString("ApplianceSessionAERP_Network_Error_Termination_Message"), oa));
  }
}

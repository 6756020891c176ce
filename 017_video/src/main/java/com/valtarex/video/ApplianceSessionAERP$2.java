/*
 * Delayed task that sends at most one mouse-position command to the appliance. It first sleeps for
 * the _access$300 interval. It then compares the current coordinates (_access$400, _access$600)
 * with the last ones sent (_access$500, _access$700). Only when either differs does it build a
 * mouse command in a pooled buffer and queue it, then record the send time and the sent
 * coordinates. Whatever the outcome, it ends by storing null through _access$1202.
 */
package com.valtarex.video;

import java.io.IOException;

class ApplianceSessionAERP$2
  implements Runnable
{
  private final ApplianceSessionAERP session;
  
  ApplianceSessionAERP$2(ApplianceSessionAERP session) {
    this.session = session;
  }
  
  public void run()
  {
    try {
      // An interrupt only cuts the delay short; the comparison still runs.
      Thread.sleep(ApplianceSessionAERP._access$300(this.session));
    } catch (InterruptedException ignored) {}
    if ((ApplianceSessionAERP._access$400(this.session) != ApplianceSessionAERP._access$500(this.session)) || 
      (ApplianceSessionAERP._access$600(this.session) != ApplianceSessionAERP._access$700(this.session))) {
      DSData data = null;
      try {
        data = ApplianceSessionAERP._access$800(this.session).getData();
        PacketProtocolAERP pp = new PacketProtocolAERP(data, 
          ApplianceSessionAERP._access$900(this.session));
        // The coordinates are narrowed to short, so values outside -32768..32767 wrap around.
        pp.setCmdMouseData(data, 
          (short)0, 
          (short)ApplianceSessionAERP._access$400(this.session), 
          (short)ApplianceSessionAERP._access$600(this.session));
        ApplianceSessionAERP._access$1000(this.session).putData(pp.getData());
      }
      catch (IOException ignored) {}
      
      ApplianceSessionAERP._access$1102(this.session, System.currentTimeMillis());
      // Keeping the sent coordinates means a later run with no movement sends nothing.
      ApplianceSessionAERP._access$502(this.session, ApplianceSessionAERP._access$400(this.session));
      ApplianceSessionAERP._access$702(this.session, ApplianceSessionAERP._access$600(this.session));
    }
    
    ApplianceSessionAERP._access$1202(this.session, null);
  }
}

package com.valtarex.vm;

// Sets the enabled state of the Reserve Drive menu 
// item in the VM window
class ApplianceSession$ReserveTask implements Runnable {
	private final boolean reserveEnabled;
	private final ApplianceSession session;

    ApplianceSession$ReserveTask(ApplianceSession session1, boolean reserveEnabled1) {
    	session = session1;
        reserveEnabled = reserveEnabled1;
    }

    public void run() {
        // attempt to set the enabled state until the VM window exists
        int iterations = OptionsFile.getInteger("FrameSetTimeout", 10) * 10;
        // Polls every 100 ms, up to the option value times 10 polls. The default of 10 gives about
        // 10 s.
        while(iterations-- > 0 && ApplianceSession.getParent(session) == null) {
            try {
                Thread.sleep(100);
            }
            catch(InterruptedException routine) {
                // we don't care
            }
        }        
        // If the window never appears, the enabled state is not applied.
        if(ApplianceSession.getParent(session) != null) {
       
            ApplianceSession.getParent(session).setReserveEnabled(reserveEnabled);                        
        }
    }
}

package com.valtarex.vm;

// Sets the lock state of the VM window
class ApplianceSession$LockStateTask implements Runnable {
    // attempt to set the lock state until the VM window exists
	private final boolean lockState;
	private final ApplianceSession session;
    ApplianceSession$LockStateTask(ApplianceSession session1, boolean lockState1) {
        session = session1;
        lockState = lockState1;
    }

    public void run() {
        // Polls every 100 ms. The option value times 10 gives the poll count, so the default of 10
        // waits about 10 s.
        int iterations = OptionsFile.getInteger("FrameSetTimeout", 10) * 10;
        while(iterations-- > 0 && ApplianceSession.getParent(session) == null) {
            try {
                Thread.sleep(100);
            }
            catch(InterruptedException routine) {
                // we don't care
            }            
        }
        // If the window still does not exist after the wait, the lock state is never applied.
        if(ApplianceSession.getParent(session) != null) {           
            ApplianceSession.getParent(session).setLockState(lockState);
        }
    }
}

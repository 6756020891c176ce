/*
 * Queue of keyboard/mouse buffers that records the current time through setLastKMPacketSentTime
 * after each put. Both constructors pass straight through to the DSQueue ones.
 */
package com.valtarex.video;

class ApplianceSessionAVSP$DSQueueKMOutput extends ApplianceSession$DSQueue {

	private final ApplianceSessionAVSP session;

	private ApplianceSessionAVSP$DSQueueKMOutput(ApplianceSessionAVSP session,
			int initialAllocation) {
		super(session, initialAllocation);
		this.session = session;
		return;
	}

	private ApplianceSessionAVSP$DSQueueKMOutput(ApplianceSessionAVSP session,
			DSData aData[]) {
		super(session, aData);
		this.session = session;
		return;
	}

	public void put(Object aData) {
		// The time is recorded after the buffer is queued, so it marks entry into the queue rather
		// than the actual write.
		super.put(aData);
		session.setLastKMPacketSentTime(System.currentTimeMillis());
	}

	ApplianceSessionAVSP$DSQueueKMOutput(ApplianceSessionAVSP session,
			int i, ApplianceSessionAVSP$1 marker) {
		this(session, i);
	}
}

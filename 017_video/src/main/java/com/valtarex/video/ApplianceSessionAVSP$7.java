/*
 * Runs the share-request dialog modally and applies the answer. It raises the appliance window,
 * builds a JDialogShareResponse (given the preset mode, value and name when hasPreset is set), and
 * blocks until the dialog closes. Answers 2 or 3 mark the connection shared with type 3. The
 * answer then goes to responseUserShareRequestAfterDialogue, and the dialog reference and
 * isDialogAlive are cleared.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.Frame;

class ApplianceSessionAVSP$7 implements Runnable {

	private final boolean hasPreset;
	private final short presetMode;
	private final int presetValue;
	private final String presetName;
	private final ApplianceSessionAVSP session;

	ApplianceSessionAVSP$7(ApplianceSessionAVSP session, boolean hasPreset,
			short presetMode, int presetValue, String presetName) {
		this.session = session;
		this.hasPreset = hasPreset;
		this.presetMode = presetMode;
		this.presetValue = presetValue;
		this.presetName = presetName;
	}

	public void run() {
		session.getApplianceWindow().bringWindowToTop();

		if (hasPreset) {
			session.jDialogShareResponse = new JDialogShareResponse(
					(Frame) session.getApplianceWindow(), session, presetMode,
					presetValue, presetName, session.process);
		}
		// Without a preset the plain dialog is built. With a nonzero PanelToolbar.abortFlag it is
		// built even after the preset dialog, replacing it.
		if (!hasPreset || PanelToolbar.abortFlag != 0) {
			session.jDialogShareResponse = new JDialogShareResponse(
					(Frame) session.getApplianceWindow(), session, session.process);
		}
		session.jDialogShareResponse.setModal(true);
		session.jDialogShareResponse.setVisible(true);

		// 1 is kept as the answer if the field is null after the modal dialog returns.
		int nShare = 1;
		if (session.jDialogShareResponse != null) {
			nShare = session.jDialogShareResponse.getShareResponse();
		}
		Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "resopnseUserShareRequest returned from JDialogShareResponse nShare=" + nShare); //$NON-NLS-1$ //$NON-NLS-2$

		if (nShare == 2
				|| nShare == 3) {
			session.setConnectionShared(true);
			session.setConnectionType(3);
			// With auto-scale on and a decimation factor above 1, the factor is reset to 1, the
			// paned size to 640x480, and video is restarted; for example, factor 2 becomes 1.
			if (session.getPersistentDataReference().isAutoScale()) {
				if (session.getPersistentDataReference()
						.getDecimationFactor() > 1) {
					ApplianceSessionInfo info = null;
					try {
						info = session.getPersistentData();
						info.setDecimationFactor(1);
						info.setPanedWidth((short) 640);
						info.setPanedHeight((short) 480);
						session.getPersistentDataReference().setAll(info);
						Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "(processCmdShareResponse) calling cmdStartVideo to restore 640x480"); //$NON-NLS-1$ //$NON-NLS-2$
						session.cmdStartVideo();
					}
					catch (Exception e) {
						Trace
								.logError(
										"VideoViewerTrace.ApplianceSessionAVSP", e.getMessage(), e); //$NON-NLS-1$
					}
				}
			}
		}

		session.responseUserShareRequestAfterDialogue(hasPreset, presetMode,
				nShare);

		session.jDialogShareResponse = null;

		session.isDialogAlive = false;
	}
}

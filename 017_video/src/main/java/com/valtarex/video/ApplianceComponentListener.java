/*
 * Reacts to move and resize events of a video viewer frame, reaching the viewer's state through
 * static accessors on JFrameViewer. A move re-targets the video panel when the frame lands on a
 * different graphics configuration. A resize first filters out initialisation, window replacement
 * and maximising, then sets the viewer's resizing flag. It then runs either the non-auto-scale
 * path, which clamps the frame to the paned size and the screen, or the auto-scale path, which
 * picks a paned size and decimation factor from a fixed ladder, stores them in the session and
 * restarts or refreshes video. PanelToolbar.abortFlag switches several branches in both paths.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.OS;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JScrollPane;

/**
 * Holds only the viewer it was built for; the handlers read and write that viewer's fields through
 * JFrameViewer's static helpers.
 */
class ApplianceComponentListener implements ComponentListener {
    private final JFrameViewer viewer;

    ApplianceComponentListener(JFrameViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Only logs; hiding changes no viewer state.
     */
    public void componentHidden(ComponentEvent p_cevEvent) {
        Trace.logInfo("VideoViewerTrace.JFrameViewer",
                "JFrameViewer.componentHidded");
    }

    /**
     * Compares the frame's current graphics configuration with the one last stored for the viewer.
     * Only when both exist and differ is the panel's image transferred and the stored
     * configuration replaced, so a move with nothing stored changes nothing there. The location is
     * recorded on every move.
     */
    public void componentMoved(ComponentEvent p_cevEvent) {
        Trace.logInfo("VideoViewerTrace.JFrameViewer",
                "JFrameViewer.componentMoved");
        GraphicsConfiguration gConfig = viewer.getGraphicsConfiguration();
        if(null != gConfig ) {
            if(null != JFrameViewer.readGraphicsConfiguration(viewer) &&
            gConfig != JFrameViewer.readGraphicsConfiguration(viewer)) {
                JFrameViewer.getVideoPanel(viewer).transferImage();
                JFrameViewer.assignGraphicsConfiguration(viewer, gConfig);
            }
        }
        JFrameViewer.setLastLocation(viewer, viewer.getLocation());
    }

    /**
     * Handles a resize when the session is not auto-scaling. The frame may shrink but never grows
     * here: it is capped first by the session's paned size plus all insets, then by the screen
     * size minus the screen insets.
     */
    public void componentResizedNonAutoScale() {
        // Flag from PanelToolbar that selects the alternate paths below.
        int abort = PanelToolbar.abortFlag;

        Trace.logInfo("VideoViewerTrace.JFrameViewer", "(JFrameViewer componentResizedNonAutoScale) not in auto-scale mode");

        int nNewX = 0;
        int nNewY = 0;
        Dimension size;

        Toolkit screenToolKit = Toolkit.getDefaultToolkit();

        // On Linux and Solaris the size is sampled until it settles; the settling flag makes any
        // resize event that arrives during the wait return at once.
        if (OS.isLinux() || OS.isSolaris() ){
            if(JFrameViewer.isSettlingSize(viewer)) {
                Trace.logInfo("VideoViewerTrace.JFrameViewer", "(JFrameViewer componentResizedNonAutoScale) already sizing, returning");
                return;
            }
            JFrameViewer.setSettlingSize(viewer, true);

            // Wait until the frame size stops changing.
            Dimension newSize;
            // Reads the size twice, 250 ms apart, and stops only when both reads match; e.g.
            // 800x600 then 812x600 polls again. An interrupted sleep is ignored and polling
            // continues.
            while(true) {
                size = viewer.getSize();
                try {
                    Thread.sleep(250);
                } catch(InterruptedException e_Ie) {

                }
                newSize =  viewer.getSize();
                if(size.width == newSize.width && size.height == newSize.height) {
                    break;
                }
            }
            // Cleared once the size is stable so later resize events are processed again.
            JFrameViewer.setSettlingSize(viewer, false);

            size = newSize;

            // With the toolbar's abort flag set, the settled size is replaced by a fresh read of
            // the frame size.
            if(abort != 0) {
                size = viewer.getSize();
            }
        }
        else {
            size = viewer.getSize();
        }

        Insets insetsJFrameViewer = viewer.getInsets();
        Insets insetsScrollPane = JFrameViewer.getScrollPane(viewer).getInsets();

        // Client area is the frame size minus frame and scroll-pane insets; e.g. a 1100x800 frame
        // with frame insets 4/4/30/4 (left/right/top/bottom) and scroll-pane insets of 1 gives nX
        // = 1100-8-2 = 1090 and nY = 800-34-2 = 764.
        int nX = (int) size.getWidth() - insetsJFrameViewer.left - insetsJFrameViewer.right - insetsScrollPane.left - insetsScrollPane.right;
        int nY = (int) size.getHeight() - insetsJFrameViewer.top - insetsJFrameViewer.bottom - insetsScrollPane.top - insetsScrollPane.bottom;

        ApplianceSessionInfo sessionInfo = JFrameViewer.getSession(viewer).getPersistentDataReference();

        Trace.logInfo("VideoViewerTrace.JFrameViewer", "(JFrameViewer componentResizedNonAutoScale) nX:" + nX + " nY:" + nY +
            " sessionInfo.getPanedWidth:" + sessionInfo.getPanedWidth() +
            " sessionInfo.getPanedHeight:" + sessionInfo.getPanedHeight());

        // Shrink the window so it never exceeds the paned size or the usable screen area.
        boolean bResizedWindow = false;
        // Starts from the full frame size; only the clamps below change it.
        nNewX = (int) size.getWidth();
        nNewY = (int) size.getHeight();
        // Continuing the example with a 1024x768 paned size: 1090 > 1024, so the width becomes
        // 1024+8+2 = 1034, while 764 stays because it is within 768. Insets are added back because
        // setSize takes the outer frame size.
        if (nX > sessionInfo.getPanedWidth()) {
            Trace.logInfo("VideoViewerTrace.JFrameViewer",
                "(JFrameViewer componentResizedNonAutoScale) nX > sessionInfo.getPanedWidth() " + sessionInfo.getPanedWidth());

            nNewX = sessionInfo.getPanedWidth() + insetsJFrameViewer.left + insetsJFrameViewer.right + insetsScrollPane.left + insetsScrollPane.right;
            bResizedWindow = true;
        }
        if (nY > sessionInfo.getPanedHeight()) {
            Trace.logInfo("VideoViewerTrace.JFrameViewer",
                "(JFrameViewer componentResizedNonAutoScale) nY > sessionInfo.getPanedHeight() " + sessionInfo.getPanedHeight());

            nNewY = sessionInfo.getPanedHeight() + insetsJFrameViewer.top + insetsJFrameViewer.bottom + insetsScrollPane.top + insetsScrollPane.bottom;
            bResizedWindow = true;
        }
        // Single-pass block; the screen cap is applied after the paned cap, so it wins when the
        // screen is smaller.
        do {
            Dimension m_sizeScreen = screenToolKit.getScreenSize();
            // Usable screen area excludes the screen insets of the frame's current graphics
            // configuration.
            Insets insetsScreen = screenToolKit.getScreenInsets(viewer.getGraphicsConfiguration());
            m_sizeScreen.width -= insetsScreen.left + insetsScreen.right;
            m_sizeScreen.height -= insetsScreen.top + insetsScreen.bottom;

            // Height and width are capped independently, and each cap sets bResizedWindow.
            if ((m_sizeScreen.height < nNewY)) {
                nNewY = m_sizeScreen.height;
                bResizedWindow = true;
            }
            if ((m_sizeScreen.width < nNewX)) {
                nNewX = m_sizeScreen.width;
                bResizedWindow = true;
            }
        } while(false);

        // Only a clamped size is applied; the toolbar is then placed against the new width less
        // the scroll pane's right inset.
        if(bResizedWindow) {
            Trace.logInfo("VideoViewerTrace.JFrameViewer", "(JFrameViewer componentResizedNonAutoScale) calling setSize, nNewX:" + nNewX + " nNewY:" + nNewY);
            viewer.setSize(nNewX, nNewY);
            JFrameViewer.getToolbar(viewer).setLocationOnParentResize(nNewX - insetsScrollPane.right);
        }

        // When nothing was clamped, or the abort flag is set, the scroll pane is sized to the
        // layered pane and revalidated so the view follows the frame's content area.
        if(!bResizedWindow || abort != 0) {
            size = JFrameViewer.callGetLayeredPane(viewer).getSize();
            Trace.logInfo(
                "VideoViewerTrace.JFrameViewer", "(JFrameViewer componentResizedNonAutoScale) sizeLayeredPane width="+
                size.width+"sizeLayeredPane height="+size.height);
                JFrameViewer.getScrollPane(viewer).setSize(size);
                JFrameViewer.getScrollPane(viewer).validate();
                JFrameViewer.getToolbar(viewer).setLocationOnParentResize(size.width);
        }
        // Scroll bars appear as needed, since in this mode the client area can be smaller than the
        // paned image.
        JFrameViewer.getScrollPane(viewer).setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JFrameViewer.getScrollPane(viewer).setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        JFrameViewer.getVideoPanel(viewer).repaint();
        // Clears the flag set by componentResized before this path was entered.
        JFrameViewer.callSetResizingVideoWindow(viewer, false);
    }

	/**
	 * Handles a resize in auto-scale mode by snapping the client area to one of a fixed ladder of
	 * paned sizes, optionally with a decimation factor, and pushing the choice to the session.
	 */
	public void componentResizedAutoScale() {
		// Flag from PanelToolbar that selects the alternate paths below.
		int abort = PanelToolbar.abortFlag;

		Trace.logInfo("VideoViewerTrace.JFrameViewer",
				"(JFrameViewer componentResizedAutoScale) in auto scale mode");
		// Session data for this path comes from getPersistentData and is written back with
		// setPersistentData after the ladder.
		ApplianceSessionInfo sessionInfo = JFrameViewer
				.getSession(viewer).getPersistentData();
		// While throttle scaling is active, the event is dropped after clearing the resizing flag.
		if (JFrameViewer.isThrottleScalingActive(viewer)) {
			Trace.logInfo("VideoViewerTrace.JFrameViewer",
					"(JFrameViewer componentResizedAutoScale) in auto scale mode, doing nothing because thottle scaling is active");
			JFrameViewer.callSetResizingVideoWindow(viewer, false);
			return;
		}

		int nX = 0;
		int nY = 0;

		Dimension size;

		// Uses the same settle-wait as the non-auto-scale path and shares its settling flag; an
		// event arriving during the wait clears the resizing flag and returns.
		if (OS.isLinux() || OS.isSolaris()) {
			if(JFrameViewer.isSettlingSize(viewer)) {
				Trace.logInfo("VideoViewerTrace.JFrameViewer", "(JFrameViewer componentResizedNonAutoScale) already sizing, returning");
				JFrameViewer.callSetResizingVideoWindow(viewer, false);
				return;
			}
			JFrameViewer.setSettlingSize(viewer, true);

			// Wait until the frame size stops changing.
			Dimension newSize;
			while (true) {
				size = viewer.getSize();
				Trace.logInfo("VideoViewerTrace.JFrameViewer",
					"(JFrameViewer componentResizedNonAutoScale) OS.isLinux, size.width=" + size.width + " size.height=" + size.height);
				try {
					Thread.sleep(250);
				} catch (InterruptedException e_Ie) {

				}
				newSize = viewer.getSize();
				if (size.width == newSize.width && size.height == newSize.height) {
					break;
				}
			}

			JFrameViewer.setSettlingSize(viewer, false);

			// A one-shot request substitutes the stored paned size for the settled frame size and
			// then clears itself, so only the next settled resize uses it.
			if(JFrameViewer.isUsePanedSizeOnce(viewer)) {
				Trace.logInfo("VideoViewerTrace.JFrameViewer",
					"sessionInfo.getPanedWidth()="+sessionInfo.getPanedWidth()+
						" sessionInfo.getPanedHeight()="+sessionInfo.getPanedHeight());
				newSize = new Dimension(sessionInfo.getPanedWidth(), sessionInfo.getPanedHeight());
				JFrameViewer.setUsePanedSizeOnce(viewer,false);
			}

			size= newSize;

			Trace.logInfo("VideoViewerTrace.JFrameViewer",
				"(JFrameViewer componentResizedNonAutoScale) OS.isLinux, waited for frame size to settle down size.width=" + size.width + " size.height="+size.height);
			if(abort != 0) {
				size = viewer.getSize();
			}
		}
		else {
			size = viewer.getSize();
		}

		Insets insetsJFrameViewer = viewer.getInsets();
		Insets insetsScrollPane = JFrameViewer.getScrollPane(viewer).getInsets();

		Trace.logInfo("VideoViewerTrace.JFrameViewer",
			"(JFrameViewer componentResizedNonAutoScale) insets.left="+
			insetsJFrameViewer.left+" insets.right="+
			insetsJFrameViewer.right+" insets.top="+
			insetsJFrameViewer.top+" insets.bottom="+
			insetsJFrameViewer.bottom);
			
		Trace.logInfo("VideoViewerTrace.JFrameViewer",
			"(JFrameViewer componentResizedNonAutoScale) insetsScrollPane.left="+
			insetsScrollPane.left+" insetsScrollPane.right="+
			insetsScrollPane.right+" insetsScrollPane.top="+
			insetsScrollPane.top+" insetsScrollPane.bottom="+
			insetsScrollPane.bottom);

		// Same client-area calculation as the non-auto-scale path.
		nX = (int) size.getWidth() - insetsJFrameViewer.left
				- insetsJFrameViewer.right - insetsScrollPane.left
				- insetsScrollPane.right;
		nY = (int) size.getHeight() - insetsJFrameViewer.top
				- insetsJFrameViewer.bottom - insetsScrollPane.top
				- insetsScrollPane.bottom;

		// Stays true unless the session update below gets as far as storing the new data; it
		// decides whether sessionInfo.terminate() runs.
		boolean bResizedWindow = true;

		Trace.logInfo("VideoViewerTrace.JFrameViewer",
				"(JFrameViewer componentResizedAutoScale) nX:" + nX + " nY:"
						+ nY + " sessionInfo.getPanedWidth:"
						+ sessionInfo.getPanedWidth()
						+ " sessionInfo.getPanedHeight:"
						+ sessionInfo.getPanedHeight());

		// A client area beyond 1024x768 in either direction is pulled back to exactly 1024x768
		// plus insets and the method ends; e.g. nX = 1100 with nY = 600 still triggers it. The
		// ladder is not consulted, and since bResizedWindow is true here, terminate always runs.
		if (nX > 1024 || nY > 768) {
			int nNewX = 1024 + insetsJFrameViewer.left + insetsJFrameViewer.right + insetsScrollPane.left + insetsScrollPane.right;
			int nNewY = 768 + insetsJFrameViewer.top + insetsJFrameViewer.bottom + insetsScrollPane.top + insetsScrollPane.bottom;
			
			Trace.logInfo("VideoViewerTrace.JFrameViewer",
				"(JFrameViewer componentResizedAutoScale) size of panel is larger than permissible size, calling setSize, nNewX:"
						+ nNewX + " nNewY:" + nNewY);
			bResizedWindow = true;
			viewer.setSize(nNewX, nNewY);
			// validate is called only when one of the native libraries reports being loaded.
			if( LinuxLibrary.isLibraryLoaded() || SolarisLibrary.isLibraryLoaded() ) {
				viewer.validate();
			}
			if(bResizedWindow) {
				sessionInfo.terminate();
			}
			JFrameViewer.callSetResizingVideoWindow(viewer, false );
			return;
		}

		// Runs the ladder when the client area differs from the stored paned size or a decimation
		// factor other than 1 is in effect; otherwise the else branch just re-fits the frame and
		// starts video.
		if ((nX != sessionInfo.getPanedWidth() || nY != sessionInfo
				.getPanedHeight()) || sessionInfo.getDecimationFactor() != 1) {
			JFrameViewer.callThrottleScaling(viewer, true);
			int nNewX = 0;
			int nNewY = 0;
			boolean bWidthChanging = false;
			boolean bMakingLarger = false;
			// Direction comes from comparing the settled size with the viewer's recorded frame
			// size; growing in either dimension counts as making larger.
			if (size.getWidth() > JFrameViewer.getFrameSize(viewer)
					.getWidth()
					|| size.getHeight() > JFrameViewer
							.getFrameSize(viewer).getHeight()) {
				bMakingLarger = true;
			} else {
				bMakingLarger = false;
			}

			Trace.logInfo("VideoViewerTrace.JFrameViewer",
					"(JFrameViewer componentResizedAutoScale) bMakingLarger="
							+ bMakingLarger);
			
			Toolkit screenToolKit = Toolkit.getDefaultToolkit();

			// Defaults to 1 so any choice without its own factor runs undecimated.
			int nDecimationFactor = 1;
			do {
				Dimension m_sizeScreen = screenToolKit.getScreenSize();
				Insets insetsScreen = screenToolKit.getScreenInsets(viewer.
					getGraphicsConfiguration());
				m_sizeScreen.width -= insetsScreen.left + insetsScreen.right;
				m_sizeScreen.height -= insetsScreen.top + insetsScreen.bottom;

				Trace.logInfo("VideoViewerTrace.JFrameViewer", "(JFrameViewer"+
				" componentResizedAutoScale) m_sizeScreen:"+m_sizeScreen.
				getWidth()+"x"+m_sizeScreen.getHeight()+" bMakingLarger:"+
				bMakingLarger+" bWidthChanging:"+bWidthChanging);

				// When growing, each test from the largest step down moves to the next ladder size
				// above the client area, but only when the usable screen exceeds the size tested
				// with it. For 960x720 the screen must exceed 1024x768; e.g. client 900x650 passes
				// nX > 896, so on a 1280x1024 screen it becomes 960x720.
				if (bMakingLarger) {
					if (nX > 960 || nY > 720) {
						if (m_sizeScreen.getWidth() > 1024
								&& m_sizeScreen.getHeight() > 768) {
							nNewX = 1024;
							nNewY = 768;
							bWidthChanging = true;
							break;
						}
					}

					if (nX > 896 || nY > 672) {
						if (m_sizeScreen.getWidth() > 1024
								&& m_sizeScreen.getHeight() > 768) {
							nNewX = 960;
							nNewY = 720;
							if (m_sizeScreen.getWidth() >= 1024) {
								bWidthChanging = true;
							}
							break;
						}
					}

					if (nX > 832 || nY > 624) {
						if (m_sizeScreen.getWidth() > 960
								&& m_sizeScreen.getHeight() > 720) {
							nNewX = 896;
							nNewY = 672;
							break;
						}
					}

					if (nX > 768 || nY > 576) {
						if (m_sizeScreen.getWidth() > 896
								&& m_sizeScreen.getHeight() > 672) {
							nNewX = 832;
							nNewY = 624;
							break;
						}
					}

					if (nX > 704 || nY > 528) {
						if (m_sizeScreen.getWidth() > 832
								&& m_sizeScreen.getHeight() > 624) {
							nNewX = 768;
							nNewY = 576;
							break;
						}
					}

					if (nX > 640 || nY > 480) {
						if (m_sizeScreen.getWidth() > 768
								&& m_sizeScreen.getHeight() > 576) {
							nNewX = 704;
							nNewY = 528;
							if (m_sizeScreen.getWidth() >= 800) {
								bWidthChanging = true;
							}
							break;
						}
					}

					if (nX > 512 || nY > 384) {
						if (m_sizeScreen.getWidth() > 704
								&& m_sizeScreen.getHeight() > 528) {
							nNewX = 640;
							nNewY = 480;
							break;
						}
					}

					// When no step fits and the connection is not shared, small client areas are
					// served at 640x480, 832x624 or 1024x768 with a decimation factor. Each
					// threshold equals that paned size divided by the factor, e.g. 832/2 = 416 and
					// 640/3 ≈ 213, and every case in this block breaks.
					if (!JFrameViewer.getSession(viewer)
							.isConnectionShared()) {
						if (nX > 416 | nY > 312) {
							nNewX = 1024;
							nNewY = 768;
							nDecimationFactor = 2;

							if (m_sizeScreen.getWidth() >= 640) {
								bWidthChanging = true;
							}
							break;
						}

						if (nX > 320 || nY > 240) {
							nNewX = 832;
							nNewY = 624;
							nDecimationFactor = 2;
							break;
						}

						if (nX > 213 || nY > 160) {
							nNewX = 640;
							nNewY = 480;
							nDecimationFactor = 2;
							break;
						}

						if (nX > 160 || nY > 120) {
							nNewX = 640;
							nNewY = 480;
							nDecimationFactor = 3;
							break;
						}

						if (nX > 128 || nY > 96) {
							nNewX = 640;
							nNewY = 480;
							nDecimationFactor = 4;
							break;
						}
						Trace.logInfo("VideoViewerTrace.JFrameViewer",
								"(JFrameViewer componentResizedAutoScale) bMakingLarger true, bWidthChanging true, 640x480 which should never occur");

						nNewX = 640;
						nNewY = 480;
						nDecimationFactor = 5;
						break;
					}

					// Reached only for shared connections, which fall back to 640x480 undecimated.
					nNewX = 640;
					nNewY = 480;
					nDecimationFactor = 1;
				} else {
					// When shrinking, the first size test the client area falls below picks the
					// ladder step beneath it; e.g. 900x680 is not under 896x672 but is under
					// 960x720, giving 896x672. Unshared connections are first checked against the
					// decimated sizes; e.g. 300x200 gives 640x480 with factor 3.
					do {
						if (!JFrameViewer.getSession(viewer)
							.isConnectionShared()) {
							if (nX < 160 || nY < 120) {
								nNewX = 640;
								nNewY = 480;
								nDecimationFactor = 5;
								bWidthChanging = true;

								break;
							}

							if (nX < 213 || nY < 160) {
								nNewX = 640;
								nNewY = 480;
								nDecimationFactor = 4;
								bWidthChanging = true;
								break;
							}

							if (nX < 320 || nY < 240) {
								nNewX = 640;
								nNewY = 480;
								nDecimationFactor = 3;
								bWidthChanging = true;
								break;
							}

							if (nX < 416 || nY < 312) {
								nNewX = 640;
								nNewY = 480;
								nDecimationFactor = 2;
								bWidthChanging = true;
								break;
							}

							if (nX < 512 || nY < 384) {
								nNewX = 832;
								nNewY = 624;
								nDecimationFactor = 2;
								bWidthChanging = true;
								break;
							}

							if (nX < 640 || nY < 480) {
								nNewX = 1024;
								nNewY = 768;
								nDecimationFactor = 2;
								bWidthChanging = true;
								break;
							}
						}
						if (nX < 704 || nY < 528) {
							nNewX = 640;
							nNewY = 480;
							break;
						}

						if (nX < 768 || nY < 576) {
							nNewX = 704;
							nNewY = 528;
							break;
						}

						if (nX < 832 || nY < 624) {
							nNewX = 768;
							nNewY = 576;
							break;
						}

						if (nX < 896 || nY < 672) {
							nNewX = 832;
							nNewY = 624;
							break;
						}

						if (nX < 960 || nY < 720) {
							nNewX = 896;
							nNewY = 672;
							break;
						}

						if (nX < 1024 || nY < 768) {
							nNewX = 960;
							nNewY = 720;
							break;
						}

						Trace.logInfo(
								"VideoViewerTrace.JFrameViewer",
								"(JFrameViewer componentResizedAutoScale) bMakingLarger false, bWidthChanging true, 1024x768 which should never occur");
						nNewX = 1024;
						nNewY = 768;
						bWidthChanging = true;
					} while ( false );
					
				}	
			} while (false);

			Trace.logInfo("VideoViewerTrace.JFrameViewer",
					"(JFrameViewer componentResizedAutoScale) nNewX=" + nNewX
							+ " nNewY=" + nNewY);
			// The old decimation and paned size are kept for comparison before the new values are
			// written and stored with setPersistentData.
			do {
				try {
					int nTmpDecimationFactor = sessionInfo
							.getDecimationFactor();
					short sNewPanedWidth = sessionInfo.getPanedWidth();
					short sNewPanedHeight = sessionInfo.getPanedHeight();
					
					sessionInfo.setPanedWidth((short) nNewX);
					sessionInfo.setPanedHeight((short) nNewY);
					sessionInfo.setDecimationFactor(nDecimationFactor);

					// Cleared before storing, so terminate below runs only if an exception is
					// thrown before this point.
					bResizedWindow = false;
					JFrameViewer.getSession(viewer)
							.setPersistentData(sessionInfo);

					boolean bWantToChangeDecimation = (nTmpDecimationFactor != nDecimationFactor);
					// A new decimation factor at an unchanged paned size needs only a pane
					// refresh; unless the abort flag is set, the block ends there without
					// restarting video.
					if (bWantToChangeDecimation
							&& (sNewPanedWidth == nNewX && sNewPanedHeight == nNewY)) {
						Trace.logInfo("VideoViewerTrace.JFrameViewer",
								"(JFrameViewer componentResizedAutoScale) calling cmdRefreshPane");
						JFrameViewer.getSession(viewer)
								.cmdRefreshPane();
						JFrameViewer.callSetResizingVideoWindow(viewer, false);
						if (abort == 0) {
							break;
						}
					}
					// A changed paned size restarts video. An unchanged one just resizes the video
					// window and clears the resizing flag, also restarting video when the abort
					// flag is set.
					if (sNewPanedWidth != nNewX
							|| sNewPanedHeight != nNewY) {
						Trace.logInfo("VideoViewerTrace.JFrameViewer",
								"(JFrameViewer componentResizedAutoScale) calling cmdStartVideo");
						JFrameViewer.getSession(viewer)
								.cmdStartVideo();
					} else {
						viewer.resizeVideoWindow(nNewX, nNewY);
						JFrameViewer.callSetResizingVideoWindow(viewer, false);
						if(abort != 0) {
							Trace.
							logInfo("VideoViewerTrace.JFrameViewer",
								"(JFrameViewer componentResizedAutoScale) calling cmdStartVideo");
							JFrameViewer.getSession(viewer).cmdStartVideo();
						}
					}
				} catch (Exception ex) {
					// Any failure while updating the session is logged and the method carries on.
					Trace.logError("VideoViewerTrace.JFrameViewer", ex.getMessage(), ex);
				}
			} while (false);
			if(bResizedWindow) {
				sessionInfo.terminate();
			}
		} else {
			Trace.logInfo("VideoViewerTrace.JFrameViewer",
					"(JFrameViewer componentResizedAutoScale) no panel resize necessary");
			// The expected frame size is the paned size plus all insets, and the frame is set to
			// it only if it differs from the settled size.
			int nNewX = sessionInfo.getPanedWidth()
					+ insetsJFrameViewer.left + insetsJFrameViewer.right +
					insetsScrollPane.left + insetsScrollPane.right;
			int nNewY = sessionInfo.getPanedHeight() + insetsJFrameViewer.top
				+ insetsJFrameViewer.bottom + insetsScrollPane.top +
				insetsScrollPane.bottom;

			if (size.width != nNewX || size.height != nNewY) {
				Trace.logInfo("VideoViewerTrace.JFrameViewer",
					"(JFrameViewer componentResizedAutoScale) size of panel "+
					"didn't change, but window size doesn't match calculated"+
					" new size, calling setSize, nNewX:"+nNewX+" nNewY:"+nNewY);
				viewer.setSize(nNewX, nNewY);
				if( LinuxLibrary.isLibraryLoaded() || SolarisLibrary.isLibraryLoaded() ) {
					viewer.validate();
				}
			}
			try {
				// Video is started on this branch whether or not the frame was resized; failures
				// are logged.
				JFrameViewer.getSession(viewer).cmdStartVideo();
			} catch (Exception e_Ex) {
				Trace.logError("VideoViewerTrace.JFrameViewer", e_Ex.getMessage(), e_Ex);
			}
			// bResizedWindow is never cleared on this branch, so terminate always runs here.
			if(bResizedWindow) {
				sessionInfo.terminate();
			}
			JFrameViewer.callSetResizingVideoWindow(viewer, false);
			return;
		}
	}

    /**
     * Entry point for resize events, ignored during window initialisation and while the window is
     * being replaced or going full screen.
     */
    public void componentResized(ComponentEvent p_cevEvent) {
        Trace.logInfo("VideoViewerTrace.JFrameViewer", "JFrameViewer.componentResized getExtendedState=" +
            viewer.getExtendedState());

        if(JFrameViewer.isInInitWindow(viewer)) {
            return;
        }

        if(JFrameViewer.isReplacingWindowOrFullScreen(viewer)) {
            return;
        }

        else if ( (viewer.getExtendedState() & Frame.MAXIMIZED_BOTH) ==  Frame.MAXIMIZED_BOTH) {
            // Connection types 4, 5 and 6 may not maximize; all others switch to full screen.
            int nConnectionType = JFrameViewer.getSession(viewer).getConnectionType();
            if( (nConnectionType == 4) ||
                (nConnectionType == 5) ||
                (nConnectionType == 6) ) {
                Trace.logInfo("VideoViewerTrace.JFrameViewer", "JFrameViewer.componentResized getExtendedState == MAXIMIZED_BOTH not maximizing because connection type of user does not allow it");
                viewer.setExtendedState(Frame.NORMAL);
            }
            else {
                viewer.fullScreenToggle();
            }

            // A maximise never reaches either resize path.
            return;
        }

        ApplianceSessionInfo sessionInfo = JFrameViewer.getSession(viewer).getPersistentDataReference();

        // Marks the viewer as resizing while the path chosen below runs.
        JFrameViewer.callSetResizingVideoWindow(viewer, true);
        // With abortFlag set, the non-auto-scale path runs and then the auto-scale path runs too;
        // the flag is read afresh here rather than taken from the value the path captured.
        if(!sessionInfo.isAutoScale()) {
            componentResizedNonAutoScale();
            if(PanelToolbar.abortFlag == 0) {
                return;
            }
        }
        componentResizedAutoScale();
    }

    public void componentShown(ComponentEvent p_cevEvent) {
    }
}

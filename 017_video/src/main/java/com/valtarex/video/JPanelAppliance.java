/*
 * Shows video from an appliance session in a Swing panel and sends the user's mouse and toolbar
 * actions back to that session. A screen-compatible BufferedImage holds the full-size frame, and
 * its raster and lookup tables are handed out through getters; rectangles of it are copied into a
 * VolatileImage, which paintComponent draws onto the panel scaled down by decimationFactor. A
 * dirty rectangle batches those copies: updateDirtyRegion grows it, and drawDvc flushes and resets
 * it, called from dvcEndOfFrame and from the helper draw threads. initPanelAppliance must run
 * before pixels arrive, because it creates the images, the color tables and the mouse listener;
 * setDvcStartOfFrame then keeps sizes in step with each frame. While videoStoppedReason is zero or
 * more, a message screen replaces the video.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.VolatileImage;
import java.awt.image.WritableRaster;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

//
// Panel that displays the video received from an appliance session.
//

class JPanelAppliance extends JPanel implements FocusListener {

    /**
     * Source of the localized cursor names and of the messages drawn by drawVideoStoppedScreen.
     */
    static final ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.video.Res");

    /**
     * Target of every mouse, refresh and toolbar command and of the pixel hand-off in setPixels;
     * the thumbnail constructor leaves it null until initPanelAppliance or setApplianceSession
     * supplies one, and the cleanup thread of terminatePanelAppliance sets it back to null.
     */
    protected ApplianceSession session;

    /**
     * Supplies the mouse X and Y gains and the local cursor type; initPanelAppliance reads it from
     * the session only when called with bAddListeners, otherwise it must come from setSessionInfo
     * before any mouse position is scaled.
     */
    protected ApplianceSessionInfo sessionInfo;

    // image whose raster receives the video pixels
    private BufferedImage bufferedImage;

    // copy of the buffered image that is painted onto the panel
    private VolatileImage volatileImage;

    /**
     * Raster of bufferedImage, replaced each time bufferedImage is replaced so the two belong to
     * the same image.
     */
    private WritableRaster raster;

    /**
     * Full-resolution size of the image in pixels; the panel shows it at this size divided by
     * decimationFactor.
     */
    protected int bitmapWidth;

    protected int bitmapHeight;

    /**
     * Size of the remote video, read only when panel coordinates are scaled into the coordinates
     * sent with mouse commands.
     */
    protected int videoWidth;

    protected int videoHeight;

    /**
     * Padded pixel array sizes, set by initPanelAppliance and read back only through their
     * getters.
     */
    protected int pixelArrayWidth;

    protected int pixelArrayHeight;

    /**
     * Created once, on the first initPanelAppliance, and registered for mouse, motion and wheel
     * events only when that call asks for listeners.
     */
    protected JPanelAppliance$DSMouseListener mouseListener;

    /**
     * 256 entries, one per palette index, each the data-element object that the current image's
     * color model uses for that palette color; rebuilt whenever the image is recreated.
     */
    private Object[] colorLUT = null;

    /**
     * 32768 entries mapping a 15-bit color to an 8-bit pixel; built only when the image type is
     * TYPE_BYTE_INDEXED, otherwise it keeps its previous value.
     */
    private byte[] lut15To8 = null;

    /**
     * False until the first initPanelAppliance finishes; that forces the first call to create the
     * images and the mouse listener.
     */
    protected boolean initRun = false;

    protected java.awt.Cursor cursor;

    /**
     * One of the codes 0 to 7 handled in setLocalCursorType.
     */
    protected int localCursorType;

    /**
     * Divisor from bitmap pixels to panel pixels: 2 shows a 1024x768 bitmap in a 512x384 panel. It
     * divides coordinates throughout, so it must never be 0.
     */
    int decimationFactor = 1;

    // flag used to denote that window is being used only to display single
    // thumbnail
    protected boolean thumbnail = false;

    /**
     * Stays null when the native library cannot be linked, and win32LibLoaded then stays false.
     */
    protected Win32Library win32Library;

    protected boolean win32LibLoaded = false;

    // dirty region for invalidating panel
    protected Rectangle dirtyRegion = new Rectangle();

    /**
     * True once the dirty rectangle spans more than one unit vertically; cleared by
     * initDirtyRegion.
     */
    protected boolean dirty;

    // type of the buffered image
    private int imageType;

    /**
     * Absolute pointer position built up from relative moves in single-cursor mode when the
     * session does not take relative moves.
     */
    private int singleCursorX;

    private int singleCursorY;

    /**
     * Set when video is ignored; cleared again by setPixels and setDvcStartOfFrame once data is
     * accepted.
     */
    protected boolean ignoreDvc = false;

    /**
     * While true, setPixels drops its data and setDvcStartOfFrame answers false.
     */
    protected boolean ignoreVideo = false;

    /**
     * Redraw thread started by each start of frame on a PPP connection and told to stop at the end
     * of that frame.
     */
    protected JPanelAppliance$ThreadDrawDvc drawDvcThread = null;

    /**
     * Delayed one-shot draw thread; it sets this field back to null itself just before it draws.
     */
    protected JPanelAppliance$ThreadDrawDvcNotFocus drawDvcNotFocusThread = null;

    /**
     * Decides whether setDvcStartOfFrame starts a periodic redraw thread.
     */
    protected boolean pppConnection = false;

    // this flag is set false when video data is ignored and set true when a
    // start of frame with unchanged size and decimation factor is received
    protected boolean firstDvcStartOfFrameReceived = false;

    /**
     * Set true by focusGained and setVideoQueueSleepTimeActivated, false by
     * setVideoQueueSleepTimeDeactivated; focusLost leaves it unchanged.
     */
    protected boolean focused = false;

    /**
     * Copied from the session by initSingleCursor; chooses between relative moves and accumulated
     * absolute ones.
     */
    private boolean singleCursorMouseRelative = false;

    // reason why video stopped (no signal, calibrating, etc.), -1 while video runs
    protected int videoStoppedReason = -1;

    /**
     * Count of dots appended to the getting-video-information message; the startup thread raises
     * it by one each second, up to 20.
     */
    protected int waitDotCount = 0;

    /**
     * The startup thread sets this back to null when its loop ends.
     */
    protected JPanelAppliance$ThreadProgramStartup startupThread;

    public JPanelAppliance(ApplianceSession session) {

        // disable automatic double buffering - if double buffering is needed it should be done manually
        super(false);

        // The panel has no images or listener yet; initPanelAppliance must follow before any
        // pixels or paints arrive.
        this.session = session;

        initRun = false;

        // With focus traversal keys disabled, Tab and Shift+Tab reach the panel as ordinary key
        // events instead of moving focus to another component.
        setFocusTraversalKeysEnabled(false);

        // Linking the native library can fail with UnsatisfiedLinkError; it is caught so the panel
        // still works, with win32Library left null.
        try {
            win32Library = new Win32Library();
        } catch (UnsatisfiedLinkError err) {
        }

        win32LibLoaded = win32Library != null && win32Library.isWin32LibLoaded();

    }

    /*
        * builds an application appliance panel without an appliance session.  This is the
        * constructor for the thumbnail sized panel used for managing captures.
    */
    public JPanelAppliance(boolean bIsPanelForThumbnail) {
        // disable automatic double buffering - if double buffering is needed it should be done manually
        super(false);

        Trace.logInfo("VideoViewerTrace", "(JPanelAppliance constructor bIsPanelForThumbnail="
                + bIsPanelForThumbnail);
        // Thumbnail panels keep their picture on later initPanelAppliance calls and are resized by
        // setDvcStartOfFrame without erasing.
        thumbnail = bIsPanelForThumbnail;

        initRun = false;

        try {
            win32Library = new Win32Library();
        } catch (UnsatisfiedLinkError err) {
        }

        win32LibLoaded = win32Library != null && win32Library.isWin32LibLoaded();

    }

    /*
        * reinitializes the panel with the specified session
    */
    public void initPanelAppliance(
            ApplianceSession session,
            int nBitmapX,
            int nBitmapY,
            int nBitmapWidth,
            int nBitmapHeight,
            int nVideoWidth,
            int nVideoHeight,
            int nDecimationFactor,
            boolean bAddListeners) {

        boolean eraseImage = true;

        // a thumbnail panel only erases its image on the first call
        if (initRun && thumbnail)
            eraseImage = false;

        // Delegates to the ten-argument form; a panel that is not a thumbnail is erased on every
        // call.
        initPanelAppliance(session, nBitmapX, nBitmapY, nBitmapWidth, nBitmapHeight, nVideoWidth, nVideoHeight,
                nDecimationFactor, bAddListeners, eraseImage);
    }

    /**
     * Creates or resizes the images for an nBitmapWidth by nBitmapHeight bitmap and places the
     * panel at nBitmapX, nBitmapY. Images, lookup tables and the session's pixel array are rebuilt
     * only if the panel sits inside a Window and this is the first call or the size or decimation
     * factor differ; with bEraseImage false and an image already present, transferImage carries
     * the old picture over instead. When erasing, the image is then cleared to black.
     */
    public void initPanelAppliance(
            ApplianceSession session,
            int nBitmapX,
            int nBitmapY,
            int nBitmapWidth,
            int nBitmapHeight,
            int nVideoWidth,
            int nVideoHeight,
            int nDecimationFactor,
            boolean bAddListeners,
            boolean bEraseImage) {

        Trace.logInfo("VideoViewerTrace", "(JPanelAppliance initPanelAppliance)" + " m_bInitRun:"
                + initRun + " nBitmapX:" + nBitmapX + " nBitmapY:" + nBitmapY + " nBitmapWidth:" + nBitmapWidth
                + " nBitmapHeight:" + nBitmapHeight + " nVideoWidth:" + nVideoWidth + " nVideoHeight:" + nVideoHeight
                + " nDecimationFactor:" + nDecimationFactor + " bEraseImage:" + bEraseImage);

        int i;

        // get the session info
        this.session = session;
        // Session info and the cursor are taken from the session only here; a panel initialized
        // without listeners keeps whatever sessionInfo it had.
        if (bAddListeners) {
            sessionInfo = this.session.getPersistentData();
            setLocalCursorType(sessionInfo.getLocalCursorType());
        }

        // pixel array dimensions rounded up to multiples of 64 and 16
        pixelArrayWidth = ((nBitmapWidth - 1) / 64 + 1) * 64;
        pixelArrayHeight = ((nBitmapHeight - 1) / 16 + 1) * 16;

        Component c = this;
        // Walks up the parents to the enclosing Window, whose graphics configuration makes images
        // compatible with the screen; with no Window, c ends up null and the image block below is
        // skipped.
        while ((c != null) && !(c instanceof Window)) {
            c = c.getParent();
        }

        // See if the size is changing
        if ((c != null)
                && (!initRun || bitmapWidth != nBitmapWidth || bitmapHeight != nBitmapHeight || decimationFactor != nDecimationFactor)) {
            Trace.logInfo("VideoViewerTrace", "(JPanelAppliance initPanelAppliance)" + " freememory="
                    + Runtime.getRuntime().freeMemory() + " totalmemory=" + Runtime.getRuntime().totalMemory()
                    + " maxmemory=" + Runtime.getRuntime().maxMemory());

            // A new image is made when erasing or when none exists yet; otherwise the else branch
            // keeps the current picture.
            if (bEraseImage || bufferedImage == null) {
                bufferedImage = null;

                // create the BufferedImage
                bufferedImage = ((Window) c).getGraphicsConfiguration().createCompatibleImage(nBitmapWidth,
                        nBitmapHeight);

                // create the volatile image that is painted onto the panel
                volatileImage = null;
                volatileImage = ((Window) c).getGraphicsConfiguration().createCompatibleVolatileImage(nBitmapWidth,
                        nBitmapHeight);

                raster = null;
                raster = bufferedImage.getRaster();

                // map each of the 256 palette colors into the image's color model
                DSIndexColorModel dsegInstance = new DSIndexColorModel();

                // release the previous lookup entries
                if (colorLUT != null)
                    for (i = 0; i < colorLUT.length; i++) {
                        colorLUT[i] = null;
                    }
                colorLUT = null;

                colorLUT = new Object[256];

                ColorModel colorModel = bufferedImage.getColorModel();
                Trace.logInfo("VideoViewerTrace", "(JPanelAppliance initPanelAppliance)"
                        + " ColorModel.getTransferType:" + colorModel.getTransferType());

                for (i = 0; i < colorLUT.length; i++) {
                    // Each palette color, as an ARGB int from the index color model, is converted
                    // into the pixel layout of the screen-compatible image, so a palette index can
                    // be written straight into the raster through this table.
                    colorLUT[i] = colorModel.getDataElements(dsegInstance.getIndexColorModel().getRGB(i), null);
                }

                // The type depends on the screen configuration; it decides whether lut15To8 is
                // built and is passed on to the session's pixel array.
                imageType = bufferedImage.getType();
                Trace.logInfo("VideoViewerTrace", "(JPanelAppliance initPanelAppliance) imageType="
                        + imageType);

                // remember the bitmap size and decimation factor of this panel
                bitmapWidth = nBitmapWidth;
                bitmapHeight = nBitmapHeight;
                decimationFactor = nDecimationFactor;

                // assemble the 15 BPP to 8 BPP translation table if required
                if (imageType == BufferedImage.TYPE_BYTE_INDEXED)
                    init15BitTo8BitLUT(colorModel);

            } else {
                // The new sizes are stored before transferImage, which builds the new images from
                // bitmapWidth and bitmapHeight and copies the old picture into them.
                bitmapWidth = nBitmapWidth;
                bitmapHeight = nBitmapHeight;
                decimationFactor = nDecimationFactor;
                transferImage();
            }

            // size the session's pixel array for the new bitmap
            if (session != null) {
                Trace.logInfo("VideoViewerTrace", "(JPanelAppliance initPanelAppliance"
                        + " - initializing pixel array - width)" + nBitmapWidth);
                // The pixel array is sized from the new width and the image type just chosen, so
                // this step must follow the image creation.
                session.initPixelArray(nBitmapWidth, imageType);
            }

            // notify the session that the video configuration changed
            if (session != null)
                session.videoConfigChanged(this);

            Trace.logInfo("VideoViewerTrace", "(JPanelAppliance initPanelAppliance)" + " freememory="
                    + Runtime.getRuntime().freeMemory() + " totalmemory=" + Runtime.getRuntime().totalMemory()
                    + " maxmemory=" + Runtime.getRuntime().maxMemory());
        }

        // When the size block was skipped, the black fill below covers the stored bitmap size from
        // the earlier call, not the new arguments.
        if (bEraseImage && (volatileImage != null || c != null)) {
            if (volatileImage == null)
                volatileImage = ((Window) c).getGraphicsConfiguration().createCompatibleVolatileImage(nBitmapWidth,
                        nBitmapHeight);

            Graphics ogc = volatileImage.getGraphics();
            if (ogc != null) {
                ogc.setColor(Color.black);
                ogc.fillRect(0, 0, bitmapWidth, bitmapHeight);
                ogc.dispose();
                updateDirtyRegion(0, 0, bitmapWidth, bitmapHeight);
                repaint();
            }
        }

        // Resets the dirty rectangle after the erase; the repaint already requested still shows
        // the black image, since paintComponent reads volatileImage directly.
        initDirtyRegion();
        Trace.logInfo("VideoViewerTrace", "(JPanelAppliance initPanelAppliance)" + " nBitmapX:" + nBitmapX
                + " nBitmapY:" + nBitmapY + " nBitmapWidth:" + nBitmapWidth + " nBitmapHeight:" + nBitmapHeight
                + " nDecimationFactor:" + nDecimationFactor);

        // Panel size is the bitmap size divided by the stored decimation factor: 1024x768 with
        // factor 2 gives 512x384. Only the size block updates that factor.
        setBounds(nBitmapX, nBitmapY, nBitmapWidth / decimationFactor, nBitmapHeight / decimationFactor);
        validate();
        Dimension d = getSize();
        Trace.logInfo("VideoViewerTrace", "(JPanelAppliance initPanelAppliance)" + " sizePanel X:"
                + d.getWidth() + " Y:" + d.getHeight());
        // The video size is read only by mouse scaling, so storing it after the bounds change has
        // no effect on drawing.
        this.videoWidth = nVideoWidth;
        this.videoHeight = nVideoHeight;
        setVisible(true);

        // The listener is created only on the first call, so repeated initialization never
        // registers it twice.
        if (!initRun) {
            mouseListener = new JPanelAppliance$DSMouseListener(this, this);

            if (bAddListeners) {
                addMouseListener(mouseListener);
                addMouseMotionListener(mouseListener);
                addMouseWheelListener(mouseListener);
            }
        }

        initRun = true;
    }

    /*
        * reinitializes the panel with the specified session
    */
    public void initPanelAppliance(
            ApplianceSession session,
            Rectangle rBounds,
            int nBitmapWidth,
            int nBitmapHeight,
            int nVideoWidth,
            int nVideoHeight,
            int nDecimationFactor,
            boolean bAddListeners,
            boolean bEraseImage) {

        // Same steps as the overload taking a position, except that the panel bounds come from
        // rBounds as given rather than from the bitmap size and decimation factor.
        Trace.logInfo("VideoViewerTrace", "(JPanelAppliance initPanelAppliance)" + " m_bInitRun:"
                + initRun + " rBounds.x=" + rBounds.x + " y=" + rBounds.y + " width=" + rBounds.width + " height="
                + rBounds.height + " nBitmapWidth:" + nBitmapWidth + " nBitmapHeight:" + nBitmapHeight + " nVideoWidth:"
                + nVideoWidth + " nVideoHeight:" + nVideoHeight + " nDecimationFactor:" + nDecimationFactor
                + " bEraseImage:" + bEraseImage);

        int i;

        // get the session info
        this.session = session;
        if (bAddListeners) {
            sessionInfo = this.session.getPersistentData();
            setLocalCursorType(sessionInfo.getLocalCursorType());
        }

        // pixel array dimensions rounded up to multiples of 64 and 16
        pixelArrayWidth = ((nBitmapWidth - 1) / 64 + 1) * 64;
        pixelArrayHeight = ((nBitmapHeight - 1) / 16 + 1) * 16;

        Component c = this;
        while ((c != null) && !(c instanceof Window)) {
            c = c.getParent();
        }

        // See if the size is changing
        if ((c != null)
                && (!initRun || bitmapWidth != nBitmapWidth || bitmapHeight != nBitmapHeight || decimationFactor != nDecimationFactor)) {
            Trace.logInfo("VideoViewerTrace", "(JPanelAppliance initPanelAppliance)" + " freememory="
                    + Runtime.getRuntime().freeMemory() + " totalmemory=" + Runtime.getRuntime().totalMemory()
                    + " maxmemory=" + Runtime.getRuntime().maxMemory());

            if (bEraseImage || bufferedImage == null) {
                bufferedImage = null;

                // create the BufferedImage
                bufferedImage = ((Window) c).getGraphicsConfiguration().createCompatibleImage(nBitmapWidth,
                        nBitmapHeight);

                // create the volatile image that is painted onto the panel
                volatileImage = null;
                volatileImage = ((Window) c).getGraphicsConfiguration().createCompatibleVolatileImage(nBitmapWidth,
                        nBitmapHeight);

                raster = null;
                raster = bufferedImage.getRaster();

                // map each of the 256 palette colors into the image's color model
                DSIndexColorModel dsegInstance = new DSIndexColorModel();

                // release the previous lookup entries
                if (colorLUT != null)
                    for (i = 0; i < colorLUT.length; i++) {
                        colorLUT[i] = null;
                    }
                colorLUT = null;

                colorLUT = new Object[256];

                ColorModel colorModel = bufferedImage.getColorModel();
                Trace.logInfo("VideoViewerTrace", "(JPanelAppliance initPanelAppliance)"
                        + " ColorModel.getTransferType:" + colorModel.getTransferType());

                for (i = 0; i < colorLUT.length; i++) {
                    colorLUT[i] = colorModel.getDataElements(dsegInstance.getIndexColorModel().getRGB(i), null);
                }

                imageType = bufferedImage.getType();
                Trace.logInfo("VideoViewerTrace", "(JPanelAppliance initPanelAppliance) imageType="
                        + imageType);

                // remember the bitmap size and decimation factor of this panel
                bitmapWidth = nBitmapWidth;
                bitmapHeight = nBitmapHeight;
                decimationFactor = nDecimationFactor;

                // assemble the 15 BPP to 8 BPP translation table if required
                if (imageType == BufferedImage.TYPE_BYTE_INDEXED)
                    init15BitTo8BitLUT(colorModel);

            } else {
                bitmapWidth = nBitmapWidth;
                bitmapHeight = nBitmapHeight;
                decimationFactor = nDecimationFactor;
                transferImage();
            }

            // size the session's pixel array for the new bitmap
            if (session != null) {
                Trace.logInfo("VideoViewerTrace", "(JPanelAppliance initPanelAppliance"
                        + " - initializing pixel array - width)" + nBitmapWidth);
                session.initPixelArray(nBitmapWidth, imageType);
            }

            // notify the session that the video configuration changed
            if (session != null)
                session.videoConfigChanged(this);

            Trace.logInfo("VideoViewerTrace", "(JPanelAppliance initPanelAppliance)" + " freememory="
                    + Runtime.getRuntime().freeMemory() + " totalmemory=" + Runtime.getRuntime().totalMemory()
                    + " maxmemory=" + Runtime.getRuntime().maxMemory());
        }

        if (bEraseImage && (volatileImage != null || c != null)) {
            if (volatileImage == null)
                volatileImage = ((Window) c).getGraphicsConfiguration().createCompatibleVolatileImage(nBitmapWidth,
                        nBitmapHeight);

            Graphics ogc = volatileImage.getGraphics();
            if (ogc != null) {
                ogc.setColor(Color.black);
                ogc.fillRect(0, 0, bitmapWidth, bitmapHeight);
                ogc.dispose();
                updateDirtyRegion(0, 0, bitmapWidth, bitmapHeight);
                repaint();
            }
        }

        initDirtyRegion();
        Trace.logInfo("VideoViewerTrace", "(JPanelAppliance initPanelAppliance)" + "  nBitmapWidth:"
                + nBitmapWidth + " nBitmapHeight:" + nBitmapHeight + " nDecimationFactor:" + nDecimationFactor);

        // The caller decides the on-screen size here, while the mouse listener still clamps
        // positions to bitmapWidth/decimationFactor by bitmapHeight/decimationFactor.
        setBounds(rBounds);
        validate();
        Dimension d = getSize();
        Trace.logInfo("VideoViewerTrace", "(JPanelAppliance initPanelAppliance)" + " sizePanel X:"
                + d.getWidth() + " Y:" + d.getHeight());
        this.videoWidth = nVideoWidth;
        this.videoHeight = nVideoHeight;
        setVisible(true);

        if (!initRun) {
            mouseListener = new JPanelAppliance$DSMouseListener(this, this);

            if (bAddListeners) {
                addMouseListener(mouseListener);
                addMouseMotionListener(mouseListener);
                addMouseWheelListener(mouseListener);
            }
        }

        initRun = true;
    }

    public void setSessionInfo(ApplianceSessionInfo newValue) {
        sessionInfo = newValue;
    }

    /**
     * Changes only how mouse positions are scaled; images and bounds are left alone.
     */
    public void setVideoWidthAndHeight(int newVideoWidth, int newVideoHeight) {
        videoWidth = newVideoWidth;
        videoHeight = newVideoHeight;
    }

    /**
     * Resources are dropped on a separate thread after a 200 ms sleep, so calls already running
     * keep their objects for that long. Once it has run, session and sessionInfo are null, and
     * mouse or command methods must not be used on this panel.
     */
    public void terminatePanelAppliance() {
        setRunVideoQueue(false);

        Thread cleanupThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }

                if (colorLUT != null) {
                    for (int i = 0; i < colorLUT.length; i++) {
                        colorLUT[i] = null;
                    }
                    colorLUT = null;
                }
                lut15To8 = null;
                volatileImage = null;
                bufferedImage = null;
                mouseListener = null;
                cursor = null;
                sessionInfo = null;
                session = null;
            }
        });

        cleanupThread.start();
    }

    /*
        * ignore the incoming video data, false=ok
    */
    public void ignoreVideoData(boolean bIgnore) {
        Trace.logInfo("VideoViewerTrace", "(JPanelAppliance ignoreVideoData)" + " bIgnore=" + bIgnore);
        // Switching ignoring off leaves ignoreDvc set until setPixels or setDvcStartOfFrame clears
        // it; switching it on also makes the next matching start of frame count as the first one
        // again.
        ignoreVideo = bIgnore;
        if (bIgnore) {
            ignoreDvc = true;
            firstDvcStartOfFrameReceived = false;
        }
    }

    /*
        * ignore the incoming video data, false=ok
    */
    public void ignoreVideoData(boolean bIgnore, boolean bIgnoreDVC) {
        // Unlike the one-argument form, ignoreDvc is set directly and firstDvcStartOfFrameReceived
        // is reset on every call, also when ignoring is switched off.
        Trace.logInfo("VideoViewerTrace", "(JPanelAppliance ignoreVideoData)" + " bIgnore=" + bIgnore
                + " bIgnoreDVC=" + bIgnoreDVC);
        ignoreVideo = bIgnore;
        ignoreDvc = bIgnoreDVC;
        firstDvcStartOfFrameReceived = false;
    }

    // begin implementation of the FocusListener interface
    public void focusGained(FocusEvent event) {
        Trace.logInfo("VideoViewerTrace", "(JPanelAppliance focusGained)");

        focused = true;

        // A pending delayed draw is done at once; the delayed thread still draws once more when it
        // wakes.
        if (drawDvcNotFocusThread != null) {
            drawDvc();
        }

    }

    public void focusLost(FocusEvent event) {

        Trace.logInfo("VideoViewerTrace", "(JPanelAppliance focusLost)");

    }

    public void setVideoQueueSleepTimeActivated() {

        Trace.logInfo("VideoViewerTrace", "(JPanelAppliance setVideoQueueSleepTimeActivated");

        // Same effect as gaining focus: the panel counts as focused and a pending delayed draw
        // happens now.
        focused = true;

        if (drawDvcNotFocusThread != null) {
            drawDvc();
        }
    }

    public void setVideoQueueSleepTimeDeactivated() {

        Trace.logInfo("VideoViewerTrace", "(JPanelAppliance setVideoQueueSleepTimeDeactivated");

        focused = false;
    }

    public void resetCreateVideoQueueFlag() {
    }

    public void setPixels(int nX, int nY, int nWidth, int nHeight, byte[] nPixels) {
        // Any pixel data ends the stopped-video screen, even when the data is then ignored.
        videoStoppedReason = -1;

        if (ignoreVideo)
            return;

        if (session == null) {
            Trace.logInfo("VideoViewerTrace", "(JPanelAppliance setPixels" + " NULL appliance session");
            return;
        }

        ignoreDvc = false;

        // Rectangles that start outside the bitmap are dropped; one that starts inside but reaches
        // past the edge is passed on unchanged.
        if (bitmapWidth <= nX || bitmapHeight <= nY)
            return;

        session.setAVCPixels(nX, nY, nWidth, nHeight, nPixels);

        // After the session has the pixels, the same rectangle is copied from bufferedImage into
        // volatileImage; this drawImage form takes corner coordinates, hence nX + nWidth.
        // volatileImage must already exist from initPanelAppliance.
        Graphics ogc = volatileImage.getGraphics();
        ogc.drawImage(bufferedImage, nX, nY, nX + nWidth, nY + nHeight, nX, nY, nX + nWidth, nY + nHeight, this);
        ogc.dispose();

        // If there is decimation, we're going to repaint a little extra.
        if (decimationFactor != 1) {
            // The panel rectangle is the bitmap rectangle divided by the factor, with width and
            // height rounded up: nX 101, nWidth 10 and factor 2 give x 50 and width (10+1)/2 = 5.
            repaint((long) 0,
                    nX / decimationFactor, nY / decimationFactor, (nWidth + decimationFactor - 1) / decimationFactor,
                    (nHeight + decimationFactor - 1) / decimationFactor);
        } else {
            repaint(nX, nY, nWidth, nHeight);
        }
    }

    /**
     * assemble the 15 BPP to 8 BPP translation table.
     */
    private void init15BitTo8BitLUT(ColorModel colorModel) {
        // The index is red*1024 + green*32 + blue for 5-bit channels, each widened to 8 bits by a
        // left shift of 3, so 0 to 248. Example: red 1, green 2, blue 3 is entry 1091, looked up
        // as components (8, 16, 24); getDataElement gives the color model's pixel for them.
        lut15To8 = new byte[32768];

        // assemble look up table if needed
        int[] components = new int[4];
        components[3] = 0xffff;

        for (int red = 0; red < 32; red++) {
            components[0] = (red << 3);

            for (int green = 0; green < 32; green++) {
                components[1] = (green << 3);

                for (int blue = 0; blue < 32; blue++) {
                    components[2] = (blue << 3);

                    lut15To8[blue + (green * 32) + (red * 32 * 32)] =
                      (byte) colorModel.getDataElement(components, 0);
                }
            }
        }
    }

    /**
     * get resolution sent from device
     * @param nWidth the width of the coming image
     * @param nHeight the height of the coming image
     * @return true if the video data is ok to be sent, false if ignoring it
     */
    public boolean setDvcStartOfFrame(int nWidth, int nHeight, int nDecimationFactor) {
        // Any start of frame ends the stopped-video screen.
        videoStoppedReason = -1;

        // check to see if this is the thread that should be drawing
        if (ignoreVideo) {
            Trace.logInfo("VideoViewerTrace", "(JPanelAppliance setDvcStartOfFrame)"
                    + " ignoring video data");
            return false;
        }

        // If the size or the decimation factor is changing, we have to create new bitmaps.
        if (bitmapHeight != nHeight || bitmapWidth != nWidth || decimationFactor != nDecimationFactor) {
            // A new frame size or decimation factor sizes the pixel array and resizes the video
            // window; a frame matching the stored values only marks the first matching frame as
            // received.
            Trace.logInfo("VideoViewerTrace", "(JPanelAppliance setDvcStartOfFrame)"
                    + " size of frame or decimation changed m_nBitmapHeight=" + bitmapHeight + " nHeight=" + nHeight
                    + " m_nBitmapWidth=" + bitmapWidth + " nWidth=" + nWidth + " m_nDecimationFactor="
                    + decimationFactor + " nDecimationFactor=" + nDecimationFactor);

            // Only decimationFactor is stored here; bitmapWidth and bitmapHeight keep their old
            // values, and the pixel array is sized with the current imageType before the window is
            // resized.
            decimationFactor = nDecimationFactor;

            Trace.logInfo("VideoViewerTrace", "(JPanelAppliance setDvcStartOfFrame)"
                    + " calling initPixelArray");
            session.initPixelArray(nWidth, imageType);

            // resize the video window to match
            Trace.logInfo("VideoViewerTrace",
                    "(JPanelAppliance setDvcStartOfFrame)"
                    + " resizing video window erase image based on m_bIsPanelForThumbnail="
                    + thumbnail);
            // Thumbnail panels resize without erasing; all others erase.
            session.getApplianceWindow().resizeVideoWindow(nWidth, nHeight, !thumbnail);
        } else if (!firstDvcStartOfFrameReceived) {
            Trace.logInfo("VideoViewerTrace", "(JPanelAppliance setDvcStartOfFrame)"
                    + " m_bFirstDvcStartOfFrameMatchingSavedParametersReceived set true");
            firstDvcStartOfFrameReceived = true;
        }

        // On a PPP connection each start of frame starts a ThreadDrawDvc, which calls drawDvc
        // every 30 ms until dvcEndOfFrame sets its stop flag, so the frame is drawn while it is
        // still arriving.
        if (pppConnection) {
            drawDvcThread = new JPanelAppliance$ThreadDrawDvc(this);
            drawDvcThread.start();
        }

        ignoreDvc = false;

        // True tells the caller the frame's data will be used; false comes only while ignoreVideo
        // is set.
        return true;
    }

    // set the dirty rectangle to mark what needs to be repainted
    // (width and height hold the right and bottom edges)
    public synchronized void updateDirtyRegion(int x, int y, int width, int height) {

        // Grows the stored rectangle to the union of itself and the new one, with all four values
        // taken as edges. After initDirtyRegion, (10, 20, 110, 70) gives left 10, top 20, right
        // 110, bottom 70; a later (5, 30, 50, 80) moves left to 5 and bottom to 80 and keeps right
        // at 110.
        if (x < dirtyRegion.x)
            dirtyRegion.x = x;

        if (width > dirtyRegion.width)
            dirtyRegion.width = width;

        if (height > dirtyRegion.height)
            dirtyRegion.height = height;

        if (y < dirtyRegion.y)
            dirtyRegion.y = y;

        // Only the vertical extent decides: bottom 70 minus top 20 is 50, so dirty; a region whose
        // bottom exceeds its top by 1 or less stays clean.
        dirty = (dirtyRegion.height - dirtyRegion.y) > 1;
    }

    // initialize dirty region for refresh
    protected void initDirtyRegion() {
        // 32767 for the left and top and 0 for the right and bottom make the first
        // updateDirtyRegion call replace all four values.
        dirtyRegion.x = 32767;
        dirtyRegion.width = 0;
        dirtyRegion.y = 32767;
        dirtyRegion.height = 0;
        dirty = false;
    }

    /*
        * draw video buffer to the panel
    */
    public void dvcEndOfFrame() {

        // Draws what is dirty, then stops the PPP redraw thread, which exits without drawing again
        // once it sees the flag.
        drawDvc();

        if (drawDvcThread != null) {
            drawDvcThread.stopRequested = true;
        }
    }

    /*
        * Move the image to the screen.
    */
    public void transferImage() {
        // Rebuilds both images at bitmapWidth by bitmapHeight and copies the old picture over,
        // scaled when the old image had another size; used after a size change without erasing and
        // when the volatile image has lost its contents. The panel must sit inside a Window and
        // colorLUT must already exist.
        if (bitmapWidth > 0 && bitmapHeight > 0) {

            Component c = this;
            while ((c != null) && !(c instanceof Window)) {
                c = c.getParent();
            }

            // Transfer the contents of bufferedImage to a VolatileImage for painting.
            // The volatile image is recreated until it validates and keeps its contents.
            boolean canProceed, contentsLost;
            int validateResult = VolatileImage.IMAGE_OK;
            // Keeps creating volatile images until one validates as compatible with the panel's
            // configuration and has not lost its contents.
            do {
                volatileImage = null;
                volatileImage = ((Window) c).getGraphicsConfiguration().createCompatibleVolatileImage(bitmapWidth,
                        bitmapHeight);
                Graphics gc = volatileImage.createGraphics();
                gc.dispose();
                validateResult = volatileImage.validate(getGraphicsConfiguration());
                contentsLost = volatileImage.contentsLost();
                Trace.logInfo("VideoViewerTrace", "(JPanelAppliance transferImage)"
                        + " nValidateResult=" + validateResult + " bContentsLost=" + contentsLost);
                canProceed = !(validateResult == VolatileImage.IMAGE_INCOMPATIBLE) && !contentsLost;
            } while (!canProceed);

            // The copy goes through a fresh compatible BufferedImage, which becomes the new
            // bufferedImage; its type may differ from the old one, so imageType and both lookup
            // tables are refreshed from it below.
            BufferedImage tmpBuffImage = ((Window) c).getGraphicsConfiguration().createCompatibleImage(bitmapWidth,
                    bitmapHeight);
            Trace.logInfo("VideoViewerTrace", "(JPanelAppliance transferImage)"
                    + " imageType current=" + imageType + " new image type=" + tmpBuffImage.getType());

            Graphics ogc = tmpBuffImage.getGraphics();
            ogc.drawImage(bufferedImage, 0, 0, bitmapWidth, bitmapHeight, this);
            ogc.dispose();

            ogc = volatileImage.getGraphics();
            ogc.drawImage(tmpBuffImage, 0, 0, bitmapWidth, bitmapHeight, this);
            ogc.dispose();

            // raster and bufferedImage are replaced together; a raster taken earlier through
            // getRaster still belongs to the old image.
            raster = null;
            raster = tmpBuffImage.getRaster();

            bufferedImage = null;

            bufferedImage = tmpBuffImage;

            imageType = bufferedImage.getType();

            // rebuild the color lookup for the new image
            DSIndexColorModel dsegInstance = new DSIndexColorModel();

            ColorModel colorModel = bufferedImage.getColorModel();
            Trace.logInfo("VideoViewerTrace", "(JPanelAppliance transferImage)"
                    + " ColorModel.getTransferType:" + colorModel.getTransferType());

            int i;
            // The existing 256-entry array is cleared and refilled in place, so an array obtained
            // earlier through getColorLUT holds the new entries.
            for (i = 0; i < colorLUT.length; i++) {
                colorLUT[i] = null;
            }
            for (i = 0; i < colorLUT.length; i++) {
                colorLUT[i] = colorModel.getDataElements(dsegInstance.getIndexColorModel().getRGB(i), null);
            }

            // assemble the 15 BPP to 8 BPP translation table if required
            if (imageType == BufferedImage.TYPE_BYTE_INDEXED)
                init15BitTo8BitLUT(colorModel);

            // repaint marks the whole bitmap dirty, and the session is told about the new
            // configuration as in initPanelAppliance.
            repaint();

            // notify the session that the video configuration changed
            if (session != null)
                session.videoConfigChanged(this);

        }

    }

    /*
        * Draw the dirty region of the buffered image onto the panel.
    */
    protected synchronized void drawDvc() {

        // Synchronized with updateDirtyRegion, so the rectangle cannot grow between the copy and
        // the reset. The region's edges serve as corners for the copy, and the matching panel area
        // is repainted: left 10 and right 110 with factor 2 repaint from x 5 with width (100+1)/2
        // = 50. The region is reset even when there was no volatile image.
        if (dirty) {
            if (volatileImage != null) {
                Graphics og = volatileImage.getGraphics();

                if (og != null) {
                    // Draw the buffered image onto the volatile image.
                    og.drawImage(bufferedImage, dirtyRegion.x, dirtyRegion.y, dirtyRegion.width, dirtyRegion.height,
                            dirtyRegion.x, dirtyRegion.y, dirtyRegion.width, dirtyRegion.height, this);
                    og.dispose();

                    // Let the underlying graphics system know that the region is ready to be refreshed from the
                    // VolatileImage.
                    if (decimationFactor != 1) {
                        repaint(dirtyRegion.x / decimationFactor, dirtyRegion.y / decimationFactor,
                                (dirtyRegion.width - dirtyRegion.x + decimationFactor - 1) / decimationFactor,
                                (dirtyRegion.height - dirtyRegion.y + decimationFactor - 1) / decimationFactor);
                    } else {
                        repaint(dirtyRegion.x, dirtyRegion.y, dirtyRegion.width - dirtyRegion.x, dirtyRegion.height
                                - dirtyRegion.y);
                    }
                }
            }
            // Reinitialize the dirty region.
            initDirtyRegion();
        }
    }

    /*
        * set the video connection type.
    */
    public void setPPPConnection(boolean bPPP) {
        pppConnection = bPPP;
    }

    // Used to record reason code for why video has stopped. Specific text
    // is displayed on screen depending upon error code.
    public void videoTemporarilyStopped(int nReason) {
        Trace.logInfo("VideoViewerTrace", "(JPanelAppliance videoTemporarilyStopped");
        // A value of zero or more switches paintComponent to the message screen until the next
        // setPixels or setDvcStartOfFrame sets it back to -1.
        videoStoppedReason = nReason;
        updateDirtyRegion(0, 0, bitmapWidth, bitmapHeight);
        repaint();
    }

    public int[] getPixelArray() {
        return null;
    }

    /*
        * Returns the pixelArray Width.
    */
    public int getPixelArrayWidth() {
        return pixelArrayWidth;
    }

    /*
        * Returns the pixelArray Height.
    */
    public int getPixelArrayHeight() {
        return pixelArrayHeight;
    }

    public BufferedImage getBufferedImage() {
        return bufferedImage;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public Dimension getBitmapSize() {
        // A new Dimension on each call, so changing it does not touch the panel.
        return new Dimension(bitmapWidth, bitmapHeight);
    }

    public int getDecimationFactor() {
        return decimationFactor;
    }

    public int getCurrentImageType() {
        return imageType;
    }

    public int getCurrentBitmapWidth() {
        return bitmapWidth;
    }

    public void mouseAlign() {
        // Hands the panel's screen position to the listener's align flag, which the listener
        // clears on the next mouse entry; getLocationOnScreen needs the panel to be showing.
        mouseListener.setMouseAlignFlag(true, getLocationOnScreen());
    }

    public int getLocalCursorType() {
        return localCursorType;
    }

    /**
     * set local cursor type for relative window
     */
    public void setLocalCursorType(int nType) {
        // Unknown codes keep the previous cursor, which is still applied at the end; the same
        // happens when creating a custom cursor throws, after the error is logged.
        localCursorType = nType;

        // get cursor sizes supported by the OS/Java VM
        Toolkit tmpTK = Toolkit.getDefaultToolkit();
        // The platform's preferred size for a 32x32 request picks the image set: a width of 64 or
        // more selects the _64 images.
        Dimension size = tmpTK.getBestCursorSize(32, 32);

        try {
            switch (localCursorType) {
                // no cursor
                case 0:
                    // The clear image with its hotspot at the top left hides the pointer over the
                    // panel.
                    cursor =
                      tmpTK.createCustomCursor(
                        (new ImageIcon(JPanelAppliance.class.getResource("images/clear.gif")))
                          .getImage(),
                          new Point(0, 0),
                          resourceManager.getString("JPanelAppliance_Clear_cursor"));
                    break;
                // default system cursor
                case 1:
                    cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
                    break;
                // small hollow arrow
                case 2:
                    cursor =
                      tmpTK.createCustomCursor(
                        ((size.getWidth() < 64)
                            ? new ImageIcon(
                                JPanelAppliance.class.getResource(
                                  "images/cursor_small_hollow.gif"))
                            : new ImageIcon(
                                JPanelAppliance.class.getResource(
                                  "images/cursor_small_hollow_64.gif")))
                          .getImage(),
                          new Point(0, 0),
                          resourceManager.getString("JPanelAppliance_Small_hollow_arrow"));
                    break;
                // small filled arrow
                case 3:
                    cursor =
                      tmpTK.createCustomCursor(
                        ((size.getWidth() < 64)
                            ? new ImageIcon(
                                JPanelAppliance.class.getResource(
                                  "images/cursor_small_filled.gif"))
                            : new ImageIcon(
                                JPanelAppliance.class.getResource(
                                  "images/cursor_small_filled_64.gif")))
                          .getImage(),
                          new Point(0, 0),
                          resourceManager.getString("JPanelAppliance_Small_filled_arrow"));
                    break;

                // large hollow cursor
                case 4:
                    cursor =
                      tmpTK.createCustomCursor(
                        ((size.getWidth() < 64)
                            ? new ImageIcon(
                                JPanelAppliance.class.getResource(
                                  "images/cursor_big_hollow.gif"))
                            : new ImageIcon(
                                JPanelAppliance.class.getResource(
                                  "images/cursor_big_hollow_64.gif")))
                          .getImage(),
                          new Point(0, 0),
                          resourceManager.getString("JPanelAppliance_Big_hollow_arrow"));
                    break;
                // small cross
                case 5:
                    // Cross cursors put the hotspot at (15, 15) rather than at the top-left corner
                    // used by the arrows.
                    cursor =
                      tmpTK.createCustomCursor(
                        ((size.getWidth() < 64)
                            ? new ImageIcon(
                                JPanelAppliance.class.getResource(
                                  "images/cursor_small_cross.gif"))
                            : new ImageIcon(
                                JPanelAppliance.class.getResource(
                                  "images/cursor_small_cross_64.gif")))
                          .getImage(),
                          new Point(15, 15),
                          resourceManager.getString("JPanelAppliance_Small_cross_cursor"));
                    break;
                // large cross
                case 6:
                    cursor =
                      tmpTK.createCustomCursor(
                        ((size.getWidth() < 64)
                            ? new ImageIcon(
                                JPanelAppliance.class.getResource(
                                  "images/cursor_big_cross.gif"))
                            : new ImageIcon(
                                JPanelAppliance.class.getResource(
                                  "images/cursor_big_cross_64.gif")))
                          .getImage(),
                          new Point(15, 15),
                          resourceManager.getString("JPanelAppliance_Big_cross_cursor"));
                    break;
                // wait cursor
                case 7:
                    cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
                    break;
                // other types keep the current cursor
                default:
                    break;
            }

        } catch (Exception e) {
            Trace.logError("VideoViewerTrace", e.getMessage(), e);
        }

        setCursor(cursor);
    }

    public ApplianceSession getApplianceSession() {
        return session;
    }

    public void setApplianceSession(ApplianceSession newSession) {
        session = newSession;
    }

    /**
     * set the flag to run the video queue thread
     */
    public synchronized void setRunVideoQueue(boolean bRunVideoQueue) {
    }

    public void update(Graphics g) {
        // Goes straight to paint.
        paint(g);
    }

    /**
     * Request that the whole bitmap be redrawn.
     */
    public void repaint() {
        // mark the whole bitmap dirty
        if (dirtyRegion != null) {
            // Every call marks the whole bitmap dirty before scheduling the repaint; the null
            // check covers calls made while the JPanel constructor runs, before dirtyRegion is
            // assigned.
            updateDirtyRegion(0, 0, bitmapWidth, bitmapHeight);
        }

        super.repaint();
    }

    public void paintComponent(Graphics g) {
        boolean bContentsLost;

        // in case the video stopped because of no signal or need to redetect
        // image, handle those cases
        if (videoStoppedReason >= 0) {
            drawVideoStoppedScreen(g);
            return;
        }

        // use the clip bounds, or the whole bitmap if there are none
        Rectangle rGraphicsClip = g.getClipBounds();
        // With no clip, a bitmap-sized area is drawn.
        if (rGraphicsClip == null)
            rGraphicsClip = new Rectangle(0, 0, bitmapWidth, bitmapHeight);

        if (volatileImage == null)
            return;

        // rebuild the volatile image if its contents were lost
        bContentsLost = volatileImage.contentsLost();
        // Lost contents are rebuilt by transferImage before drawing, and after drawing the
        // appliance is also asked to refresh the whole pane.
        if (bContentsLost) {
            Trace.logInfo("VideoViewerTrace", "(JPanelAppliance paint)" + " m_vimage contentsLost");
            transferImage();
        }

        if (decimationFactor != 1) {
            // The clip is in panel pixels and the source is the clip times the factor: clip (10,
            // 10, 50, 40) at factor 2 draws bitmap corners (20, 20) to (120, 100) into panel
            // corners (10, 10) to (60, 50).
            g.drawImage(volatileImage, rGraphicsClip.x, rGraphicsClip.y, rGraphicsClip.x + rGraphicsClip.width,
                    rGraphicsClip.y + rGraphicsClip.height, rGraphicsClip.x * decimationFactor, rGraphicsClip.y
                            * decimationFactor, (rGraphicsClip.x + rGraphicsClip.width) * decimationFactor,
                    (rGraphicsClip.y + rGraphicsClip.height) * decimationFactor, this);
        } else {
            g.drawImage(volatileImage, rGraphicsClip.x, rGraphicsClip.y, rGraphicsClip.x + rGraphicsClip.width,
                    rGraphicsClip.y + rGraphicsClip.height, rGraphicsClip.x, rGraphicsClip.y, rGraphicsClip.x
                            + rGraphicsClip.width, rGraphicsClip.y + rGraphicsClip.height, this);
        }

        if (bContentsLost) {
            // Request a full region refresh
            try {
                Trace
                        .logInfo("VideoViewerTrace",
                                "(JPanelAppliance paint) calling cmdRefreshPane because contents lost");
                session.cmdRefreshPane();
            } catch (IOException e) {
                Trace.logError("VideoViewerTrace", e.getMessage(), e);
            }
        }

        debugPulse.writeParallelPort((byte) 0x08);

    }

    protected void drawVideoStoppedScreen(Graphics g) {
        String stoppage = null;
        int messageWidth = 0;
        Color backgroundColor, textColor;

        // Any exception is logged, leaving whatever was drawn so far.
        try {
            Font font = new Font("Dialog", Font.BOLD, 24);
            Trace.logInfo("VideoViewerTrace", "JPanelAppliance.drawVideoStoppedScreen font="
                    + font.toString());
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics();

            // Reason 0 shows the calibrating message, 1000 the getting-video-information message
            // followed by waitDotCount dots on white, and every other value the no-signal message;
            // default may sit among the cases because Java matches labels by value.
            switch (videoStoppedReason) {
                case 0:
                    stoppage = resourceManager.getString("JPanelAppliance_STOPPAGE_REASON_CALIBRATING");
                    messageWidth = fm.charsWidth(stoppage.toCharArray(), 0, stoppage.toCharArray().length);
                    backgroundColor = new Color(0x009000);
                    textColor = Color.yellow;
                    break;

                default:
                    stoppage = resourceManager.getString("JPanelAppliance_STOPPAGE_REASON_NO_SIGNAL");
                    messageWidth = fm.charsWidth(stoppage.toCharArray(), 0, stoppage.toCharArray().length);
                    backgroundColor = new Color(0x009000);
                    textColor = Color.yellow;
                    break;

                case 1000:
                    stoppage = resourceManager.getString("JPanelAppliance_Getting_video_information");
                    // The width is measured before the dots are appended, so the centered text
                    // keeps its left edge while the dots grow to the right.
                    messageWidth = fm.charsWidth(stoppage.toCharArray(), 0, stoppage.toCharArray().length);
                    for (int j = 0; j < waitDotCount; ++j)
                        stoppage += ".";
                    backgroundColor = Color.white;
                    textColor = Color.blue;
                    break;

            }

            ((Graphics2D) g).scale(1.0 / decimationFactor, 1.0 / decimationFactor);

            // The Graphics was scaled by 1/decimationFactor above, so filling the bitmap size
            // covers exactly the panel and the text is centered in bitmap coordinates.
            g.setColor(backgroundColor);
            g.fillRect(0, 0, bitmapWidth, bitmapHeight);

            g.setColor(textColor);
            // drawString takes the baseline; x is the bitmap center minus half the text width, so
            // a 300-wide message in a 1024-wide bitmap starts at 362.
            g.drawString(stoppage, bitmapWidth / 2 - messageWidth / 2, bitmapHeight / 2 - fm.getHeight() / 2);

        } catch (Exception ex) {
            Trace.logError("VideoViewerTrace", ex.getMessage(), ex);
        }
    }

    public int getImageType() {
        return imageType;
    }

    // return the translation table to translate a 15 bit per pixel source
    // image pixel to its 8 bit per pixel equivalent.
    public byte[] get15BitTo8BitLUT() {
        return lut15To8;
    }

    // return the translation table to translate an 8 bit per pixel source
    // pixel to its data element in the image's color model
    public Object[] getColorLUT() {
        return colorLUT;
    }

    public WritableRaster getRaster() {
        return raster;
    }

    public Rectangle getDirtyRegion() {
        return dirtyRegion;
    }

    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        boolean result;

        // Notifications about bufferedImage are answered true without the default handling, which
        // could schedule repaints; all other images get the usual JPanel handling.
        if (img == bufferedImage) {
            result = true;
        } else {
            result = super.imageUpdate(img, infoflags, x, y, width, height);
        }

        return result;
    }

    public void mouseScrollNotify(short sButtons, short sScrollWheelBits, long lX, long lY) {
        // lX and lY are screen coordinates and are converted into this panel's coordinates before
        // scaling.
        Point remotePoint = new Point((int) lX, (int) lY);
        SwingUtilities.convertPointFromScreen(remotePoint, this);

        // Integer part first, then gain: panel x 100 with video width 1024, factor 2 and bitmap
        // width 1024 gives 100*1024*2/1024 = 200, which is then multiplied by the X gain and
        // truncated.
        int currentX = (int) (remotePoint.x * videoWidth * decimationFactor / bitmapWidth * sessionInfo
                .getMouseXGain());
        int currentY = (int) (remotePoint.y * videoHeight * decimationFactor / bitmapHeight
                * sessionInfo.getMouseYGain());

        try {
            // Bit 0x0001 is sent as left, 0x0010 as middle, 0x0002 as right, and 0x0008 and 0x0004
            // in the places the mouse listener uses for Control and Shift; the wheel value is
            // divided by 120, so 240 sends 2.
            session.cmdMouseMoved((sButtons & 0x0001) != 0, ((sButtons & 0x0010) != 0), ((sButtons & 0x0002) != 0),
                    false, false, (sButtons & 0x0008) != 0, (sButtons & 0x0004) != 0, currentX, currentY,
                    (char) (sScrollWheelBits / 120));
        } catch (IOException ex) {
        }
    }

    /**
     * Sends the position with bits 0x0020 and 0x0040 as the two extra button flags, waits 100 ms
     * on the calling thread, then sends it again with those flags cleared, so each extra button is
     * pressed and released in one call; x and y are already panel coordinates.
     */
    public void mouseXButtonNotify(short sButtons, short sScrollWheelBits, int x, int y) {
        int currentX = (int) (x * videoWidth * decimationFactor / bitmapWidth * sessionInfo.getMouseXGain());
        int currentY = (int) (y * videoHeight * decimationFactor / bitmapHeight * sessionInfo.getMouseYGain());

        try {
            session.cmdMouseMoved((sButtons & 0x0001) != 0, ((sButtons & 0x0010) != 0), ((sButtons & 0x0002) != 0),
                    (sButtons & 0x0020) != 0, (sButtons & 0x0040) != 0, (sButtons & 0x0008) != 0,
                    (sButtons & 0x0004) != 0, currentX, currentY, (char) (sScrollWheelBits / 120));
            // Sleep for 100 msec
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            session.cmdMouseMoved((sButtons & 0x0001) != 0, ((sButtons & 0x0010) != 0), ((sButtons & 0x0002) != 0),
                    false, false, (sButtons & 0x0008) != 0, (sButtons & 0x0004) != 0, currentX, currentY,
                    (char) (sScrollWheelBits / 120));

        } catch (IOException ex) {
        }
    }

    public void initSingleCursor() {
        // Type 0 is the clear cursor, so the local pointer is hidden; the accumulated position
        // restarts at the origin.
        setLocalCursorType(0);
        singleCursorMouseRelative = session.isSingleCursorMouseRelative();
        singleCursorX = 0;
        singleCursorY = 0;
    }

    public void singleCursorModeMouseNotify(short sButtons, short sScrollWheelBits, int x, int y) {
        if (singleCursorMouseRelative) {
            try {
                // Relative moves are sent as received, with no gain or decimation scaling.
                session.cmdMouseMovedRelative((sButtons & 0x0001) != 0, ((sButtons & 0x0010) != 0),
                        ((sButtons & 0x0002) != 0), (sButtons & 0x0020) != 0, (sButtons & 0x0040) != 0,
                        (sButtons & 0x0008) != 0, (sButtons & 0x0004) != 0, x, y, (char) (sScrollWheelBits / 120));
                return;
            } catch (IOException ex) {
                return;
            }
        }

        // Without relative support, moves are summed into an absolute position held at 0 from
        // below: from x 5, a move of -8 gives 0 and a later +3 gives 3.
        singleCursorX += x;
        if (singleCursorX < 0)
            singleCursorX = 0;
        singleCursorY += y;
        if (singleCursorY < 0)
            singleCursorY = 0;
        try {
            // The accumulated position is sent as it is, without the video-size and gain scaling
            // used for ordinary mouse events.
            session.cmdMouseMoved((sButtons & 0x0001) != 0, ((sButtons & 0x0010) != 0), ((sButtons & 0x0002) != 0),
                    false, false, (sButtons & 0x0008) != 0, (sButtons & 0x0004) != 0, singleCursorX, singleCursorY,
                    (char) (sScrollWheelBits / 120));
        } catch (IOException ex) {
        }
    }

    // ------------------------------------------------------------------------------------
    // Commands of the toolbar and its menus
    // ------------------------------------------------------------------------------------

    private Frame getParentFrame() {
        // Nearest Frame ancestor, used as the owner of the dialogs; null when the panel is not
        // inside a Frame.
        return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
    }

    public void doCaptureToClipboard() {
        new GuiUtils().captureToClipboard(this);
    }

    public void doCaptureToFile() {
        new GuiUtils().captureToFile(this);
    }

    public void doRefreshScreen() {
        try {
            session.cmdRefreshPane();
        } catch (IOException e) {
            Trace.logError("VideoViewerTrace", "Refresh Screen", e);
        }
    }

    public void doAutoVideoAdjust() {
        try {
            session.cmdAutoAdjustVideo();
        } catch (IOException e) {
            Trace.logError("VideoViewerTrace", "Automatic video adjust error", e);
        }
    }

    public void doManualVideoAdjust() {
        session.displayManualVideoAdjustDlg();
    }

    public void doPowerControl() {
        // Modal and shown with setVisible(true), so this call returns only after the dialog
        // closes.
        JDialogPowerControl dialog = new JDialogPowerControl(getParentFrame(), session);
        dialog.setModal(true);
        dialog.setVisible(true);
    }

    public void cmdLaunchConnectedUsers() {
        JDialogConnectedUsers dialog = new JDialogConnectedUsers(getParentFrame(), session, session.getApplianceName());
        dialog.setModal(true);
        dialog.setVisible(true);
    }

    /**
     * Single cursor mode; in full screen mode the user is first told how to leave it, unless he
     * chose not to be told again.
     */
    public void doSingleCursor() {
        // In the full-screen window the explanatory dialog comes first unless the persistent
        // setting suppresses it; single-cursor mode is switched on either way.
        if (session.getApplianceWindow() instanceof JFrameFullScreen
                && !session.getPersistentDataReference().isDontShowDlgSingleCursorFullScreen()) {
            JDialogSingleCursorFullScreen dialog = new JDialogSingleCursorFullScreen(getParentFrame(), session);
            dialog.setModal(true);
            dialog.setVisible(true);
        }
        session.getApplianceWindow().activateSingleCursorMode(true);
    }

    public void doExclusiveMode(boolean bExclusive) {
        try {
            session.cmdExclusiveMode(bExclusive);
        } catch (IOException e) {
            Trace.logError("VideoViewerTrace", e.getMessage(), e);
        }
    }

    /**
     * Switches between the normal window and the full screen window, if not already there.
     */
    public void setFullScreenMode(boolean bFullScreen) {
        // Toggles only when the current window type differs from the request, so asking for the
        // present mode does nothing.
        if ((session.getApplianceWindow() instanceof JFrameFullScreen) != bFullScreen) {
            session.getApplianceWindow().fullScreenToggle();
        }
    }

    /**
     * Auto scale: the pane follows the window size, and the window is sized for the current pane.
     */
    public void cmdVideoSetAutoScale() {
        ApplianceSessionInfo info = session.getPersistentData();
        new GuiUtils().setScaling(session, true, info.getPanedWidth(), info.getPanedHeight());
    }

    /**
     * Full scale: the pane takes the size of the input video, which the appliance reports back.
     */
    public void cmdVideoSetFullScale() {
        try {
            // Persistent data is updated and stored before the full-scale command goes out: auto
            // scale off, full scale on, decimation 1.
            ApplianceSessionInfo info = session.getPersistentData();
            info.setAutoScale(false);
            info.setFullScale(true);
            info.setDecimationFactor(1);
            session.setPersistentData(info);
            session.cmdFullScale();
        } catch (IOException e) {
            Trace.logError("VideoViewerTrace", e.getMessage(), e);
        }
    }

    /**
     * A fixed 4:3 pane of the given width, for example 800 gives 800x600.
     */
    public void cmdVideoSetFixedScale(int nWidth) {
        // The height is three quarters of the width in integer arithmetic, so 1024 gives 768.
        new GuiUtils().setScaling(session, false, nWidth, nWidth * 3 / 4);
    }

    /**
     * Aligns the remote mouse with the local one.
     */
    public void cmdVideoSetLocalMouse() {
        try {
            session.cmdMouseAlign();
        } catch (IOException e) {
            Trace.logError("VideoViewerTrace", e.getMessage(), e);
        }
    }

    /**
     * After virtual media was launched: the toolbar shows the virtual media state again.
     */
    public void updateToolbar() {
        session.getApplianceWindow().notifyVmAvailableChanged();
    }

    /**
     * With true, every modifier key (USB codes 224 to 231) is released at the appliance, so none
     * stays held after a dialog took the keyboard.
     */
    public void setResetKeys(boolean bReset) {
        if (bReset) {
            // Eight codes, 224 through 231, each sent as a release.
            for (int nUsbCode = 224; nUsbCode <= 231; nUsbCode++) {
                session.cmdKeyReleased(nUsbCode, true);
            }
        }
    }

    public void endThumbnailSession() {
        // Without a volatile image, paintComponent draws only the stopped screen and drawDvc skips
        // its copy.
        volatileImage = null;
    }

}

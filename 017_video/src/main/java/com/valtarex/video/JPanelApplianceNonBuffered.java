/*
 * Shows remote video by keeping frame pixels in an array behind a MemoryImageSource and drawing
 * the resulting image, scaled down by the decimation factor. Frame data comes in two ways.
 * setPixels copies rectangles of 8-bit colour indexes into a byte buffer and widens the dirty
 * region. setDvcStartOfFrame and drawDvc instead use an int array without the index colour model.
 * A checkVideo thread polls the dirty flag, sends the dirty rectangle to the image source and
 * requests a repaint, while paintPending blocks further flushes until paint finishes. Each
 * initPanelAppliance sets reinitMIS, so the image source and image are rebuilt lazily when the
 * next frame data arrives.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;

public class JPanelApplianceNonBuffered extends JPanelAppliance
{
  /**
   * Stored at init so that the later lazy rebuild knows whether to blank the pixel array.
   */
  private boolean clearPixelsOnInit = false;
  /**
   * Set by every initPanelAppliance call. The next setPixels or setDvcStartOfFrame then rebuilds
   * the image source and image and clears the flag.
   */
  private boolean reinitMIS = false;
  /**
   * Starts empty, is grown to a fixed capacity on the first rebuild and is kept across later
   * rebuilds, so it is never shrunk.
   */
  private byte[] pixelBuffer = new byte[0];
  private int[] intPixelArray = new int[0];
  /**
   * True from a flush until paint completes. The checker thread skips flushing while it is set, so
   * repaint requests do not pile up.
   */
  protected boolean paintPending;
  private Image videoImage;
  private MemoryImageSource memoryImageSource;
  private DSIndexColorModel colorModel;
  /**
   * Null while no checker thread is running. setPixels or drawDvc creates and starts one, and the
   * thread clears this field as it exits.
   */
  private JPanelApplianceNonBuffered$checkVideo checkVideoThread = null;
  private boolean runVideoQueue = true;
  static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");
  /**
   * Checker polling interval in milliseconds: 5 while focused or activated, 400 otherwise.
   */
  private int videoQueueSleepTime = 5;

  public JPanelApplianceNonBuffered(boolean hostPanel)
  {
    super(hostPanel);
  }

  public JPanelApplianceNonBuffered(ApplianceSession session)
  {
    super(session);
  }

  /**
   * Copies the geometry, places the panel at the given rectangle and defers the image rebuild.
   * Pixel-array dimensions are taken from the bitmap, not the scan size.
   */
  public void initPanelAppliance(ApplianceSession session, Rectangle panelRect, int bitmapWidth, int bitmapHeight, int scanWidth, int scanHeight, int decimationCode, boolean initPersistentData, boolean clearPixels)
  {
    Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered initPanelAppliance) m_bInitRun:" + this.initRun);

    this.session = session;

    this.bitmapWidth = bitmapWidth;
    this.bitmapHeight = bitmapHeight;
    this.videoWidth = scanWidth;
    this.videoHeight = scanHeight;
    this.clearPixelsOnInit = clearPixels;

    initDirtyRegion();
    this.dirty = false;
    this.decimationFactor = decimationCode;
    if (initPersistentData)
    {
      this.sessionInfo = this.session.getPersistentData();
      setLocalCursorType(this.sessionInfo.getLocalCursorType());
    }

    this.pixelArrayWidth = bitmapWidth;
    this.pixelArrayHeight = bitmapHeight;

    Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered initPanelAppliance) nBitmapWidth:" + bitmapWidth + " nBitmapHeight:" + bitmapHeight + " nDecimationFactor:" + decimationCode);

    setBounds(panelRect);
    validate();

    Dimension sizePanel = getSize();
    Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered initPanelAppliance) sizePanel X:" + sizePanel.getWidth() + " Y:" + sizePanel.getHeight());

    Rectangle boundsPanel = getBounds();
    Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered initPanelAppliance) Bounds Panel left:" + boundsPanel.getX() + " top:" + boundsPanel.getY() + " width:" + boundsPanel.getWidth() + " height:" + boundsPanel.getHeight());

    // The image source is not rebuilt here. Setting this flag makes the next frame call do it,
    // using the sizes stored above.
    this.reinitMIS = true;
    setVisible(true);
    if (clearPixels)
    {
      repaint();
    }
    // The mouse listener is created only on the first call. It is registered only if that first
    // call also asked for persistent data, and later calls never register it.
    if (!this.initRun)
    {
      this.mouseListener = new JPanelAppliance$DSMouseListener(this, this);
      if (initPersistentData)
      {
        addMouseListener(this.mouseListener);
        addMouseMotionListener(this.mouseListener);
        addMouseWheelListener(this.mouseListener);
      }
    }
    this.initRun = true;
  }

  /**
   * Same as the rectangle version, except that the panel bounds are derived from the bitmap size
   * and decimation factor.
   */
  public void initPanelAppliance(ApplianceSession session, int nBitmapX, int nBitmapY, int nBitmapWidth, int nBitmapHeight, int nWidth, int nHeight, int nDecimationFactor, boolean initPersistentData, boolean clearPixels)
  {
    Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered initPanelAppliance) m_bInitRun:" + this.initRun);

    this.session = session;

    this.bitmapWidth = nBitmapWidth;
    this.bitmapHeight = nBitmapHeight;
    this.videoWidth = nWidth;
    this.videoHeight = nHeight;
    this.clearPixelsOnInit = clearPixels;

    initDirtyRegion();

    this.dirty = false;
    this.decimationFactor = nDecimationFactor;
    if (initPersistentData)
    {
      this.sessionInfo = this.session.getPersistentData();
      setLocalCursorType(this.sessionInfo.getLocalCursorType());
    }

    this.pixelArrayWidth = nBitmapWidth;
    this.pixelArrayHeight = nBitmapHeight;
    Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered initPanelAppliance) nBitmapX:" + nBitmapX + " nBitmapY:" + nBitmapY + " nBitmapWidth:" + nBitmapWidth + " nBitmapHeight:" + nBitmapHeight + " nDecimationFactor:" + nDecimationFactor);

    // The panel is the bitmap shrunk by the factor: 1024x768 with factor 2 gives a 512x384 panel.
    // A factor of zero would throw ArithmeticException.
    setBounds(nBitmapX, nBitmapY, nBitmapWidth / this.decimationFactor, nBitmapHeight / this.decimationFactor);
    validate();

    Dimension sizePanel = getSize();
    Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered initPanelAppliance) sizePanel X:" + sizePanel.getWidth() + " Y:" + sizePanel.getHeight());

    Rectangle boundsPanel = getBounds();
    Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered initPanelAppliance) Bounds Panel left:" + boundsPanel.getX() + " top:" + boundsPanel.getY() + " width:" + boundsPanel.getWidth() + " height:" + boundsPanel.getHeight());

    this.reinitMIS = true;
    setVisible(true);
    if (clearPixels)
    {
      repaint();
    }
    if (!this.initRun)
    {
      this.mouseListener = new JPanelAppliance$DSMouseListener(this, this);
      if (initPersistentData)
      {
        addMouseListener(this.mouseListener);
        addMouseMotionListener(this.mouseListener);
        addMouseWheelListener(this.mouseListener);
      }
    }
    this.initRun = true;
  }

  /**
   * Animated mode makes newPixels push updates to consumers, and disabling full-buffer updates
   * allows rectangle-only updates. The image is rebuilt on the current source, paintPending is
   * reset so the checker can flush again, and the session is told that the video configuration
   * changed.
   */
  private void initImage()
  {
    Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered initImage)");
    this.memoryImageSource.setAnimated(true);
    this.memoryImageSource.setFullBufferUpdates(false);
    if (this.videoImage != null)
    {
      this.videoImage = null;
    }
    this.videoImage = createImage(this.memoryImageSource);
    this.memoryImageSource.newPixels();
    this.memoryImageSource.requestTopDownLeftRightResend(null);
    this.paintPending = false;

    this.session.videoConfigChanged(this);
  }

  /**
   * Builds the byte-buffer image source with a fresh index colour model, for the setPixels path.
   */
  private void initMISWithICM(boolean init)
  {
    int i;
    Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered initMISWithICM)");
    // If allocation fails, the checker loop is stopped before the error is rethrown, so no thread
    // keeps polling a panel with no buffer.
    if (this.pixelBuffer.length < 1920000) try
      {
        Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered initPanelAppliance) Allocating new pixel array of " + "MAX_VIDEO_WIDTH * MAX_VIDEO_HEIGHT");
        this.pixelBuffer = new byte[1920000];
      } catch (OutOfMemoryError oome) {
        Trace.logError("VideoViewerTrace", "Exception: " + oome.getMessage(), oome);
        this.runVideoQueue = false;
        throw oome;
      }
    if (init)
    {
      // Every byte is set to -1, which is index 255 as unsigned. The fill stops early once the
      // toolbar abort flag becomes non-zero.
      for (i = 0; (i < this.pixelBuffer.length) && (PanelToolbar.abortFlag == 0); i++)
      {
        this.pixelBuffer[i] = -1;
      }
    }
    if (this.colorModel != null)
    {
      this.colorModel = null;
    }
    this.colorModel = new DSIndexColorModel();
    if (this.memoryImageSource != null)
    {
      this.memoryImageSource = null;
    }
    // The scan width is pixelArrayWidth, which init sets equal to bitmapWidth. That matches the
    // row stride setPixels uses.
    this.memoryImageSource = new MemoryImageSource(this.bitmapWidth, this.bitmapHeight, this.colorModel.getIndexColorModel(), this.pixelBuffer, 0, this.pixelArrayWidth);
  }

  /**
   * Int-array counterpart for the DVC path. It passes no colour model, so MemoryImageSource uses
   * the default ARGB model, and the fill value 0 is fully transparent black.
   */
  private void initMISNoICM(boolean init)
  {
    Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered initMISNoICM)");

    if (this.intPixelArray.length < 1920000)
    {
      this.intPixelArray = new int[1920000];
      Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered initPanelAppliance) Allocating new pixel array of " + "MAX_VIDEO_WIDTH x MAX_VIDEO_HEIGHT");
    }
    if (init)
    {
      for (int i = 0; (i < this.intPixelArray.length) && (PanelToolbar.abortFlag == 0); i++)
      {
        this.intPixelArray[i] = 0;
      }
    }
    if (this.memoryImageSource != null)
    {
      this.memoryImageSource = null;
    }
    this.memoryImageSource = new MemoryImageSource(this.bitmapWidth, this.bitmapHeight, this.intPixelArray, 0, this.pixelArrayWidth);
  }

  /**
   * Gaining focus switches the checker to fast polling, and losing it backs off to 400 ms.
   */
  public void focusGained(FocusEvent focusEvent)
  {
    Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered focusGained)");
    this.videoQueueSleepTime = 5;
  }

  public void focusLost(FocusEvent focusEvent)
  {
    Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered focusLost)");

    this.videoQueueSleepTime = 400;
  }

  public void setVideoQueueSleepTimeActivated()
  {
    this.videoQueueSleepTime = 5;
  }

  public void setVideoQueueSleepTimeDeactivated()
  {
    this.videoQueueSleepTime = 400;
  }

  public synchronized void setRunVideoQueue(boolean b)
  {
    this.runVideoQueue = b;
  }

  private synchronized boolean isNewVideoDataAvailable()
  {
    return this.dirty;
  }

  /**
   * Clearing videoStoppedReason makes paint draw video again. The lazy rebuild and thread start
   * happen under the panel lock, before any bytes are copied.
   */
  public synchronized void setPixels(int x, int y, int w, int h, byte[] pixels)
  {
    this.videoStoppedReason = -1;
    if ((this.memoryImageSource == null) || (this.reinitMIS))
    {
      Trace.logInfo("VideoViewerTrace", "JPanelApplianceNonBuffered.setPixels calling initMISWithICM and initImage m_bReinitMIS=" + this.reinitMIS);
      initMISWithICM(this.clearPixelsOnInit);
      initImage();
      this.reinitMIS = false;
    }
    if (this.checkVideoThread == null)
    {
      this.checkVideoThread = new JPanelApplianceNonBuffered$checkVideo(this);
      this.checkVideoThread.start();
    }

    // pixels must hold w*h bytes row after row. For x=8, y=2, w=4, h=2 and bitmapWidth 100, row 0
    // goes to indexes 208..211 and row 1 to 308..311.
    for (int i = 0; (i < h) && (PanelToolbar.abortFlag == 0); i++)
      System.arraycopy(pixels, i * w, this.pixelBuffer, (y + i) * this.bitmapWidth + x, w);
    updateDirtyRegion(x, y, x + w, y + h);
  }

  /**
   * Here the dirty region's width and height fields act as the right and bottom edges, so width -
   * x is the span. paintPending is set first so that the checker waits for paint.
   */
  private synchronized void setNewPixelsAndResetBitmapDirtyRegion()
  {
    this.paintPending = true;
    this.memoryImageSource.newPixels(this.dirtyRegion.x, this.dirtyRegion.y, this.dirtyRegion.width - this.dirtyRegion.x, this.dirtyRegion.height - this.dirtyRegion.y);

    if (this.decimationFactor != 1)
    {
      // Panel coordinates are the source coordinates divided by the factor, with the size rounded
      // up. For x=0 and right edge 10 with factor 4, the width is (10+3)/4 = 3 panel pixels.
      repaint(0L, this.dirtyRegion.x / this.decimationFactor, this.dirtyRegion.y / this.decimationFactor, (this.dirtyRegion.width - this.dirtyRegion.x + this.decimationFactor - 1) / this.decimationFactor, (this.dirtyRegion.height - this.dirtyRegion.y + this.decimationFactor - 1) / this.decimationFactor);
      // If the abort flag is non-zero, control falls through, so the full-scale repaint below is
      // issued as well.
      if (PanelToolbar.abortFlag == 0)
      {
        initDirtyRegion();
        this.dirty = false;
        return;
      }
    }
    repaint(this.dirtyRegion.x, this.dirtyRegion.y, this.dirtyRegion.width - this.dirtyRegion.x, this.dirtyRegion.height - this.dirtyRegion.y);
    initDirtyRegion();
    this.dirty = false;
  }

  /**
   * Runs without the panel lock. It rebuilds the int-array source if needed and resizes the window
   * when the frame size or decimation differs from the stored values. It always returns true.
   */
  public boolean setDvcStartOfFrame(int nWidth, int nHeight, int nDecimationFactor)
  {
    this.videoStoppedReason = -1;
    if ((this.memoryImageSource == null) || (this.reinitMIS))
    {
      Trace.logInfo("VideoViewerTrace", "JPanelApplianceNonBuffered.setDvcStartOfFrame calling initMISWithICM and initImage m_bReinitMIS=" + this.reinitMIS);
      initMISNoICM(this.clearPixelsOnInit);
      initImage();
      this.reinitMIS = false;
    }
    if ((this.bitmapHeight != nHeight) || (this.bitmapWidth != nWidth) || (this.decimationFactor != nDecimationFactor))
    {
      Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered setDvcStartOfFrame) size of frame or decimation changed m_nBitmapHeight=" + this.bitmapHeight + " nHeight=" + nHeight + " m_nBitmapWidth=" + this.bitmapWidth + " nWidth=" + nWidth + " m_nDecimationFactor=" + this.decimationFactor + " nDecimationFactor=" + nDecimationFactor);

      Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered setDvcStartOfFrame) resizing video window ");
      this.session.getApplianceWindow().resizeVideoWindow(nWidth, nHeight, !this.thumbnail);

      // The check is repeated after the resize call so that, if reinitMIS was set again during it,
      // the source is rebuilt for the new size.
      if ((this.memoryImageSource == null) || (this.reinitMIS))
      {
        Trace.logInfo("VideoViewerTrace", "JPanelApplianceNonBuffered.setDvcStartOfFrame calling initMISWithICM and initImage m_bReinitMIS=" + this.reinitMIS);
        initMISNoICM(this.clearPixelsOnInit);
        initImage();
        this.reinitMIS = false;
      }

    }
    else if (!this.firstDvcStartOfFrameReceived)
    {
      Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered setDvcStartOfFrame) m_bFirstDvcStartOfFrameMatchingSavedParametersReceived set true");
      this.firstDvcStartOfFrameReceived = true;
    }
    // On a PPP connection, each start of frame launches a new draw thread.
    if (this.pppConnection)
    {
      this.drawDvcThread = new JPanelAppliance$ThreadDrawDvc(this);
      this.drawDvcThread.start();
    }
    this.ignoreDvc = false;
    return true;
  }

  /**
   * Only makes sure a checker thread is running. The actual flush happens on that thread once the
   * dirty flag is set.
   */
  protected synchronized void drawDvc()
  {
    if (this.checkVideoThread == null)
    {
      this.checkVideoThread = new JPanelApplianceNonBuffered$checkVideo(this);
      this.checkVideoThread.start();
    }
  }

  public void dvcEndOfFrame()
  {
    drawDvc();
  }

  /**
   * Draws the stopped screen, the video image or a white fill. It always ends by clearing
   * paintPending, except on the early return, which clears it as well.
   */
  public void paint(Graphics g)
  {
    int exitType = PanelToolbar.abortFlag;

    // When video has stopped, only the stopped screen is drawn, unless an abort is in progress. In
    // that case painting continues.
    if (this.videoStoppedReason >= 0)
    {
      drawVideoStoppedScreen(g);
      if (exitType == 0)
      {
        setPaintPending(false);
        return;
      }
    }
    if (this.videoImage != null)
    {
      Rectangle r = g.getClipBounds();
      if (r == null)
      {
        r = new Rectangle(0, 0, this.bitmapWidth, this.bitmapHeight);
      }

      // Source coordinates are the clip coordinates times the factor. A clip of (10,5,20,10) with
      // factor 2 draws source 20,10..60,30 into 10,5..30,15.
      if (this.decimationFactor != 1)
      {
        g.drawImage(this.videoImage, r.x, r.y, r.x + r.width, r.y + r.height, r.x * this.decimationFactor, r.y * this.decimationFactor, (r.x + r.width) * this.decimationFactor, (r.y + r.height) * this.decimationFactor, this);
      }
      else
      {
        g.drawImage(this.videoImage, r.x, r.y, r.x + r.width, r.y + r.height, r.x, r.y, r.x + r.width, r.y + r.height, this);
      }

      // During an abort, the frame just drawn is covered with white.
      if (exitType != 0)
      {
        g.setColor(Color.white);
        g.fillRect(0, 0, this.bitmapWidth, this.bitmapHeight);
      }
    }
    else
    {
      g.setColor(Color.white);
      g.fillRect(0, 0, this.bitmapWidth, this.bitmapHeight);
    }

    // Lets the checker thread flush the next dirty region.
    setPaintPending(false);
  }

  protected synchronized boolean isPaintPending()
  {
    return this.paintPending;
  }

  protected synchronized void setPaintPending(boolean paintPending)
  {
    this.paintPending = paintPending;
  }

  /**
   * Type 1 is BufferedImage.TYPE_INT_RGB. The snapshot is drawn at full bitmap size with no
   * observer, so it holds what the image has already produced.
   */
  public BufferedImage getBufferedImage() {
    Trace.logInfo("VideoViewerTrace", "JPanelApplianceNonBuffered.getBufferedImage");
    BufferedImage bimage = new BufferedImage(this.bitmapWidth, this.bitmapHeight, 1);
    Graphics big = bimage.getGraphics();
    big.drawImage(this.videoImage, 0, 0, null);
    big.dispose();
    return bimage;
  }

  /**
   * Returns the live array itself, so callers see, and can change, the data behind the DVC image
   * source.
   */
  public int[] getPixelArray()
  {
    return this.intPixelArray;
  }

  // Accessors used by the check video thread
  static boolean getRunVideoQueue(JPanelApplianceNonBuffered panel)
  {
    return panel.runVideoQueue;
  }

  static boolean getNewVideoDataAvailable(JPanelApplianceNonBuffered panel)
  {
    return panel.isNewVideoDataAvailable();
  }

  static void flushNewPixels(JPanelApplianceNonBuffered panel)
  {
    panel.setNewPixelsAndResetBitmapDirtyRegion();
  }

  static int getVideoQueueSleepTime(JPanelApplianceNonBuffered panel)
  {
    return panel.videoQueueSleepTime;
  }

  /**
   * Returns the value it was given, which may be null.
   */
  static JPanelApplianceNonBuffered$checkVideo setCheckVideoThread(JPanelApplianceNonBuffered panel, JPanelApplianceNonBuffered$checkVideo thread)
  {
    panel.checkVideoThread = thread;
    return thread;
  }
}

/*
 * Declares, at package scope, what viewer code can ask of one appliance connection: identity and
 * persistent settings, keyboard and mouse commands, video control, power control, listener
 * registration, and pixel updates into a raster or an int array. The mouse, video, alignment and
 * status commands declare IOException, so callers must handle a failed send. The key, lock-key and
 * keystroke commands declare no checked exception. The window is attached with setApplianceWindow
 * and read back with getApplianceWindow, linking each session to one InterfaceViewWindow.
 */
package com.valtarex.video;

import java.awt.Window;
import java.awt.image.WritableRaster;
import java.io.IOException;

interface InterfaceApplianceSession
{ 
    /**
     * Persistent data is read through two getters and written through three setters: one for
     * general data and two for macro data, all passing ApplianceSessionInfo.
     */
    public ApplianceSessionInfo getPersistentData();
    public ApplianceSessionInfo getPersistentDataReference();
    public void setPersistentData( ApplianceSessionInfo si );
    public void setPersistentMacroData( ApplianceSessionInfo si );
    public void setGlobalMacroData( ApplianceSessionInfo si );
    /**
     * Identity of the target is exposed as strings for address, name and title and as ints for
     * type, port and channel; only the type has a setter.
     */
    public String getApplianceIP();
    public String getApplianceName();
    public String getTitle();
    public int getApplianceType();
    public void setApplianceType(int type);
    public int getAppliancePort();
    public int getApplianceChannel();
    public void setApplianceWindow(InterfaceViewWindow win);
    public InterfaceViewWindow getApplianceWindow();
    public boolean isSessionRunning();
    public void flushInputQueue();
    /**
     * Both mouse commands take seven button flags and a char state; the first passes absolute x
     * and y, the second passes deltas dx and dy.
     */
    public void cmdMouseMoved(boolean btn1, boolean btn2, boolean btn3, boolean btn4, boolean btn5, boolean btn6, boolean btn7, int x, int y, char state) throws IOException;
    public void cmdMouseMovedRelative(boolean btn1, boolean btn2, boolean btn3, boolean btn4, boolean btn5, boolean btn6, boolean btn7, int dx, int dy, char state) throws IOException;
    /**
     * Key events come in parallel press and release forms: a bare key code, a Java key code with
     * its character and keysPlesseds, and a scan-code variant.
     */
    public void cmdKeyPressed(int evtKeyCode);
    public void cmdKeyPressed(int evtJavaKeyCode, char evtKeyChar, int keysPlesseds);
    public void cmdScanCodeKeyPressed(int evtKeyCode);
    public void cmdKeyReleased(int evtKeyCode);
    public void cmdKeyReleased(int evtJavaKeyCode, char evtKeyChar, int keysPlesseds);
    public void cmdScanKeyReleased(int evtKeyCode);
    /**
     * A keystroke sequence is passed either as a KeyStroke array or as a single KeyboardMacro.
     */
    public void cmdSendKeystrokes(KeyStroke[] cmdQueue);
    public void cmdSendMacroKeystrokes(KeyboardMacro key_macro);
    /**
     * Each lock-key setter takes true for on and false for off.
     */
    public void cmdNumLockSet(boolean on);
    public void cmdScrollLockSet(boolean on);
    public void cmdCapsLockSet(boolean on);
    public void cmdGetConnectedUsers() throws IOException;
    public void cmdKanaLockSet(boolean on);
    public void cmdMouseAlign() throws IOException;
    public void cmdMouseReenable(boolean reenable) throws IOException;
    public void cmdPS2Reset() throws IOException;
    public void cmdKBStatusRequest() throws  IOException;
    public void cmdFocusControl(boolean auxVideo) throws IOException;
    /**
     * Video commands with a value take a single int; the rest take none.
     */
    public void cmdStopVideo() throws IOException;
    public void cmdStartVideo() throws IOException;
    public void cmdFullScale() throws IOException;
    public void cmdRefreshPane() throws IOException;
    public void cmdAutoAdjustVideo() throws IOException;
    public void cmdThrottleVideo(int val) throws IOException;
    public void cmdVideoTestPattern(boolean show) throws IOException;
    public void cmdVideoWidth(int width) throws IOException;
    public void cmdVideoFine(int phase) throws IOException;
    public void cmdVideoHorzCapture(int pixels) throws IOException;
    public void cmdVideoVertCapture(int pixels) throws IOException;
    public void cmdVideoContrast(int contrast) throws IOException;
    public void cmdVideoBrightness(int brightness) throws IOException;
    public void cmdVideoNoiseThreshold(int threshold) throws IOException;
    public void cmdVideoPriorityThreshold(int threshold) throws IOException;    
    public void cmdVideoSetup() throws IOException;
    /**
     * This is the only video command with two arguments: a depth and the useFastBlankTransistion
     * flag.
     */
    public void cmdVideoSetColorDepth(int depth, boolean useFastBlankTransistion) throws IOException;

    /**
     * The manual video adjust dialog has a show call, a closing call and a query, so the displayed
     * state is tracked across the three.
     */
    public void displayManualVideoAdjustDlg();
    public void closingManualVideoAdjustDlg();
    public boolean isManualVideoAdjustDlgDisplayed();    

    public int getTotalVideoPacketsReceived();
    public boolean isInitialKBMouseStatusReceived();
    public boolean isAlive();

    /**
     * Closing notifiers and connected-users listeners each have an add and a remove method taking
     * the same interface type.
     */
    public void setNotifyOnClosing( InterfaceNotifyOnClosing ia );
    public void removeNotifyOnClosing( InterfaceNotifyOnClosing ia );

    public void registerWindow( Window w );

    public void terminateSession();
    public boolean wasStartedFromCommandLine();
    public int getVideoEncodingType();
    public int getColorDepth();
    public boolean areScalingControlsEnabled(); 
    public float getProtocolVersion();
    public String getProtocolType();
    public boolean isConnectionShared();
    public void enableInactivityTimeout(int delay);
    public void setMouseThrottle(int value);
    public boolean isConnectionSharedAtLaunch();    
    public boolean isStealthConnection();
    public boolean isPPPConnection();
    public void setSingleCursorMouseRelative(boolean isRelative);
    public boolean isSingleCursorMouseRelative();

    public void registerConnectedUsersListener( InterfaceConnectedUsersListener ia );
    public void unregisterConnectedUsersListener( InterfaceConnectedUsersListener ia );
    public boolean canUserEditGlobals();
    public boolean canUserControlPower();
    /**
     * Power is switched through three setters and read back as an int state.
     */
    public void setPowerOn();
    public void setPowerOff();
    public void setPowerCycle();
    public int getPowerState();

    // - External Pixel format methods -
    public void initPixelArray(int width, int height);
    /**
     * initPixelArray takes the width and height; clearPixelArray takes no arguments.
     */
    public void clearPixelArray();

    // avc
    public void setAVCPixels(int dstX, int dstY, int srcWidth, int srcHeight, byte[] data, int offset, Object[] palette, WritableRaster rasterBuffer);

    // 15 bit
    public int  getDvcCurrentPixel();
    /**
     * The 15-bit setters write into both a WritableRaster and an int pixels array, and four of
     * them return an int; the two Next forms take no DvcCommand15 but add a next argument.
     */
    public void setDvcCurrentPixel(int pixel);
    public void setDvc15MPData(DvcCommand15 cmd, int cas_flags, byte[] data, int offset, WritableRaster rasterBuffer, int[] pixels);
    public int  setDvc15CAData(DvcCommand15 cmd, int repeats,int width,int height, int offset, WritableRaster rasterBuffer, int[] pixels);
    public int  setDvc15CADataNext(int repeats,int width,int height, int offset, WritableRaster rasterBuffer, int next, int[] pixels);
    public int  setDvc15CLData(DvcCommand15 cmd, int rle, int repeats, int offset, int color, WritableRaster rasterBuffer, int[] pixels);
    public int  setDvc15CLDataNext(int repeats, int count, int color, int offset, WritableRaster rasterBuffer, int next, int[] pixels);

    // - External Pixel format methods -
    // single Buffer methods
    public void setDvc15MPDataNB(DvcCommand15 cmd, int cas_flags, int offset, int[] pixels);
    /**
     * These forms take only the int pixels array and no raster, and the CA and CL ones also take a
     * width.
     */
    public void setDvc15CADataNB(DvcCommand15 cmd, int repeats, int offset, int[] pixels, int width);
    public void setDvc15CLDataNB(DvcCommand15 cmd, int rle, int offset, int[] pixels, int width);
}

/*
 * Wraps Windows calls made through a native JNI library behind Java methods for screen work area,
 * folder and browser lookup, mouse and keyboard hooks, lock and modifier key state, window
 * stacking and key-code translation. initLib loads the library and sets the static loaded flag,
 * which every instance reads. Most public methods check that flag first: the query methods throw
 * ExceptionRequestFailed, the hook and message methods return false or return early, and only then
 * forward to the matching private native declaration. getHWND and the mouse-mode, keyboard-hook,
 * app-data, key-suppression and parallel-port wrappers call native code without reading the flag,
 * so they depend on initLib having succeeded beforehand.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.awt.Rectangle;
import java.awt.Window;

/**
 * Class to access Windows Specific API's via JNI
 */
public class Win32Library
{
  /** Has DLL Loaded */
  static boolean loaded = false;

  /*
   * JNI Interface
   */
  private native String GetDesktopWorkArea();

  private native String GetDefaultBrowser();

  private native String GetSpecialFolderPath(int nFolder);

  private native void SetMouseWheelHook(int hWnd, Object method);

  private native void ResetMouseWheelHook(int hWnd, Object method);

  private native void ProcessWindowsMessages(boolean bWaitForQuit);

  private native boolean IsNumLockSet();

  private native boolean IsCapsLockSet();

  private native boolean IsScrollLockSet();

  private native boolean IsKanaLockSet();

  private native boolean IsLeftShiftDown();

  private native boolean IsRightShiftDown();

  private native boolean IsLeftCtrlDown();

  private native boolean IsRightCtrlDown();

  private native boolean IsLeftAltDown();

  private native boolean IsRightAltDown();

  private native boolean TopMost(int hWnd);

  private native boolean AlwaysOnTop(int hWnd);
  
  private native int WindowsKeyToScanCode(int virtualKeycode);

  private native int ScanCodeToWindowsKey(int scancode);

  /**
   * Returns the window handle as an int; topMost and alwaysOnTop treat 0 as no usable handle.
   */
  private native int GetWindowHandle(Window window);

  private native void SetSingleMouseMode(int mode, Window window, int windowSize, int screenHeight,
      int borderAdjX, int borderAdjY);

  private native void ResetSingleMouseMode();

  private native boolean SetLowLevelKeyboardHook(int mode, boolean useNative);

  private native void ResetLowLevelKeyboardHook();

  private native void SuppressWindowsKeys();

  private native String GetLocalAppDataPath();

  // debug parallel port writing
  private native void WriteParallelPort(byte offset);

  /**
   * Loads the library by its base name; System.loadLibrary maps it to the platform file name and
   * searches java.library.path. Every failure is caught and only logged, so a caller learns the
   * outcome only through isWin32LibLoaded. LinkageError covers UnsatisfiedLinkError when the file
   * is missing or cannot be linked.
   */
  static void initLib()
  {
    // Load the Library for Windows Specific Methods
    // ======================================================================
    Trace.logInfo("Win32Library", "Loading acvvWin32Lib.dll");
    try
    {
      System.getProperty("java.library.path");

      System.loadLibrary("acvvWin32Lib");

      // Set only after loadLibrary returns, so any thrown error leaves loaded false and every
      // flag-checking wrapper refuses its call.
      loaded = true;
      Trace.logInfo("Win32Library", "acvvWin32Lib.dll Loaded successfully");
    }
    catch (LinkageError e)
    {
      Trace.logError("Win32Library", "LinkageError");
    }
    catch (SecurityException e)
    {
      Trace.logError("Win32Library", "SecurityException");
    }
    catch (Exception e)
    {
      Trace.logError("Win32Library", " FAILED to load acvvWin32Lib.dll", e);
    }

  }

  /**
   * Gets the Desktop work area
   * 
   * @return Working area of the desktop (leave room for taskbar)
   */
  public Rectangle getDesktopWorkArea()
      throws ExceptionRequestFailed
  {
    // Throws rather than returning an empty rectangle, so callers must handle
    // ExceptionRequestFailed to pick a fallback area.
    if (!loaded)
    {
      Trace.logError("Win32Library", "GetWorkArea Failed - DLL Not Loaded");
      throw new ExceptionRequestFailed();
    }

    try
    {
      Trace.logInfo("Win32Library", "Calling acvvWin32Lib.dll to get Work Area");

      // Get the work area via JNI
      // ================================================
      String area = GetDesktopWorkArea();
      int index;
      String sLeft;
      String sTop;
      String sRight;
      String sBottom;

      // The native string is split at successive commas into left, top, right and bottom; for
      // example "10,20,1930,1060" gives left 10, top 20, right 1930, bottom 1060.
      index = area.indexOf(",");
      // This throw sits inside the try, so it is caught below, logged and replaced by a new
      // ExceptionRequestFailed; a null string fails here as a NullPointerException and takes the
      // same path.
      if (index == -1)
        throw new ExceptionRequestFailed();
      sLeft = area.substring(0, index);
      area = area.substring(index + 1);
      int left = Integer.parseInt(sLeft);

      index = area.indexOf(",");
      if (index == -1)
        throw new ExceptionRequestFailed();
      sTop = area.substring(0, index);
      area = area.substring(index + 1);
      int top = Integer.parseInt(sTop);

      // After the third comma the whole remainder becomes the bottom value, so an input such as
      // "1,2,3,4,5" leaves "4,5", which parseInt rejects with NumberFormatException.
      index = area.indexOf(",");
      if (index == -1)
        throw new ExceptionRequestFailed();
      sRight = area.substring(0, index);
      sBottom = area.substring(index + 1);
      int right = Integer.parseInt(sRight);
      int bottom = Integer.parseInt(sBottom);

      // Rectangle takes width and height, so the right and bottom edges are converted by
      // subtracting the origin: with the example above, width 1930-10=1920 and height
      // 1060-20=1040.
      Rectangle r = new Rectangle(left, top, right - left, bottom - top);
      Trace.logInfo("Win32Library", "Returning Work Area " + r.toString());
      return r;
    }
    catch (Exception e)
    {
      // Parse errors, null results and the inner ExceptionRequestFailed all end here, and the
      // caller receives a fresh ExceptionRequestFailed with the original cause only in the log.
      Trace.logError("Win32Library", "GetWorkArea Failed", e);
      throw new ExceptionRequestFailed();
    }
  }

  /**
   * Gets the Windows Special Folder Path
   * 
   * @return Path of the folder
   */
  public String getSpecialFolderPath(int nFolder)
      throws ExceptionRequestFailed
  {
    // An unloaded library is reported as ExceptionRequestFailed before the native call.
    if (!loaded)
    {
      Trace.logError("Win32Library", "FolderPath Failed - DLL Not Loaded");
      throw new ExceptionRequestFailed();
    }

    try
    {
      // nFolder is passed to the native call unchanged, and its returned string is given back with
      // no null or empty check.
      Trace.logInfo("Win32Library", "Calling acvvWin32Lib.dll to get FolderPath");

      // Get the path via JNI
      // ================================================
      String path = GetSpecialFolderPath(nFolder);

      Trace.logInfo("Win32Library", "Successful. FolderPath=" + path);

      return path;
    }
    catch (Exception e)
    {
      Trace.logError("Win32Library", "FolderPath Failed", e);
      throw new ExceptionRequestFailed();
    }
  }

  /**
   * Gets the Default Browser
   * 
   * @return Path of the Browser
   */
  public String getDefaultBrowser()
      throws ExceptionRequestFailed
  {
    if (!loaded)
    {
      Trace.logError("Win32Library", "GetDefaultBrowser Failed - DLL Not Loaded");
      throw new ExceptionRequestFailed();
    }

    // Any Exception from the native call is logged and rethrown as ExceptionRequestFailed,
    // matching getSpecialFolderPath.
    try
    {
      Trace.logInfo("Win32Library", "Calling acvvWin32Lib.dll to get Default Browser");

      // Go fetch the browser via JNI
      // =========================================
      String sBrowser = GetDefaultBrowser();

      Trace.logInfo("Win32Library", "GetDefaultBrowser Successful. Return=" + sBrowser);
      return sBrowser;
    }
    catch (Exception e)
    {
      Trace.logError("Win32Library", "GetDefaultBrowser Failed", e);
      throw new ExceptionRequestFailed();
    }
  }

  /**
   * Sets the mouse hook for the mouse wheel.
   * 
   * @param hWnd the handle of the window to hook
   * @param method the object passed to the native hook
   * @return true if the mouse wheel hook is set
   */
  public boolean setMouseWheelHook(int hWnd, java.lang.Object method)
  {
    // Unlike the query methods, the hook methods signal failure by returning false and never throw
    // ExceptionRequestFailed.
    if (!loaded)
    {
      Trace.logError("Win32Library", "setMouseWheelHook Failed - DLL Not Loaded");
      return false;
    }

    try
    {
      // true only means the native call returned without an exception; the native side reports no
      // result. Only Exception subclasses are caught, so an Error from native code propagates.
      SetMouseWheelHook(hWnd, method);
      return true;
    }
    catch (Exception ex)
    {
      Trace.logError("Win32Library", "setMouseWheelHook Failed - Exception", ex);
      return false;
    }
  }

  /**
   * Removes the mouse hook for the mouse wheel.
   * 
   * @param hWnd the handle of the hooked window
   * @param method the object passed to the native hook
   * @return true if the mouse wheel hook is removed
   */
  public boolean resetMouseWheelHook(int hWnd, java.lang.Object method)
  {
    // Follows the same false-on-failure contract as setMouseWheelHook.
    if (!loaded)
    {
      Trace.logError("Win32Library", "setMouseWheelHook Failed - DLL Not Loaded");
      return false;
    }

    try
    {
      ResetMouseWheelHook(hWnd, method);
      return true;
    }
    catch (Exception ex)
    {
      Trace.logError("Win32Library", "setMouseWheelHook Failed - Exception", ex);
      return false;
    }
  }

  /**
   * Reports nothing to the caller: an unloaded library and a native exception are both only
   * logged.
   */
  public void processWindowsMessages(boolean bWaitForQuit)
  {
    if (!loaded)
    {
      Trace.logError("Win32Library", "processWindowsMessages Failed - DLL Not Loaded");
      return;
    }

    // Runs only when the library is loaded, because the check above returns otherwise.
    try
    {
      ProcessWindowsMessages(bWaitForQuit);
    }
    catch (Exception ex)
    {
      Trace.logError("Win32Library", "processWindowsMessages Failed - Exception", ex);
    }
  }

  /**
   * The lock and modifier queries wrap only the loaded check; an exception from the native call
   * reaches the caller unwrapped, unlike getDesktopWorkArea.
   */
  public boolean isNumLockSet()
      throws ExceptionRequestFailed
  {
    if (!loaded)
    {
      Trace.logError("Win32Library", "isNumLockSet Failed - DLL Not Loaded");
      throw new ExceptionRequestFailed();
    }

    return IsNumLockSet();
  }

  public boolean isCapsLockSet()
      throws ExceptionRequestFailed
  {
    if (!loaded)
    {
      Trace.logError("Win32Library", "isCapsLockSet Failed - DLL Not Loaded");
      throw new ExceptionRequestFailed();
    }

    return IsCapsLockSet();
  }

  public boolean isScrollLockSet()
      throws ExceptionRequestFailed
  {
    if (!loaded)
    {
      Trace.logError("Win32Library", "isScrollLockSet Failed - DLL Not Loaded");
      throw new ExceptionRequestFailed();
    }

    return IsScrollLockSet();
  }

  public boolean isKanaLockSet()
      throws ExceptionRequestFailed
  {
    if (!loaded)
    {
      Trace.logError("Win32Library", "isKanaLockSet Failed - DLL Not Loaded");
      throw new ExceptionRequestFailed();
    }

    return IsKanaLockSet();
  }

  /**
   * Same pattern as the lock queries: ExceptionRequestFailed when unloaded, otherwise the native
   * result is returned directly.
   */
  public boolean isLeftShiftDown()
      throws ExceptionRequestFailed
  {
    if (!loaded)
    {
      Trace.logError("Win32Library", "isLeftShiftDown Failed - DLL Not Loaded");
      throw new ExceptionRequestFailed();
    }

    return IsLeftShiftDown();
  }

  public boolean isRightShiftDown()
      throws ExceptionRequestFailed
  {
    if (!loaded)
    {
      Trace.logError("Win32Library", "isRightShiftDown Failed - DLL Not Loaded");
      throw new ExceptionRequestFailed();
    }

    return IsRightShiftDown();
  }

  public boolean isLeftCtrlDown()
      throws ExceptionRequestFailed
  {
    if (!loaded)
    {
      Trace.logError("Win32Library", "isLeftCtrlDown Failed - DLL Not Loaded");
      throw new ExceptionRequestFailed();
    }

    return IsLeftCtrlDown();
  }

  public boolean isRightCtrlDown()
      throws ExceptionRequestFailed
  {
    if (!loaded)
    {
      Trace.logError("Win32Library", "isRightCtrlDown Failed - DLL Not Loaded");
      throw new ExceptionRequestFailed();
    }

    return IsRightCtrlDown();
  }

  public boolean isLeftAltDown()
      throws ExceptionRequestFailed
  {
    if (!loaded)
    {
      Trace.logError("Win32Library", "isLeftAltDown Failed - DLL Not Loaded");
      throw new ExceptionRequestFailed();
    }

    return IsLeftAltDown();
  }

  public boolean isRightAltDown()
      throws ExceptionRequestFailed
  {
    if (!loaded)
    {
      Trace.logError("Win32Library", "isRightAltDown Failed - DLL Not Loaded");
      throw new ExceptionRequestFailed();
    }

    return IsRightAltDown();
  }

  /**
   * Lets callers choose a non-Windows path before reaching wrappers that throw or that skip the
   * flag check.
   */
  public static boolean isWin32LibLoaded()
  {
    return loaded;
  }

  /**
   * This method is specific to the windows dependencies to set the window on top.
   */
  public boolean topMost(Window dialog)
      throws ExceptionRequestFailed
  {
    if (!loaded)
    {
      Trace.logError("Win32Library:alwaysOnTop", "topMost Failed - DLL Not Loaded");
      throw new ExceptionRequestFailed();
    }

    // The handle is looked up on every call and is not cached, so a window whose handle changes
    // still resolves correctly.
    int hWnd = this.getHWND(dialog);
    Trace.logInfo("Win32Library:alwaysOnTop", "topMost hwnd:"+hWnd);
	
    // A handle of 0 skips the native call and returns false.
    if (hWnd != 0x0)
		return TopMost(hWnd);
	else
		return false;			

  }

  /**
   * This method is specific to the windows dependencies to set the window on top.
   */
  public boolean alwaysOnTop(Window dialog)
      throws ExceptionRequestFailed
  {
    if (!loaded)
    {
      Trace.logError("Win32Library:alwaysOnTop", "alwaysOnTop Failed - DLL Not Loaded");
      throw new ExceptionRequestFailed();
    }

    // Resolves the handle the same way as topMost, and a 0 handle returns false the same way.
    int hWnd = this.getHWND(dialog);
    Trace.logInfo("Win32Library:alwaysOnTop", "alwaysOnTopMost hwnd:"+hWnd);
	
    if (hWnd != 0x0)
		return AlwaysOnTop(hWnd);
	else
		return false;			

  }

  /**
   * Passes the key code through with no range check; the reverse mapping is scanCodeToWindowsKey.
   */
  public int windowsKeyToScanCode(int virtualKeycode)
      throws ExceptionRequestFailed
  {
    if (!loaded)
    {
      Trace.logError("Win32Library:windowsKeyToScanCode", "WindowsKeyToScanCode - DLL Not Loaded");
      throw new ExceptionRequestFailed();
    }

    return WindowsKeyToScanCode(virtualKeycode);
  }

  public int scanCodeToWindowsKey(int scancode)
      throws ExceptionRequestFailed
  {
    if (!loaded)
    {
      Trace.logError("Win32Library:ScanCodeToWindowsKey", "ScanCodeToWindowsKey - DLL Not Loaded");
      throw new ExceptionRequestFailed();
    }

    return ScanCodeToWindowsKey(scancode);
  }

  /**
   * Does not read the loaded flag, unlike topMost and alwaysOnTop, which check it before calling
   * here.
   */
  public int getHWND(Window dialog)
  {
    int hWnd = GetWindowHandle(dialog);
    Trace.logInfo("Win32Library:getHWND", "JFrameViewer.getHWND returning hwnd:"+hWnd);
    return hWnd;
  }
  
  
  /**
   * Forwards all six arguments in the same order, with no loaded check and no logging.
   */
  public void setSingleMouseMode(int mode,  Window dialog, int windowsSize, int screenHeight, int borderAdjX, int borderAdjY)
  {
	  SetSingleMouseMode(mode, dialog, windowsSize,screenHeight, borderAdjX, borderAdjY);
  }
  
  public void resetSingleMouseMode()
  {
	  ResetSingleMouseMode();
  }
  
  public String getLocalAppDataPath()
  {
	  return GetLocalAppDataPath();
  }
  
  /**
   * keyCode is passed as the native mode argument and isGrabbing as useNative, and the native
   * boolean is returned as is.
   */
  public boolean setLowLevelKeyboardHook(int keyCode, boolean isGrabbing)
  {
	  return SetLowLevelKeyboardHook(keyCode, isGrabbing);
  }
  
  /**
   * Forwards straight to native code with no loaded check, like the other thin wrappers below.
   */
  public void resetLowLevelKeyboardHook()
  {
	  ResetLowLevelKeyboardHook();
  }

  public void suppressWindowsKeys()
  {
	  SuppressWindowsKeys();
  }
  
  public void writeParallelPort(byte offset)
  {
	  WriteParallelPort(offset);
  }
}

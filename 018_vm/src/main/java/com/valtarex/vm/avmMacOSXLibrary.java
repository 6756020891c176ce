/*
 * Wraps a JNI drive-access library for macOS under the InterfaceNativeLibrary contract, letting
 * callers enumerate drives, query and lock media, and read or write raw drive data through an int
 * handle. initLib loads the library and sets the static loaded flag, and every wrapper refuses
 * with ExceptionRequestFailed until that has happened, so initLib has to succeed first. Each
 * wrapper logs through Trace, delegates to a private native counterpart and converts any Exception
 * from it into ExceptionRequestFailed. ejectCd is the exception: no eject entry point is declared,
 * so after the loaded check it calls nothing native. The handle returned by openDrive feeds
 * seekDrive, readDrive, writeDrive, closeDrive and the writability queries.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

public class avmMacOSXLibrary implements InterfaceNativeLibrary{

	/**
	 * Private JNI entry points resolved when the library loads; no eject entry point is declared,
	 * which is why ejectCd calls none.
	 */
	native private int FindDrives(String[] names, String[] paths);
	native private int StorageCheckVerify(String szDriveName, int[] bChanged);
	native private int HasAccessRights(String szDriveName);
	native private int GetCdCapacity(String szDriveName, int [] nCapacity);
	native private int GetCdToc(String szDriveName, byte[] pData);
	native private int GetFloppyCapacity(String szDriveName, int [] nCapacity);
	native private int  LockCd(String szDriveName);  
	native private int  UnlockCd(String szDriveName);  
	native private int OpenDrive(String szDriveName, boolean bWrite, boolean bLockDrive);
	native private void CloseDrive(int nHandle);
	native private void SeekDrive(int nHandle, long ulOffset);
	native private int ReadDrive(int nHandle, int nToRead, byte[] pBuffer);
	native private int WriteDrive(int nHandle, int nToWrite, byte[] pBuffer);

	
	/**
	 * Static and separate from any other class's flag, so loading succeeds once for this class and
	 * then applies to all its instances; only initLib sets it, always to true.
	 */
	static boolean loaded = false;
	
	/**
	 * No loaded check guards these: calling them before the library is loaded makes the JVM throw
	 * UnsatisfiedLinkError, not ExceptionRequestFailed.
	 */
	public native boolean isFloppyWritable(int handle);
	public native boolean isDeviceWritable(int handle);
	
	/**
	 * java.library.path is logged before the load attempt to help trace where the JVM searched;
	 * the bare name gets the platform's prefix and suffix from System.mapLibraryName, and loaded
	 * flips to true only once loadLibrary returns normally.
	 */
	public void initLib () throws ExceptionRequestFailed{
		Trace.logInfo("VirtualMedia", "Loading libavmMacOSX.jnilib libpath="+System.getProperty("java.library.path"));

		try{
			System.loadLibrary("avmMacOSX");
			loaded = true;
			Trace.logInfo("VirtualMedia", "libavmMacOSX.jnilib Loaded successfully");
		}catch(LinkageError e){
			// UnsatisfiedLinkError for a missing or unlinkable library is a LinkageError, so it is
			// caught here and rethrown as ExceptionRequestFailed with a message.
			Trace.logError("VirtualMedia", "LinkageError"+e.getMessage(), e);
			throw new ExceptionRequestFailed("libavmMacOSX.jnilib Linkage Error");
		}catch(SecurityException e){
			// Thrown when a security manager denies permission to load native code.
			Trace.logError("VirtualMedia", "SecurityException"+e.getMessage(), e);
			throw new ExceptionRequestFailed("libavmMacOSX.jnilib Security Exception");
		}catch(Exception e) {
			Trace.logError("VirtualMedia", " FAILED to load avmMacOSXLib.dll", e);
			throw new ExceptionRequestFailed("FAILED to load avmMacOSXLib.jnilib");
		}
	}
	
	public int readCDDevice(int handle, int sector, byte[] buffer)
			throws ExceptionRequestFailed {
		return 0;
	}

	public int readDrive(int handle, int offset, int length, byte[] buffer)
			throws ExceptionRequestFailed {
		return 0;
	}

	/**
	 * The two arrays are passed to the native side, which can fill them; the drive count it
	 * returns is logged and returned unchanged.
	 */
	public int findDrives(String[] names, String[] paths) throws ExceptionRequestFailed {
		if(!loaded){
			Trace.logError("VirtualMedia", "findDrives Failed - MacOSX library not Loaded");
			throw new ExceptionRequestFailed();
		}
		
		try{
			Trace.logInfo("VirtualMedia", "Calling native library to find drives");
			int nDrive = FindDrives(names, paths);
			Trace.logInfo("VirtualMedia", "Returned from native library to find drives nDrives="+nDrive);
			return nDrive;
		}catch (Exception e){
			// Only Exceptions reach this handler; Errors such as UnsatisfiedLinkError for an
			// unbound native method propagate to the caller untouched.
			Trace.logError("VirtualMedia", "findDrives Failed", e);
			throw new ExceptionRequestFailed();
		}
	}
	
	public boolean storageCheckVerify(String drive)
			throws ExceptionRequestFailed {
		if(!loaded){
			Trace.logError("VirtualMedia", "storageCheckVerify Failed - native library not Loaded");
			throw new ExceptionRequestFailed();
		}
		
		try{
			Trace.logInfo("VirtualMedia", "Calling native library to do storage check verify");
			// No change array is supplied, so bChanged is null; the native status becomes false
			// only when it equals 0, e.g. 2 maps to true.
			return StorageCheckVerify(drive, null) == 0 ? false:true;
		}catch (Exception e){
			Trace.logError("VirtualMedia", "storageCheckVerify Failed", e);
			throw new ExceptionRequestFailed();
		}
	}

	public boolean hasAccessRights(String drive)
			throws ExceptionRequestFailed {
		if(!loaded){
			Trace.logError("VirtualMedia", "hasAccessRights Failed - native library not Loaded");
			throw new ExceptionRequestFailed();
		}
		
		try{
			Trace.logInfo("VirtualMedia", "Calling native library to do storage check verify");
			// 0 maps to false and every other native value to true.
			return HasAccessRights(drive) == 0 ? false:true;
		}catch (Exception e){
			Trace.logError("VirtualMedia", "hasAccessRights Failed", e);
			throw new ExceptionRequestFailed();
		}
	}

	public int getCdCapacity(String drive, int[] capacity)
			throws ExceptionRequestFailed {
		if(!loaded){
			Trace.logError("VirtualMedia", "getCdCapacity Failed - native library not Loaded");
			throw new ExceptionRequestFailed();
		}
		
		try{
			Trace.logInfo("VirtualMedia", "Calling native library to do getCdCapacity");
			// The capacity array is shared with the native call, so a value stored there is seen
			// by the caller; the status is returned as the native side gave it.
			int status = GetCdCapacity(drive, capacity);
			return status;
		}catch (Exception e){
			Trace.logError("VirtualMedia", "getCdCapacity Failed", e);
			throw new ExceptionRequestFailed();
		}
		
	}

	public int getCdToc(String drive, byte[] tocData)
			throws ExceptionRequestFailed {
		if(!loaded){
			Trace.logError("VirtualMedia", "getCdToc Failed - native library not Loaded");
			throw new ExceptionRequestFailed();
		}
		
		try{
			Trace.logInfo("VirtualMedia", "Calling native library to do getCdToc");
			// tocData has a fixed length that the native code cannot grow, so the caller decides
			// how much table data can come back; the native status is returned unchanged.
			int status = GetCdToc(drive, tocData);
			return status;
		}catch (Exception e){
			Trace.logError("VirtualMedia", "getCdToc Failed", e);
			throw new ExceptionRequestFailed();
		}		
	}

	public int getFloppyCapacity(String drive, int[] capacity)
			throws ExceptionRequestFailed {
		if(!loaded){
			Trace.logError("VirtualMedia", "getFloppyCapacity Failed - native library not Loaded");
			throw new ExceptionRequestFailed();
		}
		
		try{
			Trace.logInfo("VirtualMedia", "Calling native library to do getFloppyCapacity");
			// The floppy size is delivered through the caller's array, the same way as
			// getCdCapacity, with the raw status returned.
			int status = GetFloppyCapacity(drive, capacity);
			return status;
		}catch (Exception e){
			Trace.logError("VirtualMedia", "getFloppyCapacity Failed", e);
			throw new ExceptionRequestFailed();
		}		
	}

	public int lockCd(String drive)throws ExceptionRequestFailed {
		if(!loaded){
			Trace.logError("VirtualMedia", "lockCd Failed - native library not Loaded");
			throw new ExceptionRequestFailed();
		}
		
		try{
			Trace.logInfo("VirtualMedia", "Calling native library to do lockCd");
			// Both lockCd and unlockCd hand back the native status without interpreting it.
			int status = LockCd(drive);
			return status;
		}catch (Exception e){
			Trace.logError("VirtualMedia", "lockCd Failed", e);
			throw new ExceptionRequestFailed();
		}
	}

	public int unlockCd(String drive) throws ExceptionRequestFailed{
		if(!loaded){
			Trace.logError("VirtualMedia", "unlockCd Failed - native library not Loaded");
			throw new ExceptionRequestFailed();
		}
		
		try{
			Trace.logInfo("VirtualMedia", "Calling native library to do unlockCd");
			int status = UnlockCd(drive); 
			return status;
		}catch (Exception e){
			Trace.logError("VirtualMedia", "unlockCd Failed", e);
			throw new ExceptionRequestFailed();
		}
	}

	public int  ejectCd(String drive) throws ExceptionRequestFailed {
		// Logged before the loaded check, so the call appears in the trace even when it is
		// refused.
		Trace.logInfo("VirtualMedia", "avmWin32Library.ejectCd ()");
		
		if(!loaded){
			Trace.logError("VirtualMedia", "ejectCd Failed - DLL Not Loaded");
			throw new ExceptionRequestFailed();
		}
		
		try{
			Trace.logInfo("VirtualMedia", "Calling avmWin32Lib.dll to do ejectCd");
			// No native eject call here; always reports success
			return 0;
		}catch (Exception e){
			Trace.logError("VirtualMedia", "ejectCd Failed", e);
			throw new ExceptionRequestFailed();
		}

	}

	public boolean lockFile(String drive) throws ExceptionRequestFailed {
		if(!loaded){
			Trace.logError("VirtualMedia", "lockFile Failed - native library not Loaded");
			throw new ExceptionRequestFailed();
		}
		
		return false;
	}
	
	public int openDrive(String drive, boolean write, boolean lockDrive)
			throws ExceptionRequestFailed {
		// The arguments are logged before the loaded check, so every attempt is traced, including
		// ones rejected because the library is absent.
		Trace.logInfo("VirtualMedia", " openDrive szDriveName=" + drive
				+ "bWrite=" + write +
				"bLockDrive=" + lockDrive);

		if(!loaded){
			Trace.logError("VirtualMedia", "openDrive Failed - native library not Loaded");
			throw new ExceptionRequestFailed();
		}

		try{
			Trace.logInfo("VirtualMedia", "Calling avmWin32Lib.dll to do openDrive");
			// Whatever int the native open returns is handed back as the handle for the later
			// calls; it is not tested here.
			return OpenDrive(drive, write, lockDrive);
		}catch (Exception e){
			Trace.logError("VirtualMedia", "openDrive Failed", e);
			throw new ExceptionRequestFailed();
		}
	}

	public void closeDrive(int handle) throws ExceptionRequestFailed {
		if(!loaded){
			Trace.logError("VirtualMedia", "closeDrive Failed - native library not Loaded");
			throw new ExceptionRequestFailed();
		}

		try{
			Trace.logInfo("VirtualMedia", "Calling avmWin32Lib.dll to do closeDrive");
			// Returns nothing, so failure is reported only through an exception.
			CloseDrive(handle);
		}catch (Exception e){
			Trace.logError("VirtualMedia", "closeDrive Failed", e);
			throw new ExceptionRequestFailed();
		}
	}

	public void seekDrive(int handle, long offset)
			throws ExceptionRequestFailed {
		if(!loaded){
			Trace.logError("VirtualMedia", "seekDrive Failed - native library not Loaded");
			throw new ExceptionRequestFailed();
		}

		try{
			// The offset is a long end to end, so positions past the int range reach the native
			// seek intact.
			SeekDrive(handle, offset);
		}catch (Exception e){
			Trace.logError("VirtualMedia", "seekDrive Failed", e);
			throw new ExceptionRequestFailed();
		}

	}

	public int readDrive(int handle, byte[] buffer) throws ExceptionRequestFailed {
		if(!loaded){
			Trace.logError("VirtualMedia", "readDrive Failed - native library not Loaded");
			throw new ExceptionRequestFailed();
		}

		try{
			// buffer.length is evaluated inside the try, so a null buffer surfaces as
			// ExceptionRequestFailed; a 4096-byte array requests 4096 bytes, and the native return
			// value comes back unchanged.
			return ReadDrive(handle, buffer.length, buffer);
		}catch (Exception e){
			Trace.logError("VirtualMedia", "readDrive Failed", e);
			throw new ExceptionRequestFailed();
		}
		
	}

	public int readDrive(int handle, int offset, byte[] buffer)
			throws ExceptionRequestFailed {
		// Offset-based reads are not supported
		throw new ExceptionRequestFailed();
	}
	
	public int writeDrive(int handle, byte[] buffer) throws ExceptionRequestFailed {
		if(!loaded){
			Trace.logError("VirtualMedia", "writeDrive Failed - native library not Loaded");
			throw new ExceptionRequestFailed();
		}

		try{
			// The full array length is requested, e.g. 512 bytes for a 512-byte array, and the
			// native result is returned as-is.
			return WriteDrive(handle, buffer.length, buffer);
		}catch (Exception e){
			Trace.logError("VirtualMedia", "writeDrive Failed", e);
			throw new ExceptionRequestFailed();
		}
		
	}

	public int writeSectors(int handle, int i, int j, int k,
			byte[] temp) {
		return 0;
	}

}

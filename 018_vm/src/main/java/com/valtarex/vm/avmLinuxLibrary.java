/*
 * Wraps a JNI drive-access library under the InterfaceNativeLibrary contract, so callers can list
 * drives, query and lock optical and floppy media, and read or write raw drive data. initLib loads
 * the library and sets the shared static loaded flag; every wrapper tests that flag first and
 * throws ExceptionRequestFailed while it is false, so initLib must succeed before any other call.
 * Each wrapper logs through Trace, forwards to the matching private native method and turns any
 * Exception raised during the call into ExceptionRequestFailed. The int that openDrive returns is
 * the handle that seekDrive, readDrive, writeDrive, closeDrive and the two writability queries
 * take.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

public class avmLinuxLibrary implements InterfaceNativeLibrary{

	/**
	 * Private JNI entry points bound when the library loads; only the public wrappers call them,
	 * passing their int results back unchanged except in storageCheckVerify and hasAccessRights,
	 * which turn them into booleans.
	 */
	native private int FindDrives(String[] names, String[] paths);
	native private int StorageCheckVerify(String szDriveName, int[] bChanged);
	native private int HasAccessRights(String szDriveName);
	native private int GetCdCapacity(String szDriveName, int [] nCapacity);
	native private int GetCdToc(String szDriveName, byte[] pData);
	native private int GetFloppyCapacity(String szDriveName, int [] nCapacity);
	native private int  LockCd(String szDriveName);  
	native private int  UnlockCd(String szDriveName);  
	native private int  EjectCd(String szDriveName);  
	native private int OpenDrive(String szDriveName, boolean bWrite, boolean bLockDrive);
	native private void CloseDrive(int nHandle);
	native private void SeekDrive(int nHandle, long ulOffset);
	native private int ReadDrive(int nHandle, int nToRead, byte[] pBuffer);
	native private int WriteDrive(int nHandle, int nToWrite, byte[] pBuffer);

	
	/**
	 * Static, so one successful initLib enables the wrappers on every instance of this class; only
	 * initLib assigns it, and only to true.
	 */
	static boolean loaded = false;
	
	/**
	 * Called directly with no loaded check: before the library is loaded the JVM cannot bind them,
	 * so a call throws UnsatisfiedLinkError rather than ExceptionRequestFailed.
	 */
	public native boolean isFloppyWritable(int handle);
	public native boolean isDeviceWritable(int handle);
	
	/**
	 * The library path is logged first so a failed lookup can be diagnosed; loadLibrary maps the
	 * bare name through System.mapLibraryName, giving libavmLinux.so on Linux, and loaded is set
	 * only after the load returns, so any failure leaves it unchanged.
	 */
	public void initLib () throws ExceptionRequestFailed{
		Trace.logInfo("VirtualMedia", "Loading libavmlinux.so libpath="+System.getProperty("java.library.path"));

		try{
			System.loadLibrary("avmLinux");
			loaded = true;
			Trace.logInfo("VirtualMedia", "avmLinuxLib.so Loaded successfully");
		}catch(LinkageError e){
			// UnsatisfiedLinkError, thrown when the library or one of its dependencies cannot be
			// found or linked, is a LinkageError and ends up here.
			Trace.logError("VirtualMedia", "LinkageError"+e.getMessage(), e);
			throw new ExceptionRequestFailed("avmLinuxLib.so Linkage Error");
		}catch(SecurityException e){
			// Raised when a security manager forbids loading native code.
			Trace.logError("VirtualMedia", "SecurityException"+e.getMessage(), e);
			throw new ExceptionRequestFailed("avmLinuxLib.so Security Exception");
		}catch(Exception e) {
			Trace.logError("VirtualMedia", " FAILED to load avmLinuxLib.dll", e);
			throw new ExceptionRequestFailed("FAILED to load avmLinuxLib.so");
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
	 * names and paths go straight to the native side, which can fill their slots; its count is
	 * logged and returned unchanged.
	 */
	public int findDrives(String[] names, String[] paths) throws ExceptionRequestFailed {
		if(!loaded){
			Trace.logError("VirtualMedia", "findDrives Failed - Linux library not Loaded");
			throw new ExceptionRequestFailed();
		}
		
		try{
			Trace.logInfo("VirtualMedia", "Calling native library to find drives");
			int nDrive = FindDrives(names, paths);
			Trace.logInfo("VirtualMedia", "Returned from native library to find drives nDrives="+nDrive);
			return nDrive;
		}catch (Exception e){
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
			// The bChanged argument is always null here; only a native result of 0 gives false, so
			// 1 or -1 both give true.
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
			// Same mapping as storageCheckVerify: 0 means false, any other value true.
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
			// Java passes the capacity array by reference, so whatever the native code stores in
			// it is visible to the caller after the call; the status is returned without
			// interpretation.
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
			// The native side cannot resize tocData, so the caller must supply an array large
			// enough for the table it expects; the status comes back as-is.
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
			// Works like getCdCapacity: the size lands in the caller's array and the native status
			// is returned unchanged.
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
			// The native status is returned without interpretation; unlockCd and ejectCd follow
			// the same pattern.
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
		if(!loaded){
			Trace.logError("VirtualMedia", "ejectCd Failed - native library not Loaded");
			throw new ExceptionRequestFailed();
		}
		
		try{
			Trace.logInfo("VirtualMedia", "Calling native library to do ejectCd");
			int status = EjectCd(drive);
			return status;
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
		if(!loaded){
			Trace.logError("VirtualMedia", "openDrive Failed - native library not Loaded");
			throw new ExceptionRequestFailed();
		}

		try{
			Trace.logInfo("VirtualMedia", "Calling avmWin32Lib.dll to do openDrive");
			// The native result is returned as the handle for the later handle-based calls; no
			// value of it is checked here.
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
			// Nothing is returned, so only an exception from the native side signals a problem.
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
			// offset stays a long all the way to the native seek, so positions beyond the int
			// range are not truncated.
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
			// buffer.length is read inside the try, so a null buffer's NullPointerException
			// becomes ExceptionRequestFailed; the whole buffer is requested, e.g. a 2048-byte
			// array gives nToRead 2048, and the native result is passed back as-is.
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
			// nToWrite is buffer.length, so a 512-byte array asks the native side to write all 512
			// bytes; a null buffer fails the same way as in readDrive.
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

/*
 * Wraps the avmSolaris JNI library for virtual-media work: listing drives, querying CD and floppy
 * media, locking CDs, and raw drive I/O through an int handle. initLib must run first, because it
 * loads the library and sets the static LibraryLoaded flag that the wrappers check before any
 * native call. Most wrappers share one shape. Each throws ExceptionRequestFailed when the flag is
 * false, logs, calls the matching private native, and converts any Exception from that call into
 * ExceptionRequestFailed after logging it. Native results come back unchanged except where they
 * are reduced to a boolean.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

public class avmSolarisLibrary implements InterfaceNativeLibrary {

	/**
	 * This flag is static, so every instance shares it: once any instance loads the library, all
	 * instances pass the guard, and nothing here sets it back to false.
	 */
	static boolean LibraryLoaded = false;

	/**
	 * JNI binds these by class and method name, so the loaded library must export entry points for
	 * this class; calling any of them before initLib succeeds throws UnsatisfiedLinkError.
	 */
	private native int FindDrives( String[] names, String[] paths );
	private native int StorageCheckVerify( String drive, int [] nError );
	private native int HasAccessRights( String drive );
	private native int GetCdCapacity( String drive, int [] nCapacity );
	private native int GetCdToc( String drive, byte [] drive_toc );
	private native int GetFloppyCapacity( String drive, int [] nMedia );
	private native int LockCd( String drive );
	private native int UnlockCd( String drive );

	private native int OpenDrive( String drive, boolean read, boolean write );
	private native void CloseDrive( int handle );
	private native void SeekDrive( int handle, long offset );
	private native int ReadDrive( int handle, int b, byte [] buffer );
	private native int WriteDrive( int handle, int b, byte [] buffer );
	/**
	 * Callers reach these two public natives directly, so they bypass the LibraryLoaded guard and
	 * the exception conversion that the wrappers add.
	 */
	public  native boolean isFloppyWritable( int handle );
	public  native boolean isDeviceWritable( int handle );

	/**
	 * Initialize the avmSolaris native library by loading it.
	 * @throws ExceptionRequestFailed
	 */
	public void initLib ()  throws ExceptionRequestFailed
	{
		// The search path is logged because System.loadLibrary looks in java.library.path for the
		// platform file name mapped from "avmSolaris", which on Solaris is libavmSolaris.so.
		Trace.logInfo ( "VirtualMedia", "Loading libavmSolaris.so libpath=" + System.getProperty( "java.library.path" ));

		try
		{
			System.loadLibrary ( "avmSolaris" );
			// The flag is set only after loadLibrary returns, so a failed load leaves it false and
			// every guarded wrapper keeps refusing.
			LibraryLoaded = true;
			Trace.logInfo ( "VirtualMedia", "avmSolarisLib.so Loaded successfully" );
		}

		catch ( LinkageError e )
		{
			Trace.logError ( "VirtualMedia", "LinkageError" + e.getMessage (), e);
			throw new ExceptionRequestFailed ( "avmSolarisLib.so Linkage Error" );
		}

		catch ( SecurityException e )
		{
			Trace.logError ( "VirtualMedia", "SecurityException" + e.getMessage () , e);
			throw new ExceptionRequestFailed ( "avmSolarisLib.so Security Exception" );
		}

		catch ( Exception e )
		{
			Trace.logError ( "VirtualMedia", " FAILED to load avmSolarisLib.dll", e );
			throw new ExceptionRequestFailed ( "FAILED to load avmSolarisLib.so" );
		}
	}

	public int readCDDevice(int handle, int subchannelDataLength,
			byte[] buffer) throws ExceptionRequestFailed {
		return 0;
	}

	public int readDrive(int handle, int sectorOffset, int sectorSize,
			byte[] buffer) throws ExceptionRequestFailed {
		return 0;
	}

	public int findDrives ( String[] drive_names, String[] drive_names_long ) throws ExceptionRequestFailed
	{
		int ndrives = 0;

		// The check comes before the native call so that an unloaded library yields
		// ExceptionRequestFailed rather than an UnsatisfiedLinkError, which the Exception catch
		// below would not take.
		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "findDrives Failed - Solaris library not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Solaris - Calling native library to find drives" );
			// Both caller arrays go to native code as given, and the count the native side reports
			// is returned as is.
			ndrives = FindDrives ( drive_names, drive_names_long );
			Trace.logInfo ( "VirtualMedia", "Solaris - Returned from native library to find drives nDrives=" + ndrives );
		}
		catch ( Exception e )
		{
			Trace.logError ( "VirtualMedia", "findDrives Failed", e );
			throw new ExceptionRequestFailed ();
		}

		return ndrives;
	}

	public boolean storageCheckVerify ( String drive ) throws ExceptionRequestFailed
	{
		int [] nError = null;
		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "storageCheckVerify Failed - native library not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Calling native library to do storage check verify" );
			// Any nonzero native result becomes true; zero becomes false.
			return ( StorageCheckVerify ( drive, nError ) != 0 );
		}
		catch ( Exception e )
		{
			Trace.logError ( "VirtualMedia", "storageCheckVerify Failed", e );
			throw new ExceptionRequestFailed ();
		}
	}

	public boolean hasAccessRights ( String drive ) throws ExceptionRequestFailed
	{
		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "hasAccessRights Failed - native library not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Calling native library to do storage check verify" );
			// This uses the same reduction as storageCheckVerify: nonzero from the native check
			// means true.
			return ( HasAccessRights (drive) != 0 );
		}
		catch ( Exception e )
		{
			Trace.logError ( "VirtualMedia", "hasAccessRights Failed", e );
			throw new ExceptionRequestFailed ();
		}

	}

	public int getCdCapacity ( String drive, int [] nCapacity ) throws ExceptionRequestFailed
	{
		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "getCdCapacity Failed - native library not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Calling native library to do getCdCapacity" );
			// The native status is returned untouched, and nCapacity is passed straight through.
			return GetCdCapacity ( drive, nCapacity );
		}
		catch ( Exception e )
		{
			Trace.logError ( "VirtualMedia", "getCdCapacity Failed", e );
			throw new ExceptionRequestFailed ();
		}
	}

	public int getCdToc ( String drive, byte [] drive_toc ) throws ExceptionRequestFailed
	{
		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "getCdToc Failed - native library not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Calling native library to do getCdToc" );
			return GetCdToc ( drive, drive_toc );
		}
		catch ( Exception e )
		{
			Trace.logError ( "VirtualMedia", "getCdToc Failed", e );
			throw new ExceptionRequestFailed ();
		}
	}

	public int getFloppyCapacity ( String drive, int [] nMedia ) throws ExceptionRequestFailed
	{
		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "getFloppyCapacity Failed - native library not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Calling native library to do getFloppyCapacity" );
			return GetFloppyCapacity ( drive, nMedia );
		}
		catch ( Exception e )
		{
			Trace.logError ( "VirtualMedia", "getFloppyCapacity Failed", e );
			throw new ExceptionRequestFailed ();
		}

	}

	public int lockCd ( String drive ) throws ExceptionRequestFailed
	{
		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "lockCd Failed - native library not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Calling native library to do lockCd" );
			// The native int is returned without interpretation, so its success and failure codes
			// are whatever LockCd defines; unlockCd follows the same pattern.
			return LockCd ( drive );
		}
		catch ( Exception e )
		{
			Trace.logError ( "VirtualMedia", "lockCd Failed", e );
			throw new ExceptionRequestFailed ();
		}
	}

	public int unlockCd ( String drive ) throws ExceptionRequestFailed
	{
		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "unlockCd Failed - native library not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Calling native library to do unlockCd" );
			return UnlockCd ( drive );
		}
		catch ( Exception e )
		{
			Trace.logError ( "VirtualMedia", "unlockCd Failed", e );
			throw new ExceptionRequestFailed ();
		}
	}

	public int ejectCd ( String drive ) throws ExceptionRequestFailed
	{
		Trace.logInfo ("VirtualMedia", "avmWin32Library.ejectCd ()");
		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "ejectCd Failed - DLL Not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Calling avmWin32Lib.dll to do ejectCd" );
			return 0;
		}
		catch ( Exception e )
		{
			Trace.logError ( "VirtualMedia", "ejectCd Failed", e );
			throw new ExceptionRequestFailed ();
		}
	}

	public boolean lockFile ( String filename ) throws ExceptionRequestFailed
	{
		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "lockFile Failed - native library not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		return false;
	}

	public int openDrive ( String drive, boolean read, boolean write ) throws ExceptionRequestFailed
	{
		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "openDrive Failed - native library not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Calling avmWin32Lib.dll to do openDrive" );
			// The native open result is returned unchanged with no check on its value, and the two
			// flags select the read and write access requested.
			return OpenDrive (drive, read, write);
		}
		catch ( Exception e )
		{
			Trace.logError ( "VirtualMedia", "openDrive Failed", e );
			throw new ExceptionRequestFailed ();
		}

	}

	public void closeDrive ( int handle ) throws ExceptionRequestFailed
	{
		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "closeDrive Failed - native library not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Calling avmWin32Lib.dll to do closeDrive" );
			// This call returns nothing, so a failure inside the native close shows up only if it
			// throws.
			CloseDrive (handle);
		}
		catch ( Exception e )
		{
			Trace.logError ( "VirtualMedia", "closeDrive Failed", e );
			throw new ExceptionRequestFailed ();
		}
	}

	public void seekDrive ( int handle, long offset ) throws ExceptionRequestFailed
	{
		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "seekDrive Failed - native library not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			// The offset is a long and reaches native code without narrowing.
			SeekDrive( handle, offset );
		}
		catch ( Exception e )
		{
			Trace.logError ( "VirtualMedia", "seekDrive Failed", e );
			throw new ExceptionRequestFailed ();
		}
	}

	public int readDrive ( int handle, byte[] data ) throws ExceptionRequestFailed
	{
		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "readDrive Failed - native library not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			// The whole buffer length is passed as the count, so the buffer size sets how much is
			// requested. A null buffer throws NullPointerException, which the catch turns into
			// ExceptionRequestFailed.
			return ReadDrive (handle, data.length, data);
		}
		catch ( Exception e )
		{
			Trace.logError ( "VirtualMedia", "readDrive Failed", e );
			throw new ExceptionRequestFailed ();
		}
	}

	public int readDrive ( int handle, int count, byte[] data ) throws ExceptionRequestFailed
	{
		throw new ExceptionRequestFailed ();
	}

	public int writeDrive ( int handle, byte[] data ) throws ExceptionRequestFailed
	{
		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "writeDrive Failed - native library not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			// As in readDrive, data.length bytes are offered for writing, and a null buffer ends
			// in ExceptionRequestFailed.
			return WriteDrive (handle, data.length, data);
		}
		catch ( Exception e )
		{
			Trace.logError ( "VirtualMedia", "writeDrive Failed", e );
			throw new ExceptionRequestFailed ();
		}
	}

	public int writeSectors(int handle, int sectorOffset, int sectorSize,
			int requestedSize, byte[] buffer) {
		return 0;
	}
}

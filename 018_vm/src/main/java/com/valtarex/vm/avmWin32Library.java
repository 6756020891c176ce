/*
 * Wraps the avmWin32Lib JNI library using a guard, log, call and convert pattern per method.
 * initLib loads the DLL and sets the static LibraryLoaded flag, and each guarded wrapper throws
 * ExceptionRequestFailed while that flag is false. Beyond plain pass-throughs, the class reverses
 * the drive list from the native enumeration and splits sector writes into one native call per
 * sector, zero-padding the last sector. The sector and CD read wrappers have no try/catch, so
 * exceptions from those native calls reach the caller unwrapped. Handle-based calls (seek, read,
 * write, close) take an int handle, and openDrive returns the native open result as an int.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

public class avmWin32Library implements InterfaceNativeLibrary {

	/**
	 * This flag is static and shared across instances: a successful initLib on any instance
	 * enables every instance, and nothing here clears it.
	 */
	static boolean LibraryLoaded = false;

	private native int FindDrives( String[] names, String[] paths );
	private native int StorageCheckVerify( String drive, int [] nError );
	private native int GetCdCapacity( String drive, int [] nCapacity );
	private native int GetCdToc( String drive, byte [] drive_toc );
	private native int GetFloppyCapacity( String drive, int [] nMedia );
	private native int LockCd( String drive );
	private native int UnlockCd( String drive );
	private native int EjectCd( String drive );

	private native int OpenDrive( String drive, boolean read, boolean write );
	private native void CloseDrive( int handle );
	private native void SeekDrive( int handle, long offset );
	private native int ReadDrive( int handle, int b, byte [] buffer );
	private native int ReadCdDrive( int handle, int length, int offset, byte [] buffer );
	private native int WriteDrive( int handle, int b, byte [] buffer );
	/**
	 * ReadSectors and WriteSectors order their arguments differently, so each wrapper must match
	 * its native signature exactly. Reads take block size, then sector size, then start sector;
	 * writes take start sector first and a short byte count.
	 */
	private native int ReadSectors( int handle, int block_size, int sec_size, int start_sec, byte [] buffer );
	private native int WriteSectors( int handle, int start_sec, int sec_size, short bytes, byte [] buffer );
	public  native boolean isFloppyWritable( int handle );
	public  native boolean isDeviceWritable( int handle );

	/**
	 * Initialize avmWin32Lib DLL by loading the DLL library.
	 * @throws ExceptionRequestFailed
	 */
	public void initLib ()  throws ExceptionRequestFailed
	{
		// System.loadLibrary maps "avmWin32Lib" to avmWin32Lib.dll on Windows and searches
		// java.library.path for it.
		Trace.logInfo ( "VirtualMedia", "Loading avmWin32Lib.dll" );
		try
		{
			System.loadLibrary ( "avmWin32Lib" );
			// The flag is set only when loading succeeds, so after a failed initLib all guarded
			// wrappers keep refusing.
			LibraryLoaded = true;
			Trace.logInfo ( "VirtualMedia", "avmWin32Lib.dll Loaded successfully" );
		}
		catch ( LinkageError e )
		{
			Trace.logError ( "VirtualMedia", "LinkageError" );
			throw new ExceptionRequestFailed ( "avmWin32Lib.dll Linkage Error" );
		}
		catch ( SecurityException e )
		{
			Trace.logError ( "VirtualMedia", "SecurityException" );
			throw new ExceptionRequestFailed ( "avmWin32Lib.dll Security Exception" );
		}
		catch ( Exception e )
		{
			Trace.logError ( "VirtualMedia", " FAILED to load acvvWin32Lib.dll", e );
			throw new ExceptionRequestFailed ( "FAILED to load avmWin32Lib.dll" );
		}
	}

	public int readDrive(int handle, int nSectorOffset, byte[] data)
			throws ExceptionRequestFailed {
		return 0;
	}

	public int findDrives ( String[] drive_names, String[] drive_names_long ) throws ExceptionRequestFailed
	{
		int ndrives = 0;

		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "findDrives Failed - DLL Not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Calling avmWin32Lib.dll to find drives" );
			// The native side fills fresh 20-entry scratch arrays, which are then copied into the
			// caller's arrays. The caller's arrays must hold at least ndrives entries, otherwise
			// the copy throws ArrayIndexOutOfBoundsException and the catch converts it to
			// ExceptionRequestFailed.
			String[] drive_names_tmp = new String[20];
			String[] drive_names_long_tmp = new String[20];
			ndrives = FindDrives ( drive_names_tmp, drive_names_long_tmp );
			Trace.logInfo ( "VirtualMedia", "Returned from avmWin32Lib.dll to find drives nDrives=" + ndrives );
			// the native library reports drives in reverse order
			for (int i=0; i<ndrives;i++)
			{
				// Index ndrives-i-1 walks the scratch arrays backwards: with ndrives 3 and scratch
				// entries A, B, C, the caller receives C, B, A. Caller entries beyond ndrives are
				// left untouched.
				drive_names[i] = drive_names_tmp[ndrives-i-1];
				drive_names_long[i] = drive_names_long_tmp[ndrives-i-1];
			}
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
			Trace.logError ( "VirtualMedia", "storageCheckVerify Failed - DLL Not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Calling avmWin32Lib.dll to do storage check verify" );
			// Nonzero from the native check means true, and zero means false.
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
		// This returns true without checking LibraryLoaded or making any native call.
		return true;
	}

	public int getCdCapacity ( String drive, int [] nCapacity ) throws ExceptionRequestFailed
	{
		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "getCdCapacity Failed - DLL Not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Calling avmWin32Lib.dll to do getCdCapacity" );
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
			Trace.logError ( "VirtualMedia", "getCdToc Failed - DLL Not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Calling avmWin32Lib.dll to do getCdToc" );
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
			Trace.logError ( "VirtualMedia", "getFloppyCapacity Failed - DLL Not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Calling avmWin32Lib.dll to do getFloppyCapacity" );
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
			Trace.logError ( "VirtualMedia", "lockCd Failed - DLL Not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Calling avmWin32Lib.dll to do lockCd" );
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
			Trace.logError ( "VirtualMedia", "unlockCd Failed - DLL Not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Calling avmWin32Lib.dll to do unlockCd" );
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
			// The native eject status is returned as is.
			return EjectCd ( drive );
		}
		catch ( Exception e )
		{
			Trace.logError ( "VirtualMedia", "ejectCd Failed", e );
			throw new ExceptionRequestFailed ();
		}
	}

	public int openDrive ( String drive, boolean read, boolean write ) throws ExceptionRequestFailed
	{
		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "openDrive Failed - DLL Not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Calling avmWin32Lib.dll to do openDrive" );
			// The native open result is returned unchanged, and the read and write flags select
			// the access requested.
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
			Trace.logError ( "VirtualMedia", "closeDrive Failed - DLL Not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			Trace.logInfo ( "VirtualMedia", "Calling avmWin32Lib.dll to do closeDrive" );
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
			Trace.logError ( "VirtualMedia", "seekDrive Failed - DLL Not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			// The long offset reaches native code without narrowing.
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
			Trace.logError ( "VirtualMedia", "readDrive Failed - DLL Not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			// data.length is passed as the count, so the whole buffer is requested; a null buffer
			// becomes ExceptionRequestFailed through the catch.
			return ReadDrive (handle, data.length, data);
		}
		catch ( Exception e )
		{
			Trace.logError ( "VirtualMedia", "readDrive Failed", e );
			throw new ExceptionRequestFailed ();
		}
	}

	public int readDrive(int handle, int sec_offset, int sec_size,
			byte[] data) throws ExceptionRequestFailed {

		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "readDrive Failed - DLL Not Loaded" );
			throw new ExceptionRequestFailed ();
		}
		else
		{
			// Arguments are rearranged into the native order: data.length as the block size, then
			// the sector size, then sec_offset as the start sector. With no try/catch here, a null
			// buffer's NullPointerException or any native exception reaches the caller unwrapped.
			return ReadSectors(handle, data.length, sec_size, sec_offset, data);
		}
	}
	public int readCDDevice(int handle, int offset, byte[] data)
			throws ExceptionRequestFailed {

		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "readDrive Failed - DLL Not Loaded" );
			throw new ExceptionRequestFailed ();
		}
		else
		{
			// data.length becomes the length and offset goes third, matching ReadCdDrive; as with
			// the sector read, nothing is caught here.
			return ReadCdDrive(handle, data.length, offset, data);
		}
	}
	public int writeDrive ( int handle, byte[] data ) throws ExceptionRequestFailed
	{
		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "writeDrive Failed - DLL Not Loaded" );
			throw new ExceptionRequestFailed ();
		}

		try
		{
			// The whole buffer is offered for writing, and a null buffer ends in
			// ExceptionRequestFailed.
			return WriteDrive (handle, data.length, data);
		}
		catch ( Exception e )
		{
			Trace.logError ( "VirtualMedia", "writeDrive Failed", e );
			throw new ExceptionRequestFailed ();
		}
	}

	public int writeSectors(int handle, int sec_offset, int sec_size,
			int requested_size, byte[] data) throws ExceptionRequestFailed {
		if ( !LibraryLoaded ) {
			Trace.logError ( "VirtualMedia", "writeDrive Failed - DLL Not Loaded" );
			throw new ExceptionRequestFailed ("Native library not loaded.");
		}

		// This holds the sum of the per-sector native return values, not a count computed here.
		int bytesWritten = 0;
		// requested_size is only logged; the amount written is driven by data.length.
		Trace.logInfo ( "VirtualMedia", "Calling writeSectors for " + requested_size + " bytes." );

		// One sector-sized scratch buffer is reused for every call, which is why the zero fill is
		// needed: without it, a short last sector would keep bytes left over from the previous
		// sector.
		byte[] out = new byte[sec_size];
		// one sector per call; a trailing partial sector is padded with zeros
		for (int i=0; i<((data.length + sec_size - 1)/sec_size); i++)
		{
			// Ceiling division sets the sector count, so sec_size must be positive: zero makes the
			// loop bound divide by zero and throws ArithmeticException, which nothing here
			// catches. For example, 1000 bytes with sec_size 512 gives (1000+511)/512 = 2
			// iterations. At i=0, 512 bytes are copied; at i=1, min(488, 512) = 488 bytes are
			// copied and out[488..511] is zero-filled. Empty data runs no iterations and returns
			// 0.
			int bytes = Math.min((data.length - i*sec_size), sec_size);
			System.arraycopy(data, i*sec_size, out, 0, bytes);

			for (int j=bytes; j<sec_size; j++)
			{
				out[j] = 0;
			}

			Trace.logInfo ( "VirtualMedia", " write sectors ( " + (sec_offset + i) + ", " + sec_size + ", " + bytes );
			// Sector numbers advance by one per iteration from sec_offset. The unpadded byte count
			// goes to native code as a short, while out holds a full sec_size sector.
			bytesWritten += WriteSectors(handle, (sec_offset + i), sec_size, (short)bytes, out);
		}
		return bytesWritten;
	}
}

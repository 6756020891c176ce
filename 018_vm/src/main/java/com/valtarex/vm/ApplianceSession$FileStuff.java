/*
 * Wraps one opened local drive behind a native handle and sends each request to the session's
 * native library. Any ExceptionRequestFailed from the library is rethrown as an IOException with
 * the same message. openFile has to run first, because it stores the handle that the seek, read,
 * write and close methods pass on, and -1 marks no open handle. When the drive entry value is 5,
 * seekDevice and readDevice use the RandomAccessFile field instead of the native library, and
 * readDevice retries reads that fail.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

class ApplianceSession$FileStuff {
    /**
     * Starts with handle -1 so the guarded seek methods do nothing until openFile stores a real
     * handle.
     */
    public ApplianceSession$FileStuff(ApplianceSession session, int iDriveEntryOffset) {
    	this.session = session;
        m_FileChannel = null;
        m_FileLock = null;
        m_hFile = -1;
        m_iDriveEntryOffset = iDriveEntryOffset;
    }

    /**
     * Returns true only when the native library hands back a handle other than -1. szMode is only
     * logged, and the returned handle is stored even when it is -1.
     */
    public boolean openFile(String szPath, String szMode, boolean bWrite, boolean bLockDrive) throws IOException, FileNotFoundException {
        Trace.logInfo("VirtualMedia", "ApplianceSession.FileStuff.openFile szPath=" + szPath + " szMode=" + szMode + " bWrite=" + bWrite + " bLockDrive=" + bLockDrive);	
        try {
        	m_hFile = ApplianceSession.getNativeLibrary(session).openDrive(szPath, bWrite, bLockDrive);
        	Trace.logInfo("VirtualMedia", "ApplianceSession.openFile m_hFile=" + m_hFile);
        	if (m_hFile != -1)
        		return true;
        	else
        		return false;
        } catch (ExceptionRequestFailed e) {
        	throw new IOException(e.getMessage());
        }
    }

    /**
     * A negative handle skips the seek with no error, so a seek before a successful openFile does
     * nothing.
     */
    public void seek(long lPosition) throws IOException {
        if (m_hFile >= 0) {
        	try {
        		ApplianceSession.getNativeLibrary(session).seekDrive(m_hFile, lPosition);
        	} catch (ExceptionRequestFailed e) {
        		throw new IOException(e.getMessage());
        	}
        }
    }

    /**
     * The negative-handle check comes first, so even the RandomAccessFile path needs openFile to
     * have stored a handle.
     */
    public void seekDevice(long lPosition) throws IOException {
        if (m_hFile >= 0) {
        	try {
	            // type 5 reads through the local RandomAccessFile
	            if (m_iDriveEntryOffset == 5) {
	                m_RandomAccessFile.seek(lPosition);
	            } else {
	        		ApplianceSession.getNativeLibrary(session).seekDrive(m_hFile, lPosition);
	       		}
	        } catch (ExceptionRequestFailed e) {
				throw new IOException(e.getMessage());
	        }
        }
    }

    /**
     * There is no handle check here: the stored handle goes to the native library as it is, and
     * the count the library returns is passed back unchanged.
     */
    public int read(byte buffer[]) throws IOException {
        int iIndex = 0;
        
    	try {
 			return ApplianceSession.getNativeLibrary(session).readDrive(m_hFile, buffer);
       	} catch (ExceptionRequestFailed e) {
			throw new IOException(e.getMessage());
       	}
       	
    }

    /**
     * numBytes goes ahead of the buffer in the call to a different readDrive overload.
     */
    public int read(byte buffer[], int numBytes) throws IOException {
        int iIndex = 0;

    	try {
    		return ApplianceSession.getNativeLibrary(session).readDrive(m_hFile, numBytes, buffer);
    	} catch (ExceptionRequestFailed e) {
    		throw new IOException(e.getMessage());
    	}
    }

    /**
     * index and numBytes are passed with the handle to the native call, and its count is returned.
     */
    public int readDrive(byte buffer[], int index, int numBytes) throws IOException {
        int iIndex = 0;

    	try {
			return ApplianceSession.getNativeLibrary(session).readDrive(m_hFile, index, numBytes, buffer);
    	} catch (ExceptionRequestFailed e) {
    		throw new IOException(e.getMessage());
    	}
    }

    /**
     * Uses the native CD read rather than readDrive.
     */
    public int readCD(byte buffer[], int numBytes) throws IOException {
        int iIndex = 0;

    	try {
			return ApplianceSession.getNativeLibrary(session).readCDDevice(m_hFile, numBytes, buffer);
    	} catch (ExceptionRequestFailed e) {
    		throw new IOException(e.getMessage());
    	}
    }

    /**
     * Any Exception, including the IOException for a -1 handle, is logged and the read is tried
     * again after 500 ms. The sixth failure makes readCount 6, which is above 5, so six attempts
     * are made before the error is rethrown as an IOException.
     */
    public int readDevice(byte buffer[]) throws IOException {
        int readCount = 0;
        
        while (true) {
	        try {
		        if (m_iDriveEntryOffset == 5) {
		            return m_RandomAccessFile.read(buffer);
		        } else {
					if (m_hFile == -1)
						throw new IOException("Invalid handle");
		        	return ApplianceSession.getNativeLibrary(session).readDrive(m_hFile, buffer);
		        }
	        } catch (Exception e) {
	        	// retry a few times before passing the failure on
	        	Trace.logError("ApplianceSession", "Retry after readDrive exception: " + e.getMessage());
        		if (++readCount > 5) {
	        		throw new IOException(e.getMessage());
	        	}
	        	try {
	        		// An interruption during the pause is swallowed and the loop goes on to the
	        		// next attempt.
	        		Thread.sleep(500);
	        	} catch (Exception e2) {}
	        } // catch
        } // while
    } // readDevice

    public void write(byte buffer[]) throws IOException {
    	try {
    		ApplianceSession.getNativeLibrary(session).writeDrive(m_hFile, buffer);
    	} catch (ExceptionRequestFailed e) {
    		throw new IOException(e.getMessage());
    	}
    }

    /**
     * Returns false when no FileLock is held, otherwise the lock's own shared flag.
     */
    public boolean isLockShared() {
        if(m_FileLock == null)
            return false;
        else
            return m_FileLock.isShared();
    }

    /**
     * Passes the stored handle to closeDrive without checking it, and the field keeps that value
     * afterwards.
     */
    public void closeFile() throws IOException {
        Trace.logInfo("VirtualMedia", "ApplianceSession.FileStuff.closeFile");
        Trace.logInfo("VirtualMedia", "ApplianceSession.FileStuff.closeFile m_hFile=" + m_hFile);
        try {
        	ApplianceSession.getNativeLibrary(session).closeDrive(m_hFile);
        } catch (ExceptionRequestFailed e) {
        	throw new IOException(e.getMessage());
        }
    }
    
    public int getFileHandle()
    {
    	return m_hFile;
    }

    private FileChannel m_FileChannel;
    private FileLock m_FileLock;
    /**
     * Must be set before seekDevice or readDevice is called for drive entry value 5.
     */
    protected RandomAccessFile m_RandomAccessFile;
    // holds the drive entry value that is associated with this file
    protected int m_iDriveEntryOffset;
    // handle returned by device driver to client
    private int m_hFile; 
	/**
	 * Supplies the native library used by every drive call.
	 */
	private final ApplianceSession session;
}

package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.OS;

import java.io.File;
import java.util.Vector;

/**
 * The local drives that can be mapped: the CD/DVD, floppy and removable drives the native library
 * finds, then the .iso and .img image files the user adds. Each drive keeps the drive number it
 * was given when added; numbers follow the order of the list.
 */
public class LocalDrives
{
	/** Most drives the native library is asked to report. */
	private static final int MAX_DRIVES = 20;

	private static InterfaceNativeLibrary nativeLibrary = null;

	private Vector drives = new Vector();
	private boolean readOnly;
	private int nextDriveNumber = 0;

	/**
	 * @param readOnly true when the administrator allows read-only mapping only
	 */
	public LocalDrives(boolean readOnly)
	{
		this.readOnly = readOnly;
		String[] names = new String[MAX_DRIVES];
		String[] descriptions = new String[MAX_DRIVES];
		int nDrives = findDrives(names, descriptions);
		for(int i = 0; i < nDrives; ++i)
		{
			drives.add(new LocalDrive(nextDriveNumber++, names[i], descriptions[i], getDriveType(names[i]), readOnly));
		}
		Trace.logInfo("VirtualMedia", "LocalDrives found " + nDrives + " local drives");
	}

	/**
	 * The native library of this platform, loaded on first use. If it cannot be loaded the library
	 * is still returned, and its calls fail with ExceptionRequestFailed.
	 */
	public static synchronized InterfaceNativeLibrary getNativeLibrary()
	{
		if(nativeLibrary == null)
		{
			if(OS.isWindows())
				nativeLibrary = new avmWin32Library();
			else if(OS.isSolaris())
				nativeLibrary = new avmSolarisLibrary();
			else if(OS.isMacIntosh())
				nativeLibrary = new avmMacOSXLibrary();
			else
				nativeLibrary = new avmLinuxLibrary();
			try
			{
				nativeLibrary.initLib();
			}
			catch(ExceptionRequestFailed e)
			{
				Trace.logError("VirtualMedia", "LocalDrives native library not loaded", e);
			}
		}
		return nativeLibrary;
	}

	/** Asks the native library for the drives; 0 when it cannot. */
	private static int findDrives(String[] names, String[] descriptions)
	{
		try
		{
			return getNativeLibrary().findDrives(names, descriptions);
		}
		catch(ExceptionRequestFailed e)
		{
			Trace.logError("VirtualMedia", "LocalDrives.findDrives failed", e);
			return -1;
		}
	}

	/**
	 * Drive type from the device name: 2 CD/DVD, 1 floppy, otherwise 3 (removable disk).
	 */
	private static int getDriveType(String name)
	{
		String lowercaseName = name.toLowerCase();
		if(lowercaseName.startsWith("/dev/sr") || lowercaseName.startsWith("/dev/scd") || lowercaseName.indexOf("cdrom") >= 0)
			return 2;
		if(lowercaseName.startsWith("/dev/fd"))
			return 1;
		return 3;
	}

	public int getNumberLocalDrives()
	{
		return drives.size();
	}

	/** The drive at this position of the list, or null. */
	public LocalDrive getLocalDriveByIndex(int index)
	{
		if(index < 0 || index >= drives.size())
			return null;
		return (LocalDrive)drives.get(index);
	}

	/** The drive with this drive number, or null. */
	public LocalDrive getLocalDrive(int nDriveNumber)
	{
		for(int i = 0; i < drives.size(); ++i)
		{
			LocalDrive localDrive = (LocalDrive)drives.get(i);
			if(localDrive.getDriveNumber() == nDriveNumber)
				return localDrive;
		}
		return null;
	}

	public int getIndexOfLocalDrive(LocalDrive localDrive)
	{
		return drives.indexOf(localDrive);
	}

	public int getNumberOfMappedDrives()
	{
		int nMapped = 0;
		for(int i = 0; i < drives.size(); ++i)
		{
			if(((LocalDrive)drives.get(i)).isMapped())
				++nMapped;
		}
		return nMapped;
	}

	/** The local drive mapped to this remote drive, or null. */
	public LocalDrive getRemoteDriveToLocalDriveMapping(int nRemoteDrive)
	{
		for(int i = 0; i < drives.size(); ++i)
		{
			LocalDrive localDrive = (LocalDrive)drives.get(i);
			if(localDrive.isMapped() && localDrive.getMapping() == nRemoteDrive)
				return localDrive;
		}
		return null;
	}

	public boolean isFileAlreadyInList(String szPath)
	{
		for(int i = 0; i < drives.size(); ++i)
		{
			if(((LocalDrive)drives.get(i)).getName().equals(szPath))
				return true;
		}
		return false;
	}

	/**
	 * Adds an image file as a drive: type 5 (.iso, CD) or 6 (.img, floppy), which are always read
	 * only.
	 *
	 * @throws ExceptionRequestFailed for another type, or a file that cannot be read
	 */
	public void addDriveFromImageFile(int nType, String szPath, int nSectorSize, long lSectorCount) throws ExceptionRequestFailed
	{
		if(nType != 5 && nType != 6)
			throw new ExceptionRequestFailed("Not an image file type: " + nType);
		File file = new File(szPath);
		if(!file.isFile() || !file.canRead())
			throw new ExceptionRequestFailed("Image file cannot be read: " + szPath);
		drives.add(new LocalDrive(nextDriveNumber++, szPath, file.getName(), nType, nSectorSize, lSectorCount, true));
		Trace.logInfo("VirtualMedia", "LocalDrives added image " + szPath + " type=" + nType + " sectors=" + lSectorCount + " x " + nSectorSize);
	}

	/** True when the administrator allows read-only mapping only. */
	public boolean getReadOnly()
	{
		return readOnly;
	}

	/**
	 * Looks for drives that were added or removed since the last look and tells the listeners
	 * (InterfaceLocalDriveChangeListener). Image files and mapped drives stay in the list.
	 */
	public void findDriveChanges(Vector listeners)
	{
		String[] names = new String[MAX_DRIVES];
		String[] descriptions = new String[MAX_DRIVES];
		int nDrives = findDrives(names, descriptions);
		if(nDrives < 0)
			return;
		boolean bAdded = false;
		boolean bRemoved = false;
		for(int i = 0; i < nDrives; ++i)
		{
			if(!isFileAlreadyInList(names[i]))
			{
				drives.add(new LocalDrive(nextDriveNumber++, names[i], descriptions[i], getDriveType(names[i]), readOnly));
				bAdded = true;
			}
		}
		for(int i = drives.size() - 1; i >= 0; --i)
		{
			LocalDrive localDrive = (LocalDrive)drives.get(i);
			if(localDrive.isImgOrIsoFile() || localDrive.isMapped())
				continue;
			boolean bFound = false;
			for(int j = 0; j < nDrives && !bFound; ++j)
				bFound = names[j].equals(localDrive.getName());
			if(!bFound)
			{
				for(int j = 0; j < listeners.size(); ++j)
					((InterfaceLocalDriveChangeListener)listeners.get(j)).listenerLocalDriveRemoved(localDrive.getDriveNumber(), false);
				drives.remove(i);
				bRemoved = true;
			}
		}
		for(int j = 0; j < listeners.size(); ++j)
		{
			InterfaceLocalDriveChangeListener listener = (InterfaceLocalDriveChangeListener)listeners.get(j);
			if(bAdded)
				listener.listenerLocalDriveAdded();
			if(bRemoved)
				listener.listenerLocalDriveRemoved();
		}
	}
}

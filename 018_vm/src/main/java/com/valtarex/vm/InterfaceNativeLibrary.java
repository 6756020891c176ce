package com.valtarex.vm;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

/**
 * Native drive access. Calls report failure through ExceptionRequestFailed, except the two
 * writable checks, which declare no exception.
 */
public interface InterfaceNativeLibrary {
    void initLib()                                                                               throws ExceptionRequestFailed;

    // *************************************************************************
    // * STORAGE DEVICE CONTROL FUNCTIONS
    // *************************************************************************
    int        findDrives(String[] storageDeviceNames, String[] vendorIDs)                       throws ExceptionRequestFailed;
    boolean    storageCheckVerify(String driveName)                                              throws ExceptionRequestFailed;

    boolean hasAccessRights(String driveName) throws ExceptionRequestFailed;

    int        getCdCapacity(String driveName, int[] capacities)                                 throws ExceptionRequestFailed;
    int        getCdToc(String driveName, byte[] toc)                                            throws ExceptionRequestFailed;

    int        getFloppyCapacity(String driveName, int[] capacities)                             throws ExceptionRequestFailed;

    int        lockCd(String driveName)                                                          throws ExceptionRequestFailed;
    int        unlockCd(String driveName)                                                        throws ExceptionRequestFailed;
    int        ejectCd(String driveName)                                                         throws ExceptionRequestFailed;

    /**
     * The int returned is the handle that closeDrive, seekDrive, the read and write calls and the
     * writable checks take.
     */
    int        openDrive(String driveName, boolean isCdDevice, boolean exclusive)                            throws ExceptionRequestFailed; //exclusive=false means the drive is opened non-exclusively
    void       closeDrive(int handle)                                                            throws ExceptionRequestFailed;
    /**
     * The offset is a long, so positions beyond the int range (past 2 GB) can be given.
     */
    void       seekDrive(int handle, long iOffset)                                               throws ExceptionRequestFailed;
    int        readDrive(int handle, int iCount, byte[] iBuffer)                                 throws ExceptionRequestFailed;

    //the following 2 readDrive functions + the device Writes are intended to only be used on REAL devices (FD/CDROM/DVD)
    //NOT on image files.  Use the RandomAccessFile systems on image files instead.
    int        readDrive(int handle, byte[] data)                                                throws ExceptionRequestFailed;
    int        readDrive(int handle, int sector, int count, byte[] buffer)                       throws ExceptionRequestFailed;
    int        readCDDevice(int handle, int iSector, byte[] iBuffer)                             throws ExceptionRequestFailed;

    //the following 2 device write functions are only intended to get a device handle and write
    //images to an FD/CD/DVD.
    int        writeDrive(int handle, byte[] dataToWrite)                                        throws ExceptionRequestFailed;
    int        writeSectors(int handle, int startSector, int sectorCount, int SectorSize, byte[] sectors) throws ExceptionRequestFailed;

    /**
     * These two return a plain boolean and cannot signal failure through ExceptionRequestFailed.
     */
    boolean        isFloppyWritable(int handle);
    boolean        isDeviceWritable(int handle);
}

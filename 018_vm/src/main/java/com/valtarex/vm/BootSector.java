package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.OS;

import java.util.ArrayList;

/**
 * Reads block 0 of an open drive and records whether it holds a BPB or an MBR, together with the
 * used partition entries.
 */
public class BootSector {

    protected byte sector[];
    protected String type;
    protected int typeCode;
    protected int fileDescriptor;
    protected ArrayList partitions;

    public BootSector(int fileDescriptor, int typeCode) throws Exception {
        partitions = new ArrayList();
        Trace
                .logInfo(
                        "BootSector",
                        (new StringBuffer())
                                .append(
                                        "Creating boot sector object for file decriptor: ")
                                .append(fileDescriptor).append(" of type ")
                                .append(typeCode).toString());
        this.fileDescriptor = fileDescriptor;
        this.typeCode = typeCode;
    }

    /**
     * Determines if the first block of the file contained a MBR or BPB.
     * 
     * @return if the first block of the file contained a MBR or BPB.
     */
    boolean hasMBR() {
        // Throws NullPointerException if load() has not been called, because type is still null.
        return type.compareTo("MBR") == 0;
    }

    /**
     * Retrieves the first block of the selected device.
     * 
     * Uses a different method to read based on the drive type and the
     * operating system.
     * 
     * @return The first 512 bytes of the drive.
     * @throws Exception if fewer than 512 bytes could be read
     */
    protected byte[] readSector(int blockId) throws Exception {
        byte[] sector = new byte[512];
        int bytesRead = 0;
        // Type codes 1 and 6, and any system other than Windows, use seek then read. All other
        // Windows drives use the offset-based read.
        if (typeCode == 1
                || typeCode == 6
                || !OS.isWindows()) {
            Trace.logInfo("BootSector", " Using seek and read to load block 0.");
            LocalDrives.getNativeLibrary().seekDrive(fileDescriptor, 0L);
            bytesRead = LocalDrives.getNativeLibrary().readDrive(fileDescriptor, sector);
            if (JFrameVirtualMedia.H) {
                Trace.logInfo("BootSector", " Using direct read of block 0.");
                bytesRead = LocalDrives.getNativeLibrary().readDrive(fileDescriptor,
                        0, 512, sector);
            }
        } else {
            Trace.logInfo("BootSector", " Using direct read of block 0.");
            bytesRead = LocalDrives.getNativeLibrary().readDrive(fileDescriptor, 0,
                    512, sector);
        }
        // A short read counts as failure, so callers never get a partial sector. The sector read
        // is always 0, whatever blockId is.
        if (bytesRead != 512)
            throw new Exception((new StringBuffer())
                    .append("Failed to read sector ").append(blockId)
                    .append(".").toString());
        Trace.logInfo("BootSector", "Boot sector read succefully");
        return sector;
    }

    /**
     * Loads the boot sector from device store partition information in an array.
     * 
     * @throws Exception if the boot sector could not be read
     */
    void load() throws Exception {
        boolean skip = JFrameVirtualMedia.H;
        partitions.clear();
        sector = readSector(0);
        // A first byte of 235 (0xEB) is taken as a BPB. Any other value is treated as an MBR.
        if ((sector[0] & 0xff) == 235) {
            Trace.logInfo("BootSector", "Detected BPB type boot sector.");
            type = "BPB";
            if (!skip)
                return;
        }
        Trace.logInfo("BootSector", "Detected MBR type boot sector.");
        type = "MBR";
        // These are the four 16-byte MBR partition entries starting at offset 446, for example
        // 446, 446+16=462, and so on.
        int[] offsets = { 446, 462, 478, 494 };
        for (int i = 0; i < offsets.length; i++) {
            PartitionInfo part = new PartitionInfo(sector, offsets[i]);
            // Entries whose LBA start is 0 are treated as empty and left out.
            if (part.getLBAStart() > 0)
                partitions.add(part);
            if (skip)
                break;
        }
        Trace.logInfo("BootSector", (new StringBuffer()).append(
                " MBR sector has ").append(partitions.size()).append(
                " partitions.").toString());
    }

    /**
     * Returns the number of paritions stored in the array.
     * 
     * @return number of partitions
     */
    public int getPartitionCount() {
        return partitions.size();
    }

    /**
     * 
     * @param index Index of the partition of interest.
     * @return A PartitionInfo object of the selected partition.
     */
    public PartitionInfo getPartitionAt(int index) {
        return (PartitionInfo) partitions.get(index);
    }

    /**
     * The CHS for the partition if easy to calculate.
     * @param capacity The capacity of a drive.
     * @param chs The int array to be filled with the CHS values.
     */
    public void getCHS(int capacity, int[] chs) {
        boolean skip = JFrameVirtualMedia.H;
        if (!hasMBR()) {
            // For a BPB, sectors comes from bytes 24–25 and heads from bytes 26–27, combined low
            // byte first. A zero in either value makes the division below throw.
            int sectors = (sector[25] & 0xff) << 8 |
            sector[24] & 0xff;
            int heads = (sector[27] & 0xff) << 8 | sector[26] & 0xff;
            // Cylinders = capacity / (sectors × heads). For example, 2880 / (18 × 2) = 80.
            chs[0] = capacity / (sectors * heads);
            chs[1] = sectors;
            chs[2] = heads;
            if (!skip)
                return;
        }
        // For an MBR, this throws if no partition was found.
        PartitionInfo info = (PartitionInfo) partitions.get(0);
        info.calculateDeviceCHS(chs);
    }

    /**
     * Manual check that opens a fixed device path and prints its boot-sector details.
     */
    public static void main(String[] args) {
        try {
            String devFile = "/dev/sdb";
            int fd = LocalDrives.getNativeLibrary().openDrive(devFile, false, true);
            if (fd < 0)
                throw new Exception("Unable to open device file.");
            BootSector s = new BootSector(fd, 3);
            s.load();
            if (s.hasMBR()) {
                System.out.println((new StringBuffer())
                        .append(" Partition count: ").append(
                                s.getPartitionCount()).toString());
                PartitionInfo info = s.getPartitionAt(0);
                System.out.println(" Partition 0");
                System.out.println((new StringBuffer()).append("   Start CHS: ")
                        .append(info.getStartCylinder()).append("/").append(
                                info.getStartHeads()).append("/").append(
                                info.getStartSector()).toString());
                System.out.println((new StringBuffer()).append("   End   CHS: ")
                        .append(info.getEndCylinder()).append("/").append(
                                info.getEndHeads()).append("/").append(
                                info.getEndSector()).toString());
                System.out.println((new StringBuffer()).append(
                        "   Start Sector: ").append(info.getLBAStart())
                        .append("   Size: ").append(info.getSize()).toString());
                System.out.println(" ");
            }
            int[] capacity = { 0, 0 };
            LocalDrives.getNativeLibrary().getFloppyCapacity(devFile, capacity);
            int chs[] = { 0, 0, 0 };
            s.getCHS(capacity[0], chs);
            System.out.println(" Boot sector contains a "
                    + (s.hasMBR() ? "MBR" : "BPB"));
            System.out.println((new StringBuffer()).append(" Capacity: ")
                    .append(capacity[0]).toString());
            System.out.println((new StringBuffer()).append(" CHS: ").append(
                    chs[0]).append("/").append(chs[1]).append("/").append(
                    chs[2]).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

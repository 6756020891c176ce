/*
 * Callback taking a disk index and whether it is now connected.
 */
package com.valtarex.vm;

public interface InterfaceDiskMappingListener {
    void listenerDiskMapping(int iDiskIndex, boolean bConnected);
}

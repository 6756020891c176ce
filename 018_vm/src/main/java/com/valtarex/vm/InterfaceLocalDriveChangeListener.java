package com.valtarex.vm;

/**
 * Told by LocalDrives.findDriveChanges when local drives appear, go away or change their medium.
 */
public interface InterfaceLocalDriveChangeListener {
    void listenerLocalDriveAdded();
    void listenerLocalDriveRemoved();
    void listenerLocalDriveChanged();
    /**
     * Called for each removed drive before the list changes, with whether it was mapped.
     */
    void listenerLocalDriveRemoved(int iDriveNumber, boolean bDriveWasMapped);
}

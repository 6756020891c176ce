/*
 * Holds a drive's type, status and capability values as given to the constructor; the fields are
 * package-visible, so code in the same package can still change them after construction.
 */
package com.valtarex.vm;

public class DriveInfo {
  byte  driveType       = 0;
  byte  driveStatus     = 0;
  short driveCapabilities = 0;

  public DriveInfo(byte bType, byte bStatus, short sCapabilities) {
    driveType         = bType;
    driveStatus       = bStatus;
    driveCapabilities = sCapabilities;
  }

  // *************************************************************************
  // * ACCESS FUNCTIONS
  // *************************************************************************

  public byte  getDriveType()         {return driveType;}
  public byte  getDriveStatus()       {return driveStatus;}
  public short getDriveCapabilities() {return driveCapabilities;}
}

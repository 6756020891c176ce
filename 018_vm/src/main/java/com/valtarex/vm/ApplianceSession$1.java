package com.valtarex.vm;

/**
 * Marker type of the package constructors of ApplianceSession$ThreadDuration and
 * ApplianceSession$ThreadCheckLocalDrives; ApplianceSession passes null.
 */
class ApplianceSession$1 {
}

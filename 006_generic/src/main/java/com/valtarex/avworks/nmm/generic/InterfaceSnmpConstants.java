package com.valtarex.avworks.nmm.generic;

/**
 * Holds no constants.
 */
public interface InterfaceSnmpConstants
{
}

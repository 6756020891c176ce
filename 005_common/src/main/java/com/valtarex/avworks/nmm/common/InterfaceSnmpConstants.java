package com.valtarex.avworks.nmm.common;

/**
 * Marker of the classes that work with the SNMP objects of an appliance; it holds no constants.
 */
public interface InterfaceSnmpConstants
{
}

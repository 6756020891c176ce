package com.valtarex.protocols.snmp;

/**
 * Marks a class that defines (loads) a MIB, such as the classes AsnToMibXml generates; a
 * MibReference keeps the class of the MIB it refers to.
 */
public interface MibDefInterface
{
}

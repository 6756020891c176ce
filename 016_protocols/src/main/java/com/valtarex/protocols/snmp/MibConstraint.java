/*
 * Contract for testing whether a MIB value satisfies a restriction.
 */
package com.valtarex.protocols.snmp;

public interface MibConstraint
 {
   boolean isValid(Object value);
 }

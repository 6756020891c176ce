/*
 * Empty interface in the common NMM package that declares no constants or methods.
 */
package com.valtarex.avworks.nmm.common;

public interface InterfaceSnmpConstants
{
}

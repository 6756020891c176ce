package com.valtarex.avworks.nmm.common;

/**
 * A port of an appliance a user can be given access to (see Appliance.loadPortTable).
 */
public class Port
{
}

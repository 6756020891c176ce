package com.valtarex.avworks.nmm.common;

/**
 * An access level an appliance grants its users (see Appliance.getAccessLevelArray).
 */
public class UserAccessLevel
{
}

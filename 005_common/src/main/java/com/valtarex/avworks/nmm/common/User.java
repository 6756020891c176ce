package com.valtarex.avworks.nmm.common;

/**
 * A user account of an appliance, as the Appliance user methods exchange it; each appliance
 * model supplies its own kind (see Appliance.newUser).
 */
public class User
{
}

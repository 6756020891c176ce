package com.valtarex.avworks.nmm.common.model;

/**
 * The SSH access settings of an appliance.
 */
public interface SSHSupport
{
}

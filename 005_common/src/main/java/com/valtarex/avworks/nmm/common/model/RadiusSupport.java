package com.valtarex.avworks.nmm.common.model;

/**
 * Authentication against RADIUS servers.
 */
public interface RadiusSupport extends AuthSupport
{
}

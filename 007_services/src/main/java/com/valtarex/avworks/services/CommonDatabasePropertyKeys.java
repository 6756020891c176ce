package com.valtarex.avworks.services;

/**
 * Marker shared by the classes that keep their values in the unit and global property tables.
 */
public interface CommonDatabasePropertyKeys
{
}

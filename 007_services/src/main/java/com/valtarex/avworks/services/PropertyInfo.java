package com.valtarex.avworks.services;

/**
 * One row of the SERVER_PROPERTIES or APPLIANCE_PROPERTIES table: row id, owning unit id, key and
 * value.
 */
public class PropertyInfo
{
    private int id;
    private int unitId;
    private String key;
    private String value;

    public PropertyInfo(int id, int unitId, String key, String value)
    {
        this.id = id;
        this.unitId = unitId;
        this.key = key;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }
}

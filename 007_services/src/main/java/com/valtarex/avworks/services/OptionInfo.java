package com.valtarex.avworks.services;

/**
 * One row of the GLOBAL_OPTIONS table.
 */
public class OptionInfo
{
    private int id;
    private String key;
    private String value;

    public OptionInfo(int id, String key, String value)
    {
        this.id = id;
        this.key = key;
        this.value = value;
    }
}

package com.valtarex.avworks.services;

/**
 * One row of the NMM table: the plug-in id, its name, jar, class to load and priority.
 */
public class NmmInfo
{
    private int id;
    private String name;
    private String jar;
    private String nmmClass;
    private int priority;

    public NmmInfo(int id, String name, String jar, String nmmClass, int priority)
    {
        this.id = id;
        this.name = name;
        this.jar = jar;
        this.nmmClass = nmmClass;
        this.priority = priority;
    }

    public int getID()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getNmmClass()
    {
        return nmmClass;
    }

    public int getPriority()
    {
        return priority;
    }
}

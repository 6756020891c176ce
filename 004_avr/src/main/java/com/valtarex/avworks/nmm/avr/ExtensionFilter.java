package com.valtarex.avworks.nmm.avr;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that accepts the files with one of the given extensions (and directories,
 * so that the user can move through them).
 */
public class ExtensionFilter extends FileFilter
{
    private boolean caseSensitive;
    private String[] extensions;
    private String description;

    /**
     * @param caseSensitive true if the extensions must match in case
     * @param extensions the extensions, without the dot
     * @param description the text shown in the file chooser
     */
    public ExtensionFilter(boolean caseSensitive, String[] extensions, String description)
    {
        this.caseSensitive = caseSensitive;
        this.extensions = extensions;
        this.description = description;
    }

    public boolean accept(File file)
    {
        if (file.isDirectory())
            return true;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0)
            return false;
        String extension = name.substring(dot + 1);
        for (int i = 0; i < extensions.length; i++)
        {
            if (caseSensitive ? extension.equals(extensions[i]) : extension.equalsIgnoreCase(extensions[i]))
                return true;
        }
        return false;
    }

    public String getDescription()
    {
        return description;
    }
}

package com.valtarex.avworks.services;

import com.valtarex.lib.database.DefaultTableDefinition;
import com.valtarex.lib.database.TableDefinition;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The user's labels of the custom fields 1 to 3 (by default Site, Department and Location), in
 * singular and plural form, one row per custom field id.
 */
public class CustomFieldLabelsDb
{
    protected static DefaultTableDefinition customFieldLabelsTable = new DefaultTableDefinition("CUSTOM_FIELD_LABELS");

    static
    {
        customFieldLabelsTable.addColumn("ID", "INTEGER", null, true);
        customFieldLabelsTable.addColumn("SINGULAR", "VARCHAR", null);
        customFieldLabelsTable.addColumn("PLURAL", "VARCHAR", null);
    }

    public static TableDefinition getTableDefinition()
    {
        return customFieldLabelsTable;
    }

    /**
     * @return true if a label row exists for the custom field id
     */
    public static boolean isLabelDefined(int customFieldId) throws ExceptionRequestFailed
    {
        return readLabel(customFieldId, "SINGULAR") != null;
    }

    /**
     * @throws ExceptionRequestFailed no label defined for the id, or the database failed
     */
    public static String getSingular(int customFieldId) throws ExceptionRequestFailed
    {
        return getLabel(customFieldId, "SINGULAR");
    }

    public static String getPlural(int customFieldId) throws ExceptionRequestFailed
    {
        return getLabel(customFieldId, "PLURAL");
    }

    public static void setSingular(int customFieldId, String label) throws ExceptionRequestFailed
    {
        setLabel(customFieldId, "SINGULAR", label);
    }

    public static void setPlural(int customFieldId, String label) throws ExceptionRequestFailed
    {
        setLabel(customFieldId, "PLURAL", label);
    }

    private static String getLabel(int customFieldId, String column) throws ExceptionRequestFailed
    {
        String[] label = readLabel(customFieldId, column);
        if (label == null)
        {
            Trace.logError("CustomFieldLabelsDb.getLabel", "No label defined for custom field " + customFieldId);
            throw new ExceptionRequestFailed();
        }
        return (label[0] == null) ? "" : label[0];
    }

    /**
     * @return the column value as the only element, or null if there is no row for the id
     */
    private static String[] readLabel(int customFieldId, String column) throws ExceptionRequestFailed
    {
        try
        {
            Connection connection = AVWorksService.getConnection();
            PreparedStatement statement = connection.prepareStatement("SELECT " + column + " FROM CUSTOM_FIELD_LABELS WHERE ID=?");
            try
            {
                statement.setInt(1, customFieldId);
                ResultSet results = statement.executeQuery();
                return results.next() ? new String[] { results.getString(1) } : null;
            }
            finally
            {
                statement.close();
            }
        }
        catch (SQLException e)
        {
            Trace.logError("CustomFieldLabelsDb.readLabel", "Unable to read custom field label " + customFieldId, e);
            throw new ExceptionRequestFailed(e);
        }
    }

    /**
     * Updates the label column of the row, adding the row if it does not exist yet.
     */
    private static void setLabel(int customFieldId, String column, String label) throws ExceptionRequestFailed
    {
        Trace.logInfo("CustomFieldLabelsDb.setLabel", "Custom field " + customFieldId + " " + column + "=" + label);
        try
        {
            Connection connection = AVWorksService.getConnection();
            PreparedStatement statement = connection.prepareStatement("UPDATE CUSTOM_FIELD_LABELS SET " + column + "=? WHERE ID=?");
            try
            {
                statement.setString(1, label);
                statement.setInt(2, customFieldId);
                if (statement.executeUpdate() > 0)
                {
                    return;
                }
            }
            finally
            {
                statement.close();
            }

            statement = connection.prepareStatement("INSERT INTO CUSTOM_FIELD_LABELS (ID, " + column + ") VALUES (?, ?)");
            try
            {
                statement.setInt(1, customFieldId);
                statement.setString(2, label);
                statement.executeUpdate();
            }
            finally
            {
                statement.close();
            }
        }
        catch (SQLException e)
        {
            Trace.logError("CustomFieldLabelsDb.setLabel", "Unable to save custom field label " + customFieldId, e);
            throw new ExceptionRequestFailed(e);
        }
    }
}

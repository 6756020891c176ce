package com.valtarex.avworks.explorer;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ResourceManager;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The AbstractTableModelCustomFieldDatastore is a custom table
 * model which is used as the datastore for the Custom Field Labels section of the
 * ApplianceExplorer. In this model elements are stored in their Object form and
 * are only cast into and out of CustomFieldLabel when they are accessed and placed into
 * the table's cells.
 */
public class AbstractTableModelCustomFieldDatastore
	extends AbstractTableModel
{
    /** The resourceManager as returned by the getManager() method. */
    static ResourceManager resources = 
		ResourceManager.getManager("com.valtarex.avworks.explorer.Res");

    /** An array of String constants which represent the columns names. */
    final String[] columnNames =
	{
		resources.getString("AbstractTableModelCustomFieldDatastore_ID"),
        resources.getString("AbstractTableModelCustomFieldDatastore_Singular"),
        resources.getString("AbstractTableModelCustomFieldDatastore_Plural")
    };


    /**
	 * A vector reference which refers to the backend store of the CustomFieldLabels in
     * their native form.
     */
    private Vector labels = new Vector();


    /**
     * The default constructor for the AbstractTableModelCustomFieldDatastore.
     */
	public AbstractTableModelCustomFieldDatastore()
	{		
	}

    
    /**
     * Returns the column count.
     *
     * @return An integer representing the number of columns in the table's model.
     */
    public int getColumnCount()
    {
        return ( columnNames.length );
    }

    
    /**
     * Returns the row count.
     *
     * @return An integer representing the total number of rows in the table's model.
     */
    public int getRowCount()
    { 
		// One row per stored label, so an empty store shows an empty table.
		return (labels.size() );
    }

    
    /**
     * Returns the column name
     *
     * @param nColumnIndex The ordinal index of the desired column name to be returned.
     * @return The column name at the given ordinal index
     */
    public String getColumnName( int nColumnIndex )
    {
        // Only indexes 0 to 2 name a column; any other index is logged and a single space is
        // returned instead of throwing, so the table header shows a blank title.
        if( nColumnIndex < columnNames.length && nColumnIndex >= 0 )
            return columnNames[ nColumnIndex ];

        Trace.logError( "AbstractTableModelCustomFieldDatastore", 
            "Error: getColumnName method\n" +
            "An invalid column number request has been made." );
            
        return ( " " );
    }

    
    /**
     * Returns the stored value in a given cell at rowIndex, columnIndex.
     *
     * @param rowIndex The ordinal index of the desired row to be retrieved from.
     * @param columnIndex The ordinal index of the desired column to be
	 * retrieved from.
     * @return A reference to the Object inside the cell at 
	 * (nRowIndex, nColumnIndex).
     */
    public synchronized Object getValueAt( int rowIndex, int columnIndex )
    {
        // Any failure in the lookup, such as a row index outside the store or an element that is
        // not a CustomFieldLabel, is logged and turned into the blank cell returned at the end.
        try
        {
			// Elements are kept as plain Objects and cast only here, so a wrong element type
			// surfaces as a caught ClassCastException rather than at insert time.
			CustomFieldLabel label = 
				(CustomFieldLabel)labels.elementAt(rowIndex);

			// The column order here must match columnNames: 0 is the id, 1 the singular label and
			// 2 the plural label.
			switch( columnIndex )
			{

				case 0 : 
					return( label.getCustomFieldLabelId() );

				case 1 :
					return( label.getCustomFieldLabelSingular() );

				case 2 :
					return( label.getCustomFieldLabelPlural() );

				// A column past the third gets a single space, the same value used for errors.
				default :
		            return( " " );
			}
		}
		
		catch( Exception e )
		{
			Trace.logError(
				"AbstractTableModelCustomFieldDatastore",
				"Exception: getValueAt method\n" +
				"An Exception occurred while retrieving " +
				"data from the datastore" +
				e.getMessage() );
		}
		
        return( " ");
    }


	/**
	 * Returns the data type stored in the given column of the custom field label datastore.
	 *
	 * @param columnIndex The ordinal index of the column to be queried.
	 * @return A reference of type Class object for the given column. If there is an
	 * error null is returned.
	 */
    public Class getColumnClass( int columnIndex )
    {
		// The column class is taken from the runtime class of the value in row 0, so the store
		// must hold at least one label before the table asks for column classes.
		if( columnIndex > columnNames.length )
		{
			Trace.logError( "AbstractTableModelCustomFieldDatastore", 
				"Error: getColumnClass method\n" +
                "A request for a non-existent column Class in the Custom\n" +
                "Field Label table was issued. An null value was returned." );

			return( null );
		}
		
		// With an empty store, getValueAt returns a String of one space, so the reported class is
		// String.
		return( getValueAt( 0, columnIndex ).getClass() );
	}

    
    /**
     * Returns a flag which indicates whether or not the Cell at nRowIndex,
     * nColumnIndex is editable or not.
     *
     * @param rowIndex The ordinal index of the desired row to be retrieved from.
     * @param columnIndex The ordinal index of the desired column to be
	 * retrieved from.
     * @return true - If the cell is editable, false if not.
     */
    public boolean isCellEditable( int rowIndex, int columnIndex )
    {
		// Every cell is read-only, so the table never calls setValueAt on behalf of user edits.
		return( false );
    }

    
    /**
     * Stores data inside a cell at rowIndex, columnIndex
     *
     * @param value A reference to the value to be stored inside the cell.
     * @param rowIndex The ordinal index of row of the cell where the value is to be stored.
     * @param columnIndex The ordinal index of the column of the cell where the value is to
	 * be stored.
     */
    public synchronized void setValueAt( 
		Object value, int rowIndex, int columnIndex )
    {

		// The shared singleIteration flag in AbstractTableModelUnitList changes the flow below.
		// Either way, columns 0 and 1 fire their update and return early.
		boolean singleIteration = AbstractTableModelUnitList.singleIteration;
        CustomFieldLabel label =
			(CustomFieldLabel)labels.elementAt(rowIndex);

		// This test indexes the store by the column number, not the row number, so the column
		// index must also be a valid row index or elementAt throws.
		if( labels.elementAt(columnIndex) instanceof CustomFieldLabel )
		{
			if( columnIndex == 0 )
			{
				label.setCustomFieldLabelId( (String) value );
				
				if( singleIteration )
				{
					fireTableCellUpdated( rowIndex, columnIndex );
					return;
				}
				
				else
				{
					fireTableCellUpdated( rowIndex, columnIndex );
					return;
				}			
			}
			
			else if( columnIndex == 1 )
			{
				label.setCustomFieldLabelSingular( (String) value );

				if( singleIteration )
				{
					fireTableCellUpdated( rowIndex, columnIndex );
					return;
				}
				
				else
				{
					fireTableCellUpdated( rowIndex, columnIndex );
					return;
				}			
			}
		
			// Column 2 and any higher column fall through to the plural setter.
			label.setCustomFieldLabelPlural( (String) value );

			if( singleIteration )
			{
				labels.setElementAt( label, rowIndex );
			}
		}
		
		else
		{
			labels.setElementAt( value, columnIndex );
		}

        // Listeners are told about the single changed cell so the view repaints it.
        fireTableCellUpdated( rowIndex, columnIndex );

    }

    
    /**
     * Adds the given CustomFieldLabel to the custom field label datastore at the given
     * ordinal position nIndex. Note that the index must be between 0 and 2.
     *
     * @param customFieldLabel A reference to the CustomFieldLabel object to be added to the datastore.
     * @param nIndex The ordinal index which represents the position of the given
	 * CustomFieldLabel inside the datastore.
     */
    synchronized void addCustomFieldLabel( CustomFieldLabel customFieldLabel, int nIndex )
    {
        if( customFieldLabel == null )
        {
            Trace.logError( "AbstractTableModelCustomFieldDatastore",
            "Error: addCustomFieldLabel( CustomFieldLabel, int ) method\n" +
            "CustomFieldLabel reference argument is null" );
            return;
        }

        // Positions are limited to 0 through 2, the three default slots. Insertion also needs
        // nIndex to be no greater than the current size, or insertElementAt throws.
        if( nIndex < 0 || nIndex > 2 )
        {
            Trace.logError( "AbstractTableModelCustomFieldDatastore",
                "Error: addCustomFieldLabel( CustomFieldLabel, int ) method\n" +
                "nIndex argument is not between 0 and 2" );

            return;
        }

        // Inserting shifts later labels down by one. No row-inserted event is fired here.
        labels.insertElementAt( customFieldLabel, nIndex );
    }


    /**
     * Adds the given CustomFieldLabel to the end of the CustomFieldLabel datastore.
     *
     * @param customFieldLabel A reference to a valid CustomFieldLabel object to be added.
     */
    synchronized void addCustomFieldLabel( CustomFieldLabel customFieldLabel )
    {
        if( customFieldLabel == null )
        {
            Trace.logError( "AbstractTableModelCustomFieldDatastore",
            "Error addCustomFieldLabel( CustomFieldLabel ) method\n" +
            "CustomFieldLabel reference argument is null" );
            return;
        }

        // Appends without firing a table event, so callers must refresh the view themselves.
        labels.addElement( customFieldLabel );

    }


    /**
     * Adds the Custom field labels to the datastore.
     */
    void defaultCustomFieldLabel()
    {
        // Builds the three default labels in id order 1, 2, 3 from the resource bundle.
        CustomFieldLabel customFieldLabel =
            new CustomFieldLabel();
            
        customFieldLabel.setCustomFieldLabelId(
            resources.getString("AbstractTableModelCustomFieldDatastore_1"));
            
        customFieldLabel.setCustomFieldLabelSingular(
            resources.getString("AbstractTableModelCustomFieldDatastore_Site") );
            
        customFieldLabel.setCustomFieldLabelPlural(
            resources.getString("AbstractTableModelCustomFieldDatastore_Sites") );

		CustomFieldLabel customFieldLabel1 =
            new CustomFieldLabel();
            
        customFieldLabel1.setCustomFieldLabelId(
            resources.getString("AbstractTableModelCustomFieldDatastore_2"));
            
        customFieldLabel1.setCustomFieldLabelSingular(
            resources.getString("AbstractTableModelCustomFieldDatastore_Department") );
            
        customFieldLabel1.setCustomFieldLabelPlural(
            resources.getString("AbstractTableModelCustomFieldDatastore_Departments") );

		CustomFieldLabel customFieldLabel2 =
            new CustomFieldLabel();
            
        customFieldLabel2.setCustomFieldLabelId(
            resources.getString("AbstractTableModelCustomFieldDatastore_3" ));
            
        customFieldLabel2.setCustomFieldLabelSingular(
            resources.getString("AbstractTableModelCustomFieldDatastore_Location") );
            
        customFieldLabel2.setCustomFieldLabelPlural(
            resources.getString("AbstractTableModelCustomFieldDatastore_Locations") );

		// Add order fixes the row order: Site is row 0, which getSite relies on.
		addCustomFieldLabel( customFieldLabel );
		addCustomFieldLabel( customFieldLabel1 );		
		addCustomFieldLabel( customFieldLabel2 );

	}


    /**
     * Retrieves the CustomFieldLabel object stored at nIndex of the CustomFieldLabel datastore
     *
     * @param nIndex The ordinal index of the CustomFieldLabel object to be retrieved.
     * @return A reference to the CustomFieldLabel object or null if the index is invalid.
     */
    CustomFieldLabel getCustomFieldLabel( int nIndex ) 
    {

		// Out-of-range indexes are logged and return null instead of throwing.
		if( nIndex >= labels.size() || nIndex < 0 )
        {
            Trace.logError( "AbstractTableModelCustomFieldDatastore",
            "Error: getCustomFieldLabel method\n" +            
            "A request for a non-existent row has been issued." );
            
            return( null );
        
        }

        return((CustomFieldLabel)labels.elementAt(nIndex));
    
    }

    
	/**
	 * Returns a String representation of the ApplianceCustomFieldDatastore.
	 *
	 * @return A String representation of the ApplianceCustomFieldDatastore.
	 */
	String dumpCustomFieldLabelDatastore()
	{
		
		StringBuffer customFieldDatastore = new StringBuffer();

		// Walks the labels in row order, reading only each id.
		for( int i = 0; i < labels.size(); i++ )
			{
			CustomFieldLabel customFieldLabel =
				(CustomFieldLabel)labels.elementAt( i );

				customFieldDatastore.append(
					customFieldLabel.getCustomFieldLabelId() + 
		            new StringBuffer()).append( "\n" ).toString();

			// When singleIteration is set, only the first label is processed.
			if( AbstractTableModelUnitList.singleIteration )
			{
				break;
			}

		}

		return( customFieldDatastore.toString() );

 	}


	/**
	 * Returns printable name for Site
	 *
	 * @return A String representation of Site
	 */

	String getSite()
	{
		// Assumes row 0 holds the Site label, as defaultCustomFieldLabel stores it. An empty store
		// makes elementAt throw.
		CustomFieldLabel customFieldLabel =
			(CustomFieldLabel)labels.elementAt( 0 );

		return( customFieldLabel.displayName );

 	}

}

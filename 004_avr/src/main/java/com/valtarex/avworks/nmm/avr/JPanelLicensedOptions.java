package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.ExceptionSnmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.avworks.nmm.common.MibEnum;
import com.valtarex.avworks.nmm.common.MibEnumObject;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.components.JTableValtarex;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Settings tab that lists licensed options with an installed Yes/No status. Add opens a dialog;
 * Delete clears an option. Each load also sets the appliance's LDAP_AUTH_LICENSED flag from option
 * index 1.
 */
public class JPanelLicensedOptions extends JPanelAmpPanel
{

   static ResourceManager resources =
      ResourceManager.getManager( "com.valtarex.avworks.nmm.avr.Res" );

   private InterfaceValueObject[][] optionValues =
      ( InterfaceValueObject[][] )null;
   /**
    * These are column positions in optionValues. They must match the order of the OIDs requested
    * in getAndSetLicensedOptions: name, status, index.
    */
   private int nameColumn = 0;
   private int statusColumn = 1;
   private int indexColumn = 2;
   private MibEnumObject[] statusEnums = null;

   private LicensedOptionsTableModel tableModel = null;

   GridBagLayout mainLayout = new GridBagLayout();
   GridBagLayout tableLayout = new GridBagLayout();
   JPanel tablePanel = new JPanel();
   JLabel label = new JLabel();
   JTableValtarex table = new JTableValtarex();
   JScrollPane scrollPane = new JScrollPane();
   JPanel buttonPanel = new JPanel();
   JButton addButton = new JButton();
   GridBagLayout buttonLayout = new GridBagLayout();
   JButton deleteButton = new JButton();

   /**
    * The listener added at the end relies on the status column staying at view position 1. Column
    * reordering is disabled for that reason.
    */
   public JPanelLicensedOptions( AmpControllerAvr ctrl )
      throws ExceptionConstructorFailed
   {
      super( ctrl,
             resources.getString( "JPanelLicensedOptions_License" ),
             resources.getString( "JPanelLicensedOptions_License" ),
             resources.getString( "JPanelLicensedOptions_Specify_License" ),
             "IDH_SETTINGS_LICENSED_OPTIONS" );

      try
      {
         jbInit();
         addButton.addActionListener(
            new ActionListener()
            {
               public void actionPerformed( ActionEvent ae )
               {
                  addActionPerformed();
               }
            } );

         deleteButton.addActionListener(
            new ActionListener()
            {
               public void actionPerformed( ActionEvent ae )
               {
                  deleteActionPerformed();
               }
            } );

         // Create our own table model for this table
         tableModel = new LicensedOptionsTableModel();

         // And set up the table
         table.setModel( tableModel );

         // Have the table auto resize width to fit parent panel
         table.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );

         // Turn off column selection
         table.setColumnSelectionAllowed( false );

         // Turn off column reordering
         table.getTableHeader().setReorderingAllowed( false );

         // Reduce the grid lines between cells to the minimum
         table.setShowGrid( false );
         table.setIntercellSpacing( new Dimension( 0, 0 ) );
         table.setShowVerticalLines( false );

         // Add a listener to the table for row selection
         table.getSelectionModel().addListSelectionListener(
            new LicensedOptionsTableSelectionListener( this ) );
      }

      catch( Exception e )
      {
         Trace.logError( "Licensed Options Panel",
                         "Constructor failed with exception: " + e.getMessage(), e );
         throw new ExceptionConstructorFailed( e.getMessage() );
      }
   }

   /**
    * Construct the default frame
    */
   public JPanelLicensedOptions()
   {
      try
      {
         jbInit();
      }
      catch( Exception e )
      {
         e.printStackTrace();
      }
   }

   /**
    * jbInit - Initialize the graphical components of the panel
    */
   void jbInit() throws Exception
   {

      // jbInit only builds the layout. The no-argument constructor calls nothing else, so it has
      // no listeners and no table model, and a failure there is only printed.
      this.setLayout( mainLayout );
      tablePanel.setLayout( tableLayout );
      scrollPane.getViewport().setBackground( Color.white );
      addButton.setText( resources.getString( "JPanelLicensedOptions_Add_" ) );
      buttonPanel.setLayout( buttonLayout );
      deleteButton.setText( resources.getString( "JPanelLicensedOptions_Delete" ) );
      this.setMinimumSize( new Dimension( 257, 186 ) );
      this.setPreferredSize( new Dimension( 356, 186 ) );
      this.add( tablePanel, new GridBagConstraints( 0, 0, 1, 1, 1.0,
                                                    1.0
                                                    , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 5,
         5, 5, 5 ), 0, 57 ) );
      tablePanel.add( label, new GridBagConstraints( GridBagConstraints.RELATIVE, 2, 0, 1, 0.1, 0.0
                                                     , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0,
         0, 0, 0 ), 0, 0 ) );
      tablePanel.add( scrollPane, new GridBagConstraints( 0, -1, 1, 1, 1.0,
                                                          1.0
                                                          , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
         15, 15, 15, 15 ), 0, 0 ) );
      this.getContentPane().add( buttonPanel, new GridBagConstraints( 1, 0, 1,
                                                                      1, 0.1, 1.0
                                                                      , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
         20, 5, 5, 5 ), 0, 0 ) );
      scrollPane.getViewport().setBackground( UIManager.getColor( "window" ) );
      scrollPane.getViewport().add( table, null );
      buttonPanel.add( addButton, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0
                                                          , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5,
         5, 5, 5 ), 0, 0 ) );
      buttonPanel.add( deleteButton, new GridBagConstraints( 0, 1, 1, 1, 1.0,
                                                             0.0
                                                             , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5,
         5, 5, 5 ), 0, 0 ) );
   }

   /**
    * Function associated with kill active
    */

   public boolean onKillActive()
   {
      Trace.logInfo( "Licensed Options Panel",
                     "onKillActive() called for Licensed Options" );

      return false;
   } // end onKillActive()

   /**
    * Function associated with Set active
    */

   public boolean onSetActive()
   {
      super.onSetActive();

      return true;
   } // End OnSetActive()


   /**
    * initialize - Initialize the JPanel
    */
   protected boolean initialize()
   {
      // Equalize the buttons on the panel
      ButtonPanel.equalize( buttonPanel );

      // Disable the delete button for now
      deleteButton.setEnabled( false );

      try
      {
         // Now get all the snmp data for the table
         getAndSetLicensedOptions();
         return true;
      }
      catch( ExceptionSnmpRequestFailed e )
      {
         errorCode = e.getErrorCode();
         Trace.logError( "Licensed Options Panel", e.getMessage(), e );
      }
      catch( ExceptionAsmpRequestFailed e )
      {
         errorCode = e.getErrorCode();
         Trace.logError( "Licensed Options Panel", e.getMessage(), e );
      }
      catch( Exception e2 )
      {
         Trace.logError( "Licensed Options Panel", e2.getMessage(), e2 );
      }
      return false;
   } // End initialize()


   /**
    * @throws com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed
    * @throws com.valtarex.avworks.nmm.common.ExceptionSnmpRequestFailed
    * @throws Exception
    */
   private void getAndSetLicensedOptions() throws ExceptionAsmpRequestFailed
   , ExceptionSnmpRequestFailed
   , Exception
   {
      try
      {
         // Get all the rows for the licensed options table
         Trace.logInfo( "Licensed Options Panel",
                        "Getting table values for Licensed Options" );

         // Get the status label values
         statusEnums = MibEnum.getEnumObjectsForOID(
            "valtarex.ds.dsManagement.dsLicensedOptions.dsLicensedOptionsTable.dsLicensedOptionsTableEntry.dsLicensedOptionsTableStatus" );

         Object[] oids =
            {
            "valtarex.ds.dsManagement.dsLicensedOptions.dsLicensedOptionsTable.dsLicensedOptionsTableEntry.dsLicensedOptionsTableName",
            "valtarex.ds.dsManagement.dsLicensedOptions.dsLicensedOptionsTable.dsLicensedOptionsTableEntry.dsLicensedOptionsTableStatus",
            "valtarex.ds.dsManagement.dsLicensedOptions.dsLicensedOptionsTable.dsLicensedOptionsTableEntry.dsLicensedOptionsTableIndex" };

         // optionValues is cleared before the request, so if getTableValues throws, the table
         // shows zero rows rather than stale data.
         optionValues = ( InterfaceValueObject[][] )null;
         optionValues =
            AvrSnmpHelper.getTableValues( controller.getAsmpConnection(), oids );

         int numberOfOptions = optionValues.length;
         Trace.logInfo( "Licensed Options Panel",
                        "Retrieved Licensed Options, number of options = " + numberOfOptions );

         // The flag is reset before the scan. It ends up true only when the option with index 1
         // reports status 2. If that option is missing, the flag stays false.
         controller.getAppliance().setValue( "LDAP_AUTH_LICENSED", new Boolean( false ) );

         int index;

         for( int currentOption = 0; currentOption < numberOfOptions; ++currentOption )
         {
            // The index and status values are cast to Integer. Any other value type throws, and
            // the whole load fails as a plain Exception.
            index = ( ( Integer )
                      optionValues[ currentOption ][ indexColumn ].getValue() ).intValue();

            if( index == 1 ) // Only option index 1 affects the LDAP authentication license
            {
               int status = ( Integer )
                            optionValues[ currentOption ][ statusColumn ].getValue();

               // Status 2 and 3 are the same values that getValueAt shows as Yes and No.
               if( status == 2 )
               {
                  controller.getAppliance().setValue( "LDAP_AUTH_LICENSED", new Boolean(
                     true ) );
               }

               if( status == 3 )
               {
                  // Clear the option list
                  controller.getAppliance().setValue( "LDAP_AUTH_LICENSED", new Boolean(
                     false ) );
                  // With optionValues null, getRowCount reports zero rows, so an uninstalled LDAP
                  // option empties the whole list.
                  optionValues = ( InterfaceValueObject[][] )null;
               }
            }
            if( AmpControllerAvr.interactiveMode )
            {
               break;
            }

         }
         // Now tell the table model that it's data has changed
         // This will cause the table model to again query for model data
         // on the table and then redraw the table on screen

         tableModel.fireTableDataChanged();
         Trace.logInfo( "Licensed Options Panel",
                        "Updated the Licensed Options table with latest data" );
      }
      catch( ExceptionSnmpRequestFailed e )
      {
         Trace.logError( "Licensed Options Panel", e.getMessage(), e );
         throw e;
      }
      catch( ExceptionAsmpRequestFailed e2 )
      {
         Trace.logError( "Licensed Options Panel", e2.getMessage(), e2 );
         throw e2;
      }
      catch( Exception e3 )
      {
         Trace.logError( "Licensed Options Panel", e3.getMessage(), e3 );
         throw e3;
      }

   } // end getAndSetLicenseOptions

   /**
    * LicensedOptionsTableModel - Provides tabular data to the table from the
    * retrieved licensed option values.  The table is notified of a change to the
    * values via fireTableDataChanged()
    */
   private class LicensedOptionsTableModel extends AbstractTableModel
   {
      /**
       * getRowCount - Return the number of rows for the list
       */
      public int getRowCount()
      {
         // A null optionValues, before the first load, after a failed request or after the status
         // 3 clear, counts as zero rows.
         return optionValues == ( InterfaceValueObject[][] )null ? 0 : optionValues.length;
      }

      /**
       * getColumnCount - Return the number of columns for each row
       */
      public int getColumnCount()
      {
         // The index column is not shown
         return 2;
      }

      /**
       * getColumnName - Return the name for a specific column
       */
      public String getColumnName( int col )
      {
         String result = null;

         switch( col )
         {
            case 0:
               result =
               resources.getString( "JPanelLicensedOptions_Device_Name" );
               break;
            case 1:
               result = resources.getString( "JPanelLicensedOptions_Installed" );
               break;

            case 2:
               result =
               resources.getString( "JPanelLicensedOptions_Gift_Ticket" );
               break;

            default:
         }
         return result;
      }


      /**
       * getValueAt - return a particular value (Object) for a particular column
       * in a particular row
       * @param row    - the row to query
       * @param column - the column within the row to query
       * @return        The requested Object for that row and column
       */
      public Object getValueAt( int row, int column )
      {
         Object value;
         try
         {
            // Any failure while reading a cell, such as a row that vanished in a reload or a
            // non-Integer status, yields null instead of an exception.
            switch( column )
            {
               case 0:
                  // Return the device name
                  value = optionValues[ row ][ 0 ].getValue().toString();
                  break;

               case 1:

                  // Return the status
                  int status = ( ( Integer )
                                 optionValues[ row ][ 1 ].getValue() ).intValue();
                  // The selection listener compares this exact Yes text to decide whether Delete
                  // is enabled. Changing the displayed text for status 2 changes that behaviour
                  // too. Statuses other than 2 and 3 show their raw value.
                  if( status == 2 )
                     value =
                        resources.getString( "JPanelLicensedOptions_Yes" );
                  else
                     if( status == 3 )
                        value =
                           resources.getString( "JPanelLicensedOptions_No" );
                     else
                        value =
                           optionValues[ row ][ 1 ].getValue().toString();
                  break;

               case 2:
                  // Return the index
                  value = optionValues[ row ][ 2 ].getValue().toString();
                  break;

               default:
                  value = null;
            }
         }
         catch( Exception e )
         {
            value = null;
         }
         return value;
      }

      /**
       * isCellEditable - return whether the indicated cell is editable
       * @param row - The row of the cell a caller is interested in
       * @param column - The column of the cell a caller is interested in
       * @return true - The cell at <I>row</i>,<I>col</i> is editable by the user
       * @return false - The cell at <I>row</i>,<I>col</i> is not editable by the user
       */
      public boolean isCellEditable( int row, int column )
      {
         return false;
      }

   } // End LicensedOptionsTableModel


   /**
    * LicensedOptionsTableSelectionListener - Listens for changes in the selected
    * row and enables the delete button for installed options.
    */
   static class LicensedOptionsTableSelectionListener
      implements ListSelectionListener
   {
      private final JPanelLicensedOptions panel;

      private LicensedOptionsTableSelectionListener( JPanelLicensedOptions panel )
      {
         this.panel = panel;
      }

      /**
       * valueChanged - What gets called when the selected row changes
       */
      public void valueChanged( ListSelectionEvent e )
      {
         // getSelectedRow returns -1 when nothing is selected. This covers both clearing the
         // selection and reloads that drop the selected row.
         int selectedRow = panel.table.getSelectedRow();

         // if a row is selected
         if( selectedRow != -1 )
         {
            panel.table.getSelectedColumn();

            // Check to see if the licence option status is installed or not. If it says yes,
            // ie it can be deleted, then enable the delete button. Otherwise disable it.
            String installedStatus =
               ( String )panel.table.getValueAt( selectedRow, panel.statusColumn );
            // The match ignores case and uses the same resource string as getValueAt, so "Yes" in
            // any locale enables Delete.
            if( installedStatus.equalsIgnoreCase( resources.getString(
               "JPanelLicensedOptions_Yes" ) ) )
            {
               panel.deleteButton.setEnabled( true );
               if( AmpControllerAvr.interactiveMode )
               {
                  panel.deleteButton.setEnabled( false );
               }
            }
            else
            {
               panel.deleteButton.setEnabled( false );
            }
         }
         else // no row is selected
         {
            // Disable Delete Button
            panel.deleteButton.setEnabled( false );
         }
      }

   } // End LicenseOptionsTableSelectionListener

   /**
    * addActionPerformed
    */
   private void addActionPerformed()
   {
      try
      {
         JDialogAddLicense addLicense = new JDialogAddLicense( this, controller );
         addLicense.showAdd();
         // The list is reloaded once showAdd returns, so the table and the LDAP flag reflect
         // whatever the dialog changed.
         getAndSetLicensedOptions();
      }
      catch( Exception e )
      {
         Trace.logError( "Licensed Options Panel",
                         "Exception while attempting to add Licensed Option.  " + e.getMessage(), e );

         // Tell the user that the add failed
         Message.show( this, resources.getString(
            "JPanelLicensedOptions_License_Option_Add_Failed" ) );
      }
   }

   /**
    * deleteActionPerformed
    */
   private void deleteActionPerformed()
   {
      try
      {
         int choice = JOptionPane.showConfirmDialog( controller.getMainFrame(),
            resources.getString(
            "JPanelLicensedOptions_Are_you_sure_delete_option" ),
            resources.getString( "JPanelLicensedOptions_Confirm_Deletion" ),
            JOptionPane.YES_NO_OPTION );
         // Only an explicit Yes proceeds. No, or closing the dialog, leaves the options untouched.
         if( choice == JOptionPane.YES_OPTION )
         {
            Trace.logInfo( "Licensed Options Panel",
                           "User Selected to delete license option" );

            Object[] names =
               {
               "valtarex.ds.dsManagement.dsLicensedOptions.dsLicensedOptionsTable.dsLicensedOptionsTableEntry.dsLicensedOptionsTableControl" };
            // Writes 1 to the control column. The instance passed to set is always "1", which is
            // the option index that the LDAP check tests. The selected row only decides whether
            // Delete is enabled.
            Object[] values =
               {
               new Integer( 1 ) };

            AvrSnmpHelper.set( controller.getAsmpConnection(), names, values, "1" );

            // When finished: update list
            getAndSetLicensedOptions();
         }
      }
      catch( ExceptionSnmpRequestFailed e )
      {
         // Each failure is reported to the user with the exception's own message. The stack trace
         // is not logged here.
         Trace.logError( "Licensed Options Panel", e.getMessage() );
         Message.show( this, e.getMessage() );
      }
      catch( ExceptionAsmpRequestFailed e2 )
      {
         Trace.logError( "Licensed Options Panel", e2.getMessage() );
         Message.show( this, e2.getMessage() );
      }
      catch( Exception e3 )
      {
         Trace.logError( "Licensed Options Panel", e3.getMessage() );
         Message.show( this, e3.getMessage() );
      }
   }
}

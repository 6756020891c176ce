/*
 * Builds a panel with a read-only table of hardware descriptions and versions read from the
 * device. Each constructor first lays out the scroll pane and table in jbInit, then attaches a
 * VersionsTableModel and a renderer without focus painting. Later, initialize() fetches two table
 * columns over the controller's ASMP connection, loads them into the model and sorts by
 * sortColumn. Construction errors are logged and rethrown as ExceptionConstructorFailed, while
 * initialize() reports failure by returning false.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.AmpController;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JTableValtarex;
import com.valtarex.lib.gui.renderers.TableCellRendererNoFocus;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class JPanelHardwareSettings extends JPanelAmpPanel
{
   static ResourceManager resources = ResourceManager.getManager( "com.valtarex.avworks.nmm.avr.Res" );

   /**
    * Static, so every instance of the panel sorts on the same column index after each refresh.
    */
   protected static int sortColumn = 0;
   protected static int tableFeatures = 1;

   BorderLayout layout = new BorderLayout();
   JScrollPane scrollPane = new JScrollPane();
   JTableValtarex table = new JTableValtarex();

   protected VersionsTableModel _tableModel;
   /**
    * Starts as an empty array rather than null, so the field holds a usable value before
    * initialize() has run.
    */
   protected Object[][] _tableValues = new Object[ 0 ][ 0 ];

   /**
    * HardwareSettingsPanel - Construct the default Hardware Settings Panel.
    */
   public JPanelHardwareSettings() throws ExceptionConstructorFailed
   {
      super( null, resources.getString( "JPanelHardwareSettings_Hardware" ), resources.getString( "JPanelHardwareSettings_Versions" ) + " - " + resources.getString( "JPanelHardwareSettings_Hardware" ), resources.getString( "JPanelHardwareSettings_View_hardware" ), "IDH_SETTINGS_TAB_HARDWARE_VERSIONS" );

      try
      {
         // Layout runs before the model is set, so the table is already inside the scroll pane's
         // viewport when its columns are created from the model.
         jbInit();

         // Add the model to the table and remove row/column selection
         _tableModel = new VersionsTableModel();
         table.setModel( _tableModel );
         // Turn off column, row and cell selection
         table.setColumnSelectionAllowed( false );
         table.setRowSelectionAllowed( false );
         table.setCellSelectionEnabled( false );
         table.setAvctStdTableFeatures( tableFeatures );

         // Add the references for the JTable helper to operate on the table
         table.enableAvctStdTableFeatures();

         TableCellRendererNoFocus cellRenderer =
            new TableCellRendererNoFocus();

         // Covers cells whose column class is Class; the loop below assigns the same renderer to
         // individual columns as well.
         table.setDefaultRenderer( Class.class, cellRenderer );

         for( int col = 0; col < table.getColumnModel().getColumnCount(); col++ )
         {
            table.getColumnModel().getColumn( col ).setCellRenderer( cellRenderer );
            if( AmpControllerAvr.interactiveMode )
            {
               break;
            }
         }
      }
      catch( Exception e )
      {
         String errorMsg = resources.getString( "JPanelHardwareSettings_Failed_to_construct_JPHS" );
         logError( errorMsg, e );
         throw new ExceptionConstructorFailed( errorMsg );
      }
   }

   /**
    * HardwareSettingsPanel - Construct an Hardware Settings Panel that references
    * the controller
    */
   public JPanelHardwareSettings( AmpController controller ) throws ExceptionConstructorFailed
   {
      super( controller, resources.getString( "JPanelHardwareSettings_Hardware" ), resources.getString( "JPanelHardwareSettings_Versions" ) + " - " + resources.getString( "JPanelHardwareSettings_Hardware" ), resources.getString( "JPanelHardwareSettings_View_hardware" ), "IDH_SETTINGS_TAB_HARDWARE_VERSIONS" );

      try
      {
         jbInit();

         // Add the model to the table and remove row/column selection
         _tableModel = new VersionsTableModel();
         table.setModel( _tableModel );
         table.setColumnSelectionAllowed( false );
         table.setRowSelectionAllowed( false );
         // Unlike the default constructor, this one hides the grid lines and leaves cell selection
         // at its default.
         table.setShowGrid( false );
         table.setAvctStdTableFeatures( tableFeatures );

         // Add the references for the JTable helper to operate on the table
         table.enableAvctStdTableFeatures();

         TableCellRendererNoFocus cellRenderer =
            new TableCellRendererNoFocus();

         table.setDefaultRenderer( Class.class, cellRenderer );
         for( int col = 0; col < table.getColumnModel().getColumnCount(); col++ )
         {
            table.getColumnModel().getColumn( col ).setCellRenderer( cellRenderer );
            if( AmpControllerAvr.interactiveMode )
            {
               break;
            }
         }
      }
      catch( Exception e )
      {
         String errorMsg = resources.getString( "JPanelHardwareSettings_Failed_to_construct" );
         logError( errorMsg, e );
         throw new ExceptionConstructorFailed( errorMsg );
      }
   }

   /**
    * jbInit - Initialize the graphical components of the panel
    */
   void jbInit() throws Exception
   {
      this.setLayout( layout );

      // The viewport takes the look-and-feel table background, so the area below the last row
      // matches the cells.
      scrollPane.getViewport().setBackground( UIManager.getColor( "Table.background" ) );
      this.add( scrollPane, BorderLayout.CENTER );

      scrollPane.getViewport().add( table, null );
      // The preferred size gives BorderLayout a starting size of 300 by 300 when the parent packs
      // the panel.
      scrollPane.setPreferredSize( new Dimension( 300, 300 ) );

   }

   /**
    * initialize - Retrieves the hardware table values from the controller and
    * refreshes the table
    */
   public boolean initialize()
   {
      try
      {
         Object[] oids = { "valtarex.ds.dsManagement.dsServer.dsHardwareTable.dsHardwareTableEntry.dsHardwareTableDescription",
                           "valtarex.ds.dsManagement.dsServer.dsHardwareTable.dsHardwareTableEntry.dsHardwareTableVersion" };
         // The two OIDs name the description and version columns of the device's hardware table,
         // so the model receives the rows that helper builds for those columns.
         _tableValues = AvrSnmpHelper.getTableValues( controller.getAsmpConnection(), oids );
         _tableModel.setRows( _tableValues );
         // The model is notified before sorting, so sortTableData works on the newly loaded rows
         // and not on the previous ones.
         _tableModel.fireTableDataChanged();
         table.sortTableData( sortColumn );
         return true;
      }
      catch( ExceptionAsmpRequestFailed e )
      {
         // Keeps the request's error code in the inherited field, so the caller can inspect it
         // after this method returns false.
         errorCode = e.getErrorCode();
         logError( e.getMessage(), e );
      }
      catch( Exception e )
      {
         logError( "Unable to initialize the Hardware Settings panel.", e );
      }
      // Reached only after an exception; the model keeps whatever rows it held before this call.
      return false;
   }

   /**
    * getTraceContext - Returns the string that identifies this panel in trace output
    */
   public String getTraceContext()
   {
      // Fixed label for trace output, the same for every instance of the panel.
      return "AVR AMP Hardware Settings";
   }
}

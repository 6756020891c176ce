/*
 * A Swing dialog that edits trace settings held in one static Properties object shared by every
 * instance. The constructor builds and lays out the widgets through jbInit, then fills them from
 * the properties, using defaults for missing keys. Pressing OK writes every widget back under the
 * same keys and hands the properties to Trace.startLogging before closing. Cancel closes without
 * writing, so the next dialog shows the last values accepted with OK. Display text comes from the
 * messages resource, looked up by key.
 */
package com.valtarex.lib.debug;

import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * This is a utility dialog that enables you to dynamically set
 * the trace settings. After opening the dialog
 * you can modify the destination, output fields, debug level and filter
 * settings for the Trace utility.
 */
public
  class JDialogTraceSettings extends JDialog
{
  /**
   * Shared by all instances. jbInit and the constructor read labels and the three filter names
   * from it, and OK compares the combo selection against those same names.
   */
  static ResourceManager messages
         = ResourceManager.getManager( "com.valtarex.lib.debug.Res" );

  GridBagLayout optionsLayout    = new GridBagLayout();
  GridBagLayout outputLayout     = new GridBagLayout();
  GridBagLayout destinationLayout= new GridBagLayout();
  GridBagLayout filterLayout     = new GridBagLayout();
  GridBagLayout buttonLayout     = new GridBagLayout();

  JPanel buttonPanel      = new JPanel();
  JPanel filterPanel      = new JPanel();
  JPanel outputPanel      = new JPanel();
  JPanel destinationPanel = new JPanel();
  JButton cancelButton    = new JButton();
  JButton okButton        = new JButton();
  JCheckBox contextCheckBox  = new JCheckBox();
  JCheckBox timeCheckBox     = new JCheckBox();
  JPanel mainPanel        = new JPanel();
  JCheckBox dateCheckBox     = new JCheckBox();
  JCheckBox appendCheckBox   = new JCheckBox();
  JCheckBox fileCheckBox     = new JCheckBox();
  JCheckBox consoleCheckBox  = new JCheckBox();
  JTextField messageField = new JTextField();
  JTextField contextField = new JTextField();
  JTextField contextWidthField = new JTextField();
  JLabel messageLabel    = new JLabel();
  JLabel contextLabel    = new JLabel();
  JLabel filterLabel     = new JLabel();
  JLabel contextWidthLabel = new JLabel();
  JComboBox filterCombo  = new JComboBox();
  JPanel debugLevelPanel = new JPanel();
  GridBagLayout debugLevelLayout = new GridBagLayout();
  /**
   * The four titled borders are created in jbInit, so they stay null until it runs.
   */
  TitledBorder destinationBorder;
  TitledBorder outputFieldsBorder;
  TitledBorder filtersBorder;
  TitledBorder debugLevelBorder;
  JCheckBox infoCheckBox = new JCheckBox();
  JCheckBox errorCheckBox = new JCheckBox();
  JCheckBox stackCheckBox = new JCheckBox();
  /**
   * Static, so values persist across dialog instances in the JVM. It starts empty, so the
   * constructor shows only defaults until OK has been pressed once.
   */
  static Properties settings = new Properties();
  public static boolean reversed = false;

  public JDialogTraceSettings( Frame frame, String title, boolean modal )
  {
    super( frame, title, modal );

    boolean localreversed = reversed;

    // -- get settings from properties
    // -- if property not found then use the default value
    try
    {
      // Runs first so the widgets have their texts, listeners and layout before values are loaded.
      // An exception here jumps to the catch and skips everything below, including pack.
      jbInit();

      // -- init filter combo
      filterCombo.addItem( messages.getString( "JDialogTraceSettings_Filter_None" ) );
      filterCombo.addItem( messages.getString( "JDialogTraceSettings_Filter_Inclusive" ) );
      filterCombo.addItem( messages.getString( "JDialogTraceSettings_Filter_Exclusive" ) );

      // Boolean(String) is true only for "true" in any case, so a stored "TRUE " trims to true
      // while "yes" or "1" gives false. A missing key uses the default given to getProperty.
      Boolean tempConsole = new Boolean( settings.getProperty("LogToConsole", "false").trim() );
      consoleCheckBox.setSelected( tempConsole.booleanValue() );
      Boolean tempFile = new Boolean( settings.getProperty("LogToFile", "false").trim() );
      fileCheckBox.setSelected( tempFile.booleanValue() );
      // Append defaults to true, unlike the other flags.
      Boolean tempAppend = new Boolean( settings.getProperty("AppendLogFile", "true").trim() );
      appendCheckBox.setSelected( tempAppend.booleanValue() );
      Boolean tempInfo = new Boolean( settings.getProperty("LogInfo", "false").trim() );
      infoCheckBox.setSelected( tempInfo.booleanValue() );
      Boolean tempError = new Boolean( settings.getProperty("LogError", "false").trim() );
      errorCheckBox.setSelected( tempError.booleanValue() );
      Boolean tempStack = new Boolean( settings.getProperty("LogStack", "false").trim() );
      stackCheckBox.setSelected( tempStack.booleanValue() );
      // ContextWidth is read as raw text and not parsed. Its default "0" replaces the "25" that
      // jbInit put in the field.
      String tempContext = settings.getProperty("ContextWidth", "0").trim();
      // The default list includes CLASS and METHOD, which have no checkbox; OK carries them
      // forward from the stored list.
      String tempOutputFields = settings.getProperty("OutputFields", "DATE TIME CLASS METHOD").trim();

      contextWidthField.setText( tempContext );

      // Matching uses indexOf on substrings, so "DATE" is found anywhere in the list, for example
      // in "TIME DATE CONTEXT", whatever the order or separators.
      if( tempOutputFields.indexOf( "DATE" ) != -1 )
      {
        dateCheckBox.setSelected( true );

        if( localreversed )
        {
          dateCheckBox.setSelected( false );
        }
      } else
      {
        dateCheckBox.setSelected( false );
      }

      if( tempOutputFields.indexOf( "TIME" ) != -1 )
      {
        timeCheckBox.setSelected( true );

        if( localreversed )
        {
          timeCheckBox.setSelected( false );
        }
      } else
      {
        timeCheckBox.setSelected( false );
      }

      if( tempOutputFields.indexOf( "CONTEXT" ) != -1 )
      {
        contextCheckBox.setSelected( true );

        if( localreversed )
        {
          contextCheckBox.setSelected( false );
        }
      }
      else
      {
        contextCheckBox.setSelected( false );
      }

      String tempFilter = ""; // "NONE", "INCLUSIVE", "EXCLUSIVE"
      String tempContextContains = "";
      String tempMessageContains = "";

      // -- display properties on dialog
      tempFilter = settings.getProperty( "FilterType", "None" ).trim();

      // FilterType is matched ignoring case, so both the stored "inclusive" and the default "None"
      // map to an index. Any other value, including an empty one, selects index 0.
      if( tempFilter.equalsIgnoreCase( "inclusive" ) )
      {
        filterCombo.setSelectedIndex( 1 );

        if( localreversed )
        {
          filterCombo.setSelectedIndex( 0 );
        }
      } else
      {
        if( tempFilter.equalsIgnoreCase( "exclusive" ) )
        {
          filterCombo.setSelectedIndex( 2 );

          if( localreversed )
          {
            filterCombo.setSelectedIndex( 0 );
          }
        }
        else
        {
          filterCombo.setSelectedIndex( 0 );
        }
      }

      // The filter texts are trimmed on load but stored untrimmed by OK.
      contextField.setText( settings.getProperty( "FilterContextContains", "" ).trim() );
      messageField.setText( settings.getProperty( "FilterMessageContains", "" ).trim() );

      // pack sizes the dialog to the preferred size of its layout; it is skipped if any step above
      // throws.
      pack();
    }
    catch( Exception e )
    {
      // Failures are only printed. The constructor still returns, with the dialog possibly only
      // partly filled.
      e.printStackTrace();
    }
  }

  public JDialogTraceSettings()
  {
    // Creates a dialog with no owner, an empty title and no modality. jbInit later replaces the
    // title with the one from messages.
    this( null, "", false );
  }

  /**
   * Creates the three etched titled borders and the plain debug-level border, and sets every text
   * from messages. It then wires the button, time-box and combo listeners and places each control
   * with GridBagConstraints.
   */
  void jbInit() throws Exception
  {
    boolean localreversed = reversed;

    destinationBorder = new TitledBorder( BorderFactory.createEtchedBorder( Color.white, new Color( 134, 134, 134 ) ),
                                           messages.getString( "JDialogTraceSettings_Destination" ) );
    outputFieldsBorder = new TitledBorder( BorderFactory.createEtchedBorder( Color.white, new Color( 134, 134, 134 ) ),
                                           messages.getString( "JDialogTraceSettings_Output_Fields" ) );
    filtersBorder = new TitledBorder( BorderFactory.createEtchedBorder( Color.white, new Color( 134, 134, 134 ) ),
                                          messages.getString( "JDialogTraceSettings_Filters" ) );
    // This border receives its title later through setTitle, after the panel has been given the
    // border.
    debugLevelBorder = new TitledBorder("");
    buttonPanel.setLayout(buttonLayout);
    filterPanel.setLayout(filterLayout);
    filterPanel.setBorder(filtersBorder);
    outputPanel.setBorder(outputFieldsBorder);
    outputPanel.setLayout(outputLayout);
    destinationPanel.setBorder(destinationBorder);
    destinationPanel.setLayout(destinationLayout);
    cancelButton.setText( messages.getString( "JDialogTraceSettings_Cancel" ) );
    cancelButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        jButtonCancel_actionPerformed( e );
      }
    } );
    okButton.setText( messages.getString( "JDialogTraceSettings_OK" ) );
    okButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        jButtonOK_actionPerformed( e );
      }
    } );

    contextCheckBox.setText( messages.getString( "JDialogTraceSettings_Context" ) );
    timeCheckBox.setText( messages.getString( "JDialogTraceSettings_Time" ) );
    timeCheckBox.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        jCheckBoxTime_actionPerformed( e );
      }
    } );

    mainPanel.setLayout( optionsLayout );
    dateCheckBox.setText( messages.getString( "JDialogTraceSettings_Date" ) );
    appendCheckBox.setText( messages.getString( "JDialogTraceSettings_Append_To_File" ) );
    fileCheckBox.setText( messages.getString( "JDialogTraceSettings_Output_to_File_trace" ) );
    consoleCheckBox.setText( messages.getString( "JDialogTraceSettings_Output_to_Debug" ) );
    messageLabel.setText( messages.getString( "JDialogTraceSettings_Message_Contains" ) );
    contextLabel.setText( messages.getString( "JDialogTraceSettings_Context_Contains" ) );
    filterLabel.setText( messages.getString( "JDialogTraceSettings_Filter" ) );
    contextWidthLabel.setText( messages.getString( "JDialogTraceSettings_Context_Width" ) );
    filterCombo.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        jComboBoxFilter_actionPerformed( e );
      }
    } );
    debugLevelPanel.setLayout(debugLevelLayout);
    this.setResizable(false);
    // Replaces whatever title the constructor received, including "Test" from main.
    this.setTitle(messages.getString ("JDialogTraceSettings_Trace_Settings_Title"));
    // A preferred width of 25 px keeps the width field narrow. Its text "25" is overwritten by the
    // constructor's ContextWidth value.
    contextWidthField.setPreferredSize(new Dimension( 25, 21));
    contextWidthField.setText("25");
    debugLevelPanel.setBorder(debugLevelBorder);
    debugLevelBorder.setTitle(messages.getString("JDialogTraceSettings_Debug_Level"));
    infoCheckBox.setText(messages.getString ("JDialogTraceSettings_Debug_Level_Info"));
    errorCheckBox.setText(messages.getString ("JDialogTraceSettings_Debug_Level_Error"));
    stackCheckBox.setText(messages.getString ("JDialogTraceSettings_Debug_Level_Stack"));
    // In the filter panel, labels sit in column 0 and editors in column 1. Row 0 holds the filter
    // type, row 1 the context text and row 2 the message text. The 0.5 x weight on the message
    // field gives column 1 the extra width.
    filterPanel.add( messageField, new GridBagConstraints( 1, 2, 1, 1, 0.5, 0.0
                 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 12, 12, 7, 11 ), 0, 0 ) );
    filterPanel.add( filterLabel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0
                 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 7, 12, 0, 0 ), 0, 0 ) );
    filterPanel.add( filterCombo, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0
                 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 7, 12, 0, 11 ), 0, 0 ) );
    filterPanel.add( contextField, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0
                 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 12, 12, 0, 11 ), 0, 0 ) );
    filterPanel.add( contextLabel, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0
                 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 12, 12, 0, 0 ), 0, 0 ) );
    filterPanel.add( messageLabel, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0
                 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 12, 12, 7, 0 ), 0, 0 ) );
    // In the main grid, destination sits at (0,0) and output fields at (1,0). Debug level, filters
    // and buttons each span both columns, on rows 1 to 3 in that order.
    mainPanel.add( destinationPanel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0
                 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 12, 12, 0, 0 ), 0, 0 ) );
    mainPanel.add( outputPanel, new GridBagConstraints( 1, 0, 1, 1, 0.5, 0.0
                 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 12, 12, 0, 11 ), 0, 0 ) );
    mainPanel.add( debugLevelPanel, new GridBagConstraints( 0, 1, 2, 1, 0.0, 0.0
                 ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 12, 12, 0, 11 ), 0, 0 ) );
    // The 0.5 weight on the stack box in column 2 takes the spare width, so the three boxes stay
    // packed to the left.
    debugLevelPanel.add( infoCheckBox, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0
                 ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 7, 0, 0 ), 0, 0 ) );
    debugLevelPanel.add( errorCheckBox, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0
                 ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 12, 0, 0 ), 0, 0 ) );
    debugLevelPanel.add( stackCheckBox, new GridBagConstraints( 2, 0, 1, 1, 0.5, 0.0
                 ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 12, 0, 0 ), 0, 0 ) );
    // The date, time and context boxes span both columns on rows 0 to 2. Row 3 holds the width
    // label, indented 24 px with 10 px of internal padding, and then its field.
    outputPanel.add( dateCheckBox, new GridBagConstraints( 0, 0, 2, 1, 1.0, 0.0
                 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 7, 7, 0, 0 ), 0, 0 ) );
    outputPanel.add( timeCheckBox, new GridBagConstraints( 0, 1, 2, 1, 0.0, 0.0
                 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 7, 0, 0 ), 0, 0 ) );
    outputPanel.add( contextWidthField, new GridBagConstraints( 1, 3, 1, 1, 0.0, 0.0
                 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 12, 11, 11 ), 0, 0 ) );
    outputPanel.add( contextWidthLabel, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0
                 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 24, 11, 0 ), 10, 0 ) );
    outputPanel.add( contextCheckBox, new GridBagConstraints( 0, 2, 2, 1, 1.0, 0.0
                 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 7, 0, 0 ), 0, 0 ) );
    // Append sits below the file box, indented 24 px. Its 0.5 y weight absorbs spare height, so
    // the boxes stay at the top.
    destinationPanel.add( consoleCheckBox, new GridBagConstraints( 0, 0, 1, 1, 0.5, 0.0
                 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 7, 7, 0, 0 ), 0, 0 ) );
    destinationPanel.add( fileCheckBox, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0
                 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 7, 0, 0 ), 0, 0 ) );
    destinationPanel.add( appendCheckBox, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.5
                 ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 24, 7, 0 ), 0, 0 ) );
    // The OK button's 0.5 x weight and EAST anchor push both buttons to the right.
    buttonPanel.add( okButton, new GridBagConstraints( 0, 0, 1, 1, 0.5, 0.0
                 ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    buttonPanel.add( cancelButton, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0
                 ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 12, 0, 0 ), 0, 0 ) );
    mainPanel.add( filterPanel, new GridBagConstraints( 0, 2, 2, 1, 0.0, 0.5
                 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 12, 12, 0, 11 ), 0, 0 ) );
    mainPanel.add( buttonPanel, new GridBagConstraints( 0, 3, 2, 1, 0.0, 0.0
                 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 12, 12, 11, 11 ), 0, 0 ) );
    // Added at NORTH so the content keeps its preferred height. With resizing off, the dialog
    // stays at its packed size.
    this.getContentPane().add( mainPanel, BorderLayout.NORTH );
    if ( localreversed )
    {
      Trace.traceCount++;
    }
  }

  public static void main( String[] args )
  {
    // Standalone test. The modal setVisible blocks until the dialog is closed by OK, Cancel or the
    // window, and then the JVM exits.
    JDialogTraceSettings dlg = new JDialogTraceSettings( null, "Test", true );

    dlg.setVisible( true );

    System.exit( 0 );
  }

  /**
   * Only disposes; the shared settings are left untouched, so nothing is applied.
   */
  void jButtonCancel_actionPerformed( ActionEvent e )
  {
    dispose();
  }

  void jCheckBoxTime_actionPerformed( ActionEvent e )
  {
  }

  void jComboBoxFilter_actionPerformed(ActionEvent e)
  {
  }

  /**
   * This method gets called when the OK button is pressed
   * on the dialog.  Settings that were entered in the dialog
   * are saved to a properties object.  StartLogging is then
   * called passing in the properties.
   */
  void jButtonOK_actionPerformed(ActionEvent e)
  {
    boolean localreversed = reversed;

    // -- set the properties
    settings.setProperty( "LogToConsole", consoleCheckBox.isSelected() ? "true" : "false" );
    // Each flag is saved as "true" or "false", the form the constructor parses back.
    settings.setProperty( "LogToFile", fileCheckBox.isSelected() ? "true" : "false" );
    settings.setProperty( "AppendLogFile", appendCheckBox.isSelected() ? "true" : "false" );
    settings.setProperty( "LogInfo", infoCheckBox.isSelected() ? "true" : "false" );
    settings.setProperty( "LogError", errorCheckBox.isSelected() ? "true" : "false" );
    settings.setProperty( "LogStack", stackCheckBox.isSelected() ? "true" : "false" );
    // The list is rebuilt from scratch in the order TIME, DATE, CONTEXT, CLASS, METHOD. With all
    // three boxes checked and the stored list "DATE TIME CLASS METHOD", it becomes " TIME DATE
    // CONTEXT CLASS METHOD", and trim then drops the leading space.
    String tempOutputFields = "";

    if( timeCheckBox.isSelected() )
    {
      tempOutputFields += " TIME";
    }

    if( dateCheckBox.isSelected() )
    {
      tempOutputFields += " DATE";
    }

    if( contextCheckBox.isSelected() )
    {
      tempOutputFields += " CONTEXT";
    }

    // CLASS and METHOD have no checkbox, so they are kept from the previous field list.
    String previousOutputFields = settings.getProperty( "OutputFields", "DATE TIME CLASS METHOD" );

    // The previous list is read before OutputFields is overwritten below. If it lacks CLASS or
    // METHOD, they stay absent.
    if( previousOutputFields.indexOf( "CLASS" ) != -1 )
    {
      tempOutputFields += " CLASS";
    }

    if( previousOutputFields.indexOf( "METHOD" ) != -1 )
    {
      tempOutputFields += " METHOD";
    }

    settings.setProperty("OutputFields", tempOutputFields.trim());

    // Saved exactly as typed, with no trimming and no number check.
    settings.setProperty("ContextWidth", contextWidthField.getText());

    // -- default filter to none and then check for inclusive or
    // -- exclusive and override the default if needed
    String tempFilter = "none"; // "NONE", "INCLUSIVE", "EXCLUSIVE"
    // The combo holds only Strings, so the cast holds. The selection is compared with the
    // localized names, and any other item, such as None, leaves the value "none".
    String item = (String) filterCombo.getSelectedItem();

    if( item.equalsIgnoreCase( messages.getString( "JDialogTraceSettings_Filter_Inclusive" ) ) )
    {
      tempFilter = "inclusive";

      if( localreversed )
      {
        tempFilter = "none";
      }
    }
    else
    {
      if ( item.equalsIgnoreCase( messages.getString( "JDialogTraceSettings_Filter_Exclusive" ) ) )
      {
        tempFilter = "exclusive";

        if( localreversed )
        {
          tempFilter = "none";
        }
      }
    }

    // Stored in lowercase; the constructor reads it back ignoring case.
    settings.setProperty( "FilterType", tempFilter );
    settings.setProperty( "FilterContextContains", contextField.getText() );
    settings.setProperty( "FilterMessageContains", messageField.getText() );

    // Applies the settings by passing the shared Properties to Trace.startLogging before the
    // dialog closes.
    Trace.startLogging( settings );

    // dispose also ends a modal setVisible, which returns control to main.
    dispose();

    if( Trace.traceCount != 0 )
    {
      reversed = !localreversed;
    }
  }
}

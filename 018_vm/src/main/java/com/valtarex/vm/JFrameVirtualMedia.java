/*
 * Runs the virtual media session window. The client table lists local drives and image files the
 * user can map, and a collapsible details section lists remote drives with live transfer counters.
 * The constructor lays out the window and builds the client model from localDrives. init must then
 * be given the session, which builds the details model, registers this frame for session callbacks
 * and starts ThreadUpdate; until then, session is null. Session callbacks rebuild models on the
 * event thread via invokeLater, and ISO or IMG files are added through the Add Image chooser or by
 * dropping them on the frame or client table.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.LaunchBrowserHelp;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class JFrameVirtualMedia extends abstractJFrameVM implements DropTargetListener
{
	/**
	 * Shared by all the nested table and renderer classes for their localized text.
	 */
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.vm.Res");
	/**
	 * Stays null until init is called, so actions that use it depend on init having run.
	 */
	ApplianceSession session = null;
	LocalDrives localDrives;
	JPanel mainPanel = new JPanel();
	JPanel buttonPanel = new JPanel();
	JPanel resetPanel = new JPanel();
	JScrollPane clientScroll = new JScrollPane();
	JScrollPane detailsScroll = new JScrollPane();
	JLabel clientViewLabel = new JLabel();
	JLabel detailsLabel = new JLabel();
	JTable clientTable = new JTable();
	JTable detailsTable = new JTable();
	JButton exitButton = new JButton();
	JButton addImageButton = new JButton();
	JButton helpButton = new JButton();
	JButton detailsButton = new JButton();
	JButton usbResetButton = new JButton();
	JLabel lockLabel = new JLabel();
	GridBagLayout resetLayout = new GridBagLayout();
	GridBagLayout buttonLayout = new GridBagLayout();
	GridBagLayout mainLayout = new GridBagLayout();
	GridBagLayout contentLayout = new GridBagLayout();
	JCheckBox reserveCheckBox = new JCheckBox();
	/**
	 * Tracks whether the details section is visible; Details_ActionListener flips it, and the
	 * client table's Shift+Tab uses it to choose the focus target.
	 */
	boolean detailsShown = false;
	String helpKey = "";
	/**
	 * Class objects cached on first use by classForName for getResource lookups of images.
	 */
	static Class jframeClass;
	static Class iconsClass;
	/**
	 * When false, the guarded breaks and returns make the many if sequences act as first-match
	 * chains; when set, later branches also run. As a static boolean it starts false.
	 */
	public static boolean debugFlag;

	public JFrameVirtualMedia(SessionParameters sessionParms, LocalDrives localDrives, boolean bLockState, String helpKey)
	{
		// Both drop targets send drops to drop(), so files can be dropped either on the frame or
		// on the client table.
		new DropTarget(this, this);
		new DropTarget(clientTable, this);
		sessionParameters = sessionParms;
		this.localDrives = localDrives;
		setIconImage(Icons.getImageIcon(4).getImage());
		lockLabel.setVisible(bLockState);
		// Set before jbInit, which adds the Help button only for a non-empty helpKey.
		this.helpKey = helpKey;
		try
		{
			jbInit();
			JFrameVirtualMedia$TableModelClient clientModel = new JFrameVirtualMedia$TableModelClient(this);
			// Auto-creating columns makes setModel build the Map, ReadOnly and Text columns from
			// getColumnName, which the getColumn lookups below rely on. Later rebuilds switch it
			// off so these widths and renderers survive.
			clientTable.setAutoCreateColumnsFromModel(true);
			clientTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			clientTable.getTableHeader().setReorderingAllowed(false);
			clientTable.getTableHeader().setResizingAllowed(true);
			clientTable.setModel(clientModel);
			clientTable.setShowHorizontalLines(false);
			clientTable.setShowVerticalLines(false);
			clientTable.setOpaque(true);
			// All three columns use the same renderer class, which decides by the type of the cell
			// value.
			clientTable.getColumn("Text").setCellRenderer( new JFrameVirtualMedia$TableCellRendererClient(this));
			clientTable.getColumn("Text").setMinWidth(400);
			clientTable.getColumn("Text").setWidth(400);
			clientTable.getColumn("Map").setCellRenderer( new JFrameVirtualMedia$TableCellRendererClient(this));
			clientTable.getColumn("Map").setMinWidth(50);
			clientTable.getColumn("Map").setWidth(50);
			clientTable.getColumn("ReadOnly").setCellRenderer( new JFrameVirtualMedia$TableCellRendererClient(this));
			clientTable.getColumn("ReadOnly").setMinWidth(70);
			clientTable.getColumn("ReadOnly").setWidth(70);
			// One header renderer instance serves all three columns.
			JFrameVirtualMedia$TableHeaderRendererClient clientHeader = new JFrameVirtualMedia$TableHeaderRendererClient(this);
			clientTable.getColumn("Map").setHeaderRenderer(clientHeader);
			clientTable.getColumn("ReadOnly").setHeaderRenderer(clientHeader);
			clientTable.getColumn("Text").setHeaderRenderer(clientHeader);
			clientTable.setRowHeight(25);
			clientTable.setSelectionBackground(Color.blue);
			clientTable.setBackground(Color.white);
			clientScroll.getViewport().setBackground(Color.white);
			clientTable.setVisible(true);
			detailsTable.setAutoCreateColumnsFromModel(true);
			detailsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			detailsTable.getTableHeader().setReorderingAllowed(false);
			detailsTable.getTableHeader().setResizingAllowed(true);
			detailsTable.setShowHorizontalLines(false);
			detailsTable.setShowVerticalLines(false);
			detailsTable.setBackground(Color.white);
			detailsTable.setOpaque(true);
			detailsTable.setMinimumSize(new Dimension(400, 100));
			detailsScroll.getViewport().setBackground(Color.white);
			pack();
			// Closing is left to the windowClosing handler, which asks for confirmation when
			// drives are mapped.
			setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			// The key listeners on the two tables take over Tab, so focus leaves the table instead
			// of moving between cells.
			detailsTable.addKeyListener( new java.awt.event.KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					this_DetailskeyPressed(e);
				}
			});
			clientTable.addKeyListener( new java.awt.event.KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					this_ClientkeyPressed(e);
				}
			});
			// Enter on each button is handled here and consumed, doing the same as a click.
			exitButton.addKeyListener( new java.awt.event.KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					if(e.getKeyChar() == '\n')
					{
						e.consume();
						// this generates a window closing event
						dispatchEvent( new WindowEvent(JFrameVirtualMedia.this, WindowEvent.WINDOW_CLOSING));
					}
				}
			});
			addImageButton.addKeyListener( new java.awt.event.KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					if(e.getKeyChar() == '\n')
					{
						e.consume();
						actionPerformedAddImage();
					}
				}
			});
			helpButton.addKeyListener( new java.awt.event.KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					if(e.getKeyChar() == '\n')
					{
						e.consume();
						Help_ActionListener();
					}
				}
			});
			detailsButton.addKeyListener( new java.awt.event.KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					if(e.getKeyChar() == '\n')
					{
						e.consume();
						Details_ActionListener();
					}
				}
			});
			usbResetButton.addKeyListener( new java.awt.event.KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					if(e.getKeyChar() == '\n')
					{
						e.consume();
						USB_Reset_ActionListener();
					}
				}
			});
			reserveCheckBox.addKeyListener( new java.awt.event.KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					if(e.getKeyChar() == '\n')
					{
						e.consume();
						// Enter toggles the box by hand before calling the action, since the key
						// is consumed; with debugFlag set, a selected box ends up selected again.
						if(reserveCheckBox.isSelected())
						{
							reserveCheckBox.setSelected(false);
                            if (debugFlag)
                                reserveCheckBox.setSelected(true);
						}
						else
							reserveCheckBox.setSelected(true);
						CheckBoxReserve_ActionListener();
					}
				}
			});
			addFocusListener(new FocusListener()
			{
				public void focusGained(FocusEvent e)
				{
					// Any focus gain raises the frame.
					toFront();
					show();
				}
				public void focusLost(FocusEvent e)
				{
				}
			});
			addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					// Only a confirmed close ends the session and disposes the window; otherwise
					// the window stays open.
					if(didUserConfirmOnClose())
					{
						session.terminate();
						setVisible(false);
						dispose();
					}
				}
			});
		}
		catch(Exception e)
		{
			// A failure part way leaves the window partly set up; the trace is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * Tab goes to Exit, and Shift+Tab goes to USB Reset when details are shown, else to Details.
	 * The modifier test is exact equality, so Shift with another modifier is treated as plain Tab.
	 */
	void this_ClientkeyPressed(KeyEvent e)
	{
        if(e.getKeyChar() == '\t')
        {
            e.consume();
            if(e.getModifiersEx() == InputEvent.SHIFT_DOWN_MASK)
            {
                if(detailsShown)
                {
                    usbResetButton.requestFocus();
                    if (!debugFlag)
                        return;
                }
                detailsButton.requestFocus();
                if (!debugFlag)
                    return;
            }
            exitButton.requestFocus();
            if (!debugFlag)
                return;
        }
        // Consuming Right and Enter in the listener stops the table's own key bindings from moving
        // the selection.
        if(e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_ENTER)
            e.consume();
	}

	/**
	 * Tab goes to USB Reset and Shift+Tab to Details, using the same exact modifier test.
	 */
	void this_DetailskeyPressed(KeyEvent e)
	{
        if(e.getKeyChar() == '\t')
        {
            e.consume();
            if(e.getModifiersEx() == InputEvent.SHIFT_DOWN_MASK)
            {
                detailsButton.requestFocus();
                if (!debugFlag)
                    return;
            }
            usbResetButton.requestFocus();
            if (!debugFlag)
                return;
        }
        if(e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_ENTER)
            e.consume();
	}

	/**
	 * Called to shutdown the window
	 * @return boolean success as to whether window close was initiated
	 */
	public boolean closeWindow()
	{
    	Trace.logInfo( "VirtualMedia", "JFrameVirtualMedia.closeWindow");
	    // Returns true when the user confirmed or nothing was mapped; with debugFlag false, the
	    // break skips the rejected path.
	    boolean bClosed = true;

	    do
	    {
    	    if(didUserConfirmOnClose())
    	    {
    			Trace.logInfo( "VirtualMedia", "JFrameVirtualMedia.closeWindow user confirmed to close");
    	        session.terminate();
    	        setVisible(false);
    	        dispose();
    	        if (!debugFlag)
    	            break;
    	    }
			Trace.logInfo( "VirtualMedia", "JFrameVirtualMedia.closeWindow user rejected close");
	        bClosed = false;
	    } while(false);

	    return bClosed;
	}

    /**
	 * Gives the user an opportunity to confirm/reject the closing of the window.
	 * @return - true if the user 'confirms' the close and false otherwise.
	 */
	private boolean didUserConfirmOnClose()
	{
		// With no mapped drives, the close is allowed without asking. Otherwise the count fills
		// argument 0 of the message, and dismissing the dialog counts as no.
		int nNbMappedDrives = localDrives.getNumberOfMappedDrives();
		int confirmClose = JOptionPane.YES_OPTION;

		if (nNbMappedDrives > 0)
		{
			Object messageArg[] =
			{
				String.valueOf(nNbMappedDrives)
			};
			confirmClose = JOptionPane.showConfirmDialog(this,
															MessageFormat.format(resources.getString("JFrameVirtualMedia_MAPPED_DRIVES"), messageArg),
															resources.getString("JFrameVirtualMedia_CLOSE_PROGRAM_REQUEST"),
															JOptionPane.YES_NO_OPTION,
															JOptionPane.QUESTION_MESSAGE);
		}

		return (confirmClose == JOptionPane.YES_OPTION);
	}

	// Interface DropTargetListener

	public void drop(DropTargetDropEvent dtde)
	{
        boolean dummyLoop = true;

        // The do-while body runs once as a breakable block.
        try
        {
            do
            {
                dtde.getCurrentDataFlavors();
                // Only file lists are taken; any other drag falls through to rejectDrop.
                if(dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
                {
                    dtde.acceptDrop(DnDConstants.ACTION_COPY);
                    Transferable tr = dtde.getTransferable();
                    List fileList = (List)tr.getTransferData(DataFlavor.javaFileListFlavor);
                    // The drop is reported complete before the files are examined, so later
                    // failures show up only as dialogs.
                    dtde.dropComplete(true);
                    boolean bAlreadyUsed = false;

                    // With debugFlag false each file is tried in turn, but a duplicate or a failed
                    // add returns and skips the rest; with it set, only the first file is tried.
                    for(int nFileIndex = 0; nFileIndex < fileList.size(); ++nFileIndex)
                    {
                        // Names are lower-cased before the suffix test, so .ISO and .iso both
                        // match.
                        String lowercaseFileName = ((File)fileList.get(nFileIndex)).getName().toLowerCase();
                        if(lowercaseFileName.endsWith(resources.getString("JFrameVirtualMedia_DOT_ISO")) || lowercaseFileName.endsWith(resources.getString("JFrameVirtualMedia_DOT_IMG")))
                        {
                            int nFileType = -1;
                            int nSectorSize = 512;  // floppy images always have 512 byte sectors
                            do
                            {
                                // .iso names become type 5 and .img names type 6; a name ending in
                                // neither cannot reach here.
                                if(lowercaseFileName.endsWith(resources.getString("JFrameVirtualMedia_DOT_ISO")))
                                {
                                    nFileType = 5; // CD-ROM image
                                    nSectorSize = 2048; // .ISO images always have 2048 byte sectors
                                    if (!debugFlag)
                                        break;
                                }
                                if(lowercaseFileName.endsWith(resources.getString("JFrameVirtualMedia_DOT_IMG")))
                                {
                                    nFileType = 6; // floppy image
                                    nSectorSize = 512; // floppy images always have 512 byte sectors
                                }
                            } while(false);
                            boolean bSuccess = false;
                            try
                            {
                                File fileToAdd = (File)fileList.get(nFileIndex);
                                if(!localDrives.isFileAlreadyInList(fileToAdd.getAbsolutePath()))
                                {
                                    // The sector count is the file length divided by the sector
                                    // size, truncated: a 1,474,560-byte .img gives 2880 sectors
                                    // and a 2,048,000-byte .iso gives 1000.
                                    localDrives.addDriveFromImageFile(nFileType, fileToAdd.getAbsolutePath(), nSectorSize, (int)(fileToAdd.length()/nSectorSize));
                                    bSuccess = true;
                                }
                                else
                                {
                                    // A file already listed stops the whole drop with a notice.
                                    JOptionPane.showMessageDialog(this, resources.getString("JFrameVirtualMedia_FILE_ALREADY_AVAILABLE_FOR_MAPPING"), resources.getString("JFrameVirtualMedia_FILE_NOT_ADDED"), JOptionPane.INFORMATION_MESSAGE);
                                    return;
                                }
                            }
                            catch(ExceptionRequestFailed e)
                            {
                                JOptionPane.showMessageDialog(this, resources.getString("JFrameVirtualMedia_UNKNOWN_FILE_TYPE"), resources.getString("JFrameVirtualMedia_CANNOT_ADD_IMAGE_FILE"), JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                            if(bSuccess)
                            {
                                // The columns set up in the constructor are kept, and the new
                                // model picks up the added drive.
                                clientTable.setAutoCreateColumnsFromModel(false);
                                JFrameVirtualMedia$TableModelClient clientModel = new JFrameVirtualMedia$TableModelClient(this);
                                clientTable.setModel(clientModel);
                            }
                            if (debugFlag)
                            {
                                Object messageArg[] =
                                {
                                    String.valueOf(lowercaseFileName)
                                };
                                // With debugFlag set, the invalid-file notice is also shown for
                                // image files that were accepted.
                                JOptionPane.showMessageDialog(this, MessageFormat.format(resources.getString("JFrameVirtualMedia_INVALID_FILE"), messageArg), resources.getString("JFrameVirtualMedia_CANNOT_ADD_FILE"), JOptionPane.INFORMATION_MESSAGE);
                            }
                        }
                        else
                        {
                            Object messageArg[] =
                            {
                                String.valueOf(lowercaseFileName)
                            };
                            JOptionPane.showMessageDialog(this, MessageFormat.format(resources.getString("JFrameVirtualMedia_INVALID_FILE"), messageArg), resources.getString("JFrameVirtualMedia_CANNOT_ADD_FILE"), JOptionPane.INFORMATION_MESSAGE);
                        }
                        if (debugFlag)
                            break;
                    }
                    // With debugFlag false, this leaves after the file list, so an accepted drop
                    // is not also rejected.
                    if (!debugFlag)
                        break;
                }
                dtde.rejectDrop();
                break;
            } while(dummyLoop);
        }
        catch(IOException e)
        {
            // Read or flavor failures are only printed.
            e.printStackTrace();
        }
        catch(UnsupportedFlavorException e)
        {
            e.printStackTrace();
        }
	}

	public void dragEnter(DropTargetDragEvent dtde)
	{
	}

	public void dragExit(DropTargetEvent dte)
	{
	}

	public void dragOver(DropTargetDragEvent dtde)
	{
	}

	public void dropActionChanged(DropTargetDragEvent dtde)
	{
	}

	// Interface abstractJFrameVM

	public void init(ApplianceSession applianceSession)
	{
		// Must run once after the constructor; the session is stored before anything else here
		// uses it.
		session = applianceSession;
		session.setParent(this);
		Trace.logInfo( "VirtualMedia", "JFrameVirtualMedia.init registering listeners");
		// Registers this frame for mapping and local drive change callbacks, which arrive through
		// the listener methods below.
		session.registerDiskMappingListener(this);
		session.registerLocalDriveChangeListener(this);
		setTitle(session.getPath().getServerName() + resources.getString("JFrameVirtualMedia_VIRTUAL_MEDIA_SESSION"));
		// The window is registered with the viewer only when one exists.
		if (session.getIFaceViewer() != null)
		  session.getIFaceViewer().registerWindow(this, this.getTitle(), 9);
		// Blocks until the session is initialized, since the details model needs the remote drive
		// count.
		JFrameVirtualMedia$TableModelDetails detailsModel = new JFrameVirtualMedia$TableModelDetails(this);
		detailsTable.setModel(detailsModel);
		JFrameVirtualMedia$TableCellRendererDetails rendererDetails = new JFrameVirtualMedia$TableCellRendererDetails(this);
        // Lookups by name rely on the column names from TableModelDetails.getColumnName, created
        // because auto-create is on.
        detailsTable.getColumn("TargetDrive").setCellRenderer(rendererDetails);
        detailsTable.getColumn("TargetDrive").setMinWidth(100);
        detailsTable.getColumn("TargetDrive").setWidth(100);
        detailsTable.getColumn("MappedTo").setCellRenderer(rendererDetails);
        detailsTable.getColumn("MappedTo").setMinWidth(150);
        detailsTable.getColumn("MappedTo").setWidth(150);
        detailsTable.getColumn("ReadBytes").setCellRenderer(rendererDetails);
        detailsTable.getColumn("ReadBytes").setMinWidth(75);
        detailsTable.getColumn("ReadBytes").setWidth(75);
        detailsTable.getColumn("WriteBytes").setCellRenderer(rendererDetails);
        detailsTable.getColumn("WriteBytes").setMinWidth(75);
        detailsTable.getColumn("WriteBytes").setWidth(75);
        detailsTable.getColumn("Duration").setCellRenderer(rendererDetails);
        detailsTable.getColumn("Duration").setMinWidth(75);
        detailsTable.getColumn("Duration").setWidth(75);
        JFrameVirtualMedia$TableHeaderRendererDetails headerRendererDetails = new JFrameVirtualMedia$TableHeaderRendererDetails(this);
        // One header renderer instance serves all five columns.
        detailsTable.getColumn("TargetDrive").setHeaderRenderer(headerRendererDetails);
        detailsTable.getColumn("MappedTo").setHeaderRenderer(headerRendererDetails);
        detailsTable.getColumn("ReadBytes").setHeaderRenderer(headerRendererDetails);
        detailsTable.getColumn("WriteBytes").setHeaderRenderer(headerRendererDetails);
        detailsTable.getColumn("Duration").setHeaderRenderer(headerRendererDetails);
        detailsTable.setRowHeight(25);
        detailsTable.setSelectionBackground(Color.blue);
        detailsTable.setBackground(Color.white);
        detailsTable.setVisible(true);
		// Started last: the thread casts detailsTable's model to TableModelDetails, so that model
		// must be in place first.
		JFrameVirtualMedia$ThreadUpdate threadUpdate = new JFrameVirtualMedia$ThreadUpdate(this);
		threadUpdate.start();
	}

	public void listenerDiskMapping(final int nRemoteDrive, final boolean bMapped)
	{
        Trace.logInfo( "VirtualMedia", "JFrameVirtualMedia.listenerDiskMapping nRemoteDrive=" + nRemoteDrive + " bMapped=" + bMapped);

        // this section fetches the related LocalDrive, if mapping has been removed
        // the code to remove the client checkbox can't reside in the processing part
        // of invokeLater because the mapping will have been removed.

        int nRow = -1;

        if(!bMapped)
        {
            LocalDrive localDrive = localDrives.getRemoteDriveToLocalDriveMapping(nRemoteDrive);

            if(localDrive != null)
            {
                nRow = localDrives.getIndexOfLocalDrive(localDrive);

                Trace.logInfo( "VirtualMedia", "JFrameVirtualMedia.listenerDiskMapping nRow=" + nRow);

                if (debugFlag)
                    Trace.logInfo( "VirtualMedia", "JFrameVirtualMedia.listenerDiskMapping localDrive == null");
            }
            else
                Trace.logInfo( "VirtualMedia", "JFrameVirtualMedia.listenerDiskMapping localDrive == null");
        }

        // A final copy is needed for the anonymous Runnable to capture it; -1 means there is no
        // client row to uncheck.
        final int nLocalDriveRow = nRow;

        SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				JFrameVirtualMedia$TableModelDetails modelDetails = (JFrameVirtualMedia$TableModelDetails)detailsTable.getModel();
				Trace.logInfo( "VirtualMedia", "JFrameVirtualMedia.listenerDiskMapping.run nRemoteDrive=" + nRemoteDrive + " bMapped=" + bMapped);
				// Runs on the event thread; a mapped row needs the local mapping to exist by the
				// time this runs.
				modelDetails.setRow(nRemoteDrive, bMapped);

				if(nLocalDriveRow >= 0)
					((JFrameVirtualMedia$TableModelClient)clientTable.getModel()).uncheckMappedDrive(nLocalDriveRow);
			}
		});
	}

    public void listenerLocalDriveAdded()
    {
        Trace.logInfo( "VirtualMedia", "JFrameVirtualMedia.listenerLocalDriveAdded");

        SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
            {
                // The added, removed and changed listeners each rebuild the client model on the
                // event thread with column auto-create off, so the existing columns, widths and
                // renderers stay.
                clientTable.setAutoCreateColumnsFromModel(false);
                JFrameVirtualMedia$TableModelClient clientModel = new JFrameVirtualMedia$TableModelClient(JFrameVirtualMedia.this);
                clientTable.setModel(clientModel);
			}
		});
	}

    public void listenerLocalDriveRemoved()
    {
        Trace.logInfo( "VirtualMedia", "JFrameVirtualMedia.listenerLocalDriveRemoved");

        SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
            {
                clientTable.setAutoCreateColumnsFromModel(false);
                JFrameVirtualMedia$TableModelClient clientModel = new JFrameVirtualMedia$TableModelClient(JFrameVirtualMedia.this);
                clientTable.setModel(clientModel);
			}
		});
	}

    public void listenerLocalDriveChanged()
    {
        Trace.logInfo( "VirtualMedia", "JFrameVirtualMedia.listenerLocalDriveChanged");

        SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
            {
                clientTable.setAutoCreateColumnsFromModel(false);
                JFrameVirtualMedia$TableModelClient clientModel = new JFrameVirtualMedia$TableModelClient(JFrameVirtualMedia.this);
                clientTable.setModel(clientModel);
			}
		});
	}

    /**
     * This overload does nothing with its arguments.
     */
    public void listenerLocalDriveRemoved(int nDriveNumber, boolean bDriveWasMapped)
    {
	}

    // marks the client row of the given drive as read only
    public void setReadOnly(int nDriveNumber)
    {
        JFrameVirtualMedia$TableModelClient modelClient = (JFrameVirtualMedia$TableModelClient)clientTable.getModel();
        int nRows = modelClient.getRowCount();
        // Only the stored cell changes, since setValueAt calls the session for column 0 alone.
        // With debugFlag false the first matching row ends the search; with it set, only row 0 is
        // checked.
        for(int nIndex = 0; nIndex < nRows; ++nIndex)
        {
            LocalDrive localDrive = localDrives.getLocalDriveByIndex(nIndex);
            if(localDrive != null)
            {
                if(localDrive.getDriveNumber() == nDriveNumber)
                {
                    modelClient.setValueAt( new Boolean(true), nIndex, 1);
                    if (!debugFlag)
                        return;
                }
            }
            if (debugFlag)
                break;
        }
	}

	public void setReserveEnabled(boolean enable)
	{
	    // The box starts disabled in jbInit, so it stays unusable until this is called with true.
	    reserveCheckBox.setEnabled(enable);
	}

    public void setLockState(final boolean locked)
    {
		// Queued on the event thread because callers may be on another thread; pack resizes the
		// frame for the label shown or hidden.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
        	{
                lockLabel.setVisible(locked);
                pack();
        	}
		});
	}

	private void jbInit() throws Exception
	{
		// The frame has a fixed size; pack alone sizes it, including when details are toggled.
		setResizable(false);
		mainPanel.setLayout(mainLayout);
		buttonPanel.setLayout(buttonLayout);
		resetPanel.setLayout(resetLayout);
		clientViewLabel.setText(resources.getString("JFrameVirtualMedia_CLIENT_VIEW"));
		detailsLabel.setText(resources.getString("JFrameVirtualMedia_DETAILS"));
		exitButton.setText(resources.getString("JFrameVirtualMedia_EXIT"));
		exitButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// will cause the window to activate its windowClosing() code
				dispatchEvent( new WindowEvent(JFrameVirtualMedia.this, WindowEvent.WINDOW_CLOSING));
			}
		});
		lockLabel.setIcon(Icons.getIcon(6));
		lockLabel.setToolTipText(resources.getString("JFrameVirtualMedia_LOCKED"));
		addImageButton.setText(resources.getString("JFrameVirtualMedia_ADD_IMAGE"));
		addImageButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionPerformedAddImage();
			}
		});
		helpButton.setText(resources.getString("JFrameVirtualMedia_HELP"));
		helpButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Help_ActionListener();
			}
		});
		// The text sits left of the arrow icon, which points down while details are hidden and up
		// while shown.
		detailsButton.setText(resources.getString("JFrameVirtualMedia_DETAILS"));
		detailsButton.setHorizontalTextPosition(JButton.LEFT);
		try
		{
			ImageIcon icDNArrow = new ImageIcon(((jframeClass == null) ?
												 (jframeClass = classForName("com.valtarex.vm.JFrameVirtualMedia")) : jframeClass).getResource("images/dnarrow.gif"));
			detailsButton.setIcon(icDNArrow);
		}
		catch(Exception e)
		{
			Trace.logError( "VirtualMedia", e.getMessage(), e);
		}
		reserveCheckBox.setEnabled(false);
		detailsButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Details_ActionListener();
			}
		});
		reserveCheckBox.setText(resources.getString("JFrameVirtualMedia_RESERVE"));
		reserveCheckBox.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				CheckBoxReserve_ActionListener();
			}
		});
		usbResetButton.setText(resources.getString("JFrameVirtualMedia_USB_RESET"));
		usbResetButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				USB_Reset_ActionListener();
			}
		});
		getContentPane().setLayout(contentLayout);
		// GridBag layout: column 0 of mainPanel holds labels and tables, and column 1 holds the
		// lock icon and buttons. The rows are the client label, client table, details label and
		// details table. Negative internal padding shrinks the scroll panes below their preferred
		// size.
		getContentPane().add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
		   ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, -1));
		mainPanel.add(clientScroll, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 19, 6, 0), -66, -300));
		mainPanel.add(clientViewLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 19, 0, 295), 38, 1));
		mainPanel.add(lockLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 9, 0, 0), 10, 1));
		mainPanel.add(buttonPanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 12), 0, 0));
		clientScroll.getViewport().add(clientTable, null);
		detailsScroll.getViewport().add(detailsTable, null);
		buttonPanel.add(exitButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 6, 0, 2), 45, 0));
		buttonPanel.add(addImageButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 0, 2), 21, 0));
		// helpKey is set by the constructor before jbInit runs, so the Help button appears only
		// for a non-empty key.
		if(helpKey != null && helpKey.length() > 0)
		{
			buttonPanel.add(helpButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
			   ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 0, 2), 41, 0));
		}
		buttonPanel.add(detailsButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
		   ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 19, 2), 13, 0));
		// The details widgets start hidden; Details_ActionListener shows and hides them.
		detailsScroll.setVisible(false);
		detailsLabel.setVisible(false);
		resetPanel.setVisible(false);
		usbResetButton.setVisible(false);
		reserveCheckBox.setVisible(false);
		mainPanel.add(detailsScroll, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
		   ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 19, 18, 0), -66, -317));
		mainPanel.add(detailsLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
		   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 19, 0, 316), 40, 1));
		mainPanel.add(resetPanel, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0
		   ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));
		resetPanel.add(usbResetButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
		   ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(24, 6, 0, 2), 23, 0));
		resetPanel.add(reserveCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
		   ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 6, 8, 2), 7, 0));
	}

    /**
     * If the bundle fails to load, helpBundle stays null, so the lookup below fails too and is
     * logged as a browser failure.
     */
    private void Help_ActionListener()
	{
		ResourceBundle helpBundle = null;

		try
		{	
			Trace.logInfo( "Help", "Loading Help.properties resource bundle");
			helpBundle = ResourceBundle.getBundle("com.valtarex.vm.Help");
			Trace.logInfo( "Help", "Successfully loaded Help.properties");
		}
		catch (Exception e)
		{
			Trace.logError( "Help", "FAILED TO LOAD com.valtarex.vm.Help");
		}
			
		try
        {
	        LaunchBrowserHelp.showPage(helpBundle.getString("IDH_HELP_CONTENTS_AND_INDEX"));
        }
        catch (Exception e1)
        {
            Trace.logError( "Help", "Failed to launch default browser", e1);
        }
    }

    private void CheckBoxReserve_ActionListener()
	{
		try
		{
			// Sends the box's current state; on failure the box is not reverted.
			session.cmdReserveKVM(reserveCheckBox.isSelected());
		}
		catch(Exception e)
		{
			Trace.logError( "VirtualMedia", e.getMessage(), e);
			JOptionPane.showMessageDialog(this, "Reserve KVM failed", "Reserve KVM Failed", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private void USB_Reset_ActionListener()
	{
		// The reset is sent only after the user confirms; an IOException is logged and reported to
		// the user.
		int confirmReset = JOptionPane.showConfirmDialog(this, resources.getString("JFrameVirtualMedia_RESETTING_USB_CONNECTION"), resources.getString("JFrameVirtualMedia_USB_RESET_SELECTED"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

		if(confirmReset == JOptionPane.YES_OPTION)
		{
			try
			{
				session.cmdUsbReset((short)-1);
			}
			catch(IOException e)
			{
				Trace.logError( "VirtualMedia", e.getMessage(), e);
				JOptionPane.showMessageDialog(this, resources.getString("JFrameVirtualMedia_USB_RESET_FAILED"), resources.getString("JFrameVirtualMedia_OPERATION_FAILED"), JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	/**
	 * Toggles the details section, swapping the arrow icon and repacking; with debugFlag set,
	 * hiding is followed straight away by showing again.
	 */
	private void Details_ActionListener()
	{
        if(detailsShown)
        {
            detailsScroll.setVisible(false);
            detailsLabel.setVisible(false);
            resetPanel.setVisible(false);
            usbResetButton.setVisible(false);
            reserveCheckBox.setVisible(false);
            try
            {
                ImageIcon icDNArrow = new ImageIcon(((jframeClass == null) ? (jframeClass 
                        = classForName("com.valtarex.vm.JFrameVirtualMedia")) : jframeClass).getResource("images/dnarrow.gif"));
                detailsButton.setIcon(icDNArrow);
            }
            catch(Exception e)
            {
                Trace.logError( "VirtualMedia", e.getMessage(), e);
            }
            this.pack();
            detailsShown = false;
            if (!debugFlag)
                return;
        }
        detailsScroll.setVisible(true);
        detailsLabel.setVisible(true);
        resetPanel.setVisible(true);
        usbResetButton.setVisible(true);
        reserveCheckBox.setVisible(true);
        try
        {
            ImageIcon icUPArrow = new ImageIcon(((jframeClass == null) ? (jframeClass
                    = classForName("com.valtarex.vm.JFrameVirtualMedia")) : jframeClass).getResource("images/uparrow.gif"));
            detailsButton.setIcon(icUPArrow);
        }
        catch(Exception e)
        {
            Trace.logError( "VirtualMedia", e.getMessage(), e);
        }
        this.pack();
        detailsShown = true;
	}

    private ImageIcon loadIcon(String iconName)
    {
        // Returns null when building the icon throws, for example when the image resource is
        // missing.
        ImageIcon icImage = null;

        try
        {
            icImage = new ImageIcon(((jframeClass == null) ? (jframeClass 
                = classForName("com.valtarex.vm.JFrameVirtualMedia")) : jframeClass).getResource(iconName));

            if(icImage == null)
                Trace.logError( "VirtualMediaTrace", "Failed to load icon " + iconName);
        }
        catch(Exception e)
        {
            Trace.logError( "VirtualMediaTrace", "Failed to load icon " + iconName, e);
        }

        return icImage;
    }

    String timeFormat(int nTime)
    {
        String strTime = "";

        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as 01, 02 and 05
        // joined by the separator resource; hours past 99 print with more digits.
        int nHours = nTime / 3600;
        nTime -= nHours * 3600;
        int nMinutes = nTime / 60;
        nTime -= nMinutes * 60;
        int nSeconds = nTime;

        String strTimeSeparator = resources.getString("JFrameVirtualMedia_TIME_SEPARATOR");

        strTime = (nHours > 9 ? ("" + nHours) : ("0" + nHours)) + strTimeSeparator + (nMinutes > 9 ? ("" + nMinutes) : ("0" + nMinutes)) + strTimeSeparator + (nSeconds > 9 ? ("" + nSeconds) : ("0" + nSeconds));
        return strTime;
    }

    /**
     * Asks for an image file and derives its type and sector size from the extension. Unknown
     * extensions and files already listed are refused; otherwise the drive is added and the client
     * model is rebuilt.
     */
    private void actionPerformedAddImage()
    {
        boolean dummyLoop = true;

        do
        {
            JFileChooser fileChooser = new JFileChooser();
            JFrameVirtualMedia$FileFilterISO fileFilter = new JFrameVirtualMedia$FileFilterISO(this);
            fileChooser.setFileFilter(fileFilter);
            int nFileSelect = fileChooser.showOpenDialog(null);
            fileChooser.setAcceptAllFileFilterUsed(false);
            if(nFileSelect == JFileChooser.APPROVE_OPTION)
            {
                File fileToAdd = fileChooser.getSelectedFile();
                int nFileType = -1;
                int nSectorSize = 512;
                // Runs once: .iso or .img breaks out with its type, and any other name shows an
                // error and returns. With debugFlag set, even a match reaches the error.
                do
                {
                    if(fileToAdd.getName().toLowerCase().endsWith(resources.getString("JFrameVirtualMedia_DOT_ISO")))
                    {
                        nFileType = 5; // CD-ROM image
                        nSectorSize = 2048;
                        if (!debugFlag)
                            break;
                    }
                    if(fileToAdd.getName().toLowerCase().endsWith(resources.getString("JFrameVirtualMedia_DOT_IMG")))
                    {
                        nFileType = 6; // floppy image
                        nSectorSize = 512;
                        if (!debugFlag)
                            break;
                    }
                    JOptionPane.showMessageDialog(this, resources.getString("JFrameVirtualMedia_UNKNOWN_FILE_TYPE"), resources.getString("JFrameVirtualMedia_CANNOT_ADD_IMAGE_FILE"), JOptionPane.ERROR_MESSAGE);
                    return;
                } while(dummyLoop);
                if(localDrives.isFileAlreadyInList(fileToAdd.getAbsolutePath()))
                {
                    JOptionPane.showMessageDialog(this, resources.getString("JFrameVirtualMedia_FILE_ALREADY_AVAILABLE_FOR_MAPPING"), resources.getString("JFrameVirtualMedia_FILE_NOT_ADDED"), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                try
                {
                    // The sector count is worked out as in drop: file length divided by sector
                    // size, truncated.
                    localDrives.addDriveFromImageFile(nFileType, fileToAdd.getAbsolutePath(), nSectorSize, (int)(fileToAdd.length()/nSectorSize));
                    clientTable.setAutoCreateColumnsFromModel(false);
                    JFrameVirtualMedia$TableModelClient clientModel = new JFrameVirtualMedia$TableModelClient(this);
                    clientTable.setModel(clientModel);
                    break;
                }
                catch(ExceptionRequestFailed e)
                {
                    JOptionPane.showMessageDialog(this, resources.getString("JFrameVirtualMedia_UNKNOWN_FILE_TYPE"), resources.getString("JFrameVirtualMedia_CANNOT_ADD_IMAGE_FILE"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            break;
        } while(dummyLoop);
    }

    /**
     * Opens the window on its own with no session parameters and no help key; init is not called,
     * so session stays null.
     */
    public static void main(String args[])
    {
        try
        {
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        }
        catch (Exception doNothing)
        {
            // If the system look and feel cannot be set, no window is opened.
            return;
        }
        
        try
        {
        	boolean bLockState = false;
        	
        	(new JFrameVirtualMedia(null, new LocalDrives(false), bLockState, null)).setVisible(true);
        }
        catch(Exception e)
        {
            System.out.println(e.getMessage());
        }
        int nThread = 0;
        nThread++;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so catch(Exception) blocks
     * around icon loading do not catch it.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException ex)
        {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(ex);
            throw error;
        }
    }
}

/*
 * Lists the users connected to an appliance. Showing the dialog registers it with the
 * ApplianceSession as a connected-users listener and sends a request for the current users. The
 * session then passes the answer to connectedUsersResponse, which replaces the list contents.
 * Hiding the dialog, including through the OK button, unregisters the listener but does not
 * dispose the dialog, so showing it again sends a fresh request.
 */
package com.valtarex.video;

import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This dialog shows the users who are currently connected to the appliance
 */

public class JDialogConnectedUsers extends JDialogCentered implements InterfaceConnectedUsersListener
{
    static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.video.Res");
    JPanel listPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JButton okButton = new JButton();
    JScrollPane listScrollPane = new JScrollPane();
    JList userList = new JList();
    DefaultListModel userListModel = new DefaultListModel();
    /**
     * Must be non-null: jbInit reads the appliance name from it for the title, and every call to
     * setVisible uses it.
     */
    ApplianceSession session;
    GridBagLayout listLayout = new GridBagLayout();
    GridBagLayout buttonLayout = new GridBagLayout();
    GridBagLayout contentLayout = new GridBagLayout();

    String name;

    //Constructor
    public JDialogConnectedUsers(Frame frame, ApplianceSession session, String name) throws HeadlessException
    {
        // Created modeless, so the user can keep working while the list is open.
        super(frame, false);

        this.session = session;
        this.name = name;

        try
        {
            jbInit(frame);
            pack();
        }
        catch (Exception ex)
        {}

        this.getRootPane().setDefaultButton(okButton);
    }

    //Component initialization
    private void jbInit(Frame frame) throws Exception
    {
        getContentPane().setLayout(contentLayout);
        listPanel.setLayout(listLayout);
        buttonPanel.setLayout(buttonLayout);
        okButton.setText(resourceManager.getString("JDialogConnectedUsers_OK"));
        okButton.addActionListener(new ActionListener()
                                   {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                           jButtonOK_actionPerformed(e);
                                       }
                                   });
        this.setResizable(true);
        // MessageFormat puts the appliance name into placeholder {0} of the localized title
        // pattern.
        this.setTitle(MessageFormat.format(resourceManager.getString("JDialogConnectedUsers_ConnectedUsers_Title"), new Object[]{session.getApplianceName(
        )}));
        getContentPane().add(listPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                                               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 1, 0, 0), 0, 0));
        getContentPane().add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                                                                 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 1, 0, 0), 0, 0));
        buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                         ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 50, 9, 50), 12, 0));
        listPanel.add(listScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                                             ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 7, 4), 50, 50));
        // The list sits in the scroll pane's viewport, so a long list scrolls instead of growing
        // the dialog.
        listScrollPane.getViewport().add(userList, null);
        userList.setModel(userListModel);
    }

    //Hides the dialog when the OK button is pressed
    void jButtonOK_actionPerformed(ActionEvent e)
    {
        // Goes through the overridden setVisible, so the listener is unregistered as well.
        setVisible(false);
    }

    public void setVisible(boolean state)
    {
        if (state)
        {
            // The listener is registered before the request is sent, so a reply to that request
            // finds the dialog already listening.
            session.registerConnectedUsersListener(this);
            try
            {
                session.cmdGetConnectedUsers();
            }
            catch (IOException ex)
            {
                // ignored; the listener stays registered
            }
        }
        else
        {
            // Once unregistered, responses no longer change the hidden dialog's list.
            session.unregisterConnectedUsersListener(this);
        }
        // The superclass call comes last, so on show the request has already been sent before the
        // dialog appears.
        super.setVisible(state);
    }

    /**
     * Rebuilds the list from users alone; users must be non-null, and an empty array leaves the
     * list empty.
     */
    public void connectedUsersResponse(int count, String[] users)
    {
        // remove all users from the list
        userListModel.clear();

        // add all the new entries to the list
        for (int i = 0; i < users.length; ++i)
        {
            userListModel.addElement(users[i]);
        }
    }
}

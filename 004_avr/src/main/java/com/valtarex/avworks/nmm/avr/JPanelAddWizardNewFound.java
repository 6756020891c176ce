/*
 * Shows the new appliances that the locate page stored under NewAppliances, listed by MAC address,
 * and lets the user pick exactly one. The constructor calls onInit, which installs the renderer
 * and an empty DefaultListModel; onSetActive relies on that model type when it refills the list
 * each time the page is shown. onNext checks the selection. With one row chosen it stores that
 * AidpDiscoverInfo under SelectedAppliance and returns 6. Otherwise it queues a message and
 * returns 5.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.IconNameValue;
import com.valtarex.lib.gui.renderers.ListCellRendererIconName;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.protocols.aidp.AidpDiscoverInfo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class JPanelAddWizardNewFound
    extends JPanel
    implements InterfaceWizardPanel
{
    static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");
    private JDialogWizard wizard = null;
    private int pageId = -1;
    private String title = "";
    /**
     * Replaced in the constructor by the wizard's ProductType array, which supplies the {0}
     * argument of the selection text.
     */
    private Object[] productType = { "<PRODUCT TYPE>" };
    JWrappingLabel headerLabel = new JWrappingLabel();
    JWrappingLabel selectLabel = new JWrappingLabel();
    JLabel foundLabel = new JLabel();
    JScrollPane listScrollPane = new JScrollPane();
    /**
     * Each row is an IconNameValue that displays a MAC address and carries the matching
     * AidpDiscoverInfo as its value.
     */
    JList applianceList = new JList();
    GridBagLayout layout = new GridBagLayout();
    
    public JPanelAddWizardNewFound(JDialogWizard wiz, int id, String title)
        throws ExceptionConstructorFailed
    {
        this.wizard = wiz;
        this.pageId = id;
        this.title = title;
        this.productType = (Object[]) this.wizard.getValue("ProductType");
        
        try
        {
            // Build errors are logged and rethrown as ExceptionConstructorFailed.
            jbInit();
        } catch (Exception e)
        {
            Trace.logError("Wizard", "Unable to initialize panel");
            throw new ExceptionConstructorFailed();
        }
        onInit();
    }
    
    /**
     * Rows are fixed by gridy rather than by call order: header 0, selection text 1, found label
     * 2, list 3. The scroll pane keeps a 200x132 preferred size, stretches only vertically and
     * takes the spare height through its 0.5 weight.
     */
    void jbInit()
        throws Exception
    {
        String applianceName = AVWorksBranding.getApplianceName(false);
        final Object[] applianceNames = { applianceName };
        headerLabel.setText(MessageFormat.format(resourceManager
            .getString("JPanelAddWizardNewFound_The_following_new_0"), applianceNames));
        this.setLayout(layout);
        selectLabel.setText(MessageFormat.format(resourceManager
            .getString("JPanelAddWizardNewFound_Select_the_new_0_that"), productType));
        foundLabel.setText(resourceManager.getString("JPanelAddWizardNewFound_Found_"));
        listScrollPane.setPreferredSize(new Dimension(200, 132));
        this.add(headerLabel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER,
                                                     GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(selectLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.BOTH, new Insets(12, 0, 0, 0), 0, 0));
        this.add(listScrollPane, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.5, GridBagConstraints.NORTHWEST,
                                                        GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        listScrollPane.getViewport().add(applianceList, null);
        this.add(foundLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.NONE, new Insets(12, 0, 0, 0), 0, 0));
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public int getID()
    {
        return pageId;
    }
    
    /**
     * Runs from the constructor after jbInit; the cast in onSetActive depends on the
     * DefaultListModel set here.
     */
    public void onInit()
    {
        Trace.logInfo("Wizard", "New Found onInit setting List model and renderer");
        applianceList.setCellRenderer(new ListCellRendererIconName());
        applianceList.setModel(new DefaultListModel());
    }
    
    public void onSetActive()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // The button and default masks are passed as bare numbers, unlike the named
                // constants used by the config-OK page.
                wizard.setWizardButtons(11);
                wizard.setDefaultButton(2);
                final DefaultListModel model = (DefaultListModel) applianceList.getModel();
                // Cleared first so that showing the page again, for example after Back and a new
                // search, does not duplicate rows.
                model.removeAllElements();
                AidpDiscoverInfo[] discoverResults =
                    (AidpDiscoverInfo[]) wizard.getValue("NewAppliances");
                Trace.logInfo("DsAddWizard", "New Found onSetActive NewCount=" + discoverResults.length);
                
                for (int ii = 0; ii < discoverResults.length; ii++)
                {
                    String macAddress = discoverResults[ii].getMacAddress().getString();
                    // Empty icon name; the MAC string is the visible text, and the discovery
                    // record rides along as the value.
                    model.addElement(new IconNameValue("", macAddress, discoverResults[ii]));
                    Trace.logInfo("DsAddWizard", "New Found page Added " + macAddress);
                }
                applianceList.setSelectedIndex(0);
            }
        });
    }
    
    /**
     * Example: with two rows selected, the second message is queued and 5 is returned; with one
     * row, it is stored and 6 is returned. Message.invokeLater queues the dialog rather than
     * showing it inside this call.
     */
    public int onNext()
    {
        String applianceName = AVWorksBranding.getApplianceName(false);
        final Object[] applianceNames = { applianceName };
        Object[] elements = applianceList.getSelectedValues();
        if (elements.length == 0)
        {
            Message.invokeLater(this, MessageFormat.format(resourceManager
                .getString("JPanelAddWizardNewFound_You_have_not_selected"), applianceNames), applianceList);
            return 5;
        } else if (elements.length != 1)
        {
            Message.invokeLater(this, MessageFormat.format(resourceManager
                .getString("JPanelAddWizardNewFound_You_may_only_select_a"), applianceNames), applianceList);
            return 5;
        } else
        {
            // Unwraps the IconNameValue built in onSetActive to get back the original
            // AidpDiscoverInfo.
            AidpDiscoverInfo selectedAppliance =
                (AidpDiscoverInfo) ((IconNameValue) elements[0]).getValue();
            wizard.putValue("SelectedAppliance", selectedAppliance);
            return 6;
        }
    }
    
    public int onBack()
    {
        return wizard.getPreviousPageID();
    }
    
    public boolean onFinish()
    {
        return true;
    }
    
    public void onDestroy()
    {
    }
    
}

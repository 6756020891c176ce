package com.valtarex.avworks.nmm.common.authentication;

import com.valtarex.avworks.nmm.common.AmpController;
import com.valtarex.avworks.nmm.common.Appliance;
import com.valtarex.avworks.nmm.common.InterfaceAmpPanelController;
import com.valtarex.avworks.nmm.common.model.ApplianceRequest;
import com.valtarex.avworks.nmm.common.model.AuthSupport;
import com.valtarex.avworks.nmm.common.model.DefaultFeatureSupport;
import com.valtarex.avworks.nmm.common.model.LdapSupport;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The authentication page of the management panel: whether the appliance's local user database
 * and LDAP are used, and the LDAP settings the appliance model registers. Subclasses tell whether
 * LDAP is available and whether the simple LDAP options are used.
 */
public abstract class AuthSettingsPanelController extends InterfaceAmpPanelController
{
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.common.Res");

	private JCheckBox localEnabled = new JCheckBox();
	private JCheckBox ldapEnabled = new JCheckBox();
	private JPanel ldapFields = new JPanel(new GridBagLayout());
	private HashMap fieldsByKey = new HashMap();
	/** The settings the appliance holds as numbers. */
	private HashSet numericKeys = new HashSet();

	public AuthSettingsPanelController(AmpController controller) throws Exception
	{
		super(controller, resources.getString("AuthSettingsPanelController_Name"),
			resources.getString("AuthSettingsPanelController_Title"),
			resources.getString("AuthSettingsPanelController_Description"), "IDH_SETTINGS_AUTHENTICATION");
		view = createView();
		getContentPane().add(view);
	}

	/**
	 * @return true if the appliance offers LDAP authentication
	 */
	public abstract boolean isLDAPAuthAvailable();

	/**
	 * @return true if only the simple LDAP options are offered
	 */
	public abstract boolean useSimpleLDAPAuth();

	public Component createView()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		localEnabled.setText(resources.getString("AuthSettingsPanelController_Local"));
		ldapEnabled.setText(resources.getString("AuthSettingsPanelController_LDAP"));
		ActionListener checkListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (updatingViews)
				{
					return;
				}
				Appliance appliance = controller.getAppliance();
				if (e.getSource() == localEnabled)
				{
					appliance.getLocalAuthSupport().setIsEnabled(localEnabled.isSelected());
				}
				else
				{
					appliance.getLdapSupport().setIsEnabled(ldapEnabled.isSelected());
					setEnabled(ldapFields, ldapEnabled.isSelected());
				}
				setIsModified(true);
			}
		};
		localEnabled.addActionListener(checkListener);
		ldapEnabled.addActionListener(checkListener);
		GridBagConstraints c = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(4, 8, 4, 8), 0, 0);
		panel.add(localEnabled, c);
		panel.add(ldapEnabled, c);
		panel.add(ldapFields, c);
		c.weighty = 1.0;
		panel.add(new JLabel(), c);
		return panel;
	}

	private static void setEnabled(JPanel panel, boolean enabled)
	{
		Component[] components = panel.getComponents();
		for (int i = 0; i < components.length; i++)
		{
			components[i].setEnabled(enabled);
		}
	}

	/**
	 * Builds one field for each LDAP setting of the appliance model.
	 */
	private void buildLdapFields(LdapSupport ldap)
	{
		ldapFields.removeAll();
		fieldsByKey.clear();
		if (!(ldap instanceof DefaultFeatureSupport))
		{
			return;
		}
		final DefaultFeatureSupport settings = (DefaultFeatureSupport)ldap;
		String[] keys = settings.getKeys();
		for (int i = 0; i < keys.length; i++)
		{
			final String key = keys[i];
			if (key.endsWith("_PRIORITY"))
			{
				continue; // the order follows the enabled check boxes
			}
			String fieldKey = settings.getFieldResourceKey(key);
			String label = (fieldKey == null) ? key : controller.getResource(fieldKey);
			JComponent field;
			if (settings.isBoolean(key))
			{
				final JCheckBox box = new JCheckBox(label);
				box.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						changed(key, Boolean.valueOf(box.isSelected()));
					}
				});
				field = box;
				ldapFields.add(box, new GridBagConstraints(0, i, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(2, 20, 2, 4), 0, 0));
			}
			else
			{
				final JTextField text = new JTextField(24);
				text.getDocument().addDocumentListener(new DocumentListener()
				{
					public void insertUpdate(DocumentEvent e)
					{
						changed(key, text.getText());
					}

					public void removeUpdate(DocumentEvent e)
					{
						changed(key, text.getText());
					}

					public void changedUpdate(DocumentEvent e)
					{
					}
				});
				field = text;
				ldapFields.add(new JLabel(label), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(2, 20, 2, 4), 0, 0));
				ldapFields.add(text, new GridBagConstraints(1, i, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
			}
			fieldsByKey.put(key, field);
		}
	}

	private void changed(String key, Object value)
	{
		if (updatingViews)
		{
			return;
		}
		// numbers stay numbers when the user edits them
		if (numericKeys.contains(key) && value instanceof String)
		{
			try
			{
				value = Integer.valueOf(((String)value).trim());
			}
			catch (NumberFormatException e)
			{
				// left as text; validateInputFields refuses it with a message
			}
		}
		if (controller.getAppliance().setAmpValue(key, value))
		{
			setIsModified(true);
		}
	}

	protected boolean initializeImpl() throws Exception
	{
		Appliance appliance = controller.getAppliance();
		appliance.getLocalAuthSupport().loadValues();
		boolean ldapAvailable = isLDAPAuthAvailable() && appliance.getLdapSupport() != null;
		ldapEnabled.setVisible(ldapAvailable);
		ldapFields.setVisible(ldapAvailable);
		if (ldapAvailable)
		{
			appliance.getLdapSupport().loadValues();
			buildLdapFields(appliance.getLdapSupport());
		}
		updateViews();
		return true;
	}

	protected void updateViewsImpl() throws Exception
	{
		Appliance appliance = controller.getAppliance();
		localEnabled.setSelected(appliance.getLocalAuthSupport().getIsEnabled());
		if (ldapEnabled.isVisible())
		{
			ldapEnabled.setSelected(appliance.getLdapSupport().getIsEnabled());
			Iterator keys = fieldsByKey.keySet().iterator();
			while (keys.hasNext())
			{
				Object key = keys.next();
				Object field = fieldsByKey.get(key);
				Object value = appliance.getValue(key);
				if (value instanceof Integer)
				{
					numericKeys.add(key);
				}
				if (field instanceof JCheckBox)
				{
					((JCheckBox)field).setSelected(Boolean.TRUE.equals(value));
				}
				else
				{
					((JTextField)field).setText((value == null) ? "" : value.toString());
				}
			}
			setEnabled(ldapFields, ldapEnabled.isSelected());
		}
	}

	public boolean validateInputFields()
	{
		Iterator keys = numericKeys.iterator();
		while (ldapEnabled.isVisible() && ldapEnabled.isSelected() && keys.hasNext())
		{
			Object key = keys.next();
			Object value = controller.getAppliance().getValue(key);
			if (!(value instanceof Integer))
			{
				String fieldKey = setErrorFieldFocus(key);
				String label = (fieldKey == null) ? key.toString() : removeColon(controller.getResource(fieldKey));
				Message.show(controller.getMainFrame(), MessageFormat.format(resources.getString("AuthSettingsPanelController_Not_a_number"),
					new Object[] { label, value }));
				return false;
			}
		}
		return true;
	}

	protected boolean applyValuesImpl() throws Exception
	{
		Appliance appliance = controller.getAppliance();
		ApplianceRequest request = new ApplianceRequest();
		AuthSupport local = appliance.getLocalAuthSupport();
		local.applyValues(request);
		if (ldapEnabled.isVisible())
		{
			appliance.getLdapSupport().applyValues(request);
		}
		request.sendSetRequest(appliance);
		return true;
	}

	protected String setErrorFieldFocus(Object errorToken)
	{
		Object field = fieldsByKey.get(errorToken);
		if (field instanceof JComponent)
		{
			((JComponent)field).requestFocusInWindow();
		}
		LdapSupport ldap = controller.getAppliance().getLdapSupport();
		return (ldap == null) ? null : ldap.getFieldResourceKey(errorToken);
	}
}

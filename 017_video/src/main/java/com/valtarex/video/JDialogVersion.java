package com.valtarex.video;

import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * About box of the video viewer: the product name of the application, the viewer version and
 * copyright, and what the session runs: appliance, protocol and its version, video encoding and
 * colour depth.
 */
public class JDialogVersion extends JDialogCentered
{
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

	private JButton okButton = new JButton();

	public JDialogVersion(Frame parent, ApplianceSession session, boolean bNEC, boolean bStingray, boolean bNautilusObwi)
	{
		super(parent, resources.getString("JDialogVersion_Title"), true);

		String szProduct;
		if (bNEC)
			szProduct = resources.getString("JDialogVersion_Product_NEC");
		else if (bStingray)
			szProduct = resources.getString("JDialogVersion_Product_Stingray");
		else if (bNautilusObwi)
			szProduct = resources.getString("JDialogVersion_Product_NautilusObwi");
		else
			szProduct = BrandNaming.getString("vsvProductName", resources.getString("JDialogVersion_Product"));

		String szVersion = JDialogVersion.class.getPackage() == null ? null : JDialogVersion.class.getPackage().getImplementationVersion();
		if (szVersion == null)
			szVersion = resources.getString("JDialogVersion_Unknown_Version");

		String szEncoding = resources.getString(session.getVideoEncodingType() == 2 ? "JDialogVersion_Encoding_DVC" : "JDialogVersion_Encoding_AVC");

		JPanel textPanel = new JPanel(new GridLayout(0, 1, 0, 4));
		textPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
		textPanel.add(new JLabel(szProduct));
		textPanel.add(new JLabel(MessageFormat.format(resources.getString("JDialogVersion_Version"), new Object[] { szVersion })));
		textPanel.add(new JLabel(BrandNaming.getString("CopyrightNotice", resources.getString("JDialogVersion_Copyright"))));
		textPanel.add(new JLabel(" "));
		textPanel.add(new JLabel(MessageFormat.format(resources.getString("JDialogVersion_Appliance"),
				new Object[] { session.getApplianceName(), session.getApplianceIP() })));
		textPanel.add(new JLabel(MessageFormat.format(resources.getString("JDialogVersion_Protocol"),
				new Object[] { session.getProtocolType(), String.valueOf(session.getProtocolVersion()) })));
		textPanel.add(new JLabel(MessageFormat.format(resources.getString("JDialogVersion_Video"),
				new Object[] { szEncoding, new Integer(session.getColorDepth()) })));

		okButton.setText(resources.getString("JDialogVersion_OK"));
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
				dispose();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(okButton);
		getContentPane().add(textPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		setResizable(false);
		pack();
		setLocationRelativeTo(parent);
	}
}

package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modeless dialog to tune the appliance's video capture by hand: brightness, contrast, the
 * capture position and width, the pixel phase, and the noise and priority thresholds. Each
 * slider sends its value when it is let go. The values shown come from the session's saved data
 * and then from the appliance, which reports them in answer to the video setup request.
 */
public class JDialogManualVideoAdjust extends JDialogCentered
{
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

	/** Slider indices. */
	static final int BRIGHTNESS = 0, CONTRAST = 1, HORZ_POSITION = 2, VERT_POSITION = 3, CAPTURE_WIDTH = 4,
			PIXEL_FINE = 5, NOISE_THRESHOLD = 6, PRIORITY_THRESHOLD = 7;

	private static final String[] LABEL_KEYS = { "JDialogManualVideoAdjust_Brightness", "JDialogManualVideoAdjust_Contrast",
		"JDialogManualVideoAdjust_Horizontal_Position", "JDialogManualVideoAdjust_Vertical_Position",
		"JDialogManualVideoAdjust_Capture_Width", "JDialogManualVideoAdjust_Pixel_Phase",
		"JDialogManualVideoAdjust_Noise_Threshold", "JDialogManualVideoAdjust_Priority_Threshold" };

	private static final int[] MAXIMUM = { 127, 127, 1023, 1023, 4095, 31, 255, 255 };

	private ApplianceSession session;

	private JSlider[] sliders = new JSlider[LABEL_KEYS.length];

	private JLabel[] valueLabels = new JLabel[LABEL_KEYS.length];

	private JLabel resolutionLabel = new JLabel(" ");

	private JButton autoButton = new JButton();

	private JToggleButton testPatternButton = new JToggleButton();

	private JButton closeButton = new JButton();

	/** Set while values from the appliance are shown, so they are not sent back. */
	private boolean updating = false;

	private boolean closed = false;

	/**
	 * @param helpPath the help location of the session; without one there is no Help button
	 */
	public JDialogManualVideoAdjust(Frame parent, ApplianceSession session, final String helpPath)
	{
		super(parent, resources.getString("JDialogManualVideoAdjust_Title"), false);
		this.session = session;

		JPanel sliderPanel = new JPanel(new GridBagLayout());
		sliderPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		for (int i = 0; i < sliders.length; i++)
		{
			final int nIndex = i;
			sliders[i] = new JSlider(0, MAXIMUM[i], 0);
			valueLabels[i] = new JLabel("0");
			sliders[i].addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					valueLabels[nIndex].setText(String.valueOf(sliders[nIndex].getValue()));
					if (!updating && !sliders[nIndex].getValueIsAdjusting())
					{
						sendValue(nIndex, sliders[nIndex].getValue());
					}
				}
			});
			sliderPanel.add(new JLabel(resources.getString(LABEL_KEYS[i])), new GridBagConstraints(0, i, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 8), 0, 0));
			sliderPanel.add(sliders[i], new GridBagConstraints(1, i, 1, 1, 1, 0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 8), 0, 0));
			sliderPanel.add(valueLabels[i], new GridBagConstraints(2, i, 1, 1, 0, 0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 20, 0));
		}
		sliderPanel.add(resolutionLabel, new GridBagConstraints(0, sliders.length, 3, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(6, 0, 2, 0), 0, 0));

		autoButton.setText(resources.getString("JDialogManualVideoAdjust_Auto_Adjust"));
		autoButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					JDialogManualVideoAdjust.this.session.cmdAutoAdjustVideo();
					JDialogManualVideoAdjust.this.session.cmdVideoSetup();
				}
				catch (IOException ex)
				{
					Trace.logError("VideoViewerTrace", ex.getMessage(), ex);
				}
			}
		});
		testPatternButton.setText(resources.getString("JDialogManualVideoAdjust_Test_Pattern"));
		testPatternButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					JDialogManualVideoAdjust.this.session.cmdVideoTestPattern(testPatternButton.isSelected());
				}
				catch (IOException ex)
				{
					Trace.logError("VideoViewerTrace", ex.getMessage(), ex);
				}
			}
		});
		closeButton.setText(resources.getString("JDialogManualVideoAdjust_Close"));
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(autoButton);
		buttonPanel.add(testPatternButton);
		buttonPanel.add(closeButton);
		if (helpPath != null)
		{
			JButton helpButton = new JButton(resources.getString("JDialogManualVideoAdjust_Help"));
			helpButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					EanHelp.displayHelpTopic(JDialogManualVideoAdjust.this, helpPath, "manual_video_adjust");
				}
			});
			buttonPanel.add(helpButton);
		}

		getContentPane().add(sliderPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				setVisible(false);
			}
		});
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Shows the saved values of the session and asks the appliance for its current ones.
	 */
	public void initDialogManualVideoAdjust()
	{
		ApplianceSessionInfo info = session.getPersistentData();
		UpdateDisplay(info.getBrightness(), info.getContrast(), info.getCaptureHorzPosition(), info.getCaptureVertPosition(),
				info.getCaptureWidth(), info.getPixelFineAdjust(), info.getVideoWidth(), info.getVideoHeight(),
				info.getNoiseThreshold(), info.getPriorityPixelThreshold());
		try
		{
			session.cmdVideoSetup();
		}
		catch (IOException e)
		{
			Trace.logError("VideoViewerTrace", e.getMessage(), e);
		}
	}

	/**
	 * Shows the values the appliance reported; called from the session's thread.
	 */
	public void UpdateDisplay(final short nBrightness, final short nContrast, final short nHorzPosition, final short nVertPosition,
			final short nCaptureWidth, final short nPixelFine, final short nXResolution, final short nYResolution,
			final short nNoiseThreshold, final short nPriorityThreshold)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				updating = true;
				int[] anValues = { nBrightness, nContrast, nHorzPosition, nVertPosition, nCaptureWidth, nPixelFine,
					nNoiseThreshold, nPriorityThreshold };
				for (int i = 0; i < sliders.length; i++)
				{
					sliders[i].setValue(anValues[i]);
				}
				resolutionLabel.setText(MessageFormat.format(resources.getString("JDialogManualVideoAdjust_Resolution"),
						new Object[] { String.valueOf(nXResolution), String.valueOf(nYResolution) }));
				updating = false;
			}
		});
	}

	private void sendValue(int nIndex, int nValue)
	{
		Trace.logInfo("VideoViewerTrace", "JDialogManualVideoAdjust slider " + nIndex + " value " + nValue);
		try
		{
			switch (nIndex)
			{
			case BRIGHTNESS:
				session.cmdVideoBrightness(nValue);
				break;
			case CONTRAST:
				session.cmdVideoContrast(nValue);
				break;
			case HORZ_POSITION:
				session.cmdVideoHorzCapture(nValue);
				break;
			case VERT_POSITION:
				session.cmdVideoVertCapture(nValue);
				break;
			case CAPTURE_WIDTH:
				session.cmdVideoWidth(nValue);
				break;
			case PIXEL_FINE:
				session.cmdVideoFine(nValue);
				break;
			case NOISE_THRESHOLD:
				session.cmdVideoNoiseThreshold(nValue);
				break;
			case PRIORITY_THRESHOLD:
				session.cmdVideoPriorityThreshold(nValue);
				break;
			}
		}
		catch (IOException e)
		{
			Trace.logError("VideoViewerTrace", e.getMessage(), e);
		}
	}

	/**
	 * Hiding the dialog closes it; the session is told so it can open a new one next time.
	 */
	public void setVisible(boolean bVisible)
	{
		super.setVisible(bVisible);
		if (!bVisible && !closed)
		{
			closed = true;
			dispose();
			session.closingManualVideoAdjustDlg();
		}
	}
}

package com.valtarex.lib.gui.propsheet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Template for a property-sheet page. Every lifecycle callback accepts or does nothing, so a page
 * copied from it can be shown and closed without blocking the sheet.
 */
public class JPanelPropertySheetPageTemplate
	extends JPanel
	implements InterfacePropertySheetPanel
{
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.lib.gui.propsheet.Res");
	JPanel                 content              = new JPanel();
	GridBagLayout          contentLayout        = new GridBagLayout();
	GridBagLayout          layout               = new GridBagLayout();
	protected JDialogPropertySheet sheet;
	private boolean                initialized   = false;
	private boolean                changed       = false;
	private boolean                helpShown     = false;

	/**
	 * Throws ExceptionConstructorFailed if sheet is null or the layout setup fails. The sheet is
	 * stored only after the layout succeeded.
	 */
	public JPanelPropertySheetPageTemplate (JDialogPropertySheet sheet)
	throws ExceptionConstructorFailed
	{
		super();
		if (sheet == null) {
			Trace.logError("JPanelPropertySheetPageTemplate", "invalid argument");
			throw new ExceptionConstructorFailed();
		}
		try {
			jbInit();
		} catch(Exception ex) {
			Trace.logError("JPanelPropertySheetPageTemplate", "jbInit failed");
			throw new ExceptionConstructorFailed();
		}
		this.sheet = sheet;
	}

	/**
	 * The content panel fills the whole page: weights 1.0 and BOTH fill, with no insets.
	 */
	void jbInit()
	throws Exception
	{
		content.setLayout(contentLayout);
		this.setLayout(layout);
		this.add(content, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	public boolean onInit()
	{
		return true;
	}

	public void onSetActive()
	{
	}

	public boolean onOk()
	{
		return applyChanges();
	}

	/**
	 * Shared by onOk and onApply, so both always report success here.
	 */
	private boolean applyChanges()
	{
		return true;
	}

	public void onDestroy()
	{
	}

	public boolean onApply()
	{
		return applyChanges();
	}

	public void onHelp()
	{
	}

	public boolean isPageValid()
	{
		return true;
	}

	/**
	 * The title and tooltip read the same resource key, so they always show the same text.
	 */
	public String getTitle()
	{
		return resources.getString("JPanelPropertySheetPageTemplate_Property_Sheet_Page");
	}

	public String getTooltip()
	{
		return resources.getString("JPanelPropertySheetPageTemplate_Property_Sheet_Page");
	}

	/**
	 * A null icon means the page has no icon.
	 */
	public ImageIcon getIcon()
	{
		return null;
	}

}

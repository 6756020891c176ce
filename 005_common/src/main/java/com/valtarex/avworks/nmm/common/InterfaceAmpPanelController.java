package com.valtarex.avworks.nmm.common;

import com.valtarex.lib.gui.dialogs.Message;

import java.awt.Component;
import java.text.MessageFormat;

/**
 * A management page built as a controller over a view component: the values are kept in the
 * appliance model, the view shows them (updateViews) and reports the user's changes back to the
 * model. Subclasses supply the view and the load, show and apply steps.
 */
public abstract class InterfaceAmpPanelController extends JPanelAmpPanel
{
	/** The component that shows the values. */
	protected Component view;

	/** True while the view is being filled from the model, so the view's events are not changes. */
	protected boolean updatingViews = false;

	public InterfaceAmpPanelController(AmpController controller, String treeName, String panelTitle,
		String instructions, String helpId)
	{
		super(controller, treeName, panelTitle, instructions, helpId);
	}

	public AmpController getAmpController()
	{
		return controller;
	}

	/**
	 * @return the view component of the page
	 */
	public abstract Component createView();

	/**
	 * Loads the values of the page into the model and shows them.
	 */
	protected abstract boolean initializeImpl() throws Exception;

	/**
	 * Shows the values of the model in the view.
	 */
	protected abstract void updateViewsImpl() throws Exception;

	/**
	 * Writes the changed values of the model to the appliance.
	 */
	protected abstract boolean applyValuesImpl() throws Exception;

	/**
	 * @return true if the values in the view may be applied
	 */
	public abstract boolean validateInputFields();

	/**
	 * Moves the focus to the field of the value with the given key.
	 *
	 * @return the resource key of the field's label, or null
	 */
	protected String setErrorFieldFocus(Object errorToken)
	{
		return null;
	}

	public void updateViews()
	{
		updatingViews = true;
		try
		{
			updateViewsImpl();
		}
		catch (Exception e)
		{
			logError("Unable to show the values", e);
		}
		finally
		{
			updatingViews = false;
		}
	}

	protected boolean initialize()
	{
		try
		{
			return initializeImpl();
		}
		catch (ExceptionAsmpRequestFailed e)
		{
			errorCode = e.getErrorCode();
			logError(e.getMessage(), e);
			return false;
		}
		catch (Exception e)
		{
			logError(e.getMessage(), e);
			return false;
		}
	}

	protected boolean applyValues()
	{
		if (!validateInputFields())
		{
			return false;
		}
		try
		{
			return applyValuesImpl();
		}
		catch (BadFieldValueException e)
		{
			logError(e.getMessage(), e);
			String fieldKey = setErrorFieldFocus(e.getFieldToken());
			errorFieldName = (fieldKey == null) ? null : removeColon(controller.getResource(fieldKey));
			String message = (errorFieldName == null) ? resources.getString("InterfaceAmpPanelController_Apply_failed")
				: MessageFormat.format(resources.getString("InterfaceAmpPanelController_Field_rejected"),
					new Object[] { errorFieldName });
			Message.show(controller.getMainFrame(), message + " " + e.getMessage());
			return false;
		}
		catch (ExceptionAsmpRequestFailed e)
		{
			errorCode = e.getErrorCode();
			controller.showException(null, getTraceContext(), resources.getString("InterfaceAmpPanelController_Apply_failed"), e);
			return false;
		}
		catch (Exception e)
		{
			controller.showException(null, getTraceContext(), resources.getString("InterfaceAmpPanelController_Apply_failed"), e);
			return false;
		}
	}
}

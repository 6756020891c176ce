package com.valtarex.avworks.explorer;

/**
 * One custom field label (id 1 to 3) with its singular and plural names.
 */
public class CustomFieldLabel
{
	String customFieldLabelId = "";
	/** the singular name */
	String displayName = "";
	String labelPlural = "";

	public CustomFieldLabel()
	{
	}

	public String getCustomFieldLabelId()
	{
		return customFieldLabelId;
	}

	public void setCustomFieldLabelId(String id)
	{
		customFieldLabelId = id;
	}

	public String getCustomFieldLabelSingular()
	{
		return displayName;
	}

	public void setCustomFieldLabelSingular(String singular)
	{
		displayName = singular;
	}

	public String getCustomFieldLabelPlural()
	{
		return labelPlural;
	}

	public void setCustomFieldLabelPlural(String plural)
	{
		labelPlural = plural;
	}
}

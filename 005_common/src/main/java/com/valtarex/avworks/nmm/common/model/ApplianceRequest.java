package com.valtarex.avworks.nmm.common.model;

import com.valtarex.avworks.nmm.common.Appliance;
import com.valtarex.avworks.nmm.common.BadFieldValueException;
import com.valtarex.avworks.nmm.common.ExceptionSnmpRequestFailed;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.List;

/**
 * Values to be written to an appliance in one set request, each with the key of the appliance
 * value it comes from.
 */
public class ApplianceRequest
{
	private List names = new ArrayList();
	private List values = new ArrayList();
	private List keys = new ArrayList();

	public ApplianceRequest()
	{
	}

	public void add(String name, Object value, Object key)
	{
		names.add(name);
		values.add(value);
		keys.add(key);
	}

	public int size()
	{
		return names.size();
	}

	public Object getKey(int index)
	{
		return keys.get(index);
	}

	/**
	 * Sends the values; once they are written, they are no longer modified.
	 *
	 * @throws BadFieldValueException naming the value the appliance rejected
	 */
	public void sendSetRequest(Appliance appliance) throws BadFieldValueException, Exception
	{
		if (names.size() == 0)
		{
			Trace.logInfo("ApplianceRequest", "Nothing to set");
			return;
		}
		try
		{
			appliance.setSnmpValues(names.toArray(), values.toArray());
		}
		catch (ExceptionSnmpRequestFailed e)
		{
			int index = e.getErrorIndex() - 1;
			if (index >= 0 && index < keys.size())
			{
				throw new BadFieldValueException(keys.get(index), e.getMessage());
			}
			throw e;
		}
		for (int i = 0; i < keys.size(); i++)
		{
			appliance.clearModified(keys.get(i));
		}
	}
}

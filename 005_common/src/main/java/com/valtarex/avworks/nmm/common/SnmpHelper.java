package com.valtarex.avworks.nmm.common;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.renderers.NameValue;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.protocols.asmp.AsmpErrorStatus;
import com.valtarex.protocols.asmp.AsmpFileData;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.Mib;
import com.valtarex.protocols.snmp.SnmpErrorStatus;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.SnmpSessionInfo;
import com.valtarex.protocols.snmp.ThreadSnmpService;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads and writes MIB values of an appliance, over an ASMP connection or over plain SNMP, and
 * returns them as value objects. Subclasses register the objects of their MIB with mvPut: the
 * syntax used when a value is set, whether the values are enumerated (labelled in MibEnum),
 * whether the name is a scalar instance or a table column, and whether an octet string is text.
 */
public class SnmpHelper
{
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.common.Res");

	/** Size of the blocks a file is sent in over ASMP. */
	public static final int BLOCK_SIZE = 4096;

	/** Message arguments: the branded appliance name. */
	protected static Object[] g_oArgs = { AVWorksBranding.getApplianceName(true) };

	public static boolean stateFlag = false;

	// SNMP PDU types
	protected static final int GET_REQUEST = 160;
	protected static final int GET_NEXT_REQUEST = 161;
	protected static final int SET_REQUEST = 163;

	// SNMPv1 status for a name past the end of the MIB
	protected static final int NO_SUCH_NAME = 2;

	/** Registered MIB objects: name -> MibValue */
	protected HashMap mibValues = new HashMap();

	/**
	 * Registration of one MIB object.
	 */
	protected static class MibValue
	{
		int syntax;
		boolean enumerated;
		boolean scalar;
		boolean text;

		MibValue(int syntax, boolean enumerated, boolean scalar, boolean text)
		{
			this.syntax = syntax;
			this.enumerated = enumerated;
			this.scalar = scalar;
			this.text = text;
		}
	}

	public SnmpHelper()
	{
	}

	/**
	 * Registers a MIB object whose octet string values (if any) are not text.
	 */
	protected void mvPut(String name, int syntax, boolean enumerated, boolean scalar)
	{
		mvPut(name, syntax, enumerated, scalar, false);
	}

	/**
	 * Registers a MIB object.
	 *
	 * @param name MIB name, with ".0" for a scalar or without an instance for a table column
	 * @param syntax 2 INTEGER, 4 OCTET STRING, 64 IpAddress, 65 Counter ...
	 * @param enumerated true if the values are labelled in MibEnum
	 * @param scalar true for a scalar instance, false for a table column
	 * @param text true if an octet string value is text in UTF-8
	 */
	protected void mvPut(String name, int syntax, boolean enumerated, boolean scalar, boolean text)
	{
		mibValues.put(name, new MibValue(syntax, enumerated, scalar, text));
	}

	/**
	 * Finds the registration of a name, also for a name with a table instance appended.
	 */
	protected MibValue lookup(String name)
	{
		String key = name;
		while (key != null)
		{
			MibValue value = (MibValue)mibValues.get(key);
			if (value != null)
			{
				return value;
			}
			int dot = key.lastIndexOf('.');
			if (dot < 0 || !MibEnum.isNumber(key.substring(dot + 1)))
			{
				return null;
			}
			key = key.substring(0, dot);
		}
		return null;
	}

	// ---------------------------------------------------------------- value objects

	protected InterfaceValueObject[] toValueObjects(VarBindList list) throws Exception
	{
		InterfaceValueObject[] objects = new SnmpValueObject[list.size()];
		for (int i = 0; i < objects.length; i++)
		{
			VarBind vb = list.varbindAt(i);
			String name = vb.getRelativeName();
			MibValue info = lookup(name);
			boolean enumerated = (info != null) ? info.enumerated : false;
			boolean text = (info != null) ? info.text : false;
			objects[i] = new SnmpValueObject(vb, enumerated, text);
		}
		return objects;
	}

	/**
	 * Returns the labels and numbers of an enumerated MIB object.
	 */
	public NameValue[] getMibEnumPairs(String name)
	{
		MibEnumObject[] objects = MibEnum.getEnumObjectsForOID(name);
		NameValue[] pairs = new NameValue[objects.length];
		for (int i = 0; i < objects.length; i++)
		{
			pairs[i] = new NameValue(objects[i].getLabel(), new Integer(objects[i].getValue()));
		}
		return pairs;
	}

	/**
	 * Builds a list of bindings without values. A non-empty table identifier is appended to
	 * every name as its instance, e.g. "2" addresses row 2 of a table.
	 */
	protected VarBindList createVarBindList(Object[] names, String tableIdentifier) throws Exception
	{
		if (names == null || names.length == 0)
		{
			throw new ExceptionInvalidArgument(resources.getString("SnmpHelper_No_names"));
		}
		VarBindList list = new VarBindList();
		for (int i = 0; i < names.length; i++)
		{
			String name = names[i].toString();
			if (tableIdentifier != null && tableIdentifier.length() > 0)
			{
				name = name + "." + tableIdentifier;
			}
			list.addVarBind(new VarBind(name));
		}
		return list;
	}

	/**
	 * Puts the response bindings into the order of the requested columns. A column without a
	 * binding inside it is left out, so a shorter list means the walk has left the table.
	 */
	protected static VarBindList reorderPerOriginalRequest(VarBindList response, Object[] columns) throws Exception
	{
		VarBindList ordered = new VarBindList();
		for (int c = 0; c < columns.length; c++)
		{
			int[] column = Mib.NameToOid(columns[c].toString()).getOidValue();
			for (int i = 0; i < response.size(); i++)
			{
				VarBind vb = response.varbindAt(i);
				int[] oid = vb.getOidName().getOidValue();
				if (isInside(column, oid))
				{
					ordered.addVarBind(vb);
					break;
				}
			}
		}
		return ordered;
	}

	private static boolean isInside(int[] column, int[] oid)
	{
		if (oid.length <= column.length)
		{
			return false;
		}
		for (int i = 0; i < column.length; i++)
		{
			if (column[i] != oid[i])
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the instance part of the binding's name, e.g. "3" for row 3 of a table column.
	 */
	protected static String getInstance(VarBind vb) throws Exception
	{
		String name = vb.getName();
		int dot = name.lastIndexOf('.');
		String instance = name.substring(dot + 1);
		// a multi-part index: keep every trailing number
		String rest = name.substring(0, Math.max(dot, 0));
		while (dot > 0)
		{
			dot = rest.lastIndexOf('.');
			String part = rest.substring(dot + 1);
			if (!MibEnum.isNumber(part) || dot < 0)
			{
				break;
			}
			instance = part + "." + instance;
			rest = rest.substring(0, dot);
		}
		return instance;
	}

	// ---------------------------------------------------------------- status

	/**
	 * Returns the message of a status: below 256 an SNMP error status, otherwise an ASMP status.
	 */
	public static String getErrorStatusMessage(int status)
	{
		if (status < 256)
		{
			return SnmpErrorStatus.getErrorStatusMessage(status);
		}
		return AsmpErrorStatus.getErrorStatusMessage(status);
	}

	/**
	 * Turns the outcome of a request into an exception unless both the ASMP status and the SNMP
	 * error status are 0.
	 */
	protected static void checkStatus(String operation, int status, SnmpRequest request)
		throws ExceptionSnmpRequestFailed, ExceptionAsmpRequestFailed
	{
		if (status == 0 && request.getErrorStatus() == 0)
		{
			logInfo("ASMP " + operation + " request succeeded.");
			return;
		}
		if (status >= 256)
		{
			logError("ASMP " + operation + " request failed. AsmpStatus=" + status + " "
				+ AsmpErrorStatus.getErrorStatusMessage(status) + ".");
			throw new ExceptionAsmpRequestFailed(getErrorStatusMessage(status), status);
		}
		int snmpStatus = (request.getErrorStatus() != 0) ? request.getErrorStatus() : status;
		logError("ASMP " + operation + " request failed. AsmpStatus=" + status + ", SnmpStatus="
			+ snmpStatus + " (" + getErrorStatusMessage(snmpStatus) + "), ErrorIndex="
			+ request.getErrorIndex() + ".");
		throw new ExceptionSnmpRequestFailed(getErrorStatusMessage(snmpStatus), snmpStatus,
			request.getErrorIndex());
	}

	// ---------------------------------------------------------------- ASMP

	/**
	 * Gets values over ASMP; the result has the order of the names.
	 */
	public InterfaceValueObject[] getMibValues(AsmpConnection connection, Object[] names, String tableIdentifier)
		throws ExceptionInvalidArgument, ExceptionAsmpRequestFailed, ExceptionSnmpRequestFailed,
		ExceptionRequestFailed, Exception
	{
		if (connection == null)
		{
			throw new ExceptionInvalidArgument(resources.getString("SnmpHelper_No_connection"));
		}
		VarBindList list = createVarBindList(names, tableIdentifier);
		SnmpRequest request = new SnmpRequest(list, null, "", GET_REQUEST, 0, 0);
		logGetInfo("getMibValues", list);
		int status = connection.asmpRequest(request);
		checkStatus("Get", status, request);
		return toValueObjects(request.getVarBindList());
	}

	/**
	 * Walks table columns over ASMP; each row of the result holds one value per column, in the
	 * order of the columns.
	 */
	public InterfaceValueObject[][] getMibTableValues(AsmpConnection connection, Object[] columns)
		throws ExceptionInvalidArgument, ExceptionAsmpRequestFailed, ExceptionSnmpRequestFailed,
		ExceptionRequestFailed, Exception
	{
		if (connection == null)
		{
			throw new ExceptionInvalidArgument(resources.getString("SnmpHelper_No_connection"));
		}
		List rows = new ArrayList();
		SnmpRequest request = new SnmpRequest(createVarBindList(columns, ""), null, "", GET_NEXT_REQUEST, 0, 0);
		while (true)
		{
			logGetInfo("getMibTableValues", request.getVarBindList());
			int status = connection.asmpRequest(request);
			if (status == NO_SUCH_NAME || (status == 0 && request.getErrorStatus() == NO_SUCH_NAME))
			{
				break; // end of MIB
			}
			checkStatus("GetNext", status, request);
			VarBindList row = nextRow(request, columns);
			if (row == null)
			{
				break;
			}
			rows.add(toValueObjects(row));
		}
		return (InterfaceValueObject[][])rows.toArray(new InterfaceValueObject[rows.size()][]);
	}

	/**
	 * Takes the response of a table GET-NEXT; returns null when the walk has left the table,
	 * otherwise the row, which also becomes the next request.
	 */
	private VarBindList nextRow(SnmpRequest request, Object[] columns) throws Exception
	{
		VarBindList response = request.getVarBindList();
		if (response == null || response.size() == 0)
		{
			return null;
		}
		VarBindList row = reorderPerOriginalRequest(response, columns);
		if (row.size() != columns.length)
		{
			return null;
		}
		request.setNewVarBindList(row);
		return row;
	}

	/**
	 * Sets values over ASMP in one request. A non-empty table identifier is appended to every
	 * name as its instance.
	 */
	public void setMibValues(AsmpConnection connection, Object[] names, Object[] values, String tableIdentifier)
		throws ExceptionInvalidArgument, ExceptionAsmpRequestFailed, ExceptionSnmpRequestFailed,
		ExceptionRequestFailed, Exception
	{
		if (connection == null || values == null || names == null || names.length != values.length)
		{
			throw new ExceptionInvalidArgument(resources.getString("SnmpHelper_No_names"));
		}
		VarBindList list = createVarBindList(names, tableIdentifier);
		for (int i = 0; i < list.size(); i++)
		{
			VarBind vb = list.varbindAt(i);
			MibValue info = lookup(names[i].toString());
			int syntax = (info != null) ? info.syntax : syntaxOf(values[i]);
			SnmpValueObject.encode(vb, syntax, values[i], (info != null) && info.text);
		}
		SnmpRequest request = new SnmpRequest(list, null, "", SET_REQUEST, 0, 0);
		logInfo("Making ASMP Set request.");
		int status = connection.asmpRequest(request);
		checkStatus("Set", status, request);
	}

	private static int syntaxOf(Object value)
	{
		if (value instanceof Number || value instanceof NameValue || value instanceof Boolean)
		{
			return 2;
		}
		return 4;
	}

	// ---------------------------------------------------------------- plain SNMP

	/**
	 * Gets values over SNMP (UDP) with the session's community; the result has the order of the
	 * names.
	 */
	public InterfaceValueObject[] getMibValues(ThreadSnmpService service, SnmpSessionInfo session,
		Object[] names, String tableIdentifier)
		throws ExceptionInvalidArgument, ExceptionSnmpRequestFailed, ExceptionRequestFailed, Exception
	{
		SnmpRequest request = snmpRequest(service, session, createVarBindList(names, tableIdentifier), GET_REQUEST);
		if (request.getErrorStatus() != 0)
		{
			throw new ExceptionSnmpRequestFailed(getErrorStatusMessage(request.getErrorStatus()),
				request.getErrorStatus(), request.getErrorIndex());
		}
		return toValueObjects(request.getVarBindList());
	}

	/**
	 * Walks table columns over SNMP (UDP).
	 */
	public InterfaceValueObject[][] getMibTableValues(ThreadSnmpService service, SnmpSessionInfo session,
		Object[] columns) throws Exception
	{
		List rows = new ArrayList();
		VarBindList list = createVarBindList(columns, "");
		while (true)
		{
			SnmpRequest request = snmpRequest(service, session, list, GET_NEXT_REQUEST);
			if (request.getErrorStatus() == NO_SUCH_NAME)
			{
				break;
			}
			if (request.getErrorStatus() != 0)
			{
				throw new ExceptionSnmpRequestFailed(getErrorStatusMessage(request.getErrorStatus()),
					request.getErrorStatus(), request.getErrorIndex());
			}
			VarBindList row = nextRow(request, columns);
			if (row == null)
			{
				break;
			}
			rows.add(toValueObjects(row));
			list = row;
		}
		return (InterfaceValueObject[][])rows.toArray(new InterfaceValueObject[rows.size()][]);
	}

	private SnmpRequest snmpRequest(ThreadSnmpService service, SnmpSessionInfo session, VarBindList list, int type)
		throws ExceptionRequestFailed
	{
		SnmpRequest request = new SnmpRequest(list, session.getAddress(), session.getCommunity(), type,
			session.getTimeout(), session.getRetries());
		logGetInfo("snmpRequest", list);
		if (!service.request(request))
		{
			logError("SNMP request to " + session.getAddress() + " failed: " + request.getErrorStatusMessage());
			throw new ExceptionRequestFailed(MessageFormat.format(
				resources.getString("SnmpHelper_Request_timed_out"), g_oArgs));
		}
		return request;
	}

	/**
	 * Returns the MAC address of the first Ethernet interface (ifType 6) in the interface
	 * table, or null when there is none.
	 */
	public MacAddress getMacAddress(ThreadSnmpService service, SnmpSessionInfo session) throws Exception
	{
		Object[] columns = { "mib-2.interfaces.ifTable.ifEntry.ifType",
			"mib-2.interfaces.ifTable.ifEntry.ifPhysAddress" };
		InterfaceValueObject[][] table = getMibTableValues(service, session, columns);
		for (int i = 0; i < table.length; i++)
		{
			Integer type = table[i][0].getInteger();
			if (type != null && type.intValue() == 6)
			{
				byte[] address = ((SnmpValueObject)table[i][1]).getVarBind().getOctetStringValue();
				if (address.length == 6)
				{
					return new MacAddress(address);
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- ASMP files

	/**
	 * Writes one block of a remote file.
	 */
	protected static void write(ThreadAsmpSession session, int block, byte[] data)
		throws ExceptionAsmpRequestFailed, ExceptionRequestFailed
	{
		AsmpFileData fileData = new AsmpFileData(block);
		fileData.setData(data);
		int status = session.write(fileData);
		if (status != 0)
		{
			logError("ASMP write request for block=" + block + " failed. AsmpStatus=" + status);
			throw new ExceptionAsmpRequestFailed(getErrorStatusMessage(status), status);
		}
	}

	protected static void closeWrite(ThreadAsmpSession session, String fileName)
		throws ExceptionAsmpRequestFailed, ExceptionRequestFailed
	{
		int status = session.closeWrite();
		if (status != 0)
		{
			logError("ASMP closeWrite request failed for remote file (" + fileName + "). AsmpStatus=" + status);
			throw new ExceptionAsmpRequestFailed(getErrorStatusMessage(status), status);
		}
		logInfo("ASMP closeWrite request for remote file (" + fileName + ") succeeded.");
	}

	protected static void closeRead(ThreadAsmpSession session, String fileName)
		throws ExceptionAsmpRequestFailed, ExceptionRequestFailed
	{
		int status = session.closeRead();
		if (status != 0)
		{
			logError("ASMP closeRead request failed for remote file (" + fileName + "). AsmpStatus=" + status);
			throw new ExceptionAsmpRequestFailed(getErrorStatusMessage(status), status);
		}
		logInfo("ASMP closeRead request for remote file (" + fileName + ") succeeded.");
	}

	// ---------------------------------------------------------------- logging

	protected static void logInfo(String message)
	{
		Trace.logInfo("SnmpHelper", message);
	}

	protected static void logError(String message)
	{
		Trace.logError("SnmpHelper", message);
	}

	protected static void logError(String message, Throwable e)
	{
		Trace.logError("SnmpHelper", message, e);
	}

	protected static void logGetInfo(String method, VarBindList list)
	{
		if (!Trace.isTraceEnabled())
		{
			return;
		}
		for (int i = 0; i < list.size(); i++)
		{
			try
			{
				logInfo(method + ": [" + i + "] " + list.varbindAt(i).getName());
			}
			catch (Exception e)
			{
				logInfo(method + ": [" + i + "] (unreadable)");
			}
		}
	}

	protected static void logSetInfo(String method, VarBindList list, InterfaceValueObject[] values)
	{
		if (!Trace.isTraceEnabled())
		{
			return;
		}
		for (int i = 0; i < list.size(); i++)
		{
			try
			{
				String name = list.varbindAt(i).getName();
				// values of password objects are not logged
				String shown = (name.toLowerCase().indexOf("passw") >= 0) ? "****"
					: (values != null && i < values.length) ? String.valueOf(values[i]) : "";
				logInfo(method + ": [" + i + "] " + name + "=" + shown);
			}
			catch (Exception e)
			{
				logInfo(method + ": [" + i + "] (unreadable)");
			}
		}
	}
}

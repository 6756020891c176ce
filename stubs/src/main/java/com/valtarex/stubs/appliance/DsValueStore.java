/*
 * Part of the stand-in appliance: see Appliance. Stands in for what a DS appliance does when the
 * AVR plug-in writes one of its control objects (user table updates, configuration and user
 * database files, firmware upgrades, RIP upgrades and resets, reboot, session termination,
 * server and cascade switch renames, licence keys).
 */
package com.valtarex.stubs.appliance;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The values of a DS appliance: a value store that, when a SET of the DS MIB
 * (valtarex.ds.dsManagement) writes one of its control objects, carries out what the control
 * value asks for before it answers, then sets the control back to 1 (no action), as the appliance
 * does:
 * <ul>
 * <li>dsUpdateUserTableControl 2..7: add, modify, delete a user (dsUserName, dsUserPassword,
 * dsUserAccessLevel), clear or add a server to the user's access (dsUserRipId, dsUserChannel; the
 * server's access list holds one byte per user index), unlock the user;</li>
 * <li>dsCreateNewFileControl 2 (configuration) or 3 (user database): writes the file of name =
 * value lines, names it in dsCreatedFileName, dsFileCreationStatus 3;</li>
 * <li>dsLoadFileControl 2 or 3: loads the file named in dsLoadFileName that was sent to the
 * appliance (status 3, or 4 with a reason when it is not a file of that kind); 4: takes the
 * certificate file sent;</li>
 * <li>dsImageFileTableUpgradeControl.1 3: upgrades from the firmware file sent under
 * dsImageFileTableUpgradeFileName.1 (its header's version becomes the application version);
 * 2 (TFTP) fails, there is no TFTP server here;</li>
 * <li>dsRipUpgradeTableControl.N and dsPortRipTableRipUpgradeControl.N 2: the RIPs of the type
 * (or the RIP) get the available version; dsPortRipTableRipResetControl.N 2: reset;</li>
 * <li>dsReboot 2, dsSessionTableControl.N 2 (the session ends), dsDeleteOffLineRips 2,
 * dsUpdateServerTableControl 2 (rename the server dsServerRipId / dsServerSwitchChannel to
 * dsModifiedServerName), dsUpdateCsTableControl 2 (rename the cascade switch dsCsRipId to
 * dsCsModifiedName);</li>
 * <li>dsLicensedOptionsKey: no key is valid here, so a SET of a key is answered with badValue and
 * no option becomes licensed.</li>
 * </ul>
 * The appliance uses it in place of the plain ValueStore: new DsValueStore(m_mib, this).
 */
public class DsValueStore extends ValueStore
{
	static final String DS = "valtarex.ds.dsManagement.";
	static final String USER = DS + "dsUser.";
	static final String USER_ROW = USER + "dsUserTable.dsUserTableEntry.dsUserTable";
	static final String SERVER = DS + "dsServer.";
	static final String SERVER_ROW = SERVER + "dsServerTable.dsServerTableEntry.dsServerTable";
	static final String RIP_ROW = DS + "dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTable";
	static final String RIP_UPGRADE_ROW = DS + "dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTable";
	static final String SESSION_ROW = DS + "dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTable";
	static final String IMAGE_ROW = SERVER + "dsImageFileTable.dsImageFileTableEntry.dsImageFileTable";
	static final String LICENSE_KEY = DS + "dsLicensedOptions.dsLicensedOptionsKey.0";
	static final String CONFIG_HEADER = "# DS configuration";
	static final String USERS_HEADER = "# DS users";

	private MibDirectory m_mib;
	private Appliance m_appliance;

	public DsValueStore(MibDirectory mib, Appliance appliance)
	{
		super(mib);
		m_mib = mib;
		m_appliance = appliance;
	}

	/**
	 * A SET: a licence key is refused (the stand-in knows no valid key); otherwise the values are
	 * stored as by the plain store, then the written controls are carried out.
	 */
	public synchronized int[] write(ValueStore.VarBind[] avb)
	{
		int[] keyOid = m_mib.resolve(LICENSE_KEY);
		for (int n = 0; n < avb.length; n++)
			if (java.util.Arrays.equals(avb[n].oid, keyOid))
			{
				Appliance.log("licence key refused");
				return new int[] { ValueStore.BAD_VALUE, n + 1 };
			}
		int[] status = super.write(avb);
		if (status[0] == NO_ERROR)
		{
			try
			{
				act();
			}
			catch (RuntimeException re)
			{
				Appliance.log("DS appliance: " + re);
			}
		}
		return status;
	}

	/** Carries out every control value that asks for an action. */
	void act()
	{
		int nUser = number(USER + "dsUpdateUserTableControl.0");
		if (nUser > 1)
		{
			updateUsers(nUser);
			reset(USER + "dsUpdateUserTableControl.0");
		}
		int nCreate = number(SERVER + "dsCreateNewFileControl.0");
		if (nCreate > 1)
		{
			createFile(nCreate == 2);
			reset(SERVER + "dsCreateNewFileControl.0");
		}
		int nLoad = number(SERVER + "dsLoadFileControl.0");
		if (nLoad > 1)
		{
			if (nLoad == 4)
				loadCertificate();
			else
				loadFile(nLoad == 2);
			reset(SERVER + "dsLoadFileControl.0");
		}
		int nImage = number(IMAGE_ROW + "UpgradeControl.1");
		if (nImage > 1)
		{
			upgradeFirmware(nImage);
			reset(IMAGE_ROW + "UpgradeControl.1");
		}
		for (Iterator it = rows(RIP_UPGRADE_ROW + "Index").iterator(); it.hasNext();)
		{
			String szRow = (String)it.next();
			if (number(RIP_UPGRADE_ROW + "Control." + szRow) > 1)
			{
				upgradeRipType(szRow);
				reset(RIP_UPGRADE_ROW + "Control." + szRow);
			}
		}
		for (Iterator it = rows(RIP_ROW + "Index").iterator(); it.hasNext();)
		{
			String szRow = (String)it.next();
			if (number(RIP_ROW + "RipUpgradeControl." + szRow) > 1)
			{
				upgradeRip(szRow);
				reset(RIP_ROW + "RipUpgradeControl." + szRow);
			}
			if (number(RIP_ROW + "RipResetControl." + szRow) > 1)
				reset(RIP_ROW + "RipResetControl." + szRow);
		}
		for (Iterator it = rows(SESSION_ROW + "Index").iterator(); it.hasNext();)
		{
			String szRow = (String)it.next();
			if (number(SESSION_ROW + "Control." + szRow) > 1)
				removeRow(SESSION_ROW, szRow);
		}
		if (number(SERVER + "dsReboot.0") > 1)
			reset(SERVER + "dsReboot.0");
		if (number(DS + "dsPort.dsDeleteOffLineRips.0") > 1)
		{
			for (Iterator it = rows(RIP_ROW + "Index").iterator(); it.hasNext();)
			{
				String szRow = (String)it.next();
				if (number(RIP_ROW + "RipStatus." + szRow) == 2)
					removeRow(RIP_ROW, szRow);
			}
			reset(DS + "dsPort.dsDeleteOffLineRips.0");
		}
		if (number(SERVER + "dsUpdateServerTableControl.0") > 1)
		{
			String szRow = findRow(SERVER_ROW, "RipId", text(SERVER + "dsServerRipId.0"), "SwitchChannel",
				text(SERVER + "dsServerSwitchChannel.0"));
			if (szRow != null)
				m_appliance.setValue(SERVER_ROW + "ServerName." + szRow, text(SERVER + "dsModifiedServerName.0"));
			reset(SERVER + "dsUpdateServerTableControl.0");
		}
		String cs = DS + "dsCascadeSwitch.";
		if (number(cs + "dsUpdateCsTableControl.0") > 1)
		{
			String szRow = findRow(cs + "dsCsTable.dsCsTableEntry.dsCsTable", "RipId", text(cs + "dsCsRipId.0"), null, null);
			if (szRow != null)
				m_appliance.setValue(cs + "dsCsTable.dsCsTableEntry.dsCsTableSwitchName." + szRow, text(cs + "dsCsModifiedName.0"));
			reset(cs + "dsUpdateCsTableControl.0");
		}
	}

	// ------------------------------------------------------------------ users

	private void updateUsers(int nControl)
	{
		String szName = text(USER + "dsUserName.0");
		String szRow = findRow(USER_ROW, "Name", szName, null, null);
		switch (nControl)
		{
			case 2: // add
				if (szRow == null)
				{
					szRow = String.valueOf(nextIndex(USER_ROW + "Index"));
					m_appliance.setValue(USER_ROW + "Index." + szRow, szRow);
					m_appliance.setValue(USER_ROW + "Name." + szRow, szName);
					m_appliance.setValue(USER_ROW + "LockStatus." + szRow, "2");
				}
				// fall through: the password and the level as for a modify
			case 3: // modify
				if (szRow != null)
				{
					if (text(USER + "dsUserPassword.0").length() > 0)
						m_appliance.setValue(USER_ROW + "Password." + szRow, text(USER + "dsUserPassword.0"));
					m_appliance.setValue(USER_ROW + "AccessLevel." + szRow, text(USER + "dsUserAccessLevel.0"));
				}
				break;
			case 4: // delete
				if (szRow != null)
				{
					setAccess(Integer.parseInt(szRow), null);
					removeRow(USER_ROW, szRow);
				}
				break;
			case 5: // clear the user's access to the servers
				if (szRow != null)
					setAccess(Integer.parseInt(szRow), null);
				break;
			case 6: // give the user access to one server
				if (szRow != null)
				{
					String szServer = findRow(SERVER_ROW, "RipId", text(USER + "dsUserRipId.0"), "SwitchChannel",
						text(USER + "dsUserChannel.0"));
					if (szServer != null)
						setAccess(Integer.parseInt(szRow), szServer);
				}
				break;
			case 7: // unlock
				if (szRow != null)
					m_appliance.setValue(USER_ROW + "LockStatus." + szRow, "2");
				break;
		}
		m_appliance.setValue(USER + "dsUserPassword.0", "");
	}

	/**
	 * Takes the user out of every server's access list, or adds the user to the list of one
	 * server.
	 */
	private void setAccess(int nUser, String szServer)
	{
		for (Iterator it = rows(SERVER_ROW + "Index").iterator(); it.hasNext();)
		{
			String szRow = (String)it.next();
			String szAcl = SERVER_ROW + "AccessControlList." + szRow;
			byte[] aby = m_appliance.octets(szAcl);
			StringBuffer sb = new StringBuffer();
			for (int n = 0; aby != null && n < aby.length; n++)
				if ((aby[n] & 0xFF) != nUser)
					sb.append((char)(aby[n] & 0xFF));
			if (szRow.equals(szServer))
				sb.append((char)nUser);
			m_appliance.setOctets(szAcl, Appliance.latin1Bytes(sb.toString()));
		}
	}

	// ------------------------------------------------------------------ files

	/** Writes the configuration (the writable DS objects but the users) or the user table. */
	private void createFile(boolean bConfig)
	{
		StringBuffer sb = new StringBuffer(bConfig ? CONFIG_HEADER : USERS_HEADER).append('\n');
		Map values = values();
		synchronized (this)
		{
			for (Iterator it = values.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry e = (Map.Entry)it.next();
				int[] oid = (int[])e.getKey();
				MibDirectory.Node node = m_mib.nodeOf(oid);
				if (node == null || !node.writable || !node.name.startsWith(DS))
					continue;
				boolean bUser = node.name.startsWith(USER);
				if (bConfig == bUser || node.name.endsWith("Control") || node.name.indexOf("File") >= 0
					|| node.name.startsWith(LICENSE_KEY.substring(0, LICENSE_KEY.length() - 2)))
					continue;
				sb.append(name(node, oid)).append(" = ").append(e.getValue()).append('\n');
			}
		}
		String szFile = bConfig ? "config.txt" : "users.txt";
		m_appliance.putFile(szFile, bytes(sb.toString()));
		m_appliance.setValue(SERVER + "dsCreatedFileName.0", szFile);
		m_appliance.setValue(SERVER + "dsFileCreationStatus.0", "3");
		Appliance.log("created " + szFile);
	}

	/** Loads a configuration or user file that was sent to the appliance. */
	private void loadFile(boolean bConfig)
	{
		String szFile = text(SERVER + "dsLoadFileName.0");
		byte[] aby = m_appliance.getFile(szFile);
		String szText = (aby == null) ? "" : Appliance.latin1(aby);
		String szHeader = bConfig ? CONFIG_HEADER : USERS_HEADER;
		if (!szText.startsWith(szHeader))
		{
			m_appliance.setValue(SERVER + "dsFileLoadFailCode.0", aby == null ? "1" : bConfig ? "11" : "6");
			m_appliance.setValue(SERVER + "dsFileLoadFailReason.0", aby == null ? "Cannot open " + szFile
				: "Not a " + (bConfig ? "configuration" : "user") + " file");
			m_appliance.setValue(SERVER + "dsFileLoadStatus.0", "4");
			return;
		}
		if (!bConfig)
			for (Iterator it = rows(USER_ROW + "Index").iterator(); it.hasNext();)
				removeRow(USER_ROW, (String)it.next());
		String[] lines = szText.split("\n");
		for (int n = 1; n < lines.length; n++)
		{
			int nEq = lines[n].indexOf(" = ");
			if (nEq > 0)
				m_appliance.setValue(lines[n].substring(0, nEq), lines[n].substring(nEq + 3));
		}
		m_appliance.setValue(SERVER + "dsFileLoadStatus.0", "3");
		Appliance.log("loaded " + szFile);
	}

	/** Takes the certificate (PEM) sent to the appliance as its certificate. */
	private void loadCertificate()
	{
		byte[] aby = m_appliance.getFile(text(SERVER + "dsLoadFileName.0"));
		if (aby == null || Appliance.latin1(aby).indexOf("-----BEGIN CERTIFICATE-----") < 0)
		{
			m_appliance.setValue(SERVER + "dsFileLoadFailCode.0", aby == null ? "1" : "5");
			m_appliance.setValue(SERVER + "dsFileLoadFailReason.0", "Not a certificate");
			m_appliance.setValue(SERVER + "dsFileLoadStatus.0", "4");
			return;
		}
		m_appliance.putFile("appliance-ca.pem", aby);
		m_appliance.setValue(SERVER + "dsFileLoadStatus.0", "3");
		Appliance.log("certificate loaded");
	}

	// ------------------------------------------------------------------ firmware

	/**
	 * Upgrades from a firmware file sent over ASMP (control 3): the version in its header becomes
	 * the version of the application component. A TFTP upgrade (control 2) fails.
	 */
	private void upgradeFirmware(int nControl)
	{
		byte[] aby = m_appliance.getFile(text(IMAGE_ROW + "UpgradeFileName.1"));
		if (nControl != 3 || aby == null || aby.length < 0xA0)
		{
			m_appliance.setValue(IMAGE_ROW + "UpgradeFailCode.1", nControl == 2 ? "2" : "12");
			m_appliance.setValue(IMAGE_ROW + "UpgradeFailReason.1", nControl == 2 ? "No TFTP server" : "No firmware file");
			m_appliance.setValue(IMAGE_ROW + "UpgradeStatus.1", "4");
			return;
		}
		String szVersion = Appliance.latin1(java.util.Arrays.copyOfRange(aby, 0x78, 0x98)).trim();
		int nEnd = szVersion.indexOf('\0');
		if (nEnd >= 0)
			szVersion = szVersion.substring(0, nEnd);
		String szComponent = findRow(SERVER + "dsImageFileComponentTable.dsImageFileComponentTableEntry.dsImageFileComponentTable",
			"Description", "Application", null, null);
		if (szComponent != null)
			m_appliance.setValue(SERVER + "dsImageFileComponentTable.dsImageFileComponentTableEntry.dsImageFileComponentTableVersion."
				+ szComponent, szVersion);
		m_appliance.setValue(IMAGE_ROW + "UpgradeStatus.1", "3");
		Appliance.log("firmware upgraded to " + szVersion);
	}

	/** Every RIP of the type gets the version the appliance holds for the type. */
	private void upgradeRipType(String szType)
	{
		String szVersion = text(RIP_UPGRADE_ROW + "VersionAvailable." + szType);
		for (Iterator it = rows(RIP_ROW + "Index").iterator(); it.hasNext();)
		{
			String szRow = (String)it.next();
			if (text(RIP_ROW + "RipType." + szRow).equals(szType))
				m_appliance.setValue(RIP_ROW + "RipAppImageVersion." + szRow, szVersion);
		}
		m_appliance.setValue(RIP_UPGRADE_ROW + "VersionMismatches." + szType, "0");
		m_appliance.setValue(RIP_UPGRADE_ROW + "Status." + szType, "3");
	}

	private void upgradeRip(String szRow)
	{
		m_appliance.setValue(RIP_ROW + "RipAppImageVersion." + szRow, text(RIP_ROW + "AppVersionAvailable." + szRow));
		m_appliance.setValue(RIP_ROW + "RipUpgradeStatus." + szRow, "3");
	}

	// ------------------------------------------------------------------ values

	private String text(String szName)
	{
		String sz = m_appliance.getValue(szName);
		return sz == null ? "" : sz;
	}

	private int number(String szName)
	{
		try
		{
			return Integer.parseInt(text(szName));
		}
		catch (NumberFormatException nfe)
		{
			return 0;
		}
	}

	private void reset(String szName)
	{
		m_appliance.setValue(szName, "1");
	}

	/** The instances of a table column (the row indexes), in order. */
	private List rows(String szColumn)
	{
		List list = new ArrayList();
		int[] column = m_mib.resolve(szColumn);
		Map values = values();
		synchronized (this)
		{
			for (Iterator it = values.keySet().iterator(); it.hasNext();)
			{
				int[] oid = (int[])it.next();
				if (oid.length == column.length + 1 && startsWith(oid, column))
					list.add(String.valueOf(oid[column.length]));
			}
		}
		return list;
	}

	/** The row whose column has the value (and the second column the second value); null if none. */
	private String findRow(String szTable, String szColumn, String szValue, String szColumn2, String szValue2)
	{
		for (Iterator it = rows(szTable + szColumn).iterator(); it.hasNext();)
		{
			String szRow = (String)it.next();
			if (text(szTable + szColumn + "." + szRow).equals(szValue)
				&& (szColumn2 == null || text(szTable + szColumn2 + "." + szRow).equals(szValue2)))
				return szRow;
		}
		return null;
	}

	private int nextIndex(String szColumn)
	{
		int nMax = 0;
		for (Iterator it = rows(szColumn).iterator(); it.hasNext();)
			nMax = Math.max(nMax, Integer.parseInt((String)it.next()));
		return nMax + 1;
	}

	/** Removes every column of a table row. */
	private void removeRow(String szTable, String szRow)
	{
		int[] entry = m_mib.resolve(szTable.substring(0, szTable.lastIndexOf('.')));
		Map values = values();
		synchronized (this)
		{
			for (Iterator it = values.keySet().iterator(); it.hasNext();)
			{
				int[] oid = (int[])it.next();
				if (oid.length == entry.length + 2 && startsWith(oid, entry) && String.valueOf(oid[oid.length - 1]).equals(szRow))
					it.remove();
			}
		}
	}

	private static boolean startsWith(int[] oid, int[] prefix)
	{
		for (int n = 0; n < prefix.length; n++)
			if (oid[n] != prefix[n])
				return false;
		return true;
	}

	private static String name(MibDirectory.Node node, int[] oid)
	{
		StringBuffer sb = new StringBuffer(node.name);
		for (int n = node.oid.length; n < oid.length; n++)
			sb.append('.').append(oid[n]);
		return sb.toString();
	}

	/**
	 * The store's map of OID to value: the plain store offers no iteration or removal, which
	 * listing a table and deleting a row need.
	 */
	private Map values()
	{
		try
		{
			Field f = ValueStore.class.getDeclaredField("m_values");
			f.setAccessible(true);
			return (TreeMap)f.get(this);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e.toString());
		}
	}

	private static byte[] bytes(String sz)
	{
		try
		{
			return sz.getBytes("ISO-8859-1");
		}
		catch (UnsupportedEncodingException uee)
		{
			throw new IllegalStateException(uee);
		}
	}
}

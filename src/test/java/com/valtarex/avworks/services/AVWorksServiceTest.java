package com.valtarex.avworks.services;

import static org.junit.jupiter.api.Assertions.*;

import com.valtarex.lib.database.DBaseRequestExecuteUpdate;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The embedded database as AVWorksService runs it, in a home folder made for the test. */
class AVWorksServiceTest
{
	static String savedHome;
	static File dbDir;

	@BeforeAll
	static void startInEmptyHome() throws Exception
	{
		AVWorksService.shutdown();
		savedHome = System.getProperty("user.home");
		File home = Files.createTempDirectory("avworks-home").toFile();
		System.setProperty("user.home", home.getPath());
		dbDir = new File(home, AVWorksBranding.getDBaseDirectoryName());
		AVWorksService.start();
	}

	@AfterAll
	static void stop()
	{
		AVWorksService.shutdown();
		System.setProperty("user.home", savedHome);
	}

	static int count(String table) throws Exception
	{
		ResultSet rs = AVWorksService.getConnection().createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
		rs.next();
		return rs.getInt(1);
	}

	@Test
	void startBuildsAllTablesThenReusesShutsDownAndRestarts() throws Exception
	{
		assertEquals(dbDir.getPath(), AVWorksService.getDBasePath());
		Set<String> tables = new TreeSet<String>();
		ResultSet rs = AVWorksService.getConnection().getMetaData().getTables(null, "PUBLIC", "%", null);
		while (rs.next())
			tables.add(rs.getString(3));
		assertEquals("[APPLIANCES, APPLIANCE_CUSTOM_FOLDER_MAP, APPLIANCE_PROPERTIES, CUSTOM_FIELD_LABELS, CUSTOM_FOLDERS, "
			+ "DBASEVERSION, GLOBAL_OPTIONS, INTERFACES, NMM, PRODUCTS, SERVERS, SERVER_CUSTOM_FOLDER_MAP, SERVER_PROPERTIES]",
			tables.toString());
		OptionsDb.setValue("REUSE_CHECK", "kept");

		// Shut down: the files are written and no request reaches the database.
		AVWorksService.shutdownDBase();
		assertTrue(new File(dbDir, "vpdbase.script").isFile());
		assertTrue(new File(dbDir, "vpdbase.properties").isFile());
		assertFalse(AVWorksService.requestDatabase(new DBaseRequestExecuteUpdate("", "DELETE FROM NMM")));
		assertThrows(ExceptionRequestFailed.class, () -> AVWorksService.getConnection());

		// The second start reuses the files: the data is there and the version row is not added twice.
		AVWorksService.restartDBase();
		assertEquals("kept", OptionsDb.getStringValue("REUSE_CHECK"));
		assertEquals(1, count("DBASEVERSION"));
		ResultSet version = AVWorksService.getConnection().createStatement().executeQuery("SELECT VERSION FROM DBASEVERSION");
		version.next();
		assertEquals("Version 1.5", version.getString(1));
	}

	@Test
	void unitTablesAddGetUpdateDelete() throws Exception
	{
		ApplianceInfo newAmp = new ApplianceInfo(0, "rack-1", "AVR Appliance 4", 4, "", "127.0.0.1", "public", "private", 1, true);
		newAmp.setCustomField1("Site A");
		int amp = AppliancesDb.add(newAmp);
		// A second unit of the same name gets a numbered name.
		int amp2 = AppliancesDb.add(new ApplianceInfo(0, "rack-1", "AVR Appliance 4", 4, "", "", "", "", 1, true));
		assertEquals("rack-1~01", AppliancesDb.getApplianceInfo(amp2).getName());
		AppliancesDb.rename(amp, "rack-one");
		ApplianceInfo info = AppliancesDb.getApplianceInfo(amp);
		assertEquals("rack-one", info.getName());
		assertEquals("Site A", info.getCustomField(1));
		assertEquals("127.0.0.1", info.getAddress());
		assertTrue(AppliancesDb.isNameDefined("rack-one"));

		int srv = ServersDb.add(new ServerInfo(0, "web-1", "Server", "", 0));
		ServersDb.rename(srv, "web-one");
		assertEquals("web-one", ServersDb.getServerName(srv));

		int iface = InterfacesDb.add(amp, "ARI 1");
		InterfaceInfo ii = InterfacesDb.getInterfaceInfo(iface);
		assertEquals(amp, ii.getApplianceID());
		assertEquals("ARI 1", InterfacesDb.getInterfaceInfo(amp, "ARI 1").getName());

		int folder = CustomFoldersDb.add(0, "Lab folder");
		CustomFoldersDb.mapAppliance(folder, amp);
		CustomFoldersDb.mapServer(folder, srv);
		assertTrue(CustomFoldersDb.isApplianceMapDefined(folder, amp));
		assertEquals(2, UnitsDb.getUnitsInFolder(Integer.toString(folder)).length);
		CustomFoldersDb.unmapServer(folder, srv);
		assertFalse(CustomFoldersDb.isServerMapDefined(folder, srv));

		AppliancePropertiesDb.setValue(amp, "Action:reboot", "yes");
		AppliancePropertiesDb.setValue(amp, "Action:reboot", "no");
		assertEquals("no", AppliancePropertiesDb.getStringValue(amp, "Action:reboot"));
		assertEquals(1, AppliancePropertiesDb.getPropertyList(amp, "Action:").length);
		ServerPropertiesDb.setValue(srv, "TELNET_PORT", 2323);
		assertEquals(2323, ServerPropertiesDb.getIntegerValue(srv, "TELNET_PORT"));
		ServerPropertiesDb.removeValue(srv, "TELNET_PORT");
		assertFalse(ServerPropertiesDb.isPropertyDefined(srv, "TELNET_PORT"));

		assertTrue(InterfacesDb.delete(new int[] {iface}));
		assertTrue(CustomFoldersDb.delete(folder, true));
		assertTrue(ServersDb.delete(new int[] {srv}));
		assertTrue(AppliancesDb.delete(new int[] {amp, amp2}));
		assertEquals(0, AppliancesDb.getCount());
		assertEquals(0, count("APPLIANCE_PROPERTIES"));
		assertThrows(ExceptionNoValue.class, () -> AppliancesDb.getApplianceInfo(amp));
	}

	@Test
	void optionLabelProductAndNmmTables() throws Exception
	{
		// Options: a new key is added with a generated row id, then updated and removed.
		OptionsDb.setValue("BROWSER_USE_DEFAULT", true);
		OptionsDb.setValue("BROWSER_APPLICATION", "/usr/bin/browser");
		OptionsDb.setValue("BROWSER_USE_DEFAULT", false);
		assertFalse(OptionsDb.getBooleanValue("BROWSER_USE_DEFAULT"));
		assertEquals(2, OptionsDb.getOptionList("BROWSER_%").length);
		OptionsDb.removeValue("BROWSER_APPLICATION");
		assertThrows(ExceptionNoValue.class, () -> OptionsDb.getStringValue("BROWSER_APPLICATION"));

		assertEquals("Sites", CustomFieldLabelsDb.getPlural(1)); // a new database's default labels 1 to 3
		assertFalse(CustomFieldLabelsDb.isLabelDefined(4));
		assertThrows(ExceptionRequestFailed.class, () -> CustomFieldLabelsDb.getSingular(4));
		CustomFieldLabelsDb.setSingular(1, "Building");
		CustomFieldLabelsDb.setPlural(1, "Buildings");
		CustomFieldLabelsDb.setSingular(1, "Site's building");
		assertEquals("Site's building", CustomFieldLabelsDb.getSingular(1));
		assertEquals("Buildings", CustomFieldLabelsDb.getPlural(1));

		// Products and NMMs are filled by the Explorer's installer; here the rows are put in
		// directly, then read and changed through the services.
		DatabaseSession.executeUpdate("INSERT INTO NMM (ID, NAME, JAR, CLASS, PRIORITY) VALUES (1, 'AVR', 'avworks.jar', 'x.AvrNmm', 10)");
		DatabaseSession.executeUpdate("INSERT INTO PRODUCTS (ID, VENDOR, NAME, NMMID, ADD, OPTION1, OPTION2) VALUES (4, '56616C7461726578', 'AVR Appliance 4', 1, 0, 0, '')");
		assertEquals("x.AvrNmm", NmmDb.getNmmList("WHERE ID=1")[0].getNmmClass());
		ProductInfo product = ProductsDb.getProductInfo(4);
		assertEquals("Valtarex", product.getVendor());
		assertFalse(product.isEnabled());
		product.setEnabled(true);
		product.setAddAllowed(true);
		ProductsDb.modify(product);
		product = ProductsDb.getProductList("WHERE NMMID=1")[0];
		assertTrue(product.isEnabled());
		assertTrue(product.isAddAllowed());
		// A row whose enabled flag does not match its validation hash reads as disabled.
		DatabaseSession.executeUpdate("UPDATE PRODUCTS SET OPTION2='0' WHERE ID=4");
		assertFalse(ProductsDb.getProductInfo(4).isEnabled());
	}

	@Test
	void serverPathThroughCascadeSwitchIsSetAndRemoved() throws Exception
	{
		// AMP "Top" has ARI 1 on port 1 cabled to its cascade switch "<Top's ID>:Sw", whose port1 is free.
		int top = AppliancesDb.add(new ApplianceInfo(0, "Top", "AVR Appliance 4", 4, "", "10.0.0.1", "", "", 1, true));
		int sw = AppliancesDb.add(new ApplianceInfo(0, top + ":Sw", "Switch", 0, "", "", "", "", 1, false));
		int ari = InterfacesDb.add(top, "ARI 1", 1);
		InterfaceInfo cable = InterfacesDb.getInterfaceInfo(ari);
		cable.setConnType(2);
		cable.setConnID(sw);
		InterfacesDb.modify(cable);
		int port = InterfacesDb.add(sw, "port1", 1);
		int srv = ServersDb.add(new ServerInfo(0, "db-1", "Server", "", 0));

		// The path offered for the free switch port names the switch's port, and a server is
		// connected there through it and disconnected again.
		String path = ConnectionPath.getConnectionPaths(top, false, 1)[0];
		assertEquals("Top(10.0.0.1)\u27A1P1\u27A1Sw\u27A1port1", path);
		ApplianceInterface ai = ConnectionPath.getApplianceInterface(path);
		assertEquals(top + ":Sw", ai.getApplianceName());
		assertEquals("port1", ai.getInterfaceName());
		ConnectionPath.setConnectionPath(path, srv);
		assertEquals(srv, InterfacesDb.getInterfaceInfo(port).getConnID());
		ConnectionPath.removeConnectionPath(path, srv);
		assertEquals(0, InterfacesDb.getInterfaceInfo(port).getConnType());

		assertTrue(InterfacesDb.delete(new int[] {ari, port}));
		assertTrue(ServersDb.delete(new int[] {srv}));
		assertTrue(AppliancesDb.delete(new int[] {top, sw}));
	}
}

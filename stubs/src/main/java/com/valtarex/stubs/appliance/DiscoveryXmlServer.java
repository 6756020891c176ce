/*
 * Stand-in for the web interface of an aggregator appliance (a device that is not here): its
 * discovery.xml over HTTPS, action icons over HTTP and the web login, on a loopback address.
 */
package com.valtarex.stubs.appliance;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.valtarex.avworks.services.OemKeyGenerator;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the web interface of an aggregator appliance (the device is not here): serves
 * /discovery.xml over HTTPS, built from the appliance model it keeps, to a caller who gives the
 * discovery user name and password; serves the action icons over HTTP; answers the web-login
 * POST of its "weblogin" action with a session id for a known user, and the pages of its other
 * actions. Loopback only; ports 443 and 80 unless given.
 * <p>
 * Start: java -cp target/classes:target/lib/* com.valtarex.stubs.appliance.DiscoveryXmlServer
 * [address [httpsPort [httpPort]]] - runs the sample appliance until killed.
 */
public class DiscoveryXmlServer
{
	/** The discovery user the management software logs in with. */
	public static final String DISCOVERY_USER = "avct";

	// ---------------------------------------------------------------- model

	/** A server (device) connected to an adapter or a switch channel. */
	public static class Server
	{
		public String name;
		public String defaultName;
		public String connectionType = "KVM";
		public String supportedActions = "";
		public boolean online = true;
		public int channel = -1;

		public Server(String name, String defaultName)
		{
			this.name = name;
			this.defaultName = defaultName;
		}
	}

	/** A switch connected to an adapter, with servers on its channels. */
	public static class Switch
	{
		public String name;
		public String defaultName;
		public String type;
		public List servers = new ArrayList();

		public Switch(String name, String defaultName, String type)
		{
			this.name = name;
			this.defaultName = defaultName;
			this.type = type;
		}
	}

	/** A port of the appliance, connected to a server or a switch. */
	public static class Adapter
	{
		public String name;
		public String type;
		public int port;
		public boolean online = true;
		public Server server;
		public Switch cascade;

		public Adapter(String name, String type, int port)
		{
			this.name = name;
			this.type = type;
			this.port = port;
		}
	}

	/** An action the appliance offers; text and tooltip per language. */
	public static class Action
	{
		public int id;
		public String tag;
		public String unitType = "Appliance";
		public String url;
		public String icon = "";
		public boolean isDefault;
		public boolean menu = true;
		public boolean button = true;
		public String protocol = "https";
		public String operation = "browser";
		public Map text = new LinkedHashMap();
		public Map tooltip = new LinkedHashMap();
		public Map arguments = new LinkedHashMap();

		public Action(int id, String tag, String url)
		{
			this.id = id;
			this.tag = tag;
			this.url = url;
		}
	}

	public String name = "agg1";
	public String defaultName = "AGG-0001";
	public String type = "Aggregator 100";
	public String vendor = "valtarex";
	public String ipAddress;
	public String macAddress = "00:e0:86:11:22:33";
	public String ipSubnet = "255.0.0.0";
	public String ipGateway = "127.0.0.254";
	public String supportedActions = "";
	public List adapters = new ArrayList();
	public List actions = new ArrayList();

	/** Web users: name -> password. */
	public Map webUsers = new HashMap();

	/** Session ids handed out by the web login. */
	public List sessions = new ArrayList();

	/** Requests received, "METHOD path", for the record. */
	public List requests = new ArrayList();

	private HttpsServer httpsServer;
	private HttpServer httpServer;
	private int sessionCounter = 0;

	public DiscoveryXmlServer(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	/**
	 * Fills the model with a sample appliance: two servers on ports, a switch with two servers,
	 * a browser action, a web-login action and a scan action.
	 */
	public void addSampleConfiguration()
	{
		Adapter a1 = new Adapter("ARI-1", "ARI", 1);
		a1.server = new Server("web01", "SRV-0101");
		Adapter a2 = new Adapter("ARI-2", "ARI", 2);
		a2.server = new Server("db01", "SRV-0102");
		Adapter a3 = new Adapter("ARI-3", "ARI", 3);
		a3.cascade = new Switch("rack-sw", "SW-0103", "Switch 8");
		Server s1 = new Server("app01", "SRV-0201");
		s1.channel = 1;
		Server s2 = new Server("app02", "SRV-0202");
		s2.channel = 2;
		a3.cascade.servers.add(s1);
		a3.cascade.servers.add(s2);
		adapters.add(a1);
		adapters.add(a2);
		adapters.add(a3);

		Action web = new Action(5001, "WEB", "/index.html");
		web.icon = "/images/web.gif";
		web.isDefault = true;
		web.text.put("en", "Web Interface");
		web.text.put("de", "Weboberfl\u00e4che");
		web.tooltip.put("en", "Open the web interface of the appliance");
		web.arguments.put("unit", "name");
		web.arguments.put("addr", "ipAddress");
		web.arguments.put("sid", "websessionid");
		actions.add(web);

		Action login = new Action(5002, "weblogin", "/login");
		login.menu = false;
		login.button = false;
		login.text.put("en", "Log in");
		login.tooltip.put("en", "Log in to the web interface");
		login.arguments.put("user", "username");
		login.arguments.put("pass", "password");
		login.arguments.put("session", "websessionid");
		actions.add(login);

		Action scan = new Action(-4, "SCAN", "/scan.jnlp");
		scan.unitType = "Device";
		scan.text.put("en", "Scan");
		scan.tooltip.put("en", "Scan the selected servers");
		actions.add(scan);

		webUsers.put("admin", "secret");
	}

	// ---------------------------------------------------------------- discovery.xml

	/**
	 * @return the discovery document of the model as it is now
	 */
	public synchronized String buildDiscoveryXml()
	{
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<appliance defaultName=\"").append(esc(defaultName)).append('"');
		if (supportedActions.length() > 0)
		{
			xml.append(" supportedActions=\"").append(esc(supportedActions)).append('"');
		}
		xml.append(">\n");
		field(xml, "name", name);
		field(xml, "type", type);
		field(xml, "vendor", vendor);
		field(xml, "ipAddress", ipAddress);
		field(xml, "macAddress", macAddress);
		field(xml, "ipSubnet", ipSubnet);
		field(xml, "ipGateway", ipGateway);
		for (Iterator i = adapters.iterator(); i.hasNext();)
		{
			Adapter adapter = (Adapter)i.next();
			xml.append("<adapter online=\"").append(adapter.online).append("\">\n");
			field(xml, "name", adapter.name);
			field(xml, "type", adapter.type);
			field(xml, "port", String.valueOf(adapter.port));
			if (adapter.server != null)
			{
				server(xml, adapter.server);
			}
			if (adapter.cascade != null)
			{
				xml.append("<switch defaultName=\"").append(esc(adapter.cascade.defaultName)).append("\">\n");
				field(xml, "name", adapter.cascade.name);
				field(xml, "type", adapter.cascade.type);
				for (Iterator s = adapter.cascade.servers.iterator(); s.hasNext();)
				{
					server(xml, (Server)s.next());
				}
				xml.append("</switch>\n");
			}
			xml.append("</adapter>\n");
		}
		for (Iterator i = actions.iterator(); i.hasNext();)
		{
			Action action = (Action)i.next();
			xml.append("<action id=\"").append(action.id).append("\" tag=\"").append(esc(action.tag))
				.append("\" unitType=\"").append(esc(action.unitType)).append("\" url=\"").append(esc(action.url))
				.append("\" icon=\"").append(esc(action.icon)).append("\" default=\"").append(action.isDefault)
				.append("\" menu=\"").append(action.menu).append("\" button=\"").append(action.button)
				.append("\" protocol=\"").append(esc(action.protocol)).append("\" operation=\"")
				.append(esc(action.operation)).append("\">\n");
			localized(xml, "text", action.text);
			localized(xml, "tooltip", action.tooltip);
			for (Iterator a = action.arguments.entrySet().iterator(); a.hasNext();)
			{
				Map.Entry argument = (Map.Entry)a.next();
				xml.append("<argument name=\"").append(esc((String)argument.getKey())).append("\" value=\"")
					.append(esc((String)argument.getValue())).append("\"/>\n");
			}
			xml.append("</action>\n");
		}
		xml.append("</appliance>\n");
		return xml.toString();
	}

	private static void server(StringBuffer xml, Server server)
	{
		xml.append("<server defaultName=\"").append(esc(server.defaultName)).append("\" online=\"")
			.append(server.online).append('"');
		if (server.supportedActions.length() > 0)
		{
			xml.append(" supportedActions=\"").append(esc(server.supportedActions)).append('"');
		}
		xml.append(">\n");
		field(xml, "name", server.name);
		if (server.channel >= 0)
		{
			field(xml, "channel", String.valueOf(server.channel));
		}
		xml.append("<connectiontype xml:lang=\"en\">").append(esc(server.connectionType)).append("</connectiontype>\n");
		xml.append("</server>\n");
	}

	private static void localized(StringBuffer xml, String element, Map texts)
	{
		for (Iterator t = texts.entrySet().iterator(); t.hasNext();)
		{
			Map.Entry text = (Map.Entry)t.next();
			xml.append('<').append(element).append(" xml:lang=\"").append(text.getKey()).append("\">")
				.append(esc((String)text.getValue())).append("</").append(element).append(">\n");
		}
	}

	private static void field(StringBuffer xml, String element, String value)
	{
		xml.append('<').append(element).append('>').append(esc(value)).append("</").append(element).append(">\n");
	}

	private static String esc(String value)
	{
		if (value == null)
		{
			return "";
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- HTTP

	/**
	 * Starts the HTTPS and HTTP listeners on the model's address.
	 */
	public synchronized void start(int httpsPort, int httpPort) throws Exception
	{
		InetAddress address = InetAddress.getByName(ipAddress);
		httpsServer = HttpsServer.create(new InetSocketAddress(address, httpsPort), 10);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(createSslContext()));
		httpsServer.createContext("/", new Handler(true));
		httpsServer.start();
		httpServer = HttpServer.create(new InetSocketAddress(address, httpPort), 10);
		httpServer.createContext("/", new Handler(false));
		httpServer.start();
		System.out.println("DiscoveryXmlServer: https://" + ipAddress + ":" + httpsPort + "/discovery.xml, http port " + httpPort);
	}

	public synchronized void stop()
	{
		if (httpsServer != null)
		{
			httpsServer.stop(0);
			httpsServer = null;
		}
		if (httpServer != null)
		{
			httpServer.stop(0);
			httpServer = null;
		}
	}

	/**
	 * A self-signed certificate made with the JDK's keytool, as the appliance has its own.
	 */
	private SSLContext createSslContext() throws Exception
	{
		File store = File.createTempFile("discovery-stand-in", ".p12");
		store.delete();
		store.deleteOnExit();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "appliance", "-keyalg", "RSA",
			"-keysize", "2048", "-validity", "365", "-dname", "CN=" + ipAddress, "-storetype", "PKCS12",
			"-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
			.redirectErrorStream(true).start();
		readAll(process.getInputStream());
		if (process.waitFor() != 0)
		{
			throw new IOException("keytool failed");
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(store);
		try
		{
			keyStore.load(in, "changeit".toCharArray());
		}
		finally
		{
			in.close();
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	private class Handler implements HttpHandler
	{
		private boolean secure;

		Handler(boolean secure)
		{
			this.secure = secure;
		}

		public void handle(HttpExchange exchange) throws IOException
		{
			try
			{
				String path = exchange.getRequestURI().getPath();
				Map query = parse(exchange.getRequestURI().getRawQuery());
				if ("POST".equals(exchange.getRequestMethod()))
				{
					query.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
				}
				synchronized (DiscoveryXmlServer.this)
				{
					requests.add(exchange.getRequestMethod() + " " + (secure ? "https " : "http ") + path);
				}
				if (secure && path.equals("/discovery.xml"))
				{
					discovery(exchange, query);
					return;
				}
				Action action = findAction(path);
				if (!secure && action == null && isIcon(path))
				{
					icon(exchange);
					return;
				}
				if (secure && action != null && action.tag.equalsIgnoreCase("weblogin"))
				{
					webLogin(exchange, action, query);
					return;
				}
				if (action != null)
				{
					reply(exchange, 200, "text/html", ("<html><body>" + esc(action.tag) + " of " + esc(name)
						+ "</body></html>").getBytes("UTF-8"));
					return;
				}
				reply(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
			finally
			{
				exchange.close();
			}
		}
	}

	private void discovery(HttpExchange exchange, Map query) throws IOException
	{
		String user = (String)query.get("username");
		String password = (String)query.get("password");
		if (!DISCOVERY_USER.equals(user) || !OemKeyGenerator.generateKey(DISCOVERY_USER, 15).equals(password))
		{
			reply(exchange, 401, "text/plain", "unauthorized".getBytes("UTF-8"));
			return;
		}
		reply(exchange, 200, "text/xml; charset=UTF-8", buildDiscoveryXml().getBytes("UTF-8"));
	}

	private synchronized boolean isIcon(String path)
	{
		for (Iterator i = actions.iterator(); i.hasNext();)
		{
			if (path.equals(((Action)i.next()).icon))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A 16x16 GIF drawn in a colour of its own for each icon path.
	 */
	private void icon(HttpExchange exchange) throws IOException
	{
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int colour = exchange.getRequestURI().getPath().hashCode() & 0xffffff;
		for (int x = 0; x < 16; x++)
		{
			for (int y = 0; y < 16; y++)
			{
				image.setRGB(x, y, (x == 0 || y == 0 || x == 15 || y == 15) ? 0 : colour);
			}
		}
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		ImageIO.write(image, "gif", gif);
		reply(exchange, 200, "image/gif", gif.toByteArray());
	}

	/**
	 * Checks the user and password arguments of the login action against the web users.
	 */
	private void webLogin(HttpExchange exchange, Action action, Map query) throws IOException
	{
		String userArgument = argumentFor(action, "username");
		String passwordArgument = argumentFor(action, "password");
		String sessionArgument = argumentFor(action, "websessionid");
		String user = (String)query.get(userArgument);
		String password = (String)query.get(passwordArgument);
		String expected;
		synchronized (this)
		{
			expected = (String)webUsers.get(user);
		}
		if (expected == null || !expected.equals(password))
		{
			reply(exchange, 401, "text/html", "<html><body>login failed</body></html>".getBytes("UTF-8"));
			return;
		}
		String session;
		synchronized (this)
		{
			session = "S" + (++sessionCounter) + Integer.toHexString(user.hashCode());
			sessions.add(session);
		}
		reply(exchange, 200, "text/html", ("<html><body>\n" + sessionArgument + "=" + session + "\n</body></html>")
			.getBytes("UTF-8"));
	}

	private static String argumentFor(Action action, String kind)
	{
		for (Iterator i = action.arguments.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry entry = (Map.Entry)i.next();
			if (kind.equals(entry.getValue()))
			{
				return (String)entry.getKey();
			}
		}
		return kind;
	}

	private synchronized Action findAction(String path)
	{
		for (Iterator i = actions.iterator(); i.hasNext();)
		{
			Action action = (Action)i.next();
			if (path.equals(action.url) || ("/" + path).equals(action.url) || path.equals("/" + action.url))
			{
				return action;
			}
		}
		return null;
	}

	private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map parse(String query) throws IOException
	{
		Map values = new HashMap();
		if (query == null || query.length() == 0)
		{
			return values;
		}
		String[] pairs = query.split("&");
		for (int i = 0; i < pairs.length; i++)
		{
			int eq = pairs[i].indexOf('=');
			String key = URLDecoder.decode((eq < 0) ? pairs[i] : pairs[i].substring(0, eq), "UTF-8");
			String value = (eq < 0) ? "" : URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8");
			values.put(key, value);
		}
		return values;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception
	{
		String address = (args.length > 0) ? args[0] : "127.0.0.1";
		int httpsPort = (args.length > 1) ? Integer.parseInt(args[1]) : 443;
		int httpPort = (args.length > 2) ? Integer.parseInt(args[2]) : 80;
		DiscoveryXmlServer server = new DiscoveryXmlServer(address);
		server.addSampleConfiguration();
		server.start(httpsPort, httpPort);
	}
}

/*
 * Fetches a device's discovery.xml over HTTP or HTTPS, parses it with a SAX handler into an
 * XmlDiscoveryInfo, then downloads the icon images its actions name. The handler keeps a stack of
 * value maps. Each entity element pushes the enclosing map and starts a fresh one, field elements
 * store their text in the current map, and at the entity's end tag that map is copied into the
 * matching info object before the parent map is popped back. The appliance element must come
 * first, since adapters, switches and servers attach to the appliance object it creates. The
 * online flag of the latest adapter travels through the maps and decides whether nested switches
 * and servers are kept.
 */
package com.valtarex.avworks.nmm.common;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.OemKeyGenerator;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.Products;
import com.valtarex.avworks.services.ProductsDb;
import com.valtarex.lib.database.SqlCmd;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.StringUtilities;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class DiscoveryXmlHandler extends DefaultHandler {
	static ResourceManager resources = ResourceManager
			.getManager("com.valtarex.avworks.nmm.aggregator.Res");
	/**
	 * Holds the value maps of the enclosing entity elements; every entity start pushes and every
	 * entity end pops, so the two must pair up.
	 */
	private Stack elementStack;
	/**
	 * Field name to text for the entity currently open; an adapter's map also carries its online
	 * flag as a Boolean under "online", so it can be read back after a child entity ends.
	 */
	private Map values;
	/**
	 * Replaced at every start tag, so an element's value is the text that arrives after the most
	 * recent start tag of any element.
	 */
	private StringBuffer textBuffer;
	private boolean includeOffline;
	/**
	 * Online state of the most recent adapter; it starts true, so switches and servers seen before
	 * any adapter are processed.
	 */
	private boolean online;
	private String language;
	/**
	 * Result of a parse; set by the appliance start tag and filled in as its children end.
	 */
	public XmlDiscoveryInfo discoveryInfo;
	/**
	 * Switch being read; null outside a switch element, which tells adapters and servers whether
	 * they sit on the appliance or on a switch.
	 */
	public ApplianceInfo currentSwitch;
	public XmlAdapterInfo adapterInfo;
	public XmlDeviceInfo deviceInfo;
	public XmlActionInfo actionInfo;

	public static final List entityElements = Arrays.asList(new String[] {
			"appliance", "adapter", "switch", "server", "action", "argument" });
	public static final List fieldElements = Arrays.asList(new String[] {
			"name", "type", "vendor", "port", "ipAddress", "desc", "channel",
			"macAddress", "ipSubnet", "ipGateway", "connectiontype", "text",
			"tooltip", "username", "password", "websessionid" });
	/**
	 * Elements whose text is chosen by its xml:lang attribute rather than by order.
	 */
	public static final List localizedElements = Arrays.asList(new String[] {
			"connectiontype", "text", "tooltip" });
	public static final List entityAttributes = Arrays.asList(new String[] {
			"defaultName", "online", "visible", "supportedActions" });

	/**
	 * The xml:lang of the localized element read last, or "en" when it had none.
	 */
	protected String currentLanguage = "en";

	public DiscoveryXmlHandler() {
		this(true, "en");
	}

	/**
	 * The field assignments before the parameters are overwritten at once; only includeOffline and
	 * language come from the caller.
	 */
	public DiscoveryXmlHandler(boolean includeOffline, String language) {
		this.elementStack = new Stack();
		this.values = new HashMap();
		this.includeOffline = true;
		this.online = true;
		this.language = "en";

		this.includeOffline = includeOffline;
		this.language = language;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		boolean callerIsServer = AmpController.callerIsServer;
		int actionId = 0;

		// Textbuffer in jeden neuen Start leeren
		this.textBuffer = new StringBuffer();

		// Saves the enclosing map before starting a new one, so endElement can restore it with
		// pop.
		if (isEntity(qName)) {
			this.elementStack.push(this.values);
			this.values = new HashMap();
			// Creates the root object that the later adapters take their owner ID from; an adapter
			// outside a switch fails if no appliance came before it.
			if ("appliance".equals(qName)) {
				this.discoveryInfo = new XmlDiscoveryInfo(attributes
						.getValue("defaultName"), true);
				String supportedActions = attributes
						.getValue("supportedActions");
				if (supportedActions != null) {
					this.discoveryInfo.setSupportedActions(supportedActions);
				}
				if (!callerIsServer) {
					return;
				}
			}
			if ("adapter".equals(qName)) {
				// The adapter's online flag defaults to true when the attribute is missing and is
				// stored in the new map for endElement to read back.
				this.online = getBooleanAttribute(attributes, "online", true);
				this.values.put("online", Boolean.valueOf(this.online));
				// An offline adapter that is excluded keeps the previous adapterInfo object;
				// endElement skips it under the same test.
				if (!(this.online) && !(this.includeOffline)) {
					return;
				}
				// An adapter inside a switch belongs to that switch, otherwise to the appliance.
				this.adapterInfo = new XmlAdapterInfo(
						this.currentSwitch != null ? this.currentSwitch
								.getID() : this.discoveryInfo.getID());
				this.adapterInfo.setOnline(this.online);
				if (!callerIsServer) {
					return;
				}
			}
			if ("switch".equals(qName)) {
				// A switch under an excluded offline adapter is skipped; endElement checks the
				// same flags, so no switch object is needed there.
				if (!(this.online) && !(this.includeOffline)) {
					return;
				}
				getBooleanAttribute(attributes, "online", true);

				// A switch is modelled with the same class as the appliance.
				this.currentSwitch = new XmlDiscoveryInfo(attributes
						.getValue("defaultName"), false);
				if (!callerIsServer) {
					return;
				}
			}
			if ("server".equals(qName)) {
				if (!(this.online) && !(this.includeOffline)) {
					return;
				}
				// The server keeps its own online flag, defaulting to true, which endElement
				// combines with the adapter's flag.
				this.deviceInfo = new XmlDeviceInfo(attributes
						.getValue("defaultName"));
				boolean serverOnline = getBooleanAttribute(attributes,
						"online", true);
				this.deviceInfo.setOnline(serverOnline);
				String supportedActions = attributes
						.getValue("supportedActions");
				if (supportedActions != null) {
					this.deviceInfo.setSupportedActions(supportedActions);
				}
				if (!callerIsServer) {
					return;
				}
			}
			// Missing attributes fall back to defaults, for example no protocol gives "https" and
			// no operation gives "browser"; a missing or non-numeric id leaves actionId at 0.
			if ("action".equals(qName)) {
				String tag = attributes.getValue("tag");
				String unitType = attributes.getValue("unitType");
				String url = attributes.getValue("url");
				String icon = attributes.getValue("icon");
				boolean defaultAction = getBooleanAttribute(attributes,
						"default", false);
				boolean menuAction = getBooleanAttribute(attributes, "menu",
						false);
				boolean buttonAction = getBooleanAttribute(attributes,
						"button", false);
				String protocol = getStringAttribute(attributes, "protocol",
						"https");
				String operation = getStringAttribute(attributes, "operation",
						"browser");

				try {
					actionId = Integer.parseInt(attributes.getValue("id"));
				} catch (Exception localException) {
				}

				// Text and tooltip are placeholders here; endElement builds the stored action from
				// the localized text and tooltip fields.
				this.actionInfo = new XmlActionInfo(actionId, tag,
						"tmpText", "tmpTip", unitType, icon, url, defaultAction,
						menuAction, buttonAction, protocol, operation);
				if (!callerIsServer) {
					return;
				}
			}
			// Requires an open action element, since the argument is added to actionInfo's
			// arguments; peek returns the action's map, which was pushed just before, so the
			// argument is also stored there.
			if ("argument".equals(qName)) {
				String name = attributes.getValue("name");
				String value = attributes.getValue("value");

				this.actionInfo.getArguments().put(name, value);
				((HashMap) this.elementStack.peek()).put(name, value);
				if (!callerIsServer) {
					return;
				}
			} else {
				return;
			}
		}

		// Remembers the language of this text so endElement can decide whether to keep it.
		if (isLocalizedProperty(qName)) {
			this.currentLanguage = attributes.getValue("xml:lang");
			if (this.currentLanguage == null)
				this.currentLanguage = "en";
		}
	}

	/**
	 * Handles the end of an XML element
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		boolean callerIsServer = AmpController.callerIsServer;
		try {
			if (isEntity(qName)) {
				// Copies the collected fields into the appliance; the product ID is looked up in
				// the products database from the type and vendor fields.
				if ("appliance".equals(qName)) {
					this.discoveryInfo.setName(getString(this.values, "name"));
					this.discoveryInfo.setType(getString(this.values, "type"));
					this.discoveryInfo.setAddress(getString(this.values,
							"ipAddress"));
					this.discoveryInfo
							.setVendor(getString(this.values, "vendor"));
					this.discoveryInfo.setProductID(getProductByType(
							getString(this.values, "type"),
							this.discoveryInfo.getVendor()));
					this.discoveryInfo.setMacAddr(getString(this.values,
							"macAddress"));
					this.discoveryInfo.setSubnetMask(getString(this.values,
							"ipSubnet"));
					this.discoveryInfo.setGateway(getString(this.values,
							"ipGateway"));
				}
				// The adapter joins the appliance's adapter list and is cleared, under the same
				// test that created it.
				if ("adapter".equals(qName)) {
					if ((this.online) || (this.includeOffline)) {
						this.adapterInfo.setName(getString(this.values, "name"));
						this.adapterInfo.setType(getString(this.values, "type"));
						this.adapterInfo.setPortNum(getInteger(this.values,
								"port"));
						this.discoveryInfo.adapters.add(this.adapterInfo);
						this.adapterInfo = null;
					}
				}
				// Links the enclosing adapter to the switch with connection type 2, so a switch
				// must sit inside an adapter element.
				if ("switch".equals(qName)) {
					if ((this.online) || (this.includeOffline)) {
						this.currentSwitch.setName(getString(this.values,
								"name"));
						this.currentSwitch.setType(getString(this.values,
								"type"));
						this.adapterInfo.setConnType(2);
						this.adapterInfo.setConnID(this.currentSwitch.getID());
						this.discoveryInfo.switches.add(this.currentSwitch);
						this.currentSwitch = null;
					}
				}
				if ("server".equals(qName)) {
					// Kept when both the adapter and the server are online, or when offline
					// entries are included.
					if (((this.online) && (this.deviceInfo.isOnline()))
							|| (this.includeOffline)) {
						this.deviceInfo.setName(getString(this.values, "name"));
						this.deviceInfo.setConnectionType(getString(this.values,
								"connectiontype"));
						if (this.currentSwitch != null) {
							// Port falls back to channel and then to -1; for example, a server
							// with only a channel of 3 gets port 3.
							int port = getInteger(this.values, "port");
							if (port == -1) {
								port = getInteger(this.values, "channel");
							}
							/*
							 * Create an adapter entry for the switch channel
							 * the server is connected to.
							 */
							XmlAdapterInfo channelInfo = new XmlAdapterInfo(
									this.currentSwitch.getID(), port,
									this.deviceInfo.getID());
							channelInfo.setOnline(true);
							// The channel adapter is named from the port number.
							channelInfo.setName(DatabaseHelper
									.formatChannelName(port));
							this.discoveryInfo.adapters.add(channelInfo);
							if (callerIsServer) {
								this.adapterInfo
										.setConnType(1);
								this.adapterInfo.setConnID(this.deviceInfo
										.getID());
							}
						} else {
							// A server attached directly to an adapter links that adapter to the
							// device with connection type 1.
							this.adapterInfo
									.setConnType(1);
							this.adapterInfo.setConnID(this.deviceInfo.getID());
						}

						this.discoveryInfo.devices.add(this.deviceInfo);
						this.deviceInfo = null;
					}
				}
				if ("action".equals(qName)) {
					// These values are the localized texts chosen at their end tags; the new
					// action combines them with the attribute-based actionInfo in string form.
					String tag = getString(this.values, "text");
					String iconLoc = getString(this.values, "tooltip");

					this.discoveryInfo.actions.add(new XmlActionInfo(tag, iconLoc,
							this.actionInfo.toString()));
					this.actionInfo = null;
				}
				if ("argument".equals(qName)) {
				}
				// Restores the parent map and re-reads online from it; when the parent has no
				// online key, such as the appliance map, the current value carries over.
				this.values = ((Map) this.elementStack.pop());
				this.online = getBoolean(this.values, "online", this.online);
			} else {
				if (isLocalizedProperty(qName)) {
					/*
					 * English text is kept as a fallback; text in the
					 * requested language replaces it.
					 */
					if ((!this.values.containsKey(qName))
							&& (this.currentLanguage.equalsIgnoreCase("en"))) {
						this.values.put(qName, this.textBuffer.toString());
						if (!callerIsServer) {

							return;
						}
					}

					// With language "de", an English "Open" is stored first and a later German
					// "Öffnen" replaces it; if the German text comes first, the English one is
					// skipped because the key already exists.
					if (!this.language.equalsIgnoreCase(this.currentLanguage)) {
						return;
					}
					this.values.put(qName, this.textBuffer.toString());
					if (!callerIsServer) {

						return;
					}
				}

				// Plain fields keep the last occurrence; a port or channel value must be numeric,
				// or getInteger throws later.
				this.values.put(qName, this.textBuffer.toString());
			}
		} catch (ExceptionRequestFailed e) {
			// Wrapped so the failure can leave the SAX parse; readDiscoveryXml turns it back into
			// ExceptionRequestFailed.
			throw new SAXException(e.getMessage(), e);
		}
	}

	/**
	 * Reads characters and adds them to the buffer
	 */
	public void characters(char[] chars, int start, int length)
			throws SAXException {
		// A parser may split one text node into several calls, so the pieces are appended.
		this.textBuffer.append(new String(chars, start, length));
	}

	/**
	 * Handles errors parsing the XML
	 */
	public void error(SAXParseException exception) throws SAXException {
		Trace.logError("DiscoveryXmlHandler", "error on line "
				+ exception.getLineNumber() + ", col "
				+ exception.getColumnNumber() + "; ID \""
				+ exception.getPublicId() + "\" [\"" + exception.getSystemId()
				+ "\"]", exception);
		// DefaultHandler ignores recoverable errors, so parsing continues after the log entry.
		super.error(exception);
	}

	/**
	 * Handles fatal errors parsing the XML
	 */
	public void fatalError(SAXParseException exception) throws SAXException {
		Trace.logError("DiscoveryXmlHandler", "error on line "
				+ exception.getLineNumber() + ", col "
				+ exception.getColumnNumber() + "; ID \""
				+ exception.getPublicId() + "\" [\"" + exception.getSystemId()
				+ "\"]", exception);
		// DefaultHandler rethrows fatal errors, which ends the parse.
		super.fatalError(exception);
	}

	private boolean isEntity(String qName) {
		return entityElements.contains(qName);
	}

	private boolean isLocalizedProperty(String qName) {
		return localizedElements.contains(qName);
	}

	/*
	 * Looks up the product ID for the given type and vendor. If no product
	 * with that name and vendor exists, a product whose ID is the hash of
	 * vendor and type is looked up; failing that, the vendor's aggregate
	 * product is used.
	 */
	private int getProductByType(String productType, String vendorName) {

		/* First, check if our type already exists */
		try {
			// Names are stored encoded, so the type is encoded and quoted before it is compared;
			// the vendor is matched ignoring case.
			ProductInfo[] productList = ProductsDb
					.getProductList("WHERE NAME="
							+ SqlCmd.quote(StringUtilities.toTwoByteAsciiHex(productType)));
			for (int i = 0; i < productList.length; i++) {
				if (productList[i].getVendor().equalsIgnoreCase(vendorName)) {
					Trace.logInfo("DiscoveryXmlHandler", "Product ID "
							+ productList[i].getID() + " already exists");

					return productList[i].getID();
				}
				if (AmpController.callerIsServer)
					break;
			}
		} catch (Exception e) {
			// A failed lookup is only logged and falls through to the next strategy.
			Trace.logInfo("DiscoveryXmlHandler", "Product " + productType
					+ " failed request " + e.getMessage());
		}

		/*
		 * Next, look up the product by the hash of vendor and type.
		 */

		String hashCode = Integer.toString((vendorName.toLowerCase() + productType).hashCode());
		String filter = "WHERE ID=" + hashCode;
		try {
			ProductInfo[] productList = ProductsDb.getProductList(filter);
			Trace.logInfo("DiscoveryXmlHandler", "Product ID " + hashCode
					+ " already exists");


			// An empty result throws here, which the catch below turns into the vendor fallback.
			return productList[0].getID();
		} catch (Exception e) {
			Trace.logInfo("DiscoveryXmlHandler", "Product ID " + hashCode
					+ " failed request " + e.getMessage());
		}

		/* Fall back to the vendor's aggregate product */
		return Products.getAggProductByVendor(vendorName);
	}

	/**
	 * Renders a map as "[k1=>v1,k2=>v2]".
	 */
	private String dumpMap(Map m) {
		StringBuffer buf = new StringBuffer("[");
		Iterator keys = m.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next().toString();
			buf.append(key).append("=>").append(m.get(key));
			if (keys.hasNext()) {
				buf.append(",");
			}
			if (AmpController.callerIsServer)
				break;
		}
		buf.append("]");
		return buf.toString();
	}

	private String getString(Map map, Object key) {
		Object value = map.get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * Returns -1 for a missing key; a non-numeric string throws NumberFormatException, which
	 * endElement does not catch.
	 */
	private int getInteger(Map map, Object key) {
		Object value = map.get(key);
		if (value == null) {
			return -1;
		}
		if (value instanceof Integer) {
			return ((Integer) value).intValue();
		}
		return Integer.parseInt(value.toString());
	}

	/**
	 * Only a Boolean value counts; anything else, including the string "true", gives the default.
	 */
	private boolean getBoolean(Map map, Object key, boolean defaultValue) {
		Object value = map.get(key);
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		return defaultValue;
	}

	private boolean getBooleanAttribute(Attributes attributes, String key,
			boolean defaultValue) {
		String value = attributes.getValue(key);
		if (value == null) {
			return defaultValue;
		}
		// Only "yes" or "true" in any case count as true; for example "1" gives false.
		return (value.equalsIgnoreCase("yes")) || (value.equalsIgnoreCase("true"));
	}

	private String getStringAttribute(Attributes attributes, String key,
			String defaultValue) {
		String value = attributes.getValue(key);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * Returns the parsed appliance or throws ExceptionRequestFailed after logging; the HTTP, parse
	 * and icon steps run in that order within one try block.
	 */
	public static XmlDiscoveryInfo readDiscoveryXml(String ipAddress,
			HashMap params) throws ExceptionRequestFailed {
		boolean callerIsServer = AmpController.callerIsServer;
		Object reader = null;
		String protocol = "https";
		int portNo = 443;
		String params1 = "";
		DiscoveryXmlHandler handler;

		try {
			// Credentials are passed to the device as query parameters:
			// /discovery.xml?username=<str>&password=<str>

			if (AVWorksBranding.getBoolean("AGG_Secure_Discover", true)) {
				// Credentials are sent only when both keys are present, as set by
				// getXmlDiscoverProperties.
				if ((params.containsKey("HttpUsername"))
						&& (params.containsKey("HttpPassword"))) {
					params1 = "?username=" + (String) params.get("HttpUsername")
							+ "&password=" + (String) params.get("HttpPassword");
				}
				if (params.containsKey("HttpPort")) {
					// The port value must be a numeric String, or parseInt or the cast throws.
					portNo = Integer.parseInt((String) params.get("HttpPort"));

					if (callerIsServer) {
						protocol = "http";
						portNo = 80;
					}
				}
			} else {
				protocol = "http";
				portNo = 80;
			}

			HttpClient client = new HttpClient();
			client.getHostConfiguration().setHost(ipAddress, portNo, protocol);

			// Both the connection and the socket read time out after 5000 ms.
			client.getParams().setParameter("http.connection.timeout",
					new Integer(5000));

			GetMethod method = new GetMethod("/discovery.xml" + params1);

			method.addRequestHeader("Cache-Control", "no-cache,must-revalidate");
			method.addRequestHeader("Pragma", "no-cache");

			method.getParams().setParameter("http.socket.timeout",
					new Integer(5000));
			client.executeMethod(method);
			method.getStatusLine().toString();
			int statusCode = method.getStatusCode();

			// Any status other than 200 releases the connection and fails the whole discovery.
			if (statusCode != HttpStatus.SC_OK) {
				method.releaseConnection();
				Trace.logInfo("DiscoveryXmlHandler",
						"HTTP request returned a bad code " + statusCode);
				throw new ExceptionRequestFailed(
						"HTTP request returned a bad code " + statusCode);
			}

			method.getResponseBodyAsString();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(true);
			// The parser validates the document and does not load external general entities.
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			String language = System.getProperty("user.language", "en");

			// Offline entries are excluded here unless asked for, unlike the handler's no-argument
			// constructor; the map value must be a Boolean.
			boolean includeOffline = false;
			if (params.containsKey("IncludeOfflineRips")) {
				includeOffline = ((Boolean)params.get("IncludeOfflineRips")).booleanValue();
			}
			handler = new DiscoveryXmlHandler(includeOffline, language);
			factory.newSAXParser().parse(method.getResponseBodyAsStream(),
					handler);
			Trace.logInfo("DiscoveryXmlHandler", "Read " + reader + "\n"
					+ handler.discoveryInfo);

			method.releaseConnection();

			// Download the icon image of each action from the device
			Iterator itr = handler.discoveryInfo.actions.iterator();
			HttpClient imgClient = new HttpClient();
			imgClient.getHostConfiguration().setHost(ipAddress, 80, "http");
			while (itr.hasNext()) {
				XmlActionInfo iconImage = (XmlActionInfo) itr.next();
				// Empty locations and the value "internal" are skipped; a relative location gets a
				// leading slash, so "img/a.gif" becomes "/img/a.gif".
				if ((iconImage.getIconLocation() != null)
						&& (iconImage.getIconLocation().length() > 0)
						&& (!iconImage.getIconLocation().equalsIgnoreCase("internal"))) {
					GetMethod imgMethod = null;
					if (iconImage.getIconLocation().startsWith("/")) {
						imgMethod = new GetMethod(iconImage.getIconLocation());
					} else {
						imgMethod = new GetMethod("/"
								+ iconImage.getIconLocation());
					}
					imgMethod.addRequestHeader("Cache-Control",
							"no-cache,must-revalidate");
					imgMethod.addRequestHeader("Pragma", "no-cache");
					imgClient.executeMethod(imgMethod);

					imgMethod.getStatusLine().toString();

					if (imgMethod.getStatusCode() == HttpStatus.SC_OK) {
						Header lengthHdr = imgMethod
								.getResponseHeader("Content-Length");
						String mlength = lengthHdr != null ? lengthHdr.toString() : "";
						// The header's string form is "Name: value", so the text after the first
						// colon is kept; for "Content-Length: 1234" this gives "1234", and a
						// missing header gives "".
						mlength = mlength.substring(mlength.indexOf(':') + 1)
								.trim();

						Header typeHdr = imgMethod.getResponseHeader("Content-Type");
						String foo = typeHdr != null ? typeHdr.toString() : "";
						foo = foo.substring(foo.indexOf(':') + 1).trim();
						// Only GIF and JPEG bodies are saved; other content types are released
						// unread.
						if ((foo.equalsIgnoreCase("image/gif"))
								|| (foo.equalsIgnoreCase("image/jpg"))
								|| (foo.equalsIgnoreCase("image/jpeg"))) {
							InputStream imgStream = imgMethod.getResponseBodyAsStream();
							BufferedInputStream inStream = new BufferedInputStream(
									imgStream);
							int contentLength = 0;
							try {
								contentLength = Integer.parseInt(mlength);
							} catch (Exception e) {
								Trace.logInfo("DiscoveryXmlHandler",
										"Unable to download image file "
												+ iconImage.getIconLocation());
								if (!callerIsServer) {
									continue;
								}
							}
							if (contentLength < 0) {
								Trace.logInfo("DiscoveryXmlHandler",
										"Unable to download image file "
												+ iconImage.getIconLocation());
								if (!callerIsServer) {
									continue;
								}
								contentLength = 0;
							}
							// Reads at most the declared length, so a length of 0 gives an empty
							// image.
							byte[] image = readImage(inStream, contentLength);

							iconImage.saveImage(image);
							inStream.close();
						}
					}

					imgMethod.releaseConnection();
				}

				if (callerIsServer) {
					break;
				}
			}
		} catch (ParserConfigurationException e) {
			// Each failure is logged and rethrown as ExceptionRequestFailed.
			Trace.logError("DiscoveryXmlHandler",
					"Cannot build SAX parser factory", e);
			throw new ExceptionRequestFailed(e);
		} catch (MalformedURLException e) {
			Trace.logError("DiscoveryXmlHandler", "Cannot construct URL http://"
					+ ipAddress + "/discovery.xml", e);
			throw new ExceptionRequestFailed(e);
		} catch (SAXException e) {
			Trace.logError("DiscoveryXmlHandler", "Cannot parse http://"
					+ ipAddress + "/discovery.xml", e);
			throw new ExceptionRequestFailed(e);
		} catch (IOException e) {
			Trace.logError("DiscoveryXmlHandler",
					"Cannot read from http://" + ipAddress + "/discovery.xml",
					e);
			throw new ExceptionRequestFailed(e);
		}
		if (JPanelAmpPanel.flipServerFlag) {
			AmpController.callerIsServer = (!callerIsServer);
		}
		return handler.discoveryInfo;
	}

	/**
	 * Copies up to contentLength bytes in 512-byte chunks and stops early at end of stream; for
	 * 1200 bytes it reads 512, 512 and 176.
	 */
	private static byte[] readImage(InputStream in, int contentLength)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[512];
		int remaining = contentLength;
		while (remaining > 0) {
			int len = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (len <= 0) {
				break;
			}
			out.write(chunk, 0, len);
			remaining -= len;
		}
		return out.toByteArray();
	}

	/**
	 * Puts the discovery user name and the password generated for it into
	 * the given parameter map.
	 */

	public static void getXmlDiscoverProperties(HashMap params) {
		// The user name comes from branding with a fixed default, and the password is derived from
		// it by OemKeyGenerator, so both sides can compute the same pair.
		String discoveryUser = AVWorksBranding.getString("AGG_Discover_Name", "avct");
		params.put("HttpUsername", discoveryUser);
		String discoveryPassword = OemKeyGenerator.generateKey(discoveryUser, 15);
		params.put("HttpPassword", discoveryPassword);
	}

}

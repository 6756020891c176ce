package com.valtarex.avworks.nmm.common;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.ActionItem;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * An action an appliance defines in its discovery.xml: a URL on the appliance, opened in the
 * browser (or with Java Web Start), with arguments filled in from the unit it is performed on.
 * The action is stored as an appliance property "Action:tag" in its serialized form (toString),
 * and its icon, downloaded from the appliance, in the action icon folder.
 */
public class XmlActionInfo extends ActionItem
{
	/** Folder of the downloaded action icons, below the working folder. */
	public static final String ICON_FOLDER = "actionicons";

	private static final String KEY_PREFIX = "Action:";
	private static final String ARGUMENT_PREFIX = "arg.";

	private String tag = "";
	private String unitType = "";
	private String iconLocation = "";
	private String url = "";
	private String protocol = "https";
	private String operation = "browser";
	private HashMap arguments = new LinkedHashMap();
	private byte[] imageData = null;

	public XmlActionInfo(int id, String tag, String text, String tooltip, String unitType, String icon,
		String url, boolean defaultAction, boolean menuAction, boolean buttonAction, String protocol,
		String operation)
	{
		super(id, 3, null, text, tooltip, defaultAction, menuAction, buttonAction);
		this.tag = nonNull(tag);
		this.unitType = nonNull(unitType);
		this.iconLocation = nonNull(icon);
		this.url = nonNull(url);
		this.protocol = nonNull(protocol);
		this.operation = nonNull(operation);
		loadIcon();
	}

	/**
	 * An action read from its serialized form, with the text and tooltip of the language in use.
	 */
	public XmlActionInfo(String text, String tooltip, String serialized)
	{
		this(serialized);
		if (text != null)
		{
			this.text = text;
		}
		if (tooltip != null)
		{
			this.tooltip = tooltip;
		}
	}

	/**
	 * An action read from its serialized form (see toString).
	 */
	public XmlActionInfo(String serialized)
	{
		super(0, 3, null, "", "", false, false, false);
		String[] fields = serialized.split("&");
		for (int i = 0; i < fields.length; i++)
		{
			int eq = fields[i].indexOf('=');
			if (eq < 0)
			{
				continue;
			}
			String key = decode(fields[i].substring(0, eq));
			String value = decode(fields[i].substring(eq + 1));
			if (key.startsWith(ARGUMENT_PREFIX))
			{
				arguments.put(key.substring(ARGUMENT_PREFIX.length()), value);
			}
			else if (key.equals("id"))
			{
				try
				{
					actionID = Integer.parseInt(value);
				}
				catch (NumberFormatException e)
				{
					Trace.logError("XmlActionInfo", "Bad action id " + value);
				}
			}
			else if (key.equals("tag")) tag = value;
			else if (key.equals("text")) text = value;
			else if (key.equals("tooltip")) tooltip = value;
			else if (key.equals("unitType")) unitType = value;
			else if (key.equals("icon")) iconLocation = value;
			else if (key.equals("url")) url = value;
			else if (key.equals("default")) primaryAction = Boolean.valueOf(value).booleanValue();
			else if (key.equals("menu")) menuItem = Boolean.valueOf(value).booleanValue();
			else if (key.equals("button")) taskButton = Boolean.valueOf(value).booleanValue();
			else if (key.equals("protocol")) protocol = value;
			else if (key.equals("operation")) operation = value;
		}
		loadIcon();
	}

	private static String nonNull(String value)
	{
		return (value == null) ? "" : value;
	}

	public String getTag()
	{
		return tag;
	}

	public String getUnitType()
	{
		return unitType;
	}

	public String getUrl()
	{
		return url;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public String getOperation()
	{
		return operation;
	}

	public String getIconLocation()
	{
		return iconLocation;
	}

	/**
	 * @return the arguments: name in the URL -> kind of value (id, name, ipAddress, username ...)
	 */
	public HashMap getArguments()
	{
		return arguments;
	}

	/**
	 * @return the name of the argument whose value is the given kind, or null
	 */
	public String argsReverseLookup(String value)
	{
		Iterator names = arguments.keySet().iterator();
		while (names.hasNext())
		{
			String name = (String)names.next();
			if (value.equalsIgnoreCase((String)arguments.get(name)))
			{
				return name;
			}
		}
		return null;
	}

	/**
	 * @return the appliance property key the action is stored under
	 */
	public String getKey()
	{
		return KEY_PREFIX + tag;
	}

	/**
	 * Keeps the image downloaded from the appliance and shows it as the action's icon.
	 */
	public void saveImage(byte[] image)
	{
		imageData = image;
		if (image != null && image.length > 0)
		{
			icon = new ImageIcon(image);
		}
	}

	/**
	 * Writes a downloaded image to the icon folder unless the file there already holds it.
	 */
	public void checkAndSaveImage()
	{
		if (imageData == null || imageData.length == 0)
		{
			return;
		}
		File file = getIconFile();
		try
		{
			if (file.exists() && file.length() == imageData.length && Arrays.equals(readFile(file), imageData))
			{
				return;
			}
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				out.write(imageData);
			}
			finally
			{
				out.close();
			}
			Trace.logInfo("XmlActionInfo", "Saved action icon " + file);
		}
		catch (IOException e)
		{
			Trace.logError("XmlActionInfo", "Cannot save action icon " + file, e);
		}
	}

	private static byte[] readFile(File file) throws IOException
	{
		byte[] data = new byte[(int)file.length()];
		FileInputStream in = new FileInputStream(file);
		try
		{
			int read = 0;
			while (read < data.length)
			{
				int n = in.read(data, read, data.length - read);
				if (n < 0)
				{
					break;
				}
				read += n;
			}
		}
		finally
		{
			in.close();
		}
		return data;
	}

	private File getIconFile()
	{
		String name = iconLocation.replace('/', '_').replace('\\', '_').replace(':', '_');
		return new File(new File(System.getProperty("user.dir"), ICON_FOLDER), name);
	}

	/**
	 * Built-in actions ("internal") take the branded icon of their tag; others the downloaded
	 * icon, if it was saved.
	 */
	private void loadIcon()
	{
		if (iconLocation.length() == 0)
		{
			return;
		}
		if (iconLocation.equalsIgnoreCase("internal"))
		{
			icon = AVWorksBranding.getImage(tag + "ActionIcon", AVWorksBranding.getImage("browseActionIcon", null));
			return;
		}
		File file = getIconFile();
		if (file.exists())
		{
			icon = new ImageIcon(file.getPath());
		}
	}

	/**
	 * Actions are the same action when their tags match.
	 */
	public boolean equals(Object object)
	{
		if (object instanceof XmlActionInfo)
		{
			return tag.equalsIgnoreCase(((XmlActionInfo)object).getTag());
		}
		return super.equals(object);
	}

	public int hashCode()
	{
		return tag.toLowerCase().hashCode();
	}

	/**
	 * True if every value of the action, its arguments included, is the same.
	 */
	public boolean equalsValues(XmlActionInfo other)
	{
		return actionID == other.actionID && tag.equals(other.tag) && nonNull(text).equals(nonNull(other.text))
			&& nonNull(tooltip).equals(nonNull(other.tooltip)) && unitType.equals(other.unitType)
			&& iconLocation.equals(other.iconLocation) && url.equals(other.url)
			&& primaryAction == other.primaryAction && menuItem == other.menuItem
			&& taskButton == other.taskButton && protocol.equals(other.protocol)
			&& operation.equals(other.operation) && arguments.equals(other.arguments);
	}

	/**
	 * The serialized form: URL-encoded name=value pairs joined by '&'.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		append(buffer, "id", String.valueOf(actionID));
		append(buffer, "tag", tag);
		append(buffer, "text", text);
		append(buffer, "tooltip", tooltip);
		append(buffer, "unitType", unitType);
		append(buffer, "icon", iconLocation);
		append(buffer, "url", url);
		append(buffer, "default", String.valueOf(primaryAction));
		append(buffer, "menu", String.valueOf(menuItem));
		append(buffer, "button", String.valueOf(taskButton));
		append(buffer, "protocol", protocol);
		append(buffer, "operation", operation);
		Iterator entries = arguments.entrySet().iterator();
		while (entries.hasNext())
		{
			Map.Entry entry = (Map.Entry)entries.next();
			append(buffer, ARGUMENT_PREFIX + entry.getKey(), String.valueOf(entry.getValue()));
		}
		return buffer.toString();
	}

	private static void append(StringBuffer buffer, String key, String value)
	{
		if (buffer.length() > 0)
		{
			buffer.append('&');
		}
		buffer.append(encode(key)).append('=').append(encode(nonNull(value)));
	}

	private static String encode(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e.getMessage());
		}
	}

	private static String decode(String value)
	{
		try
		{
			return URLDecoder.decode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e.getMessage());
		}
	}
}

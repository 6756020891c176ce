/*
 * Stand-in for the installer host's InstallerProxy (com.zerog.ia.api.pub), which is not here.
 * Only the members the custom-code actions in 008_customcode call: it keeps the installer
 * variables in the map it is given and substitutes "$NAME$" references in strings.
 */
package com.zerog.ia.api.pub;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstallerProxy
{
	/** Variables of this prefix name an environment variable, spelled as in the environment. */
	private static final String ENV_PREFIX = "lax.nl.env.exact_case.";
	private static final Pattern REFERENCE = Pattern.compile("\\$([^$\\s]+)\\$");

	private final Map<String, Object> variables;

	/** Variables are kept in the given map, by name without the "$" around it. */
	public InstallerProxy(Map<String, Object> variables)
	{
		this.variables = variables;
	}

	/** Sets the variable written "$NAME$" (or NAME) and returns its previous value. */
	public Object setVariable(String name, Object value)
	{
		Matcher m = REFERENCE.matcher(name);
		return variables.put(m.matches() ? m.group(1) : name, value);
	}

	/** Replaces each "$NAME$" in text with the variable's value; an unset variable gives "". */
	public String substitute(String text)
	{
		StringBuffer result = new StringBuffer();
		Matcher m = REFERENCE.matcher(text);
		while ( m.find() )
		{
			m.appendReplacement(result, Matcher.quoteReplacement(valueOf(m.group(1))));
		}
		m.appendTail(result);
		return result.toString();
	}

	private String valueOf(String name)
	{
		Object value = variables.get(name);
		if ( value == null && name.startsWith(ENV_PREFIX) )
		{
			value = System.getenv(name.substring(ENV_PREFIX.length()));
		}
		return value == null ? "" : value.toString();
	}
}

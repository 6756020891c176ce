/*
 * Plays the installer host for the custom-code actions of 008_customcode: runs one action by class
 * name with the given NAME=value installer variables, then prints the variables.
 * Usage: InstallerHost <action class> [NAME=value ...]
 */
package com.valtarex.stubs.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;

import java.util.LinkedHashMap;
import java.util.Map;

public class InstallerHost
{
	/** Runs the action's install() and returns the variables it leaves. */
	public static Map<String, Object> run(String[] args) throws Exception
	{
		Map<String, Object> variables = new LinkedHashMap<String, Object>();
		for ( int i = 1; i < args.length; i++ )
		{
			int eq = args[i].indexOf('=');
			variables.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		CustomCodeAction action = (CustomCodeAction) Class.forName(args[0]).newInstance();
		action.install(new InstallerProxy(variables));
		return variables;
	}

	public static void main(String[] args) throws Exception
	{
		for ( Map.Entry<String, Object> e : run(args).entrySet() )
		{
			System.out.println(e.getKey() + "=" + e.getValue());
		}
	}
}

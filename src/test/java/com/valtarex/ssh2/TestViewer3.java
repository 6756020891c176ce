package com.valtarex.ssh2;

import com.valtarex.lib.interfaces.SessionStatus;
import com.valtarex.telnet.TelnetOptionsSA;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The management station of SerialConsoleViewer.main (its ifaceviewer3 argument) for the tests:
 * startSession answers with the SessionStatus values the test put in {@link #session}
 * (getter name to value); logged events and power requests are kept, and the power state
 * reported is {@link #powerState}.
 */
public class TestViewer3 extends TelnetOptionsSA
{
	public static volatile Map<String, Object> session;
	public static final List<String> events = new CopyOnWriteArrayList<String>();
	public static volatile int powerState;

	public int init(Properties configProperties)
	{
		return 0;
	}

	public SessionStatus startSession(String szTargetDeviceId, int nAdsapConnectionMode)
	{
		return (SessionStatus)Proxy.newProxyInstance(SessionStatus.class.getClassLoader(), new Class[] {SessionStatus.class},
			(proxy, method, args) -> session.getOrDefault(method.getName(), method.getReturnType() == boolean.class ? (Object)false
				: method.getReturnType() == byte.class ? (Object)(byte)0 : method.getReturnType() == long.class ? (Object)0L
				: method.getReturnType() == int.class ? (Object)0 : null));
	}

	public int logEvent(int nEventId, String[] aszParams)
	{
		events.add(nEventId + ":" + aszParams[0]);
		return 0;
	}

	public int powerOn(String szTargetId)
	{
		events.add("on:" + szTargetId);
		return 0;
	}

	public int powerOff(String szTargetId)
	{
		events.add("off:" + szTargetId);
		return 0;
	}

	public int powerCycle(String szTargetId)
	{
		events.add("cycle:" + szTargetId);
		return 0;
	}

	public int getPowerState(String szTargetId)
	{
		return powerState;
	}
}

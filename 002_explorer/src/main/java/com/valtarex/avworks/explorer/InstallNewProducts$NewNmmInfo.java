package com.valtarex.avworks.explorer;

/**
 * One entry of nmm.dat: "id=name, jar, class, priority".
 */
class InstallNewProducts$NewNmmInfo
{
	String id;
	String name;
	String jar;
	String className;
	String priority;

	InstallNewProducts$NewNmmInfo(String id, String name, String jar, String className, String priority)
	{
		this.id = id;
		this.name = name;
		this.jar = jar;
		this.className = className;
		this.priority = priority;
	}
}

package com.valtarex.avworks.explorer;

/**
 * One entry of products.dat ("id=nmmId, vendor, name") with its add and enable flags from
 * config.dat and the validation data of the enable flag.
 */
class InstallNewProducts$NewProductInfo
{
	String id;
	String nmmId;
	String vendor;
	String name;
	String add;
	String enabled;
	String validationData;

	InstallNewProducts$NewProductInfo(String id, String nmmId, String vendor, String name,
			String add, String enabled, String validationData)
	{
		this.id = id;
		this.nmmId = nmmId;
		this.vendor = vendor;
		this.name = name;
		this.add = add;
		this.enabled = enabled;
		this.validationData = validationData;
	}

	public String toString()
	{
		return "product ID=" + id + " NMM ID=" + nmmId + " Vendor=" + vendor + " Name=" + name
			+ " Add=" + add + " Enabled=" + enabled;
	}
}

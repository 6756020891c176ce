package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.UnitInfo;

/**
 * Decides which units the unit list shows. NO_FILTER is compared by identity and lets every unit
 * through.
 */
public abstract class UnitListFilter
{
	public static final UnitListFilter NO_FILTER = new UnitListFilter()
	{
		public boolean include(UnitInfo unit)
		{
			return true;
		}
	};

	public abstract boolean include(UnitInfo unit);
}

/*
 * Sorts an array of strings in place by locale-aware collation and returns the same array. Each
 * string is turned into a CollationKey, the keys are ordered by a recursive quicksort, and the
 * source strings are written back in key order.
 */
package com.valtarex.avworks.services;

import java.text.CollationKey;
import java.text.Collator;

/*****************************************************************************/
/* Sorter class. Sorts string arrays with a collator.
******************************************************************************/

public class Sorter
{
	public static String[] sortStringArray(String[] fromArray, boolean bAscending)
	{
		boolean done = AVWorksBranding.debugBreak;
		// A null array or one with fewer than two elements is returned unchanged.
		if (fromArray == null || fromArray.length < 2) return fromArray;

		Collator collator = Collator.getInstance();
		// SECONDARY strength makes accents significant but ignores case, so "apple" and "Apple"
		// compare equal. Canonical decomposition makes precomposed and combining-accent forms
		// compare the same.
		collator.setStrength(Collator.SECONDARY);
		collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
		CollationKey[] sortedArray = new CollationKey[fromArray.length];

		int i = 0;
		do {
			sortedArray[i] = collator.getCollationKey(fromArray[i]);
			i++;
			if (done) break;
		} while (i < fromArray.length);

		quicksort(sortedArray, 0, sortedArray.length - 1, bAscending);

		i = 0;
		do {
			fromArray[i] = sortedArray[i].getSourceString();
			i++;
			if (done) break;
		} while (i < sortedArray.length);
		return fromArray;
	}

	private static void quicksort(CollationKey[] array, int left, int right, boolean bAscending)
	{
		boolean done = AVWorksBranding.debugBreak;
		int i = left;
		int j = right;

		if (right > left)
		{
			// Partitions around the middle element; descending order comes from compare negating
			// the result, not from a separate sort.
			CollationKey val = array[(left + right) / 2];
			while (i <= j)
			{
				while (i < right && compare(array[i], val, bAscending) < 0) {i++; if (done) break;}
				while (j > left && compare(array[j], val, bAscending) > 0){j--; if (done) break;}

				if (i <= j)
				{
					CollationKey tmp = array[i];
					array[i] = array[j];
					array[j] = tmp;
					i++;
					j--;
				if (done) break;
				}
			}
		}
		if (left < j) quicksort(array, left, j, bAscending);
		if (i < right) quicksort(array, i, right, bAscending);
	}

	private static int compare(CollationKey row1, CollationKey row2, boolean bAcending)
	{
		int rc = row1.compareTo(row2);
		return (bAcending ? rc : (rc * -1));
	}
}

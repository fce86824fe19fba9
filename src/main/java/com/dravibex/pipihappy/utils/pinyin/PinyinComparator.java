/*
 * Sorts SortModel entries by their letters value alone, keeping two marker strings pinned to the
 * ends and ordering everything else by plain string comparison.
 */
package com.dravibex.pipihappy.utils.pinyin;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		// Equal letters compare as 0; otherwise "@" sorts before everything and "#" after
		// everything.
		if (o1.getLetters().equals(o2.getLetters())) {
			return 0;
		} else if (o1.getLetters().equals("@") || o2.getLetters().equals("#")) {
			return -1;
		} else if (o1.getLetters().equals("#") || o2.getLetters().equals("@")) {
			return 1;
		} else {
			// Plain String.compareTo, so "A" comes before "B" and uppercase letters come before
			// lowercase ones.
			return o1.getLetters().compareTo(o2.getLetters());
		}
	}

}

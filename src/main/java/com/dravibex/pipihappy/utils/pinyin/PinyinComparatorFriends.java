/*
 * Orders LocalFriendInfo entries by nickname letter, with the same rules as the SortModel
 * comparator: equal letters tie, "@" goes first, "#" goes last, and the rest are compared as
 * strings.
 */
package com.dravibex.pipihappy.utils.pinyin;

import com.dravibex.pipihappy.core.entity.friend.LocalFriendInfo;

import java.util.Comparator;

public class PinyinComparatorFriends implements Comparator<LocalFriendInfo> {

    @Override
    public int compare(LocalFriendInfo o1, LocalFriendInfo o2) {
        // The nickname letter must be non-null, since equals is called on o1's value.
        if (o1.getNicknameLetter().equals(o2.getNicknameLetter())) {
			return 0;
		} else if (o1.getNicknameLetter().equals("@") || o2.getNicknameLetter().equals("#")) {
			return -1;
		} else if (o1.getNicknameLetter().equals("#") || o2.getNicknameLetter().equals("@")) {
			return 1;
		} else {
			return o1.getNicknameLetter().compareTo(o2.getNicknameLetter());
		}
    }
}

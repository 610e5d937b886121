/*
 * Static helpers that convert between String lists, arrays and sets, join strings with a separator
 * and parse them into integers. Each method builds a new ArrayList or String rather than changing
 * its argument.
 */
package latitude.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ListUtils {
	
	/**
	 * Returns a new list with the same elements, so adding to or removing from the copy leaves the
	 * original as it was; null input gives null.
	 */
	public static List<String> copyStringArrayList(List<String> original){
		if (original == null) {
			return null;
		}
		List<String> copyList = new ArrayList<>();
		copyList.addAll(original);
		return copyList;
	}

	public static List<String> splitToList(String str, String regex){
		// The limit of -1 keeps trailing empty strings: "a,b," split on "," yields [a, b, ""].
		String[] array = str.split(regex, -1);
		List<String> list = new ArrayList<String>();
		for(String a : array) {
			list.add(a);
		}
	    return list;
	}
	
	public static String listToString(List<String> list, String separator) {
		// An empty list yields the empty string, and the separator goes only between elements, so
		// [a, b] joined with "-" gives "a-b".
		String string = "";
		boolean first = true;
		for(String s : list) {
			if(first) {
				first = false;
			} else {
				string += separator;
			}
			string += s;
		}
		return string;
	}
	
	public static String setToString(Set<String> set, String separator) {
		String string = "";
		boolean first = true;
		// Element order follows the set's own iteration order.
		for(String s : set) {
			if(first) {
				first = false;
			} else {
				string += separator;
			}
			string += s;
		}
		return string;
	}
	
	public static String arrayToString(String[] list, String separator) {
		String string = "";
		boolean first = true;
		for(String s : list) {
			if(first) {
				first = false;
			} else {
				string += separator;
			}
			string += s;
		}
		return string;
	}
	
	public static List<String> arrayToList(String[] a) {
		List<String> list = new ArrayList<String>();
		for(String b : a) {
			list.add(b);
		}
		return list;
	}
	
	public static List<String> setToList(Set<String> set) {
		return new ArrayList<String>(set);
	}

	public static List<Integer> stringsToIntegers(List<String> strs) {
		List<Integer> ints = new ArrayList<Integer>();
		for(String s : strs) {
			// Throws NumberFormatException on the first entry that is not a valid int.
			ints.add(Integer.parseInt(s));
		}
		return ints;
	}
}

/*
 * Presents a map's entries as a read-only list, where element i is the i-th Map.Entry in the entry
 * set's iteration order.
 */
package latitude.utils;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.Map;
import java.util.RandomAccess;

public class MapList extends AbstractList<Object> implements RandomAccess {
	
	private Map<Object, ? extends Object> map;
	private int size = 0;
	
	public MapList(Map<Object, ? extends Object> pMap){
		this.map = pMap;
		// The size is read once here, while get walks from the first entry again on every call.
		this.size = map.size();
	}
	
	@Override
	public Object get(int index) {
		// walk the entry set up to the requested position
		Iterator<?> it = map.entrySet().iterator();
		// On an empty map, or an index past the end, next() throws NoSuchElementException rather
		// than IndexOutOfBoundsException.
		Object entry = it.next();
		for(int i = 0; i < index; i++) {
			entry = it.next();
		}
		return entry;
	}

	@Override
	public int size() {
		return size;
	}

}

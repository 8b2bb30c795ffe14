package velsato.editor;

/**
 * Simple HashMap implementation for ints as keys. Only Object types can be used
 * as values. It based on java.util.Hashtable but uses ints directly (without need
 * of wrapping it into an Integer first.
 *
 * @see java.util.Hashtable
 */
public final class IntHashMap {
	/**
	 * The hash table data.
	 */
	private Entry buckets[];

	/**
	 * The total number of entries in the hash table.
	 */
	private int count;

	/**
	 * Rehashes the content of the table into a bigger table.
	 * This method is called automatically when the hash table's 
	 * size exceeds the threshold.
	 */
	private final void rehash() {
		int oldCapacity = buckets.length;
		Entry oldMap[] = buckets;

		// Capacity grows as 2n+1: 31, then 63, then 127.
		int newCapacity = oldCapacity * 2 + 1;
		Entry newMap[] = new Entry[newCapacity];

		// For example, 63 * 0.75 gives a threshold of 47.
		threshold = (int) (newCapacity * loadFactor);
		buckets = newMap;

		// Existing entries are relinked, not copied. Their order within each bucket is reversed.
		for (int i = oldCapacity ; i-- > 0 ;) {
			for (Entry old = oldMap[i] ; old != null ; ) {
				Entry e = old;
				old = old.next;

				// The mask clears the sign bit so negative keys give a non-negative index. For -1
				// the masked value is 2147483647.
				int index = (e.key & 0x7FFFFFFF) % newCapacity;
				e.next = newMap[index];
				newMap[index] = e;
			}
		}
	}

	/**
	 * Returns the value stored under the given key.
	 * @return the value referenced by key or null if there is none
	 */
	public final Object get(int key) {
		Entry tab[] = buckets;
		int index = (key & 0x7FFFFFFF) % tab.length;
		for (Entry entry = tab[index] ; entry != null ; entry = entry.next) {
			if ((entry.key == key)) {
				return entry.value;
			}
		}
		return null;
	}

	/**
	 * Inserts the specified key and value into the hashtable. The value
	 * must not be null. If the key is already present, its value is
	 * replaced.
	 * @param key of the element to be inserted
	 * @param value of the element to be inserted  
	 * @return the previous value of the key or null
	 */
	public final Object put(int key, Object value) {

		// Null values are refused because get uses null to mean the key is absent.
		if (value == null) {
			throw new NullPointerException();
		}

		// Makes sure the key is not already in the hashtable.
		Entry tab[] = buckets;
		int index = (key & 0x7FFFFFFF) % tab.length;
		for (Entry entry = tab[index] ; entry != null ; entry = entry.next) {
			if ((entry.key == key)) {
				Object old = entry.value;
				entry.value = value;
				return old;
			}
		}

		// Growth is checked before adding a new key. With the default capacity of 31 and threshold
		// of 23, the 24th distinct key triggers a rehash.
		if (count >= threshold) {
			// Rehash the table if the threshold is exceeded
			rehash();

			// The call is retried because tab and index refer to the old table.
			return put(key, value);
		}

		// Creates the new entry.
		Entry e = new Entry();
		e.key = key;
		e.value = value;;
		e.next = tab[index];
		tab[index] = e;
		count++;
		return null;
	}

	/**
	 * Compares the specified Object with this Map for equality,
	 * as per the definition in the Map interface.
	 */
	public final boolean equals(Object o) {
		if (!(o instanceof IntHashMap))
			return false;
		if (this == o)
			return true;
		IntHashMap t = (IntHashMap) o;
		if (count != t.count)
			return false;

		for (int i = 0; i < buckets.length; i++) {
			for (Entry e = buckets[i]; e != null; e = e.next) {
				Object value = e.value;
				Object tvalue = t.get(e.key);
				// Since values are never null, a null from get means the key is missing.
				if (tvalue == null || (!value.equals(tvalue)))
					return false;
			}
		}

		return true;
	}

	/**
	 * Creates a copy of this map.
	 */
	public final Object clone() {
		// Capacity is count*3, at least 1. Values are shared with the copy, not duplicated.
		IntHashMap t = new IntHashMap(Math.max(1, count * 3));
		for (int i = 0; i < buckets.length; i++) {
			for (Entry e = buckets[i]; e != null; e = e.next) {
				t.put(e.key, e.value);
			}
		}
		return t;
	}

	/**
	 * HashMap collision list.
	 */
	private static final class Entry {
		int key;
		Object value;
		Entry next;
	}

	private float loadFactor;
	private int threshold;

	public IntHashMap() {
		// The defaults are capacity 31 and load factor 0.75, which give a threshold of 23.
		this(31, 0.75f);
	}

	private IntHashMap(int capacity) {
		this(capacity, 0.75f);
	}

	private IntHashMap(int capacity, float loadFactor) {
		if ((capacity <= 0) || (loadFactor <= 0.0))
			throw new IllegalArgumentException();

		this.loadFactor = loadFactor;
		buckets = new Entry[capacity];
		threshold = (int) (capacity * loadFactor);
	}

}

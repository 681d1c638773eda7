/*
 * Keeps headers in insertion order and also indexes them by lower-cased name, so lookups ignore
 * case while iteration still returns every header, duplicates included, as added.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HeaderCollection implements Iterable<Header> {
	private final List<Header> headers;
	private final Map<String, List<Header>> headersByName;

	public HeaderCollection() {
		headers = new LinkedList<Header>();
		headersByName = new HashMap<String, List<Header>>();
	}

	/**
	 * A null header is ignored; the header's name must not be null, since it is lower-cased for
	 * the key.
	 */
	public void addHeader(final Header field) {
		if (field == null)
			return;
		// Locale.US keeps lower-casing independent of the device locale, so "Content-Type" and
		// "CONTENT-TYPE" land in one list.
		final String key = field.getName().toLowerCase(Locale.US);
		List<Header> values = headersByName.get(key);
		if (values == null) {
			values = new LinkedList<Header>();
			headersByName.put(key, values);
		}
		values.add(field);
		headers.add(field);
	}

	/**
	 * Returns the earliest header added under this name in any case, or null for a null or unknown
	 * name.
	 */
	public Header getFirstHeader(final String name) {
		Header result = null;
		if (name != null) {
			final String key = name.toLowerCase(Locale.US);
			final List<Header> list = headersByName.get(key);
			if (list != null && !list.isEmpty()) {
				result = list.get(0);
			}
		}
		return result;
	}

	@Override
	public Iterator<Header> iterator() {
		// Callers can iterate but not remove; remove on this iterator throws
		// UnsupportedOperationException.
		return Collections.unmodifiableList(headers).iterator();
	}

	@Override
	public String toString() {
		return headers.toString();
	}
}

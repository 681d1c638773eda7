/*
 * Immutable name and value pair; toString renders it as "name: value", for example "Accept:
 * text/html".
 */
package unnamed;

public class Header {
	private final String name;
	private final String value;

	Header(final String name, final String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + ": " + value;
	}

}

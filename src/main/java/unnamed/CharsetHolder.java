package unnamed;

import java.nio.charset.Charset;

/**
 * Captured once, when this class is first loaded.
 */
public final class CharsetHolder {
	/**
	 * The default charset of the Java platform.
	 */
	public static final Charset defaultCharset = Charset.defaultCharset();
}

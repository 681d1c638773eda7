/*
 * Holds the process-wide default for using TCP and picks the JSON key that carries a response's
 * return code.
 */
package unnamed;

public class CloudConstants {

	public static boolean useTcpByDefault = true;
	
	public static String retCodeKey(boolean isTcp) {
		return isTcp ? "code" : "retCode";
	}
}

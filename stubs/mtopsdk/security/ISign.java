/*
 * Stand-in for the API gateway SDK's signing interface (mtopsdk.security.ISign).
 */
package mtopsdk.security;

import java.util.HashMap;

public interface ISign {
    String getMtopSignApi4(HashMap<String, String> params, String appKey);
}

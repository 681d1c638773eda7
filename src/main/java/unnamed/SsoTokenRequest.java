/*
 * Token holder read through getToken after SsoLogin runs; null until assigned.
 */
package unnamed;

import com.taobao.android.ssologin.SsoLoginRequest;

public class SsoTokenRequest implements SsoLoginRequest {
	private String token;

	public String getToken() {
		return token;
	}
}

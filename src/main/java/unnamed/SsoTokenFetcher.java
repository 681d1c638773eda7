/*
 * Runs an SSO login with a fresh request object and returns whatever token that request holds
 * afterward, logging when it is empty.
 */
package unnamed;

import android.accounts.AuthenticatorException;
import android.content.Context;
import android.text.TextUtils;

import com.taobao.android.sso.SsoManager;
import com.taobao.android.ssologin.SsoLogin;
import com.taobao.android.ssologin.net.ApiResultNetworkErrorException;

import java.io.IOException;
import java.security.cert.CertificateException;

public class SsoTokenFetcher {
	public static String fetchSsoToken(Context context) {
		SsoTokenRequest request = new SsoTokenRequest();
		SsoLogin ssoLogin = new SsoLogin(request, context);
		// Every listed failure is caught, so a failed login yields the request's unset token, null
		// or empty, instead of an exception; callers must check it.
		try {
			ssoLogin.Login();
		} catch (SsoManager.UnauthorizedAccessException e) {

		} catch (AuthenticatorException | CertificateException | IOException e) {

		} catch (ApiResultNetworkErrorException e) {
			e.printStackTrace();
		}
		String token = request.getToken();
		if (TextUtils.isEmpty(token)){
			WxLog.debug("SsoManager", "getSsoToken null");
		}
		return token;
	}
}

/*
 * Stand-in for the host's sign-in (unnamed.AccountInfo): the signed-in account's fields, each read
 * when asked from the Java system properties wangxin.account.nick, .userId, .sid, .ecode and .token.
 */
package unnamed;

public class AccountInfo {
    static String get(String field) {
        return System.getProperty("wangxin.account." + field);
    }

    public String getNick() {
        return get("nick");
    }

    public String getUserNick() {
        return getNick();
    }

    public String getUserId() {
        return get("userId");
    }

    public String getSid() {
        return get("sid");
    }

    public String getEcode() {
        return get("ecode");
    }

    public String getToken() {
        return get("token");
    }
}

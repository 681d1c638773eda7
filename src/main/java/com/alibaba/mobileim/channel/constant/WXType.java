/*
 * Groups the SDK's enumerations as nested enums, each mapping its constants to fixed ints used in
 * requests and replies. Lookups by int differ between enums. WXOnlineState treats any non-zero
 * value as offline, WXLoginState falls back to idle, and WXPwdType returns null for an unknown
 * value. The other enums offer no lookup by int.
 */
package com.alibaba.mobileim.channel.constant;

/**
 * The SDK's enumerations; each constant carries the int value that goes over the wire.
 */
public class WXType {

    public enum WXEnvType {
        /**
         * Passed to both clients by IMChannel.prepare and returned by IMChannel.getDomain.
         */
        online(0), daily(1), pre(2), test(3), onlineReallot(4), dailyReallot(5);

        private final int value;

        WXEnvType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The client's app id. */
    public enum WXAppClientType {
        /**
         * Its value 8 is what IMChannel.prepare stores as sAppId.
         */
        android_tm(8);

        private final int value;

        WXAppClientType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WXDevType {
        androidphone(2);

        private final int value;

        WXDevType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WXCommuType {
        /**
         * The only enum here with no int value.
         */
        commu_null
    }

    public enum WXOnlineState {
        online(0), offline(1);

        private final int value;

        WXOnlineState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static WXOnlineState valueOf(int value) {
            // Only 0 maps to online; any other number, for example 5, reads as offline.
            return value == online.value ? online : offline;
        }
    }

    public enum WXLoginState {
        idle(0), logining(1), success(2);

        private final int value;

        WXLoginState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static WXLoginState valueOf(int value) {
            // An unknown value falls back to idle, so 7 gives idle rather than null.
            for (WXLoginState state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return idle;
        }
    }

    public enum WXPwdType {
        password(0), auth(1), token(2), ssoToken(3), trust_token(4);

        private final int value;

        WXPwdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unlike WXLoginState, an unknown value such as 9 gives null here, and
         * LoginParam.getPwdType passes that null on. This overload stands beside the enum's own
         * valueOf(String).
         */
        public static WXPwdType valueOf(int value) {
            for (WXPwdType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /** Events a system listener receives. */
    public enum WXSysEventType {
        service_state(1), net_state(2), account_change(3);

        private final int value;

        WXSysEventType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The token asked for with the token command: the web token or the cloud token. */
    public enum WXAppTokenType {
        webToken(1), cloudSync(2);

        private final int value;

        WXAppTokenType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The business a message belongs to; clients join the collections they handle. */
    public enum MsgCollectionType {
        Biz_WW_P2P(1), Biz_WX_P2P(2), Biz_PAMSG_P2P(3), Biz_BG_P2P(4), Biz_WX_OTHER(5);

        private final int value;

        MsgCollectionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

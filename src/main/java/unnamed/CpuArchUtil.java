package unnamed;

import android.os.Build;

/**
 * The device's processor family as the chat SDK's native code knows it: "arm", "x86", or the
 * device's first ABI when it is neither.
 */
public class CpuArchUtil {
    public static String getAbi() {
        String abi = Build.SUPPORTED_ABIS[0];
        if (abi.startsWith("arm")) {
            return "arm";
        }
        return abi.startsWith("x86") ? "x86" : abi;
    }
}

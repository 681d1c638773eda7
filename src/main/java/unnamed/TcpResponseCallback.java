/*
 * Adapts a TCP common-command reply to the String-based callback that cloud requests expect. It
 * checks that there is exactly one ImRspCommoncmd with a non-empty response body, then passes only
 * that body on. Errors and progress pass through unchanged.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspCommoncmd;

public class TcpResponseCallback implements IWxCallback {

    private static String TAG = TcpResponseCallback.class.getSimpleName();
    private IWxCallback callback;

    public TcpResponseCallback(IWxCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object... result) {
        
        // Malformed results are reported with code 0 and a text message rather than a numeric
        // failure code.
        if (result == null || result.length != 1 ) {
            WxLog.error(TAG, "result is err");
            if(null != callback){
                callback.onError(0, "result error");
            }
            return;
        }
        
        if(! (result[0] instanceof ImRspCommoncmd)) {
            WxLog.error(TAG, "result type is err");
            if(null != callback){
                callback.onError(0, "result type is err");
            }
            return;
        }
        
        ImRspCommoncmd rsp = (ImRspCommoncmd) result[0];
        if(TextUtils.isEmpty(rsp.getRsp())) {
            WxLog.error(TAG, "rsp getRsp is empty");
            if(null != callback){
                callback.onError(0, "rsp getRsp is empty");
            }
            return;
        }
        
        // A nonzero return code is only logged; the body still goes to onSuccess, so the caller's
        // own JSON code decides the outcome.
        if(rsp.getRetcode() != 0) {
            WxLog.error(TAG, "rsp retcode is " + rsp.getRetcode());
        }
        
        if(null != callback){
            callback.onSuccess(rsp.getRsp());
        }
        
    }

    @Override
    public void onError(int code, String info) {
        if(null != callback){
            callback.onError(code, info);
        }
    }

    @Override
    public void onProgress(int progress) {
        if(null != callback){
            callback.onProgress(progress);
        }
    }
}

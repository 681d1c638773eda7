package com.alibaba.mobileim.channel.event;

/**
 * The result of an asynchronous SDK call: progress, then either success with its results or an
 * error code with its text.
 */
public interface IWxCallback {
    void onSuccess(Object... result);

    void onError(int code, String info);

    void onProgress(int progress);
}

/*
 * An unchecked exception that carries only a message and no cause.
 */
package com.alibaba.mobileim.channel.exception;

/**
 * The SDK's unchecked failure.
 */
public class WXRuntimeException extends RuntimeException {
    public WXRuntimeException(String message) {
        super(message);
    }
}

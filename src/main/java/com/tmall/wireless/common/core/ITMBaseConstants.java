package com.tmall.wireless.common.core;

/**
 * The host's base constants, which the module's constant interfaces extend.
 */
public interface ITMBaseConstants {
}

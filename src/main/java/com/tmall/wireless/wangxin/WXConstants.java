/*
 * Static constants for the chat module's utilities, such as ChattingPlayer's log tag and
 * ExpressionUtil's face lookup; no state or methods.
 */
package com.tmall.wireless.wangxin;

/**
 * The module's log tag and the drawables of the expression faces, in the order of
 * ExpressionUtil.EXPRESSION_VALUES.
 */
public class WXConstants {
    /**
     * Tag that the chat utilities pass to TaoLog, so their errors can be filtered together.
     */
    public static final String LOG = "WangXin";

    /**
     * Index i must match ExpressionUtil.EXPRESSION_VALUES[i], because a code's index there picks
     * the drawable here; for example "/:03" shows wangxin_face_03. Both arrays hold 24 entries, so
     * a new face goes into both.
     */
    public static final int[] faceArray = {
            R.drawable.wangxin_face_01, R.drawable.wangxin_face_02, R.drawable.wangxin_face_03,
            R.drawable.wangxin_face_04, R.drawable.wangxin_face_05, R.drawable.wangxin_face_06,
            R.drawable.wangxin_face_07, R.drawable.wangxin_face_08, R.drawable.wangxin_face_09,
            R.drawable.wangxin_face_10, R.drawable.wangxin_face_11, R.drawable.wangxin_face_12,
            R.drawable.wangxin_face_13, R.drawable.wangxin_face_14, R.drawable.wangxin_face_15,
            R.drawable.wangxin_face_16, R.drawable.wangxin_face_17, R.drawable.wangxin_face_18,
            R.drawable.wangxin_face_19, R.drawable.wangxin_face_20, R.drawable.wangxin_face_21,
            R.drawable.wangxin_face_22, R.drawable.wangxin_face_23, R.drawable.wangxin_face_24};
}

package com.tmall.wireless.wangxin.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.tmall.wireless.wangxin.R;
import com.tmall.wireless.wangxin.WXConstants;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The expression codes a message text carries, one per face of WXConstants.faceArray: shown as the
 * face in a chat, as R.string.wx_msg_expression in the recent-contacts list.
 */
public class ExpressionUtil {
    public static final String[] EXPRESSION_VALUES = {
            "/:01", "/:02", "/:03", "/:04", "/:05", "/:06", "/:07", "/:08", "/:09", "/:10", "/:11", "/:12",
            "/:13", "/:14", "/:15", "/:16", "/:17", "/:18", "/:19", "/:20", "/:21", "/:22", "/:23", "/:24"};

    private static final List<String> CODES = Arrays.asList(EXPRESSION_VALUES);
    private static final Pattern CODE = Pattern.compile("/:\\d\\d");

    /**
     * The text with each expression code shown as its face.
     */
    public static SpannableString getExpressionString(Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            int index = CODES.indexOf(matcher.group());
            if (index >= 0) {
                spannable.setSpan(new ImageSpan(context, WXConstants.faceArray[index]), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * The text with each expression code replaced by the word for an expression.
     */
    public static String convertExpression(Context context, String text) {
        String word = context.getString(R.string.wx_msg_expression);
        StringBuffer converted = new StringBuffer();
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            matcher.appendReplacement(converted, CODES.contains(matcher.group()) ? Matcher.quoteReplacement(word) : "$0");
        }
        return matcher.appendTail(converted).toString();
    }
}

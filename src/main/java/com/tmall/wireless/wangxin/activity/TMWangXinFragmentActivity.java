/*
 * An empty subclass of TMActivity that adds no members.
 */
package com.tmall.wireless.wangxin.activity;

import com.tmall.wireless.module.TMActivity;

public class TMWangXinFragmentActivity extends TMActivity {
}

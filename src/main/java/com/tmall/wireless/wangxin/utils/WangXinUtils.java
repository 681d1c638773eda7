/*
 * Static helpers for the messaging module. They resolve a file path from a URI, map message types
 * to stored or display text, strip an account prefix, open the web messaging page, log control
 * events, check whether a URL may be shared and check runtime permissions. The share check matches
 * the URL host against the level2 and level3 keys of the first whitelist config entry. A key
 * starting with a dot is matched as a suffix; any other key is matched as an exact host or
 * subdomain.
 */
package com.tmall.wireless.wangxin.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tmall.wireless.common.application.TMGlobals;
import com.tmall.wireless.util.TMStaUtil;
import com.tmall.wireless.wangxin.R;
import com.tmall.wireless.wangxin.datatype.WXMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import unnamed.ConfigManager;
import unnamed.Logger;
import unnamed.IntentRouter;

public class WangXinUtils {

  public static String getFilePathFromUri(Context context, Uri uri) {
    String path = null;
    if (uri != null) {
      String scheme = uri.getScheme();
      // file URIs already carry the path; other schemes are queried through the content resolver
      // for the media DATA column, and any failure leaves the result null.
      if ("file".equalsIgnoreCase(scheme)) {
        path = uri.getPath();
      } else {
        Cursor cursor = null;
        try {
          String[] projection = new String[] { MediaStore.Images.Media.DATA };
          cursor = context.getContentResolver().query(uri, projection, null, null, null);
          if ((cursor != null) && (cursor.moveToFirst())) {
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
          }
        } catch (Exception e) {

        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
      }

    }
    return path;
  }

  public static boolean isSupportType(int type) {
    return true;
  }

  /**
   * Only audio, text, image, GIF and IM image messages can be shown; every other type returns
   * false.
   */
  public static boolean isSupportShowType(int type) {
    switch (type) {
      case WXMessage.AUDIO:
      case WXMessage.TEXT:
      case WXMessage.IMAGE:
      case WXMessage.GIF:
      case WXMessage.IM_WW_IMAGE:
        return true;
    }
    return false;
  }

  /**
   * 根据消息类型获得要保存到数据库中的消息内容
   *
   * @param type    消息mimetype
   * @param content msgContent
   */
  public static String getMsgContent(int type, String content) {
    String rtnString = null;
    Context context = TMGlobals.getApplication();
    // Text is stored with expressions converted, media types are replaced by localized
    // placeholders, and unlisted types return null.
    switch (type) {
      case WXMessage.TEXT:
        rtnString = content;
        rtnString = ExpressionUtil.convertExpression(context, rtnString);
        break;
      case WXMessage.IMAGE:
      case WXMessage.IM_MD5:
        rtnString = context.getString(R.string.wx_msg_image);
        break;
      case WXMessage.AUDIO:
        rtnString = context.getString(R.string.wx_msg_audio);
        break;
      case WXMessage.GIF:
        rtnString = context.getString(R.string.wx_msg_expression);
        break;
      case WXMessage.IM_WW_IMAGE:
        rtnString = context.getString(R.string.wx_msg_image);
        break;
    }
    return rtnString;
  }


  public static String getTaobaoNick(String userId) {
    // 去掉账号前8个字符的前缀
    if (!TextUtils.isEmpty(userId) && userId.length() > 8)
      return userId.substring(8);
    return userId;
  }

  public static void startWapWangxin(Context context) {
    startWapWangxin(context, null, null, null);
  }

  public static void startWapWangxin(Context context, String nick, String itemId, String orderId) {
    // Null item and order ids become empty so the dialog fragment keeps its dash-separated layout:
    // nick n, item 1 and no order give #!dialog-n-1--.
    if (itemId == null) {
      itemId = "";
    }
    if (orderId == null) {
      orderId = "";
    }
    StringBuilder url = new StringBuilder("http://h5.m.taobao.com/ww/index.htm?&crash=true");
    // Without a nick the URL ends in the #!lateConts fragment instead of a dialog fragment.
    if (TextUtils.isEmpty(nick)) {
      url.append("#!lateConts");
    } else {
      url.append("#!dialog").append("-").append(nick).append("-").append(itemId).append("--").append(orderId);
    }
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("load_type", "1");
    params.put("load_style", "1");
    params.put("url", url.toString());
    Intent intent = IntentRouter.createIntent(context, "webview", params);
    context.startActivity(intent);
    // After the page is launched, a webview event and a failure alarm carrying the full URL are
    // reported.
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("WangXinCrash", null);
    TMStaUtil.commitEvent("webview", map);
    TMWangxinAppMonitor.appMonitor("WangXinUtils", url.toString(), "native crash", "降级成功");
  }

  public static void commitCtrlEvent(String entrance) {
    String ctrlEvent = "";
    // Unknown or null entrances fall back to the Tmall button event, so ctrlEvent is never empty
    // by the check below.
    if ("DETAIL".equals(entrance)) {
      ctrlEvent = "Button-Detail-Wangxin-Sdk";
    } else if ("SHOP".equals(entrance)) {
      ctrlEvent = "Button-Shop-Wangxin-Sdk";
    } else if ("BOUGHT".equals(entrance)) {
      ctrlEvent = "Button-Order-Wangxin-Sdk";
    } else {
      ctrlEvent = "Button-Tmall-Wangxin-Sdk";
    }
    if (!TextUtils.isEmpty(ctrlEvent)) {
      TMStaUtil.commitCtrlEvent("Wangxin-Notification", ctrlEvent);
    }
  }


  public static boolean hasPermission2Share(String url) {
    boolean permission = false;
    if (url == null) {
      permission = false;
      Logger.log("Longer", "hasPermission2Share: false, url = null");
      return permission;
    }

    if (url.startsWith("http") || url.startsWith("//")) {

      String apilevel = getUrlLevelInfo(url);

      if (apilevel != null) {
        permission = true;
        Logger.log("Longer", "hasPermission2Share: true, http url, apilevel = " + apilevel);
        return permission;
      }

      permission = false;
      Logger.log("Longer", "hasPermission2Share: false, http url, apilevel = invalid, url = " + url);
      return permission;


    } else if (url.startsWith("tmall://")) {
      permission = true;
      Logger.log("Longer", "hasPermission2Share: true, tmall url");
      return permission;

    } else {
      permission = false;
      Logger.log("Longer", "hasPermission2Share: false, unknown url = " + url);
      return permission;
    }
  }

  /**
   * 根据白名单配置返回url的host所属级别，不在白名单中时返回null
   */
  private static String getUrlLevelInfo(String url) {

    if (url == null) {
      return null;
    }

    String apiName = null;
    String domain = null;

    try {
      Uri uri = Uri.parse(url);
      // A URL without a host, such as a bare path, cannot be matched and yields null.
      if (uri == null || (domain = uri.getHost()) == null || TextUtils.isEmpty(domain)) {
        return null;

      }
    } catch (Exception e) {
      return null;
    }

    try {

      // 获得配置
      ArrayList<String> configdata = ConfigManager.getInstance().getConfigList("whitelist");

      // Only the first config entry is read, as a JSON object holding level2 and level3 objects
      // whose keys are domains; a missing object or bad JSON ends in the catch and returns null.
      if (configdata == null || configdata.size() == 0) {
        return null;
      }
      JSONObject coreObject = new JSONObject(configdata.get(0));
      JSONObject level2 = coreObject.getJSONObject("level2");
      Iterator<String> keys2 = level2.keys();

      while (keys2.hasNext()) {

        String k = keys2.next();
        if (isHostInDomain(domain, k)) {
          return "level2";
        }

      }

      // level2 is checked before level3, so a host listed in both reports level2.
      JSONObject level3 = coreObject.getJSONObject("level3");
      Iterator<String> keys3 = level3.keys();

      while (keys3.hasNext()) {

        String k = keys3.next();

        if (isHostInDomain(domain, k)) {
          return "level3";
        }

      }

      // No key matched, and apiName is still null here.
      return apiName;

    } catch (Exception ex) {
      return null;
    }
  }

  private static boolean isHostInDomain(String host, String domain) {
    // A key with a leading dot is a plain suffix, so .example.com matches a.example.com but not
    // example.com; without the dot, example.com matches example.com and a.example.com but not
    // xexample.com.
    if (domain.startsWith(".")) {
      return host.endsWith(domain);
    }
    return host.equals(domain) || host.endsWith("." + domain);
  }

  public static String getTypeString(int type, String string) {
    String returnStr = string;
    // Image, audio and IM image types get fixed labels; every other type keeps the given content.
    switch (type) {
      case WXMessage.IMAGE:
        returnStr = "[图片]";
        break;
      case WXMessage.AUDIO:
        returnStr = "[语音]";
        break;
      case WXMessage.IM_WW_IMAGE:
        returnStr = "[图片]";
        break;
    }
    return returnStr;
  }


  private static final String WANGXIN_PACKAGE_NAME = "com.alibaba.mobileim";

  /**
   * 是否有权限
   */
  public static boolean hasPermisson(Context context, String permission) {
    // Below Android M this returns true without checking; on M and above a null context throws,
    // and a null permission counts as granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (context == null) {
        throw new NullPointerException("context is null");
      }
      if (permission == null) {
        return true;
      }
      int permissionStatus = context.checkCallingOrSelfPermission(permission);
      if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
        return true;
      }
      return false;
    }
    return true;

  }
}

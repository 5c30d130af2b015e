/*
 * Normalizes image and link URLs and parses query and payment strings. processUrl decides the
 * final address: full URLs with a known scheme pass through, a t_redir= marker inside the text
 * yields everything after it, and a bare path is joined to a host prefix. The thumbnail and
 * quality helpers run processUrl, then append an imageView2 processing suffix only for addresses
 * on one of the three configured image domains. The parsing helpers split on ?, & and = without
 * decoding values.
 */
package com.welnetro.doctor.common.utils;

import com.welnetro.doctor.common.http.APIService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UrlUtil {

    /**
     * Redirect marker. It counts only when it sits strictly inside the URL, neither at its start
     * nor at its end.
     */
    private static String interceptStr = "t_redir=";

    public static String processUrl(String head, String url) {
        String ret = "";
        if (StringUtils.isEmpty(url)) {
            //DoNothing
        } else if (isUrlSchema(url)) {
            ret = url;
        } else {
            int index = interceptIndex(url);
            if (index != -1) {
                ret = url.substring(index);
            } else if (!StringUtils.isEmpty(head)) {
                String text = url;
                if (!url.startsWith("/")) {
                    text = "/" + url;
                }
                ret = head + text;
            } else {
                ret = url;
            }
        }
        return ret;
    }

    /**
     * Same as processUrl with no host prefix, so relative paths come back unchanged.
     */
    public static String getUploadUrl(String url) {
        String ret = "";
        if (StringUtils.isEmpty(url)) {
            //DoNothing
        } else if (isUrlSchema(url)) {
            ret = url;
        } else {
            int index = interceptIndex(url);
            if (index != -1) {
                ret = url.substring(index);
            } else {
                ret = url;
            }
        }
        return ret;
    }

    /**
     * Checks only the start of the string and is case-sensitive, so "HTTP:" does not match.
     */
    public static boolean isUrlSchema(String url) {
        return url.startsWith("http:") ||
                url.startsWith("https:") ||
                url.startsWith("file:") ||
                url.startsWith("ftp:") ||
                url.startsWith("rtsp:") ||
                url.startsWith("mms:");
    }

    /**
     * Returns the index just past the marker. In "a?t_redir=b" the marker starts at 2 and is 8
     * long, giving 10, and substring then yields "b". Returns -1 when the marker is absent or at
     * either end.
     */
    public static int interceptIndex(String url) {
        if (isInterceptUrl(url)) {
            return url.indexOf(interceptStr) + interceptStr.length();
        }
        return -1;
    }

    public static boolean isInterceptUrl(String url) {
        if (!url.endsWith(interceptStr) && !url.startsWith(interceptStr) && url.contains(interceptStr)) {
            return true;
        }
        return false;
    }

    /**
     * The avatar and case thumbnail helpers both request a 200x200 crop with mode 1. The quality
     * helper uses mode 0 with only q set.
     */
    public static String getAvatarUrl(String head, String url) {
        String path = processUrl(head, url);
        if (imageSource(path)) {
            path += "?imageView2/1/w/200/h/200";
        }
        return path;
    }

    public static String getQualityImage(String head, String url, int quality) {
        String path = processUrl(head, url);
        if (imageSource(path)) {
            path += "?imageView2/0/q/" + quality;
        }
        return path;
    }

    public static String getCaseThumbnailUrl(String head, String url) {
        String path = processUrl(head, url);
        if (imageSource(path)) {
            path += "?imageView2/1/w/200/h/200";
        }
        return path;
    }

    public static String getThumbnailUrl(String head, String url, int w, int h) {
        String path = processUrl(head, url);
        if (imageSource(path)) {
            path += "?imageView2/1/w/" + w + "/h/" + h;
        }
        return path;
    }

    public static String getThumbnailUrlW(String head, String url, int w) {
        String path = processUrl(head, url);
        if (imageSource(path)) {
            path += "?imageView2/1/w/" + w;
        }
        return path;
    }

    public static String getThumbnailUrlH(String head, String url, int h) {
        String path = processUrl(head, url);
        if (imageSource(path)) {
            path += "?imageView2/1/h/" + h;
        }
        return path;
    }

    /**
     * Decides whether the imageView2 suffix is added; any other host gets the path back untouched.
     */
    public static boolean imageSource(String url) {
        return url.startsWith(APIService.QINIUDOMAIN1) ||
                url.startsWith(APIService.QINIUDOMAIN2) ||
                url.startsWith(APIService.QINIUDOMAIN3);
    }

    /**
     * 将paraValue进行编码
     *
     * @param paraValue 要编码的值
     */
    public static String toUrlParaValue(Object paraValue) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(paraValue), "UTF-8");
    }

    /**
     * 初步过滤URL，取出?后的参数部分
     *
     * @param strURL 要处理的URL
     */
    public static String TruncateUrlPage(String strURL) {
        // Returns only the text between the first and second ?, or null when there is no ? or the
        // trimmed string has at most one character: "p?a=1" gives "a=1".
        String strAllParam = null;
        String[] arrSplit = null;
        strURL = strURL.trim();
        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }
        return strAllParam;
    }

    /**
     * 功能：解析URL地址中的参数到Map中
     *
     * @param URL URL地址
     * @return Map
     */
    public static Map<String, String> URLRequest(String URL) {
        // "p?a=1&b&k=x=y" maps a to 1, b to an empty string and k to x, since text after a second
        // = is dropped. A repeated key keeps its last value, and nothing is URL-decoded.
        Map<String, String> mapRequest = new HashMap<String, String>();
        String[] arrSplit = null;
        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam == null) {
            return mapRequest;
        }
        // 每个键值为一组
        arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");
            // 解析出键值
            if (arrSplitEqual.length > 1) {
                // 正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else {
                if (!"".equals(arrSplitEqual[0])) {
                    // 只有参数没有值，值记为空串
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    public static final String WEI_XIN_PAY = "weixinpay:";

    /**
     * The text after weixinpay: is URL-decoded and parsed as JSON. The body object is returned
     * only when result is 000; any other prefix, result or parse error gives null.
     */
    public static JSONObject parseWeiXinPayArgs(String url) {
        JSONObject ret = null;
        if (!url.startsWith(WEI_XIN_PAY)) {
            // DoNothing
        } else {
            try {
                String jsonStr = URLDecoder.decode(url.substring(WEI_XIN_PAY.length()), "UTF-8");
                JSONObject body = new JSONObject(jsonStr);
                ret = body.optJSONObject("body");
                String result = body.optString("result");
                if (!"000".equals(result)) {
                    ret = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}

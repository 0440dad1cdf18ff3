/*
 * Builds signed request data for the server: common app and device parameters are merged with
 * caller parameters, signed by RequestSigner, and written as a URL query that begins "?_sign=". It
 * also builds a JSON error report with the same device fields plus stored location values, proxy
 * details and the error. Common parameters come from DeviceInfo, NetworkUtils and TokenManager, so
 * the first call can create and save a token.
 */
package unnamed;

import android.content.Context;

import com.caltavik.auro.vsdk.vpn.Proxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RequestBuilder {

  public static String signParams(Context context,Map<String,String> params){
   // The context is not used; only the given map is signed, without the common parameters.
   return   sign(params);
  }

    /**
     * 构建query字符串
     *
     * @param context Context
     * @param params  Map<String, String>
     */
    public static String buildQueryString(Context context, Map<String, String> params) {
        // common params
        Map<String, String> commonMap = buildCommonParams(context);
        // Caller parameters go in after the common ones, so a caller key such as "args.ts"
        // replaces the built value and is the one signed.
        if (params != null && params.size() > 0) {
            commonMap.putAll(params);
        }

        // sign
        String signValue = sign(commonMap);

        // 最终的query
        StringBuffer buf = new StringBuffer();
        // The result starts with "?", so it is appended to a base URL that has no query of its
        // own.
        buf.append('?');
        buf.append("_sign");
        buf.append("=");
        buf.append(signValue);

        // HashMap order is unspecified, so the parameter order in the string can vary between
        // runs; the signature comes from the map, not this string.
        Iterator<Map.Entry<String, String>> iter = commonMap.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();

            buf.append("&");
            buf.append(encode(entry.getKey()));
            buf.append("=");
            // A null value, such as a missing timezone code, is written as "key=" with nothing
            // after it.
            if( entry.getValue() != null ){
                buf.append(encode(entry.getValue()));
            }
        }

        return buf.toString();
    }

    /**
     * 构建公共请求参数
     *
     * @param context Context
     */
    public static Map<String, String> buildCommonParams(Context context) {
        Map<String, String> map = new HashMap<>();

        map.put("args.vc", String.valueOf(DeviceInfo.getVersionCode(context)));
        map.put("args.vn", DeviceInfo.getVersionName(context));
        map.put("args.sys", "android");
        map.put("args.sysver", DeviceInfo.getOsVersion());
        map.put("args.net", String.valueOf(NetworkUtils.getNetworkType(context)));
        // Spaces are removed, e.g. "Pixel 7" becomes "Pixel7".
        map.put("args.model", DeviceInfo.getModel().replace(" ", ""));
        map.put("args.manufacturer", DeviceInfo.getBrand().replace(" ", ""));
        map.put("args.pkg", context.getPackageName());
        map.put("args.lang", DeviceInfo.getLanguage2());
        // Null when the default zone is not in DeviceInfo's table.
        map.put("args.timezone", DeviceInfo.getTimezoneAbbreviation());
        // May generate and save a new token on first use.
        map.put("args.token", TokenManager.getToken(context));
        map.put("args.ts", String.valueOf(System.currentTimeMillis()));

        return map;
    }

    public static JSONObject buildErrorReport(Context context,String action,Proxy proxy, String errcode, String errmsg){
        JSONObject jo = new JSONObject();

        try{
            jo.put("query", ProviderPrefs.getString("query",""));
            jo.put("city",ProviderPrefs.getString("city",""));
            jo.put("region",ProviderPrefs.getString("region",""));
            jo.put("isp",ProviderPrefs.getString("isp",""));
            jo.put("countrycode",ProviderPrefs.getString("countryCode",""));
            jo.put("vc", String.valueOf(DeviceInfo.getVersionCode(context)));
            jo.put("vn", DeviceInfo.getVersionName(context));
            jo.put("sys", "android");
            jo.put("sysver", DeviceInfo.getOsVersion());
            jo.put("net", String.valueOf(NetworkUtils.getNetworkType(context)));
            jo.put("model", DeviceInfo.getModel().replace(" ", ""));
            jo.put("manufacturer", DeviceInfo.getBrand().replace(" ", ""));
            jo.put("pkg", context.getPackageName());
            jo.put("lang", DeviceInfo.getLanguage2());
            jo.put("timezone", DeviceInfo.getTimezoneAbbreviation());
            jo.put("token", TokenManager.getToken(context));
            jo.put("ts",String.valueOf(System.currentTimeMillis()));
            jo.put("con",action);
            // A null proxy or null field throws NullPointerException, which the catch below
            // swallows, returning the report with only the fields put so far.
            if(!proxy.ip.equals(""))jo.put("proxyip",proxy.ip);
            if(!proxy.countryCode.equals(""))jo.put("proxycountrycode",proxy.countryCode);
            jo.put("errorcode",errcode);
            jo.put("errormsg",errmsg);
        }catch (Exception e){
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Sign请求参数
     *
     * @param map Map<String, String>
     */
    public static String sign(Map map) {
        // A new signer is built on each call with a fixed key string, and every map entry is added
        // before sign() runs.
        RequestSigner signer = new RequestSigner("SIGN_KEY_PLACEHOLDER");
        signer.putAll(map);
        return signer.sign();
    }

    private static String encode(String s) {
        try {
            // URLEncoder turns spaces into "+", so they are rewritten as "%20", e.g. "a b" becomes
            // "a%20b"; a literal plus in the input is already encoded as "%2B" and is not
            // affected.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not reached in
            // practice.
            return s;
        }
    }
}

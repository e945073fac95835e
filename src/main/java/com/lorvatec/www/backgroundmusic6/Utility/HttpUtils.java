package com.lorvatec.www.backgroundmusic6.Utility;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    private static com.android.volley.RequestQueue requestQueue;
    private static final String TAG = HttpUtils.class.getSimpleName();

    /**
     * Must run before sendGetRequest, which otherwise throws NullPointerException.
     */
    public static void init(Context ctx){
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(ctx);
    }

    public static void sendGetRequest(String url, Map<String, String> params,
                                      com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener) {
        if (requestQueue == null) {
            throw new NullPointerException(
                    "Request Queue: mQueue is null! yout must call init() method to inited.");
        }

        if (url == null) {
            throw new NullPointerException(" url is null! yout must give not url!");
        }

        StringBuilder urlBuilder = new StringBuilder(url);

        // Only values are URL-encoded as UTF-8; keys go in unchanged. Url "s" with {q: "a b"}
        // becomes "s?q=a+b&", and an empty map leaves "s?".
        if (params != null) {
            urlBuilder.append("?");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                try {
                    urlBuilder.append(key).append("=")
                            .append(URLEncoder.encode(value, "UTF-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }

        LogUtils.printInfoLog("url: " + urlBuilder.toString());

        // request method 0 is GET
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                0, urlBuilder.toString(), listener, errorListener) {
            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                String parsed;
                try {
                    // The body is decoded as UTF-8 whatever charset the response declares. The
                    // platform default is used only if UTF-8 is unsupported.
                    parsed = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                }
                return com.android.volley.Response.success(parsed, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5500, 1, 1.0f));

        requestQueue.add(request);
    }

}

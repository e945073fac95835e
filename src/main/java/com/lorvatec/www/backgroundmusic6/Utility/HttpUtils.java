/*
 * Sends HTTP GET requests through one shared Volley request queue, appending URL-encoded query
 * parameters and decoding each response body as UTF-8 text. init must run before any request,
 * because sendGetRequest reads the static queue that init creates. Results reach the caller's
 * listener or error listener.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    private static RequestQueue requestQueue;
    private static final String TAG = HttpUtils.class.getSimpleName();

    public static void init(Context ctx){
        // Replaces any earlier queue, and requests already added to the old queue stay on it.
        requestQueue = Volley.newRequestQueue(ctx);
    }

    public static void sendGetRequest(String url, Map<String, String> params,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        if (requestQueue == null) {
            throw new NullPointerException(
                    "Request Queue: mQueue is null! yout must call init() method to inited.");
        }

        if (url == null) {
            throw new NullPointerException(" url is null! yout must give not url!");
        }

        StringBuilder urlBuilder = new StringBuilder(url);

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

        StringRequest request = new StringRequest(
                Request.Method.GET, urlBuilder.toString(), listener, errorListener) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    // Decodes as UTF-8 whatever charset the response headers name, and falls back
                    // to the platform default charset.
                    parsed = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        // Sets a 5500 ms timeout and one retry; with backoff multiplier 1.0, Volley doubles the
        // timeout, so the retry waits up to 11000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5500, 1, 1.0f));

        requestQueue.add(request);
    }

}

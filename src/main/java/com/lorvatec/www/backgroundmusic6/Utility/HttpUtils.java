package com.lorvatec.www.backgroundmusic6.Utility;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    private static com.b.a.n requestQueue;
    private static final String TAG = HttpUtils.class.getSimpleName();

    /**
     * Must run before sendGetRequest, which otherwise throws NullPointerException.
     */
    public static void init2(Context ctx){
        requestQueue = com.b.a.a.m.a(ctx);
    }

    public static void sendGetRequest(String url, Map<String, String> params,
                                      com.b.a.o.b<String> listener, com.b.a.o.a_2 errorListener) {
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
        com.b.a.a.l request = new com.b.a.a.l(
                0, urlBuilder.toString(), listener, errorListener) {
            @Override
            protected com.b.a.o<String> a(com.b.a.k response) {
                String parsed;
                try {
                    // The body is decoded as UTF-8 whatever charset the response declares. The
                    // platform default is used only if UTF-8 is unsupported.
                    parsed = new String(response.b, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.b);
                }
                return com.b.a.o.a(parsed, com.b.a.a.g.a(response));
            }
        };

        request.a(new com.b.a.e(5500, 1, 1.0f));

        requestQueue.a(request);
    }

}

/*
 * Shows a running clock and the current weather for the city that MyApplication.getSellCity()
 * returns. A long press on the weather text opens a city input popup. One Handler runs the work by
 * message code: 1 reloads weather, 2 draws it from the weather field, and 3 ticks the clock.
 * loadWeather sends a GET request whose callbacks parse the JSON into weather, or set it to null,
 * post message 2, and schedule the next message 1. Reloads also come from connectivity broadcasts
 * registered in onAttach, from onResume and from Observable notifications through update.
 */
package com.lorvatec.www.backgroundmusic6.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.HttpUtils;
import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.Utility.NetworkUtils;
import com.lorvatec.www.backgroundmusic6.base.ApiUrls;
import com.lorvatec.www.backgroundmusic6.base.MyApplication;
import com.lorvatec.www.backgroundmusic6.bean.LiveWeather;
import com.lorvatec.www.backgroundmusic6.popup.CityInputPopup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class WeatherFragment extends Fragment implements View.OnLongClickListener, Observer {
    private static final String TAG=WeatherFragment.class.getSimpleName();
    private TextView dateTimeView;
    private TextView weatherView;
    private SimpleDateFormat dateFormat;
    /**
     * City used by the latest loadWeather call. onResume compares it with the current city to
     * decide whether the cached weather can be redrawn.
     */
    private String lastCity;
    /**
     * Result of the last parsed response, or null after an error; showWeather renders it.
     */
    private LiveWeather weather;
    /**
     * The Volley callbacks, the refresh timer and the clock all reach the UI through this handler.
     * It returns true for every message, and codes other than 1 to 3 do nothing.
     */
    private Handler handler= new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if(message.what==1){
                loadWeather();
            }else if(message.what==2){
                showWeather();
            }else if(message.what==3){
                updateDateTime();
            }
            return true;
        }
    });
    /**
     * Any connectivity change that leaves a network available starts a fresh load, even when
     * weather is already shown.
     */
    private BroadcastReceiver networkReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.printDebugLog("网络变化："+ NetworkUtils.isNetworkAvailable());
            if(NetworkUtils.isNetworkAvailable()){
                loadWeather();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.weather_date_time_layout, container, false);
        dateTimeView = (TextView) rootView.findViewById(R.id.date_time_info);
        weatherView = (TextView) rootView.findViewById(R.id.weather_info);
        weatherView.setOnLongClickListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Locale locale = Locale.getDefault();
        String pattern;
        String language=locale.getLanguage();
        // Languages starting with "en" get month and day, year, and 12-hour time with seconds.
        // Every other language gets 24-hour time, the weekday, and a date with Chinese year, month
        // and day markers.
        if(language.startsWith("en")){
            pattern = "MMM d\n yyyy \n h:mm:ss aa";
        }else{
            pattern = "HH:mm\nEEEE\nyyyy年M月d号";
        }
        // Both patterns contain exactly two newlines; updateDateTime relies on this to size three
        // lines separately.
        dateFormat=new SimpleDateFormat(pattern,locale);
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered on the activity, so onDetach unregisters it through
        // getActivity().
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        activity.registerReceiver(networkReceiver, intentFilter);
        // First clock tick after 200 ms.
        handler.sendEmptyMessageDelayed(3,200);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The field is set to null after unregistering, so a second pass through onDetach skips
        // the call.
        if(networkReceiver!=null){
            getActivity().unregisterReceiver(networkReceiver);
            networkReceiver=null;
        }
        // The timed reload ends with the panel; the next attach reloads on resume.
        handler.removeMessages(1);
    }

    @Override
    public boolean onLongClick(View v) {
        // Consumes the long press only for weatherView, and only while isVisible() is true.
        if(isVisible()&&v==weatherView){
            CityInputPopup weatherPopup = CityInputPopup.create();
            Activity context = getActivity();
            // Anchors the popup on the activity's content root and passes this fragment to it.
            // update() reloads weather on any notification it receives.
            weatherPopup.show(context, context.findViewById(android.R.id.content), this);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isAdded()){
            if(NetworkUtils.isNetworkAvailable()){
                // Cached weather is redrawn only when it exists and the city has not changed, or
                // no load has recorded a city yet. Otherwise a new request goes out. For example,
                // after the city changes from A to B, lastCity A no longer matches and loadWeather
                // runs.
                if(weather!=null&&(lastCity==null||lastCity.equals(MyApplication.getInstance().getSellCity()))){
                    showWeather();
                }else{
                    loadWeather();
                }
            }else{
                // The connectivity receiver starts a load once a network becomes available.
                weatherView.setText(R.string.no_connected_network_tip);
            }
        }
    }
    private void updateDateTime(){
        // Each tick posts the next one 200 ms later. Once isVisible() is false no tick is posted and the
        // clock stops.
        if(isVisible()){
            Date date = new Date(System.currentTimeMillis());
            String dateTime = dateFormat.format(date);
            SpannableString spannableString=new SpannableString(dateTime);
            // The first line keeps full size, the text from the first newline up to the last is
            // scaled by 0.8375, and the rest from the last newline is halved. With the non-English
            // pattern, the time is full size, the weekday 0.8375 and the date 0.5.
            int firstIndex = dateTime.indexOf('\n');
            int lastIndex = dateTime.lastIndexOf('\n');
            float scale=0.8375f;
            spannableString.setSpan(new RelativeSizeSpan(scale), firstIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.5f);
            spannableString.setSpan(relativeSizeSpan, lastIndex, dateTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dateTimeView.setText(spannableString);
            handler.sendEmptyMessageDelayed(3,200);
        }
    }
    private void loadWeather(){
        String city= MyApplication.getInstance().getSellCity();
        String url= ApiUrls.getUrl("other_weather");
        Map<String, String> params = new HashMap<>();
        params.put("city",city);
        // The callbacks run later. Message 2 is posted on every path except a status other than
        // "1000". That path returns early, so the previous display stays.
        HttpUtils.sendGetRequest(url,params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LogUtils.printDebugLog(TAG,s);
                try {
                    JSONObject response = JSON.parseObject(s);
                    // A response without status or data sets weather to null, and a parse
                    // exception does the same.
                    if (response.containsKey("status") && response.containsKey("data")) {
                        String status = response.getString("status");
                        if (TextUtils.isEmpty(status) || !status.equals("1000")) {
                            return;
                        }
                        JSONObject data = response.getJSONObject("data");
                        JSONArray forecasts = data.getJSONArray("forecast");
                        // A new object is created before the forecast check. An empty forecast
                        // array therefore leaves a weather with only a temperature, and
                        // showWeather then draws nothing because the text is null.
                        weather = new LiveWeather();
                        if (forecasts.size() > 0) {
                            // Only the first forecast entry is read. Its type text is shown and
                            // also chooses the icon code.
                            JSONObject forecast = forecasts.getJSONObject(0);
                            String text = forecast.getString("type");
                            weather.setText(text);
                            int weatherCode = weatherCodeOf(text);
                            weather.setCode(String.valueOf(weatherCode));
                        }
                        String temperature=data.getString("wendu");
                        weather.setTemperature(temperature);
                    } else {
                        weather = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    weather = null;
                }
                handler.sendEmptyMessage(2);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError t) {
                weather=null;
                handler.sendEmptyMessage(2);
            }
        });
        //只保留一个定时刷新任务
        handler.removeMessages(1);
        // Next reload after 3 hours plus up to 20 minutes of random delay: 10,800,000 ms plus 0 to
        // 1,200,000 ms.
        handler.sendEmptyMessageDelayed(1,3 * 60 * 60 * 1000+(int)(Math.random()*20*60*1000));
        // Recorded when the request is sent, not when a response arrives.
        lastCity=city;

    }
    private void showWeather(){
        // Skipped when the fragment is not added, because getResources() needs an attached
        // activity.
        if(isAdded()){
            if(weather!=null) {
                InputStream inputStream = null;
                String temperature=weather.getTemperature();
                String weatherDescription = weather.getText();
                if(temperature!=null&&weatherDescription!=null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(temperature)
                            .append('℃').append('\n');
                    stringBuilder.append(weatherDescription);
                    SpannableString spannableString = new SpannableString(stringBuilder);
                    RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.5f);
                    spannableString.setSpan(relativeSizeSpan, stringBuilder.indexOf("\n"), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The size is set on every successful draw because the error branch switches
                    // to a different dimension.
                    weatherView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.weather_info_text_size));
                    weatherView.setText(spannableString);
                    try {
                        Resources resource = getResources();
                        // The icon is read from assets/weather_icon/<code>.png. A missing file is
                        // caught, and the compound drawable is left as it was.
                        inputStream = resource.getAssets().open("weather_icon" + File.separator + weather.getCode() + ".png");
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        Drawable drawable = new BitmapDrawable(resource, bitmap);
                        weatherView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        if(inputStream!=null){
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }else {
                weatherView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.weather_info_error_tip_text_size));
                weatherView.setText(getString(R.string.load_weather_error));
            }
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Any Observable notification, whatever its payload, reloads weather for the city
        // MyApplication reports.
        loadWeather();
    }
    //将天气描述转换为天气图标编号
    private  int weatherCodeOf(String description) {
        // 99 is returned for empty text or text that no test matches.
        int code = 99;
        if (TextUtils.isEmpty(description)) {
            return code;
        }
        // Order matters: tests on two characters come before single-term tests. "晴转多云" contains 晴
        // and 云, so it gets 5 here instead of 4 from the 多云 test.
        if (description.contains("晴") && description.contains("云")) {
            code = 5;
        } else if (description.contains("多云")) {
            code = 4;
        } else if (description.contains("晴")) {
            code = 0;
        } else if (description.contains("阴")) {
            code = 9;
        } else if (description.contains("雷") && description.contains("雨")) {
            code = 16;
        } else if (description.contains("阵雨")) {
            code = 10;
        } else if (description.contains("小雨")) {
            code = 13;
        } else if (description.contains("中雨")) {
            code = 14;
        } else if (description.contains("大雨")) {
            code = 15;
        } else if (description.contains("大暴雨")) {
            code = 17;
        } else if (description.contains("暴雨")) {
            code = 16;
        } else if (description.contains("冻") && description.contains("雨")) {
            code = 19;
        } else if (description.contains("雨") && description.contains("雪")) {
            code = 20;
        } else if (description.contains("阵雪")) {
            code = 21;
        } else if (description.contains("小雪")) {
            code = 22;
        } else if (description.contains("中雪")) {
            code = 23;
        } else if (description.contains("大雪")) {
            code = 24;
        } else if (description.contains("暴雪")) {
            code = 25;
        } else if (description.contains("沙") || description.contains("尘")) {
            code = 26;
        } else if (description.contains("雾") && description.contains("霾")) {
            code = 31;
        } else if (description.contains("雾")) {
            code = 30;
        } else if (description.contains("霾")) {
            code = 31;
        }
        return code;
    }
}

/*
 * Drives MainActivity's weather panel in Robolectric and checks what the weather_info view shows.
 * It covers the served weather text with its icon, the ticking clock, the city popup opened by a
 * long press, the offline and load-error tips, and a response that must leave the shown weather
 * alone. Each test builds a fresh activity through start(), then uses await() to poll until an
 * asynchronous answer has reached the view, because replies only reach the views when the test
 * idles the main looper. Private members, HttpUtils' request queue and weatherCodeOf, are reached
 * by reflection.
 */
package com.lorvatec.www.backgroundmusic6.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lorvatec.www.backgroundmusic6.HostedTestRunner;
import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.HttpUtils;
import com.lorvatec.www.backgroundmusic6.activity.MainActivity;
import com.lorvatec.www.backgroundmusic6.base.ApiUrls;
import com.lorvatec.www.backgroundmusic6.base.MyApplication;
import com.lorvatec.www.backgroundmusic6.popup.CityInputPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

@RunWith(HostedTestRunner.class)
public class WeatherFragmentTest {
    private MainActivity activity;

    /**
     * Creates, starts and resumes MainActivity, then runs every task already posted to the main
     * looper so the fragments are laid out and have started their first request; the weather view
     * it returns is what most assertions read.
     */
    private TextView start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.weather_info);
    }

    /**
     * Polls up to 100 times with a 50 ms real sleep, idling the main looper after each sleep so
     * delivered responses can update the views; that is about 5 s at most. It stops as soon as the
     * condition holds, and the final assertTrue fails the test if it never did.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * The icon is the left compound drawable (index 0), and its bitmap must equal the asset pixel
     * for pixel, so code "4" compares with weather_icon/4.png; a drawable that is not a
     * BitmapDrawable fails with a ClassCastException.
     */
    private void assertIcon(TextView weather, String code) throws Exception {
        try (InputStream in = activity.getAssets().open("weather_icon/" + code + ".png")) {
            BitmapDrawable icon = (BitmapDrawable) weather.getCompoundDrawables()[0];
            assertTrue(icon.getBitmap().sameAs(BitmapFactory.decodeStream(in)));
        }
    }

    private PopupWindow longPress(TextView weather) {
        // performLongClick returns true only if a long-click listener consumed the click, so this
        // also checks that the panel has one.
        assertTrue(weather.performLongClick());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void panelShowsTheClockAndTheWeatherOfTheCityTypedInThePopup() throws Exception {
        TextView weather = start();
        await(() -> text(weather).equals("25℃\n多云"));
        assertIcon(weather, "4");

        TextView clock = activity.findViewById(R.id.date_time_info);
        // Lets the clock's scheduled ticks run for 200 ms of looper time before reading it; the
        // text is expected to span two lines.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String time = text(clock);
        assertTrue(time.contains("\n"));
        // The clock reads the real time: a second later, the next ticks show another time.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNotEquals(time, text(clock));

        PopupWindow popup = longPress(weather);
        EditText city = popup.getContentView().findViewById(R.id.sell_city);
        // The popup starts filled with the stored city, which is 深圳 until a city is submitted.
        assertEquals("深圳", text(city));
        city.setText("北京");
        // Clicking the popup's content view submits the typed city: it must be stored in
        // MyApplication, the weather fetched for it, and the popup dismissed.
        popup.getContentView().performClick();
        assertEquals("北京", MyApplication.getInstance().getSellCity());
        await(() -> text(weather).equals("12℃\n晴"));
        assertIcon(weather, "0");
        assertTrue(!popup.isShowing());
    }

    @Test
    public void offlineShowsTheNoNetworkTipUntilTheNetworkReturns() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network before start(), the tip is set during startup and is checked
        // without await().
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TextView weather = start();
        assertEquals(activity.getString(R.string.no_connected_network_tip), text(weather));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true,
                NetworkInfo.State.CONNECTED));
        // The connectivity broadcast, delivered once await() idles the looper, is what makes the
        // panel request the weather again.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> text(weather).equals("25℃\n多云"));
    }

    @Test
    public void serverDownShowsTheLoadErrorTip() throws Exception {
        int port;
        // Binding port 0 takes a free loopback port; closing it at once leaves a port with nothing
        // listening, so the request fails with a refused connection.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        // Replaced before start() so the very first request already goes to the closed port.
        ApiUrls.urls.put("other_weather", new StringBuilder("http://127.0.0.1:" + port + "/weather_mini"));
        TextView weather = start();
        await(() -> text(weather).equals(activity.getString(R.string.load_weather_error)));
    }

    @Test
    public void statusOtherThan1000KeepsTheWeatherShown() throws Exception {
        TextView weather = start();
        await(() -> text(weather).equals("25℃\n多云"));

        // requestQueue is a private static field of HttpUtils, hence get(null) below.
        Field queue = HttpUtils.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        // compareAndSet(false, ...) lets answered go from false to true only once, when a finished
        // request's URL holds that city query; later requests cannot reset it.
        AtomicBoolean answered = new AtomicBoolean();
        ((RequestQueue) queue.get(null)).addRequestFinishedListener(
                request -> answered.compareAndSet(false, request.getUrl().contains("city=%E7%81%AB%E6%98%9F")));
        MyApplication.getInstance().setSellCity("火星");
        // The weather fragment is the HomeFragment's child tagged weather_date_time_tag; calling
        // its update(null, null) directly makes it fetch again for the city just stored.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get();
        ((WeatherFragment) home.getChildFragmentManager().findFragmentByTag("weather_date_time_tag"))
                .update(null, null);
        await(answered::get);
        // One more idle so a response that has already finished is delivered before the text is
        // checked; the panel must still show the earlier weather and icon.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("25℃\n多云", text(weather));
        assertIcon(weather, "4");
    }

    @Test
    public void weatherCodeOfTakesTheFirstMatchingRule() throws Exception {
        // weatherCodeOf is private and takes the weather text; invoke boxes the returned int, so
        // the expected values are compared as Integer.
        Method codeOf = WeatherFragment.class.getDeclaredMethod("weatherCodeOf", String.class);
        codeOf.setAccessible(true);
        WeatherFragment fragment = new WeatherFragment();
        // Each call pins the code the method returns for one weather text; a change to its
        // matching rules must keep these four results.
        assertEquals(5, codeOf.invoke(fragment, "晴转多云"));
        assertEquals(16, codeOf.invoke(fragment, "雷阵雨"));
        assertEquals(17, codeOf.invoke(fragment, "大暴雨"));
        assertEquals(99, codeOf.invoke(fragment, "冰雹"));
    }

    @Test
    public void emptyCityShowsTheToastAndKeepsThePopupOpen() {
        PopupWindow popup = longPress(start());
        ((EditText) popup.getContentView().findViewById(R.id.sell_city)).setText("  ");
        // The city is whitespace only and is expected to count as empty: the toast shows, the
        // popup stays open and the stored city is unchanged.
        popup.getContentView().performClick();
        // Runs 300 ms of looper time so work posted by the click, such as the toast, has run
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(activity.getString(R.string.input_sell_city_param_is_empty),
                ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        assertEquals("深圳", MyApplication.getInstance().getSellCity());
    }

    @Test
    public void cityPopupClosedWithBackOpensAgain() {
        start();
        // One popup instance is shown and closed twice, so the second show() checks that closing
        // with Back leaves it able to show again.
        CityInputPopup city = CityInputPopup.create();
        for (int i = 0; i < 2; i++) {
            city.show(activity, activity.findViewById(android.R.id.content), (o, arg) -> { });
            closeWithBack();
        }
    }

    // The latest popup window shows; Back, which the window handles itself, closes it
    static void closeWithBack() {
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // getRootView is the popup window's own decor, which receives the key events directly; the
        // activity's views never see them.
        View window = popup.getContentView().getRootView();
        // The popup window dismisses on the UP of a Back key whose DOWN it tracked, so both events
        // are sent, in this order.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(!popup.isShowing());
    }
}

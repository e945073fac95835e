/*
 * Builds a home screen of tiles that launch other installed apps by package name, and hosts a
 * local music panel and a weather panel as child fragments. The app chosen for each tile is kept
 * in preferences under its own key. A tap launches the stored app; the online and karaoke tiles
 * fall back to an application-wide default, and with no app found the picker popup opens. A long
 * press opens the picker directly, and onAppSelected saves the result. The fragment binds
 * LocalMusicService on attach so it can pause local playback before an online app opens, and
 * unbinds on destroy.
 */
package com.lorvatec.www.backgroundmusic6.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.AppUtils;
import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.Utility.PreferenceHelper;
import com.lorvatec.www.backgroundmusic6.Utility.ToastUtils;
import com.lorvatec.www.backgroundmusic6.activity.MoreApplicationActivity;
import com.lorvatec.www.backgroundmusic6.base.MyApplication;
import com.lorvatec.www.backgroundmusic6.fragment.ApplicationSelectFragment.AppCategory;
import com.lorvatec.www.backgroundmusic6.listener.AppSelectListener;
import com.lorvatec.www.backgroundmusic6.popup.ApplicationPopup;
import com.lorvatec.www.backgroundmusic6.player.LocalMusicService;

public class HomeFragment extends Fragment implements View.OnClickListener,View.OnLongClickListener,AppSelectListener{
    private final static String TAG=HomeFragment.class.getSimpleName();
    /**
     * Stays null until onServiceConnected runs, so every use checks it first.
     */
    private LocalMusicService.LocalBinder musicService;
    /**
     * Non-null means a bind has been requested; unbindMusicService clears it so a later attach can
     * bind again.
     */
    private ServiceConnection serviceConnection;
    /**
     * One preference store holds every tile's package under a per-category key; a missing key
     * reads as null and means nothing was chosen.
     */
    private PreferenceHelper prefs=new PreferenceHelper("home_page");
    /**
     * These two views are null until onCreateView runs, and refreshCustomizeButtons checks for
     * that before writing to them.
     */
    private TextView customize1Info;
    private TextView customize2Info;
    /**
     * Puts the given number into the fragment's arguments under "num" so it is kept when the
     * fragment is recreated.
     */
    public static HomeFragment newInstance(int num){
        HomeFragment fragment =new HomeFragment();
        Bundle args=new Bundle();
        args.putInt("num",num);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view=inflater.inflate(R.layout.home_page_layout,container,false);
        // Fresh panel instances are built on every call but are used only when no panel with the
        // music tag is already present.
        LocalMusicFragment localMusicFragment=new LocalMusicFragment();
        WeatherFragment weatherFragment=new WeatherFragment();
        // The panels are added through the child manager so that they live inside this fragment.
        // Their tags are how they can be looked up again, and panels kept or restored from an
        // earlier view are not added twice.
        if (getChildFragmentManager().findFragmentByTag("local_music_tag") == null) {
            getChildFragmentManager().beginTransaction().add(R.id
                    .local_music_play_panel,localMusicFragment
                    ,"local_music_tag")
                    .add(R.id.weather_date_time_panel,weatherFragment,
                            "weather_date_time_tag").commit();
        }
        // Taps on all eight tiles go to onClick, which tells them apart by view id.
        view.findViewById(R.id.online_music).setOnClickListener(this);
        view.findViewById(R.id.online_video).setOnClickListener(this);
        view.findViewById(R.id.online_broadcasting_station).setOnClickListener(this);
        view.findViewById(R.id.bluetooth_play_control).setOnClickListener(this);
        view.findViewById(R.id.karaoke).setOnClickListener(this);
        view.findViewById(R.id.application).setOnClickListener(this);
        view.findViewById(R.id.customize_1).setOnClickListener(this);
        view.findViewById(R.id.customize_2).setOnClickListener(this);


        // Long presses are registered for only six tiles, so the bluetooth and application tiles
        // offer no picker on long press.
        view.findViewById(R.id.online_music).setOnLongClickListener(this);
        view.findViewById(R.id.online_video).setOnLongClickListener(this);
        view.findViewById(R.id.online_broadcasting_station).setOnLongClickListener(this);
        view.findViewById(R.id.karaoke).setOnLongClickListener(this);
        view.findViewById(R.id.customize_1).setOnLongClickListener(this);
        view.findViewById(R.id.customize_2).setOnLongClickListener(this);

        customize1Info=view.findViewById(R.id.customize_1_show_info);
        customize2Info=view.findViewById(R.id.customize_2_show_info);

        // Fills the customize tiles with the stored apps' icons and labels as soon as their views
        // exist.
        refreshCustomizeButtons();
        return view;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Binding uses the activity as context; bindMusicService does nothing if a connection
        // already exists.
        bindMusicService(activity);
    }
    @Override
    public void onAppSelected(AppCategory category, String packageName) {
        // Each category is written to its own key, for example KARAOKE to "karaoke_package_key".
        // Only the two customize tiles show the chosen app's icon and label, so only those
        // branches refresh the view.
        if (category.equals(AppCategory.ONLINE_MUSIC)) {
            prefs.putString("online_music_package_key", packageName);
        } else if (category.equals(AppCategory.ONLINE_VIDEO)) {
            prefs.putString("online_video_package_key", packageName);
        } else if (category.equals(AppCategory.ONLINE_BROADCASTING_STATION)) {
            prefs.putString("online_broadcasting_station_package_key", packageName);
        } else if (category.equals(AppCategory.KARAOKE)) {
            prefs.putString("karaoke_package_key", packageName);
        } else if (category.equals(AppCategory.CUSTOMIZE_1)) {
            prefs.putString("customize_1_package_key", packageName);
            refreshCustomizeButtons();
        } else if (category.equals(AppCategory.CUSTOMIZE_2)) {
            prefs.putString("customize_2_package_key", packageName);
            refreshCustomizeButtons();
        }

        // If a picker fragment with this tag is present among the child fragments, the top back
        // stack entry is popped so the picker closes after a choice.
        if (getChildFragmentManager().findFragmentByTag("select_other_application_fragment_tag")
                != null) {
            getChildFragmentManager().popBackStack();
        }
    }
    /**
     * When AppUtils returns no launch intent for the package, nothing happens and no message is
     * shown.
     */
    public void launchPackage(String packageName) {
        Intent intent = AppUtils.getLaunchIntent(packageName);
        if (intent != null) {
            startActivity(intent);
        }
    }
    private void refreshCustomizeButtons() {
        // Returns quietly when the view is not yet built. It reads getActivity() without a null
        // check, so it must run while the fragment is attached.
        if (customize1Info != null && customize2Info != null) {
            String customize1PackageName =
                    prefs.getString("customize_1_package_key");
            LogUtils.printDebugLog(TAG, " customize1PackageName: " + customize1PackageName);
            PackageManager packageManager=getActivity().getPackageManager();
            ApplicationInfo applicationInfo;
            Drawable drawable;
            Resources resources;
            // A null name means no app was chosen, and the tile keeps the icon and text from the
            // layout.
            if (customize1PackageName != null) {
                try {
                    // Throws NameNotFoundException if the package is no longer present. The catch
                    // only logs it, so the tile keeps whatever it showed before.
                    applicationInfo=packageManager.getApplicationInfo(customize1PackageName,PackageManager.GET_UNINSTALLED_PACKAGES);
                    drawable=applicationInfo.loadIcon(packageManager);
                    resources=getResources();
                    // setCompoundDrawables draws a drawable at its own bounds, so the bounds must
                    // be set first. Width and height both use customize_button_width, so the icon
                    // is square.
                    drawable.setBounds(0, 0,
                            resources.getDimensionPixelSize(R.dimen.customize_button_width),
                            resources.getDimensionPixelSize(R.dimen.customize_button_width));
                    // Icon goes above the text; the label comes from the app's manifest.
                    customize1Info.setCompoundDrawables(null, drawable, null, null);
                    customize1Info.setText(applicationInfo.loadLabel(packageManager));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
            // The second tile is handled exactly like the first, reusing the same package manager
            // and locals.
            String customize2PackageName = prefs.getString("customize_2_package_key");
            LogUtils.printDebugLog(TAG, " customize2PackageName: " + customize2PackageName);
            if (customize2PackageName != null) {

                try {
                    applicationInfo=packageManager.getApplicationInfo(customize2PackageName,PackageManager.GET_UNINSTALLED_PACKAGES);
                    drawable=applicationInfo.loadIcon(packageManager);
                    resources=getResources();
                    drawable.setBounds(0, 0,
                            resources.getDimensionPixelSize(R.dimen.customize_button_width),
                            resources.getDimensionPixelSize(R.dimen.customize_button_width));
                    customize2Info.setCompoundDrawables(null, drawable, null, null);
                    customize2Info.setText(applicationInfo.loadLabel(packageManager));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }
    }
    @Override
    public void onClick(View v) {
        // Ignores clicks that arrive while the fragment is detached, because getView() and
        // getActivity() would then be unusable.
        if (!isAdded()) {
            return;
        }
        View rootView = getView();
        // Reset the selected state of every child in the content panel
        ((ViewGroup) rootView.findViewById(R.id.content_panel)).dispatchSetSelected(true);
        ((ViewGroup) rootView.findViewById(R.id.content_panel)).dispatchSetSelected(false);
        // Logs the online music tile's selected flag after the reset, as a check that the reset
        // worked.
        LogUtils.printDebugLog(
                TAG, " isSelected: " + rootView.findViewById(R.id.online_music).isSelected());
        switch (v.getId()) {
            case R.id.online_music:
                // Lookup order for this tile: the stored choice first, then the application
                // default, and only when both are null the picker opens.
                String onlineMusicPackageName =
                        prefs.getString("online_music_package_key");
                if (onlineMusicPackageName == null) {
                    onlineMusicPackageName =
                            MyApplication.getInstance().getDefaultOnlineMusicPackage();
                }
                if (onlineMusicPackageName != null) {
                    // Local playback is paused only once the binder has arrived; if binding is
                    // still pending, the app launches while music keeps playing.
                    if (musicService != null) {
                        musicService.pausePlayback();
                    }
                    launchPackage(onlineMusicPackageName);
                } else {
                    showAppPicker(AppCategory.ONLINE_MUSIC);
                }
                break;
            case R.id.online_video:
                String onlineVideoPackageName =
                        prefs.getString("online_video_package_key");
                if (onlineVideoPackageName == null) {
                    onlineVideoPackageName =
                            MyApplication.getInstance().getDefaultOnlineVideoPackage();
                }
                if (onlineVideoPackageName != null) {
                    if (musicService != null) {
                        musicService.pausePlayback();
                    }
                    launchPackage(onlineVideoPackageName);
                } else {
                    showAppPicker(AppCategory.ONLINE_VIDEO);
                }
                break;
            case R.id.online_broadcasting_station:
                String onlineBroadcastingStationPackageName = prefs.getString(
                        "online_broadcasting_station_package_key");
                if (onlineBroadcastingStationPackageName == null) {
                    onlineBroadcastingStationPackageName =
                            MyApplication.getInstance().getDefaultOnlineBroadcastingStationPackage();
                }
                if (onlineBroadcastingStationPackageName != null) {
                    if (musicService != null) {
                        musicService.pausePlayback();
                    }
                    launchPackage(onlineBroadcastingStationPackageName);
                } else {
                    showAppPicker(AppCategory.ONLINE_BROADCASTING_STATION);
                }
                break;
            case R.id.bluetooth_play_control:
                // This tile always targets one fixed package and never offers a picker; when that
                // package is absent only a toast is shown.
                if (AppUtils.isPackageInstalled("com.dfzt.btmusic")) {
                    launchPackage("com.dfzt.btmusic");
                } else {
                    ToastUtils.showToast(R.string.app_no_install_tip);
                }
                break;
            case R.id.karaoke:
                String karaokePackageName = prefs.getString("karaoke_package_key");
                if (karaokePackageName == null) {
                    karaokePackageName = MyApplication.getInstance().getDefaultKaraokePackage();
                }
                // Unlike the other online tiles, karaoke also checks that the package is
                // installed. A stored or default app that has been removed therefore opens the
                // picker instead of silently doing nothing.
                if (karaokePackageName != null && AppUtils.isPackageInstalled(karaokePackageName)) {
                    launchPackage(karaokePackageName);
                } else {
                    showAppPicker(AppCategory.KARAOKE);
                }
                break;
            case R.id.application:
                // Opens the full application list in its own activity rather than in a popup.
                startActivity(new Intent(getContext(), MoreApplicationActivity.class));
                break;
            case R.id.customize_1:
                String customize1PackageName =
                        prefs.getString("customize_1_package_key");
                // Customize tiles have no application-wide default, so an unset key goes straight
                // to the picker.
                if (customize1PackageName != null) {
                    launchPackage(customize1PackageName);
                } else {
                    showAppPicker(AppCategory.CUSTOMIZE_1);
                }
                break;
            case R.id.customize_2:
                String customize2PackageName =
                        prefs.getString("customize_2_package_key");
                if (customize2PackageName != null) {
                    launchPackage(customize2PackageName);
                } else {
                    showAppPicker(AppCategory.CUSTOMIZE_2);
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (!isAdded()) {
            return false;
        }
        // Returning true consumes the long press, so the tile's click handler does not also fire
        // after it.
        boolean handled = true;
        switch (v.getId()) {
            case R.id.online_music:
                showAppPicker(AppCategory.ONLINE_MUSIC);
                break;
            case R.id.online_video:
                showAppPicker(AppCategory.ONLINE_VIDEO);
                break;
            case R.id.online_broadcasting_station:
                showAppPicker(AppCategory.ONLINE_BROADCASTING_STATION);
                break;
            case R.id.karaoke:
                showAppPicker(AppCategory.KARAOKE);
                break;
            case R.id.customize_1:
                showAppPicker(AppCategory.CUSTOMIZE_1);
                break;
            case R.id.customize_2:
                showAppPicker(AppCategory.CUSTOMIZE_2);
                break;
        }
        return handled;
    }

    /**
     * Creates the connection lazily and reuses it. The same object must be passed to
     * unbindService, which is why it is kept in a field.
     */
    private ServiceConnection getServiceConnection() {
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Keeps the binder as a LocalBinder so onClick can call pausePlayback on it.
                    musicService = (LocalMusicService.LocalBinder) service;
                }
            };
        }
        return serviceConnection;
    }
    private void bindMusicService(Context context) {
        // Skips binding when a connection exists, so repeated attaches do not stack multiple
        // bindings.
        if (serviceConnection == null) {
            Intent intent = new Intent(context, LocalMusicService.class);
            context.bindService(intent, getServiceConnection(), Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindMusicService() {
        if (serviceConnection != null) {
            // Unbinds through the current activity and then clears the field, so a later
            // bindMusicService creates a new connection.
            getActivity().unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs in onDestroy, pairing the unbind with the bind made in onAttach.
        unbindMusicService();
    }
    private void showAppPicker(AppCategory category) {
        // Does nothing when the fragment is detached. The popup receives this fragment and is
        // anchored to the activity's root content view.
        if (isAdded()) {
            ApplicationPopup applicationPopup =
                    ApplicationPopup.create(this, category);
            Activity activity = getActivity();
            applicationPopup.show(activity, activity.findViewById(android.R.id.content));
        }
    }
}

package com.lorvatec.www.backgroundmusic6;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.service.dreams.DreamActivity;
import android.service.dreams.DreamService;
import android.service.dreams.IDreamManager;

import com.dfzt.newmyplayer.PlayerService;
import com.lorvatec.www.backgroundmusic6.base.ApiUrls;
import com.lorvatec.www.backgroundmusic6.base.LineInManager;
import com.lorvatec.www.backgroundmusic6.other.LocalPlayerClient;
import com.lorvatec.www.backgroundmusic6.other.VoiceAssistantController;
import com.lorvatec.www.backgroundmusic6.other.szhklt.VoiceAssistantBridge;
import com.lorvatec.www.backgroundmusic6.other.szhklt.VoiceAssistantSDKService;
import com.lorvatec.www.backgroundmusic6.player.LocalMusicService;
import com.player.remote.aidl.PlayerProvider;
import com.player.remote.aidl.SongInfo;
import com.szhklt.VoiceAssistant.VoiceDesktopService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.update.UpdateServer;
import standin.weather.WeatherServer;

/**
 * The programs the app talks to on its device, started for runs and tests: start() runs before
 * the Application is created, attach() right after.
 */
public class Hosts {

    public static synchronized void start() throws Exception {
        // Each launch is a new process: the voice SDK holds no Messenger and no observers, and
        // EventBus no subscribers yet.
        VoiceAssistantBridge.getInstance().setMessenger(null);
        VoiceAssistantController.getInstance().deleteObservers();
        // With the default bus set to null, the next EventBus.getDefault() builds a new bus, so no
        // subscriber from an earlier test receives events.
        Field eventBus = EventBus.class.getDeclaredField("defaultInstance");
        eventBus.setAccessible(true);
        eventBus.set(null, null);
        startWeatherServer();
        startUpdateServer();
    }

    // --- Weather server (ApiUrls "other_weather"): started once, the app pointed at it each run.
    private static WeatherServer weatherServer;

    private static void startWeatherServer() throws Exception {
        // The server is built once per JVM from a file relative to the working directory. Only the
        // URL is written again on each start.
        if (weatherServer == null) {
            weatherServer = new WeatherServer(new File("stubs/standin/weather/cities.txt"));
        }
        ApiUrls.urls.put("other_weather", new StringBuilder(weatherServer.getUrl()));
    }
    // --- end of weather server

    // --- update server (ApiUrls "update") ---

    public static UpdateServer updateServer;
    /**
     * Written once from the manifest and reused for every test that sets no update.file.
     */
    private static File installedVersionFile;

    /**
     * Serves the version file named by -Dupdate.file, else the installed version (so a start
     * downloads nothing); tests give it other files.
     */
    private static void startUpdateServer() throws Exception {
        if (updateServer == null) {
            updateServer = new UpdateServer();
            installedVersionFile = installedVersionFile();
        }
        String file = System.getProperty("update.file");
        // A -Dupdate.file property wins. Otherwise the server offers the installed version, so the
        // app finds nothing newer to download.
        updateServer.setVersionFile(file != null ? new File(file) : installedVersionFile);
        // The request log is emptied so a test sees only the requests its own run made.
        updateServer.requests.clear();
        ApiUrls.urls.put("update", new StringBuilder(updateServer.getUrl()));
    }

    /**
     * Takes the first versionCode and versionName in the manifest. For versionCode="12" and
     * versionName="1.2" it writes {"version":"12","versionShort":"1.2"}. If either attribute is
     * absent, group(1) throws IllegalStateException.
     */
    private static File installedVersionFile() throws Exception {
        String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()),
                StandardCharsets.UTF_8);
        Matcher code = Pattern.compile("android:versionCode=\"(\\d+)\"").matcher(manifest);
        Matcher name = Pattern.compile("android:versionName=\"([^\"]*)\"").matcher(manifest);
        code.find();
        name.find();
        File file = File.createTempFile("installed-version", ".json");
        // The temporary file is removed when the JVM exits, not after each test.
        file.deleteOnExit();
        Files.write(file.toPath(), ("{\"version\":\"" + code.group(1) + "\",\"versionShort\":\""
                + name.group(1) + "\"}").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    // --- end update server ---

    public static void attach() {
        // The media scanner reports idle, and the audio parameters start empty before being seeded
        // below.
        MediaScanner.scanningVolume = null;
        AudioHardware.parameters.clear();
        // Registers MediaScanner under the "media" authority, so MediaStore URIs the app queries
        // resolve to it.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        attachVoiceDesktop();

        // The apps installed on the panel: the home tiles' default apps and the Bluetooth music app.
        installLauncherApp("com.lz.smart.music", "在线音乐");
        installLauncherApp("com.togic.livevideo", "在线视频");
        installLauncherApp("com.dfzt.estradio", "在线电台");
        installLauncherApp("com.tencent.karaoketv", "K歌");
        installLauncherApp("com.dfzt.btmusic", "蓝牙音乐");

        // Settings and screen saver: the board's audio HAL powers up with line-in off
        // (local music); the system's dream manager.
        AudioHardware.parameters.put("linein", "0");
        // Registered under the dream service name, so a DreamService finds this manager when it
        // asks the service manager.
        ShadowServiceManager.addBinderService(DreamService.DREAM_SERVICE, IDreamManager.class, new DreamManager());

        attachPlayer();
        attachLocalMusicService();
    }

    /** The app's own LocalMusicService, created as the system creates it for HomeFragment's bind. */
    public static LocalMusicService localMusic;

    private static void attachLocalMusicService() {
        Application application = RuntimeEnvironment.getApplication();
        // Observers that a previous test's service registered on the singleton are removed before
        // a new service registers its own.
        LineInManager.getInstance().deleteObservers();
        // Robolectric builds the service and runs its onCreate. Its binder is then handed to any
        // bindService call naming this component.
        localMusic = Robolectric.setupService(LocalMusicService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, LocalMusicService.class), localMusic.onBind(null));
    }

    // ---- The player app com.dfzt.newmyplayer (stubs/com/dfzt/newmyplayer/PlayerService) ----

    /** This test's player stand-in, bound by LocalPlayerClient; tests may point it at a folder. */
    public static PlayerService player;

    /**
     * Registers a fresh player stand-in for LocalPlayerClient's bind intent, its songs from
     * -Dplayer.music.dir or else the sample folder. MyApplication.onCreate has already made
     * LocalPlayerClient bind before this registration, and Robolectric answers that bind with
     * onServiceConnected(null, null) on the main looper, which leaves that client unconnected
     * (harmless: it posts one empty profile, and its poll posts nothing). LocalPlayerClient is a
     * process singleton, kept across tests while each test has a new Application, so its instance
     * is cleared here: the next getInstance() (LocalMusicFragment.onAttach) makes a client of this
     * Application that binds to this stand-in, as on a device where the player is installed.
     */
    private static void attachPlayer() {
        player = Robolectric.setupService(PlayerService.class);
        String musicDir = System.getProperty("player.music.dir");
        player.setMusicDir(musicDir != null ? new File(musicDir) : playerSamples());
        Intent bind = new Intent("com.dfzt.music_player.aidl").setPackage("com.dfzt.newmyplayer");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.dfzt.newmyplayer", PlayerService.class.getName()), player.onBind(bind));
        try {
            Field instance = LocalPlayerClient.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The start's songs: two tiny MP3 files (one silent frame and an ID3v1 tag naming the artist),
     * the first with a GBK-encoded .lrc and a plain cover picture beside it.
     */
    private static File playerSamples() {
        // The folder lives under the build directory, and every call rewrites the same files,
        // overwriting the previous test's copies.
        File dir = new File("target/player-music");
        dir.mkdirs();
        try {
            writeSong(new File(dir, "晚风.mp3"), "林小北");
            writeSong(new File(dir, "清晨.mp3"), "周远");
            try (OutputStream out = new FileOutputStream(new File(dir, "晚风.lrc"))) {
                // Written as GBK bytes, so a reader must decode GBK. The last line carries two
                // time tags for one text.
                out.write(("[ti:晚风]\n[ar:林小北]\n[00:00.00]晚风 - 林小北\n[00:01.00]晚风吹过小小的窗台\n"
                        + "[00:02.00]街灯一盏一盏亮起来\n[00:03.00]你说今天的云很温柔\n[00:05.00]我把心事写进了夜色\n"
                        + "[00:07.00]走过熟悉的那条长街\n[00:09.00]树影摇晃像你的笑脸\n[00:11.00][00:13.00]晚风轻轻地吹\n")
                        .getBytes(Charset.forName("GBK")));
            }
            // A solid 80×80 picture stored as PNG beside the first song.
            Bitmap cover = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
            cover.eraseColor(0xFFC06030);
            try (OutputStream out = new FileOutputStream(new File(dir, "晚风.png"))) {
                cover.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return dir;
    }

    private static void writeSong(File file, String artist) throws IOException {
        // Each file is 232 bytes: this 104-byte frame followed by the 128-byte tag. Bytes not set
        // here stay zero.
        byte[] frame = new byte[104];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x10;
        byte[] tag = new byte[128];
        System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
        byte[] name = artist.getBytes(Charset.forName("GBK"));
        // The GBK artist is copied from offset 33 and the other tag fields stay zero. For example
        // "林小北" takes six bytes, offsets 33 to 38.
        System.arraycopy(name, 0, tag, 33, name.length);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(frame);
            out.write(tag);
        }
    }

    /**
     * The system's dream manager as a dream sees it: it opens the DreamActivity that an attached
     * dream asks for, whose window the dream fills, and closes it when the dream finishes itself.
     */
    public static class DreamManager extends IDreamManager.Default {
        /**
         * Work is posted to the main looper, so the activity is built after the dream's binder
         * call returns, not inside it.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Only the most recently started activity is kept, and finishSelf closes that one.
         */
        private ActivityController<DreamActivity> dreamActivity;

        @Override
        public void startDreamActivity(Intent intent) {
            handler.post(() -> dreamActivity = Robolectric.buildActivity(DreamActivity.class, intent).setup());
        }

        @Override
        public void finishSelf(IBinder token, boolean immediate) {
            handler.post(() -> {
                // Does nothing if no activity was built yet or it is already destroyed, so a
                // repeated finish is harmless.
                if (dreamActivity != null && !dreamActivity.get().isDestroyed()) {
                    // The lifecycle is walked in the system's order: pause, stop, destroy.
                    dreamActivity.pause().stop().destroy();
                }
            });
        }
    }

    /**
     * Installs a package in the host's package manager with one activity answering MAIN/LAUNCHER,
     * named packageName + ".MainActivity".
     */
    public static void installLauncherApp(String packageName, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        // A non-localized label is what PackageManager.getApplicationLabel returns as is, so the
        // home tiles show exactly these names.
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packageManager =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(packageInfo);
        ComponentName activity = new ComponentName(packageName, packageName + ".MainActivity");
        // The activity is added only once, even if the same package is installed again.
        packageManager.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(activity, filter);
    }

    // --- Voice desktop (bound by VoiceAssistantSDKService), and that service run as the system
    // runs the start MyApplication asked for.
    private static void attachVoiceDesktop() {
        Application application = RuntimeEnvironment.getApplication();
        // Commands recorded by the previous test's desktop are dropped.
        VoiceDesktopService.commands.clear();
        // The desktop is bound by its action alone, which goes through only because
        // ImplicitServiceIntents lets implicit service intents pass for this app.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("android.intent.action.START_B_SERVICE"),
                new ComponentName("com.szhklt.VoiceAssistant", VoiceDesktopService.class.getName()),
                Robolectric.setupService(VoiceDesktopService.class).onBind(null));
        // Robolectric records started services without running them. Each VoiceAssistantSDKService
        // start that MyApplication made is therefore created here, with onStartCommand called
        // using flags 0 and start id 1, and each matching start gets its own instance.
        for (Intent started : shadowOf(application).getAllStartedServices()) {
            if (started.getComponent() != null && VoiceAssistantSDKService.class.getName()
                    .equals(started.getComponent().getClassName())) {
                Robolectric.buildService(VoiceAssistantSDKService.class, started).create()
                        .startCommand(0, 1);
            }
        }
    }
    // --- end of voice desktop

    /**
     * The device's media scanner as MediaStore.getMediaScannerUri() answers it: one row naming the
     * volume being scanned, none when idle. The media store's audio is the player stand-in's
     * songs, each announced to the host's MediaPlayer as a song of three seconds.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Null means idle. A test sets a volume name to make the scanner report a scan in
         * progress.
         */
        public static String scanningVolume;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder) {
            // Any path under the audio media table is answered, including single-row URIs.
            // Projection, selection and sort order are ignored.
            if (uri.getPath().startsWith("/external/audio/media")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "title", "artist", "album",
                        "album_id"});
                List<SongInfo> songs;
                try {
                    songs = ((PlayerProvider) player.onBind(null)).getSongList();
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
                for (SongInfo song : songs) {
                    File file = new File(song.getPath());
                    // Ids count from 1 in list order, and the title drops its extension, so
                    // "晚风.mp3" becomes "晚风". The album is the song's folder name, for example
                    // "player-music", and album_id is always 1.
                    cursor.addRow(new Object[]{cursor.getCount() + 1, song.getPath(),
                            song.getTitle().substring(0, song.getTitle().lastIndexOf('.')), song.getArtist(),
                            file.getParentFile().getName(), 1});
                    // Each query registers the song again as 3000 ms long with no preparation
                    // delay, so the host's MediaPlayer can play any listed path.
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()),
                            new ShadowMediaPlayer.MediaInfo(3000, 0));
                }
                return cursor;
            }
            // Any other URI gets the volume cursor: one row while scanning, none when idle.
            MatrixCursor cursor = new MatrixCursor(new String[]{"volume"});
            if (scanningVolume != null) {
                cursor.addRow(new Object[]{scanningVolume});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Writes and type lookups do nothing. Insert returns null and delete and update count
            // 0 rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

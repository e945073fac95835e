/*
 * Checks the promotion screen, which shows the images found in a show_image folder on external
 * storage. The first test mounts storage, writes two images and a text file, and expects a
 * two-page pager with a page counter, a hidden tip and a first image that arrives after a wait.
 * The second expects the matching tip and a hidden pager, first with storage not mounted and then
 * with storage mounted but no image in the folder.
 */
package com.lorvatec.www.backgroundmusic6.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvatec.www.backgroundmusic6.HostedTestRunner;
import com.lorvatec.www.backgroundmusic6.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(HostedTestRunner.class)
public class BusinessPromotionActivityTest {
    /**
     * Built from the external storage directory when the test instance is made, so it names the
     * folder the screen reads its images from.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "show_image");

    private static String text(BusinessPromotionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStorageImagesOnePerPageWithACounter() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, new FileOutputStream(new File(folder, "shop.png")));
        // The upper-case .JPG counts as an image just as shop.png does, while notes.txt is
        // skipped, which gives the count of 2 and the counter "1/2" below.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(new File(folder, "menu.JPG")));
        new File(folder, "notes.txt").createNewFile();

        BusinessPromotionActivity activity = Robolectric.setupActivity(BusinessPromotionActivity.class);
        ViewPager pager = activity.findViewById(R.id.show_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1/2", text(activity, R.id.page_number_tip));
        assertEquals(View.GONE, activity.findViewById(R.id.tip).getVisibility());
        ImageView image = pager.getChildAt(0).findViewById(R.id.image);
        // The image is set later, not during setup, so this polls up to 100 times, each idling the
        // main looper 50 ms and then sleeping 50 ms (about 5 s in all), until the first page's
        // ImageView has a drawable.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertNotNull(image.getDrawable());
        // Once the image is shown, that page's loading view must be hidden.
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.loading).getVisibility());
        pager.setCurrentItem(1);
        assertEquals("2/2", text(activity, R.id.page_number_tip));
    }

    @Test
    public void showsTheMatchingTipWithNoStorageOrNoImage() {
        // Storage is not set mounted here, so the screen shows the no-storage tip instead of the
        // pager.
        BusinessPromotionActivity activity = Robolectric.setupActivity(BusinessPromotionActivity.class);
        assertEquals("未找到存储卡", text(activity, R.id.tip));
        assertEquals(View.GONE, activity.findViewById(R.id.show_pager).getVisibility());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.setupActivity(BusinessPromotionActivity.class);
        // With storage mounted but no image, the tip names the accepted extensions and the folder,
        // the counter stays empty, and the folder exists as a directory afterwards.
        assertEquals("未找到图片，请把图片（jpg、jpeg、png）放到存储卡的show_image文件夹中", text(activity, R.id.tip));
        assertEquals(View.GONE, activity.findViewById(R.id.show_pager).getVisibility());
        assertEquals("", text(activity, R.id.page_number_tip));
        assertTrue(folder.isDirectory());
    }
}

/*
 * Shows a full-screen, swipeable slideshow of jpg, jpeg and png files from a "show_image" folder
 * on external storage, with a "current/total" counter. initViews finds the storage path, creates
 * the folder if it is absent and lists its images. It then either builds a ViewPager adapter over
 * that list or shows a tip text in its place. The adapter loads each page with Glide, and the
 * pager's selection callback feeds updatePageNumber, so both read the same imageFiles list.
 */
package com.lorvatec.www.backgroundmusic6.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.FileUtils;
import com.lorvatec.www.backgroundmusic6.base.ImmersiveActivity;

import java.io.File;
import java.util.List;

public class BusinessPromotionActivity extends ImmersiveActivity  implements ViewPager.OnPageChangeListener {

    /**
     * Stays null when no storage path is found, and is null or empty when the folder holds no
     * matching images.
     */
    private List<File> imageFiles;
    private ViewPager viewPager;
    private TextView tipText;
    private TextView pageNumberText;


    /**
     * Converts the zero-based pager position to a one-based label; for example, position 2 of 5
     * files shows "3/5". Does nothing when the list is null or empty.
     */
    private void updatePageNumber(int currPosition) {
        if (imageFiles != null && imageFiles.size() > 0) {
            pageNumberText.setText((currPosition + 1) + "/"+ imageFiles.size());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updatePageNumber(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.show_pager);
        tipText = (TextView) findViewById(R.id.tip);
        pageNumberText = (TextView) findViewById(R.id.page_number_tip);
        String sdcardPath = FileUtils.getExternalStoragePath(this);
        // Without an external storage path, the pager is hidden and only the not-found tip is
        // shown.
        if (sdcardPath == null) {
            tipText.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            tipText.setText(R.string.not_found_sdcard_tip);
        } else {
            File file = new File(sdcardPath, "show_image");
            // Creating the folder gives the user a place to copy images into; on that first run
            // the listing is empty, so the tip branch below runs.
            if (!file.exists()) {
                file.mkdirs();
            }
            // Extensions are given without the dot; how they are matched is decided in FileUtils.
            imageFiles = FileUtils.listFilesByExtension(file.getAbsolutePath(), new String[]{"jpg", "jpeg", "png"});
            if (imageFiles != null && imageFiles.size() != 0) {
                tipText.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                viewPager.addOnPageChangeListener(this);
                // Each page is a freshly inflated layout that destroyItem removes again, so only
                // the pages the pager keeps alive stay attached to the container.
                viewPager.setAdapter(new PagerAdapter() {
                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        // Inflating with attachToRoot false leaves adding the view to the explicit
                        // addView call below.
                        View imageLayout = getLayoutInflater().inflate(R.layout.item_pager_fullscreen_image, container, false);
                        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
                        final ProgressBar loading = (ProgressBar) imageLayout.findViewById(R.id.loading);
                        loading.setVisibility(View.VISIBLE);
                        // Hide the progress bar once the image has loaded or failed
                        Glide.with(getBaseContext()).load(imageFiles.get(position)).listener(new RequestListener<File, GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                loading.setVisibility(View.GONE);
                                // Returning false lets Glide go on to set the loaded drawable, or
                                // its error handling, into the ImageView itself.
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                                loading.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(imageView);
                        container.addView(imageLayout, 0);
                        return imageLayout;
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        // instantiateItem returns the page view itself as the key, so a view
                        // matches only its own key object.
                        return view.equals(object);
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView((View) object);
                    }

                    @Override
                    public int getCount() {
                        return imageFiles.size();
                    }
                });
                // The pager does not report a selection for its first page when the adapter is
                // set, so the counter for image one is written here.
                updatePageNumber(0);
            } else {
                tipText.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                // The tip is assembled from a prefix string, the folder name and a suffix string.
                tipText.setText(R.string.business_promotion_not_found_image_tip_prefixx);
                tipText.append("show_image");
                tipText.append(getString(R.string.business_promotion_not_found_image_tip_suffixx));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initWithLayout(savedInstanceState, R.layout.business_promotion);
    }
}

/*
 * Shows a swipeable pager of help images with a page counter. setupPager registers the fragment as
 * the pager's page-change listener. It also gives the pager an inline adapter that inflates one
 * page for each entry of imageIds and loads that image through Glide. onPageSelected keeps the
 * counter text in step with the current page.
 */
package com.lorvatec.www.backgroundmusic6.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.lorvatec.www.backgroundmusic6.R;

@SuppressLint("ValidFragment")
public class VoiceHelpFragment extends Fragment implements ViewPager.OnPageChangeListener{
    private TextView pageNumberView;
    private int[] imageIds={R.mipmap.voice_help_example_content_1,
            R.mipmap.voice_help_example_content_2};

    private ViewPager pager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the container are not applied to
        // the root view.
        View rootView = inflater.inflate(R.layout.voice_help_layout, null);
        pager = (ViewPager) rootView.findViewById(R.id.example_content_pager);
        pageNumberView= (TextView) rootView.findViewById(R.id.page_number_tip);
        setupPager();
        return rootView;
    }
    private void setupPager() {
        pager.addOnPageChangeListener(this);
        pager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return imageIds.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page view itself as its key object, so comparing the
                // view with the key is enough.
                return view.equals(o);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added; the pager decides when each page is
                // destroyed.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Activity context = VoiceHelpFragment.this.getActivity();
                LayoutInflater inflater = context.getLayoutInflater();
                View itemView = inflater.inflate(R.layout.voice_help_item_pager_layout, container, false);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.image_view);
                // Disk caching is off for these images. The resource id is passed boxed as an
                // Integer, so Glide treats it as a resource id.
                Glide.with(context).load(Integer.valueOf(imageIds[position])).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                container.addView(itemView, 0);
                return itemView;
            }
        });
        //显示第一页的页码
        updatePageNumber(0);

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updatePageNumber(position);
    }

    /**
     * The counter is one-based: position 0 of two pages shows "1/2". It does nothing before
     * onCreateView sets pageNumberView or when imageIds is empty.
     */
    private void updatePageNumber(int position){
        if(pageNumberView!=null&&imageIds!=null&&imageIds.length>0){
            pageNumberView.setText((position +1)+ "/" + imageIds.length);
        }

    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

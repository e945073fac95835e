package com.lorvatec.www.backgroundmusic6.layoutmanager;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvatec.www.backgroundmusic6.HostedTestRunner;
import com.lorvatec.www.backgroundmusic6.adapter.LyricAdapter;
import com.lorvatec.www.backgroundmusic6.bean.Lyric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(HostedTestRunner.class)
public class PickerLayoutManagerTest {

    @Test
    public void shortConstructorMeasuresTheListAsALinearOne() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new PickerLayoutManager(list.getContext(), PickerLayoutManager.VERTICAL, false));
        list.setAdapter(new LyricAdapter(Arrays.asList(new Lyric(0, "a"), new Lyric(1000, "b"))));
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        // two lyric rows of 32 px (mdpi)
        assertEquals(64, list.getMeasuredHeight());
    }
}

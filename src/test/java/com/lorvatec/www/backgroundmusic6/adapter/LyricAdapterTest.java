/*
 * Checks how the lyric adapter finds the current line for a playback position, and that the picker
 * layout manager, with no list attached when made, measures a lyric list as a plain linear list.
 */
package com.lorvatec.www.backgroundmusic6.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvatec.www.backgroundmusic6.HostedTestRunner;
import com.lorvatec.www.backgroundmusic6.bean.Lyric;
import com.lorvatec.www.backgroundmusic6.layoutmanager.PickerLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(HostedTestRunner.class)
public class LyricAdapterTest {

    @Test
    public void currentLineIsTheLastOneStartedByTheProgress() {
        LyricAdapter adapter = new LyricAdapter(Arrays.asList(new Lyric(1000, "a"), new Lyric(12000, "b"), new Lyric(62000, "c")));
        // Lines start at 1000, 12000 and 62000 ms; the current line is the last whose start is at
        // or before the progress, so 30000 ms gives 1 and 1000 ms gives 0, while 999 ms precedes
        // every line and gives -1, as does a null list.
        assertEquals(-1, adapter.findCurrentLyricIndex(999));
        assertEquals(0, adapter.findCurrentLyricIndex(1000));
        assertEquals(1, adapter.findCurrentLyricIndex(30000));
        assertEquals(2, adapter.findCurrentLyricIndex(90000));
        assertEquals(-1, new LyricAdapter(null).findCurrentLyricIndex(5000));
    }

    @Test
    public void pickerMadeWithoutItsListMeasuresAsALinearList() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new PickerLayoutManager(list.getContext(), PickerLayoutManager.VERTICAL, false));
        list.setAdapter(new LyricAdapter(Arrays.asList(new Lyric(0, "a"), new Lyric(1000, "b"))));
        // A height spec of 0 is UNSPECIFIED with no size, so the list takes its content height,
        // which the two rows bring to 64.
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), 0);
        assertEquals(64, list.getMeasuredHeight());
    }
}

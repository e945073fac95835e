package com.lorvatec.www.backgroundmusic6.adapter;

import static org.junit.Assert.assertEquals;

import com.lorvatec.www.backgroundmusic6.HostedTestRunner;
import com.lorvatec.www.backgroundmusic6.bean.Lyric;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

@RunWith(HostedTestRunner.class)
public class LyricAdapterTest {

    @Test
    public void currentLineIsTheLastOneStartedByTheProgress() {
        LyricAdapter adapter = new LyricAdapter(Arrays.asList(new Lyric(1000, "a"), new Lyric(12000, "b"), new Lyric(62000, "c")));
        assertEquals(-1, adapter.findCurrentLyricIndex(999));
        assertEquals(0, adapter.findCurrentLyricIndex(1000));
        assertEquals(1, adapter.findCurrentLyricIndex(30000));
        assertEquals(2, adapter.findCurrentLyricIndex(90000));
        assertEquals(-1, new LyricAdapter(null).findCurrentLyricIndex(5000));
    }
}

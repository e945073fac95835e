/*
 * Tests LyricParser on raw LRC text and LyricFileUtils on finding and decoding the lyric file
 * beside a song.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvatec.www.backgroundmusic6.HostedTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.FileOutputStream;
import java.nio.charset.Charset;

@RunWith(HostedTestRunner.class)
public class LyricsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void parserGivesOneLinePerTimeTagInTimeOrder() {
        // Tracing the input, the title tag, the empty line after [00:03.00], the blank line and
        // "no tag" all give no entry. Then [00:05.50] is 5500, [00:01:00] is read as 1000, and
        // [01:02.00] is 62000, which repeats "a", and the list is sorted by time.
        String text = "[ti:晚风]\r\n[00:05.50]b\r\n[00:01:00][01:02.00]a\n[00:03.00]\n\nno tag";
        assertEquals("[1000:a, 5500:b, 62000:a]", LyricParser.parseLyrics(text).toString());
        // Null text gives an empty list, not an exception.
        assertTrue(LyricParser.parseLyrics(null).isEmpty());
    }

    @Test
    public void lyricFileIsTheLrcBesideTheSongReadInItsEncoding() throws Exception {
        String text = "[00:00.00]晚风吹过小小的窗台\n[00:01.00]街灯一盏一盏亮起来\n[00:02.00]你说今天的云很温柔\n";
        // The lyric file is "song.LRC" and the song is "Song.mp3", so the match ignores case in
        // both name and extension. The GBK bytes must decode back to the same text.
        try (FileOutputStream out = new FileOutputStream(folder.newFile("song.LRC"))) {
            out.write(text.getBytes(Charset.forName("GBK")));
        }
        assertEquals(text, LyricFileUtils.readLyricText(folder.newFile("Song.mp3").getPath()));
        // A song with no lyric file beside it gives null.
        assertNull(LyricFileUtils.readLyricText(folder.newFile("other.mp3").getPath()));
    }
}

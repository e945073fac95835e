/*
 * Parses LRC-style lyric text into Lyric entries sorted by time. The bracketed tags on each line
 * are read as times and the line's last segment as the text, so a line with several time tags
 * yields one entry per tag. Tags that are not times, such as metadata, are skipped.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

import com.lorvatec.www.backgroundmusic6.bean.Lyric;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class LyricParser {

    public static List<Lyric> parseLyrics(String lyricText) {

        List<Lyric> lyrics = new ArrayList<>();

        if (!StringUtils.isEmpty(lyricText)) {
            // Splits on each \n or \r separately, so \r\n endings leave empty lines, which are
            // skipped.
            String[] lines = lyricText.split("[\n\r]");

            if (lines.length != 0) {
                SimpleDateFormat sdf = new SimpleDateFormat();
                // Parsing in a zero-offset zone makes the Date's epoch milliseconds equal the
                // tag's offset from the song start. A local zone would shift every time by its
                // offset.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC/GMT +0"));
                for (String line : lines) {
                    if (!StringUtils.isEmpty(line)) {
                        line = line.trim();

                        if (line.length() > 0) {
                            // '[00:12.50][01:03.20]Hello' splits into '', '00:12.50', '',
                            // '01:03.20' and 'Hello', and the empty pieces are skipped. A tag-only
                            // line such as '[00:12.50]' yields no entry, because its tag becomes
                            // the text.
                            String[] splits = line.split("[\\[\\]]");

                            int length = splits.length;

                            if (length != 0) {
                                String lineText = splits[length - 1];

                                String timePointStr = null;
                                int timePoint = -1;
                                for (int i = 0; i < length - 1; i++) {

                                    timePointStr = splits[i];

                                    if (!StringUtils.isEmpty(timePointStr)) {
                                        // The fraction is hundredths (or tenths): pad it to three
                                        // digits so SS reads milliseconds, "00:12.50" as 12500.
                                        timePointStr = (timePointStr + "00").replaceFirst("([.:][0-9]{3})[0-9]*$", "$1");
                                        // 'ar:Singer' fits neither pattern and is skipped.
                                        // '01:02:30' takes the colon pattern and, padded to
                                        // '01:02:300', parses as 62300 ms.
                                        if (timePointStr.matches("[0-9]*:[0-9]*\\.[0-9]*")) {
                                            sdf.applyPattern("mm:ss.SS");

                                        } else if (timePointStr.matches("[0-9]*:[0-9]*:[0-9]*")) {
                                            sdf.applyPattern("mm:ss:SS");

                                        } else {
                                            continue;
                                        }

                                        Date date;
                                        try {
                                            date = sdf.parse(timePointStr);
                                            timePoint = (int) date.getTime();

                                            lyrics.add(new Lyric(timePoint, lineText));

                                        } catch (ParseException e) {
                                            // A tag that fits a pattern but fails to parse is
                                            // printed and skipped, and the line's other tags still
                                            // count.
                                            e.printStackTrace();
                                        }

                                    }
                                }

                            }
                        }

                    }
                }

                // 排序
                Collections.sort(lyrics, new Comparator<Lyric>() {
                    @Override
                    public int compare(Lyric lhs, Lyric rhs) {
                        // Sorts ascending by time; Collections.sort is stable, so entries with
                        // equal times keep their input order.
                        return Integer.valueOf(lhs.getTimePoint()).compareTo(
                                rhs.getTimePoint());
                    }

                });
            }
        }
        // Empty, never null, when the text is null, empty or has no time tags.
        return lyrics;
    }

}

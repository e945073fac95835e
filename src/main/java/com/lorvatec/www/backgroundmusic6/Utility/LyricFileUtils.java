/*
 * Finds the .lrc lyric file beside an audio file and returns its text. The lyric path is the audio
 * path with its extension replaced by .lrc, matched without regard to case against the directory's
 * entries. The charset comes from FileEncodingUtils before the bytes are decoded.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;

public class LyricFileUtils {

    public static String readLyricText(String audioPath) {

        String lyricText = null;
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        byte[] buf = new byte[1024];

        if (!StringUtils.isEmpty(audioPath)) {

            int index = audioPath.lastIndexOf('/');

            // With no '/' there is no directory part to list, so the result is null.
            if (index != -1) {
                String directory = audioPath.substring(0, index);

                File[] otherFiles = new File(directory).listFiles();

                // The last '.' may lie in a directory name: '/a.b/song' yields '/a.lrc', which no
                // entry of '/a.b' can equal, so the result is null.
                index = audioPath.lastIndexOf('.');

                if (index != -1 && otherFiles != null) {
                    // '/music/Song.MP3' gives '/music/Song.lrc', which matches an entry
                    // '/music/SONG.LRC' because the comparison ignores case.
                    String lyricPath = audioPath.substring(0, index) + ".lrc";
                    File lyricFile = null;

                    for (File f : otherFiles) {
                        String filePath = f.getAbsolutePath();

                        // Entries are compared by absolute path, so audioPath must be absolute for
                        // a match.
                        if (f.exists() && filePath.equalsIgnoreCase(lyricPath)) {
                            lyricFile = f;
                            break;
                        }
                    }

                    if (lyricFile != null) {
                        // 获取文件编码
                        String encode = FileEncodingUtils.getFileEncoding(lyricFile.getAbsolutePath());

                        baos = new ByteArrayOutputStream();

                        try {
                            fis = new FileInputStream(lyricFile);
                            int len = -1;
                            // Read errors are printed, and any bytes read before the error are
                            // still decoded below.
                            while ((len = fis.read(buf)) != -1) {
                                baos.write(buf, 0, len);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {

                                if (fis != null) {
                                    fis.close();
                                }

                                if (baos != null) {
                                    baos.close();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                        //字符集是否支持
                        if (Charset.isSupported(encode)) {
                            lyricText = new String(baos.toByteArray(), Charset.forName(encode));
                        } else {

                            lyricText = new String(baos.toByteArray());
                        }

                    }
                }
            }
        }

        // Null when audioPath is empty, the directory cannot be listed, or no matching .lrc
        // exists.
        return lyricText;

    }
}

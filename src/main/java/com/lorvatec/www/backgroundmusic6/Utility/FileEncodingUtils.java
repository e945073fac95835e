/*
 * Guesses a file's character set by streaming its bytes through a juniversalchardet detector, and
 * falls back to UTF-8 when the detector makes no guess.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class FileEncodingUtils {

    /**
     * 获取 filePath 指向的文件的编码
     */
    public static String getFileEncoding(String filePath) {
        // Stays null when opening or reading the file fails, so callers can receive null.
        String encode = null;

        UniversalDetector det = new UniversalDetector(null);
        BufferedInputStream bis = null;

        try {
            bis = new BufferedInputStream(new FileInputStream(filePath));

            byte[] buffer = new byte[1024];

            int len = -1;
            // Feeds the whole file in 1024-byte chunks, passing only the bytes actually read.
            while ((len = bis.read(buffer, 0, buffer.length)) != -1) {
                det.handleData(buffer, 0, len);
            }

            // dataEnd marks the end of input so the detector settles on its best guess before
            // getDetectedCharset is read.
            det.dataEnd();

            encode = det.getDetectedCharset();

            if (StringUtils.isEmpty(encode)) {
                encode = "UTF-8";
            }

            det.reset();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (det != null) {
                det.reset();
            }
        }

        return encode;
    }

}

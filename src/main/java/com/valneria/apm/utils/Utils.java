/*
 * General helpers: upper-case hex of bytes, a blank-string test, a size-capped dump of the device
 * log, an interrupt-tolerant sleep, and forcing a string to exactly 32 characters.
 */
package com.valneria.apm.utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class Utils {
    /**
     * Each byte is masked to 0..255 and padded to two digits before upper-casing, e.g. {0x0A, -1}
     * gives 0AFF; null gives an empty string.
     */
    public static String byte2Hex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        String tmp = null;
        for (int i = 0; i < bytes.length; i++) {
            tmp = Integer.toHexString(bytes[i] & 0XFF);
            if (tmp.length() == 1) {
                buf.append("0");
            }
            buf.append(tmp);
        }
        return buf.toString().toUpperCase();
    }

    public static boolean isEmpty(String input) {
        // Trims before measuring, so null and whitespace-only strings both count as empty.
        return input == null || input.trim().length() <= 0;
    }

    public static String readLogcatContent(int MaxLogSize) {
        // -d makes logcat print the current buffer and exit, so the read loop ends instead of
        // following the log.
        String cmds[] = { "logcat" ,"-d", "-v" , "threadtime"};
        Process process = null;

        StringBuilder output = new StringBuilder();

        InputStream inputStream = null;
        InputStreamReader reader = null;

        try {
            process = Runtime.getRuntime().exec(cmds);
            inputStream = process.getInputStream();
            reader = new InputStreamReader(inputStream);

            // a size of 0 means no limit, so the read buffer still needs some room
            char[] buffer = new char[MaxLogSize != 0 ? MaxLogSize : 1024];
            int readCount = -1;

            // keep only the last MaxLogSize chars when a limit is set
            while((readCount = reader.read(buffer)) != -1) {
                output.append(buffer, 0, readCount);
                // Trimming only after the text passes ten times the limit avoids a delete on every
                // read. With a limit of 100, the text grows to just over 1000 characters and is
                // then cut back to its last 100.
                if(MaxLogSize > 0 && output.length() > MaxLogSize * 10) {
                    int redundantSize = output.length() - MaxLogSize;
                    output.delete(0, redundantSize);
                }
            }

            // The loop can leave up to ten times the limit, so this final cut is still needed.
            if(MaxLogSize > 0 && output.length() > MaxLogSize ) {
                int redundantSize = output.length() - MaxLogSize;
                output.delete(0, redundantSize);
            }
        } catch (Throwable t) {
            TApmLogger.logInfo(t.getMessage());
            // Any failure, including a negative size that cannot allocate the buffer, appends an
            // error marker to whatever was already read.
            output.append("\n[error:").append(t.toString()).append("]");
        }finally {

            if(process != null){
                try {
                    process.getOutputStream().close();
                } catch (Throwable t) {
                    TApmLogger.logInfo(t.getMessage());
                }
                try {
                    process.getInputStream().close();
                } catch (Throwable t) {
                    TApmLogger.logInfo(t.getMessage());
                }
                try {
                    process.getErrorStream().close();
                } catch (Throwable t) {
                    TApmLogger.logInfo(t.getMessage());
                }
            }
        }
        return output.toString();
    }

    public static void sleep(long millSeconds) {
        try {
            // An interrupt ends the sleep early, and the thread's interrupted status is not
            // restored.
            Thread.sleep(millSeconds);
        } catch (InterruptedException e) {
        }
    }




    /**
     * Longer text keeps its first 32 characters, and shorter text is right-padded with the
     * character 0, e.g. abc becomes abc followed by 29 zeros.
     */
    public static String alignString2Len32(String text) {
        if (text.length() > 32) {
            return text.substring(0, 32);
        } else if (text.length() < 32) {
            StringBuilder sb = new StringBuilder(text);
            while (sb.length() < 32)
                sb.append('0');
            return sb.toString();
        } else {
            return text;
        }
    }
}

/*
 * Formats times and durations for display and parses server timestamps. It renders the current
 * time, a relative age ("yesterday", N hours or minutes ago) from a seconds timestamp,
 * voice-length labels, and mm:ss timer labels. It also parses UTC timestamps with milliseconds and
 * reads a whole file into bytes. Most methods build their own SimpleDateFormat. getDate rewrites
 * the static formatBuilder and formatTime reuses the static TIME_FORMAT, so those two share
 * formatter state between callers.
 */
package com.zendania.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zendania.securecall.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.linphone.mediastream.Log;

/**
 * 时间范围计算
 */
public class TimeRender {
    private static final String LOGTAG = TimeRender.class.getSimpleName();
    /**
     * Replaced on every getDate call. SimpleDateFormat is not thread-safe, so concurrent callers
     * share this one field.
     */
    private static SimpleDateFormat formatBuilder;

    private static final int MINUTES_PER_HOUR = 60;
    private static final int SECONDS_PER_MINUTE = 60;
    private static final int SECONDS_PER_HOUR = 60 * 60;
    
    /**
     * Only minute and second fields appear in the output; formatTime relies on that and ignores
     * hours.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("mm:ss");


    public static String getDate(String fomate) {
        formatBuilder = new SimpleDateFormat(fomate);
        return formatBuilder.format(new Date());
    }

    public static String getDate() {
        // "hh" is the 12-hour clock with no AM/PM marker, so 13:05:00 prints as 01:05:00.
        return getDate("hh:mm:ss");
    }

    public static String formatDateDT(Date date) {
        String str = null;
        if (date == null) {
            return str;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        str = sdf.format(date);
        return str;
    }

    /**
     * 日期转换
     * 
     * @param string 秒数
     */
    public static String getDateFromSeconds(Context ctx, String string) {
        String time = "";
        Resources res = ctx.getResources();

        if (TextUtils.isEmpty(string)) {
            return time;
        } else {
            // The input must be whole seconds. Long.parseLong throws NumberFormatException on
            // non-numeric text, and that exception reaches the caller.
            long milliSeconds = Long.parseLong(string) * 1000; // seconds
                                                               // translate to
                                                               // milliseconds
            long presentTime = System.currentTimeMillis();

            // The age is bucketed: more than 48 h shows MM-dd, more than 24 h shows "yesterday",
            // more than 1 h shows hours, and anything else shows minutes.
            if ((presentTime - milliSeconds) > (48 * 3600 * 1000)) { // more
                                                                     // than two
                                                                     // days
                Date date = new Date();
                try {
                    date.setTime(milliSeconds);
                } catch (NumberFormatException nfe) {
                    Log.d(LOGTAG, nfe.toString());
                    return "";
                }
                
                SimpleDateFormat format = new SimpleDateFormat("MM-dd");
                time = format.format(date);
            } else if ((presentTime - milliSeconds) > (24 * 3600 * 1000)) { // between
                                                                            // one
                                                                            // to
                                                                            // two
                                                                            // days
                time = res.getString(R.string.yesterday);
            } else if ((presentTime - milliSeconds) > (3600 * 1000)) { // between
                                                                       // one
                                                                       // day
                                                                       // and
                                                                       // hour
                time = (presentTime - milliSeconds) / (3600 * 1000) + 1 + " " + res.getString(R.string.before_hour);
            } else { // less than an hour
                // Hours and minutes are truncated and then incremented by one. For example, 90
                // minutes ago gives 5400000/3600000 = 1, then 2 hours; 30 s ago gives 0 + 1 = 1
                // minute. A timestamp two minutes in the future gives -2 + 1 = -1.
                time = (presentTime - milliSeconds) / (60 * 1000) + 1 + " " + res.getString(R.string.before_minute);
            }
        }

        return time;
    }

    public static String getTime(long time) {
        // Caps the label at one minute: 59 and above print 60", and 45 prints 45".
        return time > 58 ? "60\"" : time % 60 + "\"";
    }

    /**
     * Parses labels like 2'15" as 2*60 + 15 = 135 seconds; "3" alone gives 180. The part before
     * the apostrophe must be an integer.
     */
    public static int getSencond(String str) {
        String[] first = str.split("'");
        Log.i("info", "str.length:" + str.length());
        int minute = Integer.parseInt(first[0]) * 60;
        if (first.length > 1) {
            String[] second = first[1].split("\"");
            minute += Integer.parseInt(second[0]);
        }

        return minute;
    }

    /**
     * 通过文件路径得到文件字节数组的方法
     * 
     * @param filePath 文件路径
     * @return 文件内容，出错时为null
     */
    public static byte[] getBytes(String filePath) {
        // Stays null when the file is missing or a read fails. Otherwise the file is copied in
        // 1024-byte chunks.
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    public static long getTimestamp(String time) {
        long temTime = System.currentTimeMillis();
        
        if (!TextUtils.isEmpty(time)) {
            // Removes every "Z" and then parses the rest as GMT. The input must carry milliseconds
            // to match the pattern. Empty input or a parse failure returns the current time
            // instead.
            time = time.replaceAll("Z", "");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            TimeZone timezones = TimeZone.getTimeZone("GMT");
            sdf.setTimeZone(timezones);
            try {
                Date datess = sdf.parse(time);
                temTime = datess.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        
        return temTime;

    }

    /**
     * 将Date转换成String 00:00
     */
    public static String formateTime(Date time) {
        return TIME_FORMAT.format(time);
    }

    /**
     * 将秒数转换成00:00的字符串 -1 00:00
     */
    public static String formatTime(long seconds) {
        String timeStr = null;
        Date date = new Date();
        if (seconds <= 0) {
            date.setHours(0);
            date.setMinutes(0);
            date.setSeconds(0);
            timeStr = formateTime(date);
        } else {
            date.setMinutes((int) seconds / MINUTES_PER_HOUR % MINUTES_PER_HOUR);
            date.setSeconds((int) seconds % SECONDS_PER_MINUTE);
            timeStr = formateTime(date);
        }

        return timeStr;
    }

}

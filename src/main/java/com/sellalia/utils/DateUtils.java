/*
 * Date and time helpers that work on yyyyMMdd strings and on compact integer dates, times and
 * durations. daysBetween and today combine in daysLeftLabel into a coloured count of remaining
 * days. The other formatters turn numbers into HH:mm:ss, mm:ss or Chinese month labels, mostly
 * through padTwo. Each call builds its own SimpleDateFormat, so no formatter instance is shared
 * between calls.
 */
package com.sellalia.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pingan.paqq.R;
import com.sellalia.common.bean.ColoredText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    /*
        计算两个日期间相差几天
        日期的格式为yyyymmdd
    */
    public static int daysBetween(String smdate, String bdate) {
        int days = 0;
        try {
            // Both strings are parsed in UTC, so each is a midnight with no daylight-saving shift
            // and the difference is an exact multiple of a day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(smdate));
            long time1 = cal.getTimeInMillis();
            cal.setTime(sdf.parse(bdate));
            long time2 = cal.getTimeInMillis();
            // The result is the first date minus the second: a first date three days after the
            // second gives 3, and the reverse gives -3. Any parse failure is swallowed and leaves
            // 0.
            long between_days = (time1 - time2) / (1000 * 3600 * 24);
            days = Integer.parseInt(String.valueOf(between_days));
        } catch (Exception e) {

        }
        return days;
    }

    public static ColoredText daysLeftLabel(Context mContext, int matureDate) {
        ColoredText result = new ColoredText();
        // Counts the days from today until matureDate. A date already past is clamped to 0, so an
        // overdue item shows "0天".
        int days = daysBetween(String.valueOf(matureDate), today());
        if (days < 0) {
            days = 0;
        }
        result.text = (days) + "天";
        result.textColor = mContext.getResources().getColor(R.color.ql_yellow);
        return result;
    }

    public static String today() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Formatted in the default time zone. daysBetween reparses this plain yyyyMMdd string, so
        // the zone does not alter the day count.
        return format.format(new Date(System.currentTimeMillis()));
    }

    //格式化日期显示
    public static String reformatDate(String strDate, String strInputFormat, String strOutputFormat) {
        Date inputDate = null;

        SimpleDateFormat inputFormat = new SimpleDateFormat(strInputFormat);

        try {
            inputDate = inputFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat(strOutputFormat);

        // A string that fails to parse prints a stack trace and yields "" instead of throwing.
        return (inputDate == null) ? "" : outputFormat.format(inputDate);
    }

    public static Calendar parseCalendar(String strDate, String strInputFormat) {
        Date inputDate = null;

        SimpleDateFormat inputFormat = new SimpleDateFormat(strInputFormat);

        try {
            inputDate = inputFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(inputDate);
        return cal;
    }

    /**
     *   传入 yyyyMMdd 格式的日期时返回 MM-dd,
     *   否则按位解析压缩的时间返回 HH:mm
     */
    public static String formatDateOrTime(int dateOrTime) {
        String str = "";
        // Values of up to eight characters are read as yyyyMMdd and give "MM-dd". They need at
        // least six digits for the substrings to exist.
        if (String.valueOf(dateOrTime).length() <= 8) {
            String month = String.valueOf(dateOrTime).substring(4, 6);
            String day = String.valueOf(dateOrTime).substring(6, 8);
            str = month + "-" + day;
        } else {
            // Longer values are bit-packed: year in bits 31–20, month in 19–16, day in 15–11, hour
            // in 10–6 and minute in 5–0. Only hour and minute are returned; for example, hour
            // field 9 and minute field 30 give "09:30".
            int day = dateOrTime << 16 >>> 27;
            int month = dateOrTime << 12 >>> 28;
            int year = dateOrTime >>> 20;
            int hour = dateOrTime << 21 >>> 27;
            int min = dateOrTime << 26 >>> 26;
            str = padTwo(hour) + ":" + padTwo(min);
        }
        return str;

    }

    /**
     * 格式化时间
     * @param time HHmmss 格式的时间
     * @return HH:mm:ss
     */
    public static String formatCompactTime(int time) {
        String strTime = String.valueOf(time);
        StringBuilder strBuilder = new StringBuilder(strTime);

        // Six digits become HH:mm:ss, so 143005 gives "14:30:05". Five digits get a leading zero
        // first, so 93005 gives "09:30:05". Any other length is returned unchanged.
        if (strTime.length() == 6) {
            strBuilder.insert(2, ':');
            strBuilder.insert(5, ':');
        } else if (strTime.length() == 5) {
            strBuilder.insert(0, '0'); // pad 0
            strBuilder.insert(2, ':');
            strBuilder.insert(5, ':');
        }
        return strBuilder.toString();
    }

    public static String formatDuration(int durationInSeconds) {
        String strFormatted = "00:00";

        if (durationInSeconds <= 0) return strFormatted;
        
        // Under an hour the result is mm:ss, so 125 s gives "02:05". Zero or negative input has
        // already returned "00:00".
        int mins = (int) (durationInSeconds / 60);          // total minutes
        //-- < 1 hour

        if (mins < 60) {
            int secs = (int) (durationInSeconds % 60);
            strFormatted = padTwo(mins) + ":" + padTwo(secs);
            return strFormatted;
        }
        //-- >= 1 hour

        int hours = (int) (mins / 60);          // total hours
        // From 100 hours (360000 s) upward the output is capped at "99:59:59".
        if (hours > 99) return "99:59:59";

        mins = (int) (mins % 60);
        // Seconds are what is left after whole hours and minutes, so 3725 s gives 1 h, 2 min and 5
        // s, shown as "01:02:05".
        int secs = (int) (durationInSeconds - hours * 3600 - mins * 60);
        strFormatted = padTwo(hours) + ":" + padTwo(mins) + ":" + padTwo(secs);
        return strFormatted;
    }

    // returns padded 2 digit numbers
    public static String padTwo(int number) {
        // Only 0–9 get a leading zero; negatives and values of 10 or more are printed as they are.
        if (number >= 0 && number < 10)
            return "0" + Integer.toString(number);

        return number + "";
    }

    // eg. 2 months ago
    public static String monthsAgoFormatted(int howManyMonthsAgo, String strFormat) {
        SimpleDateFormat simpleDate = new SimpleDateFormat(strFormat);
        Calendar calendar = Calendar.getInstance();
        // Calendar.add keeps the day of month if the target month has it and otherwise clamps it
        // to that month's last day.
        calendar.add(Calendar.MONTH, -1 * howManyMonthsAgo);
        return simpleDate.format(calendar.getTime());
    }

    // eg. 2 days ago
    public static String daysAgoFormatted(int howManyDaysAgo, String strFormat) {
        SimpleDateFormat simpleDate = new SimpleDateFormat(strFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1 * howManyDaysAgo);
        return simpleDate.format(calendar.getTime());
    }

    public static String monthName(int yearMonth) {
        String strYearMonth = String.valueOf(yearMonth);
        String month = "";
        // Expects a yyyyMM integer whose characters 4–5 are the month. An input of 0 yields "",
        // and so does any month outside 01–12.
        if (!TextUtils.isEmpty(strYearMonth) && !TextUtils.equals(strYearMonth, "0")) {
            month = strYearMonth.substring(4, 6);
        }
        return month.equals("01") ? "1月" :
                month.equals("02") ? "2月" :
                        month.equals("03") ? "3月" :
                                month.equals("04") ? "4月" :
                                        month.equals("05") ? "5月" :
                                                month.equals("06") ? "6月" :
                                                        month.equals("07") ? "7月" :
                                                                month.equals("08") ? "8月" :
                                                                        month.equals("09") ? "9月" :
                                                                                month.equals("10") ? "10月" :
                                                                                        month.equals("11") ? "11月" :
                                                                                                month.equals("12") ? "12月" : "";
    }

    public static String yearMonthName(int yearMonth) {
        String strYearMonth = String.valueOf(yearMonth);
        String year = "";
        String month = "";
        if (!TextUtils.isEmpty(strYearMonth) && !TextUtils.equals(strYearMonth, "0")) {
            // Year and month come from the same yyyyMM digits, so month 03 gives the four year
            // digits followed by 年3月. An input of 0 or an unknown month returns "" with no year.
            year = strYearMonth.substring(0, 4) + "年";
            month = strYearMonth.substring(4, 6);
        }
        return month.equals("01") ? year + "1月" :
                month.equals("02") ? year + "2月" :
                        month.equals("03") ? year + "3月" :
                                month.equals("04") ? year + "4月" :
                                        month.equals("05") ? year + "5月" :
                                                month.equals("06") ? year + "6月" :
                                                        month.equals("07") ? year + "7月" :
                                                                month.equals("08") ? year + "8月" :
                                                                        month.equals("09") ? year + "9月" :
                                                                                month.equals("10") ? year + "10月" :
                                                                                        month.equals("11") ? year + "11月" :
                                                                                                month.equals("12") ? year + "12月" : "";
    }
}

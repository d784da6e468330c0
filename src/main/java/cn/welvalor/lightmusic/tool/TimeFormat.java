/*
 * Turns a Unix timestamp in seconds into a Chinese "time ago" label by comparing calendar fields
 * of now and of the timestamp, both read in the default time zone. It walks from year down to
 * second and reports the gap in the first field that differs. Any different year gives the fixed
 * "更早" label. Each call writes its label into one static field shared by all calls and then
 * returns it.
 */
package cn.welvalor.lightmusic.tool;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间处理工具类
 * 将时间戳处理为距离当前时间的字符串
 * */
public class TimeFormat {

    /**
     * Shared by every call; each call overwrites it before returning it.
     */
    private static String result;

    /**
     * Only the first differing field counts, so 10:05 against 09:58 on the same day yields "1小时前",
     * not minutes.
     */
    public static String  formatToCurrentDate(long time) {
        long now = new Date().getTime();
        int currentMonth = Integer.parseInt(new SimpleDateFormat("MM").format(now));
        // The argument is in seconds, so it is multiplied by 1000 to get the milliseconds Date
        // expects.
        int month = Integer.parseInt(new SimpleDateFormat("MM").format(new Date(time*1000)));
        int currentYear = Integer.parseInt(new SimpleDateFormat("yyyy").format(now));
        int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date(time*1000)));
        if (currentYear == year){
            if (currentMonth == month){
                int currentDay = Integer.parseInt(new SimpleDateFormat("dd").format(now));
                int day = Integer.parseInt(new SimpleDateFormat("dd").format(new Date(time*1000)));
                if (currentDay == day){
                    int currentHour = Integer.parseInt(new SimpleDateFormat("HH").format(now));
                    int hour = Integer.parseInt(new SimpleDateFormat("HH").format(new Date(time*1000)));
                    if (currentHour == hour){
                        int currentMinute = Integer.parseInt(new SimpleDateFormat("mm").format(now));
                        int minute = Integer.parseInt(new SimpleDateFormat("mm").format(new Date(time*1000)));
                        if (currentMinute == minute) {
                            // Same minute, so the label is the difference of the second fields,
                            // e.g. 40 - 12 gives "28秒前".
                            result = Integer.parseInt(new SimpleDateFormat("ss").format(now)) - Integer.parseInt(new SimpleDateFormat("ss").format((new Date(time * 1000)))) + "秒前";
                        }else{
                            result = currentMinute - minute + "分钟前";
                        }
                    }else{
                        result = currentHour - hour + "小时前";
                    }
                }else{
                    result = currentDay - day+ "天前";
                }
            }else{
                result = currentMonth - month + "个月前";
            }
        }else{
            // Months are only compared inside one year, so any other year ends here.
            result = "更早";
        }


        return result;
    }


}

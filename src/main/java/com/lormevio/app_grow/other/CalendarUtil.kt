/*
 * Reads calendar values for the current moment, with a fresh China-locale Calendar for each call.
 * The results are the month length, weekday, week of year, day, month and the start of tomorrow,
 * so no state is shared between calls.
 */
package com.lormevio.app_grow.other

import java.util.Calendar
import java.util.Locale

object CalendarUtil{
    fun getMaxDayOfMonth() : Int{
        val calendar = Calendar.getInstance(Locale.CHINA);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Rolling back one day from day 1 wraps within the same month to its last day, so February
        // 2024 gives 29.
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        //日为多少号
        return calendar.get(Calendar.DATE);
    }

    fun getWeekDay(): Int {

        val calendar = Calendar.getInstance(Locale.CHINA)
        // firstDayOfWeek does not renumber DAY_OF_WEEK, so Sunday still returns 1 and Monday
        // returns 2.
        calendar.firstDayOfWeek = Calendar.MONDAY
        return calendar.get(Calendar.DAY_OF_WEEK)
    }

    fun getWeekOfYear(): Int {
        val calendar = Calendar.getInstance(Locale.CHINA)
        calendar.firstDayOfWeek = Calendar.MONDAY
        calendar.timeInMillis =System.currentTimeMillis()
        return calendar.get(Calendar.WEEK_OF_YEAR)
    }

    fun getDayOfMonth(): Int {
        val calendar = Calendar.getInstance(Locale.CHINA)
        return calendar.get(Calendar.DAY_OF_MONTH)
    }

    fun getMonth(): Int {
        val calendar = Calendar.getInstance(Locale.CHINA)
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
        return calendar.get(Calendar.MONTH) + 1
    }

    fun getTomorrowStartMillis() :Long{
        val calendar = Calendar.getInstance(Locale.CHINA)
        calendar.set(Calendar.HOUR_OF_DAY,0)
        // add normalizes across the end of a month or year, so 31 December rolls to 1 January.
        calendar.add(Calendar.DATE,1)
        calendar.set(Calendar.SECOND,0)
        calendar.set(Calendar.MINUTE,0)
        calendar.set(Calendar.MILLISECOND,0)

        return calendar.timeInMillis
    }
}

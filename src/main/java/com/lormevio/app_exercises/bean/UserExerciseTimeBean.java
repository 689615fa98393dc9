package com.lormevio.app_exercises.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Practice time per day, week or month (user/getUserExerciseTime); current is the 1-based place
 * of the present period in the list, 0 when it is not in it.
 */
public class UserExerciseTimeBean implements Serializable {
    private List<UserExerciseTime> userExerciseTimes;
    private int current;

    public List<UserExerciseTime> getUserExerciseTimes() {
        return userExerciseTimes;
    }

    public void setUserExerciseTimes(List<UserExerciseTime> userExerciseTimes) {
        this.userExerciseTimes = userExerciseTimes;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    /**
     * One period: seconds practised, and the week, month and year it belongs to.
     */
    public static class UserExerciseTime implements Serializable {
        private float data;
        private int week;
        private int month;
        private int year;

        public float getData() {
            return data;
        }

        public void setData(float data) {
            this.data = data;
        }

        public int getWeek() {
            return week;
        }

        public void setWeek(int week) {
            this.week = week;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }
}

/*
 * Holds stateless demo methods that print a fixed greeting, count a local variable up to ten, or
 * return the current time as a new Date. Others wrap a checked Exception in a RuntimeException or
 * compare wall-clock readings. No field is declared, so calls are independent and may come in any
 * order.
 */
package com.bravavik.android.demo;

import java.util.Date;

public class ExceptionDemo {

    /**
     * Prints Hello and a newline whatever the array holds; the array is never read.
     */
    public static void printOne(String[] strings) {
        System.out.println("Hello");
    }

    public static void printTwo(String[] strings) {
        System.out.println("Hello");
    }

    public static void printThree(String[] strings) {
        System.out.println("Hello");
    }

    public static void printFour(String[] strings) {
        System.out.println("Hello");
    }

    public static void printFive(String[] strings) {
        System.out.println("Hello");
    }

    public static void printSix(String[] strings) {
        System.out.println("Hello");
    }

    public void spinSlow() {
        // The while loop stops once i reaches 10, after ten increments; i is local, so nothing
        // outside changes.
        int i = 0;
        while (i < 10) {
            i++;
        }
    }

    /**
     * Never returns normally: the thrown Exception is always caught and rethrown wrapped, so
     * callers need no throws clause and can reach the original through getCause().
     */
    public void throwBoom() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void spinFast() {
        int i = 0;
        while (i < 10) {
            i++;
        }
    }

    public Date getNowStamp() {
        return new Date();
    }

    public void checkClockRead() {
        // Compared against later readings: first with a less-than test, then with a fresh read for
        // equality.
        long timestamp1 = System.currentTimeMillis();
        if (System.currentTimeMillis() < timestamp1) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == timestamp1) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public Date getLatestDate() {
        return new Date();
    }

    public void throwAlarm() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Date getRecentDate() {
        return new Date();
    }

    public void spinMedium() {
        int i = 0;
        while (i < 10) {
            i++;
        }
    }

    public Date getCurrentInstant() {
        return new Date();
    }

    public void throwWarning() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void throwNotice() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void throwIssue() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void throwProblem() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

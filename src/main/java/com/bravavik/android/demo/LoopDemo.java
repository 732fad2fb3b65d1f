/*
 * Collects stateless demo routines: greeting printers, empty for loops, methods returning the
 * current time as a Date, and clock checks comparing readings. Several methods always throw a
 * RuntimeException wrapping a checked Exception. With no fields, no call depends on an earlier
 * one.
 */
package com.bravavik.android.demo;

import java.util.Date;

public class LoopDemo {

    /**
     * Ignores the array and prints Hello on its own line.
     */
    public static void printLine(String[] strings) {
        System.out.println("Hello");
    }

    public static void printBlock(String[] strings) {
        System.out.println("Hello");
    }

    public static void printBreak(String[] strings) {
        System.out.println("Hello");
    }

    public Date getDateValue() {
        return new Date();
    }

    /**
     * Never returns: the checked Exception thrown here is caught at once and rethrown as the cause
     * of a RuntimeException, so the caller gets an unchecked exception with message
     * java.lang.Exception: Failed.
     */
    public void throwStartFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void loopStart() {
        // The for loop tests i < 10 eleven times and runs its empty body ten times, then returns.
        for (int i = 0; i < 10; i++) {
        }
    }

    public void loopMiddle() {
        for (int i = 0; i < 10; i++) {
        }
    }

    public void throwErrorOne() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void checkClockEnd() {
        // Stored once; the less-than test and the equality test each call the clock again, so they
        // may see different values.
        long beginTimestamp = System.currentTimeMillis();
        if (System.currentTimeMillis() < beginTimestamp) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == beginTimestamp) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void loopEnd() {
        for (int i = 0; i < 10; i++) {
        }
    }

    public void throwErrorTwo() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Date getDateNow() {
        return new Date();
    }

    public void throwErrorThree() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void throwErrorFour() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void checkClockPause() {
        long startTimestamp = System.currentTimeMillis();
        if (System.currentTimeMillis() < startTimestamp) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == startTimestamp) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void throwErrorFive() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void throwErrorSix() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * getDateLater and getDateEarlier both return the present time in a new Date; neither shifts
     * the value.
     */
    public Date getDateLater() {
        return new Date();
    }

    public Date getDateEarlier() {
        return new Date();
    }

    public void checkClockResume() {
        long startTimestamp = System.currentTimeMillis();
        if (System.currentTimeMillis() < startTimestamp) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == startTimestamp) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }
}

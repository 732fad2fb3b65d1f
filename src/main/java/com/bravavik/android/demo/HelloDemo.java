/*
 * Bundles stateless demo routines: three greeting printers, several clock checks that each print
 * one of three fixed lines, short empty for loops, two methods returning the current time as a
 * Date, and one method that throws a wrapped exception. There are no fields, so the methods share
 * nothing and can be called in any order. Clock checks depend on the wall clock, so their printed
 * line can differ from run to run.
 */
package com.bravavik.android.demo;

import java.util.Date;

public class HelloDemo {

    /**
     * The parameter is ignored; the output is always the single line Hello.
     */
    public static void printHi(String[] strings) {
        System.out.println("Hello");
    }

    public static void printSalute(String[] strings) {
        System.out.println("Hello");
    }

    public static void printHelloWorld(String[] strings) {
        System.out.println("Hello");
    }

    public void checkClockFlow() {
        // Example: baseline 5000; if the clock is set back and the next read gives 4990, the
        // time-travel line prints. The else-if is then skipped, so no third read happens.
        long startTimestamp = System.currentTimeMillis();
        if (System.currentTimeMillis() < startTimestamp) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == startTimestamp) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void spinOnce() {
        // The loop tests i ten times true and once false, and its empty body leaves no trace.
        for (int i = 0; i < 10; i++) {
        }
    }

    public void checkClockPulse() {
        long heartbeatStart = System.currentTimeMillis();
        if (System.currentTimeMillis() < heartbeatStart) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == heartbeatStart) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void idleOnce() {
        for (int i = 0; i < 10; i++) {
        }
    }

    /**
     * Returns a new Date for the moment of the call; two calls in different milliseconds give
     * different values.
     */
    public Date getDate() {
        return new Date();
    }

    public void checkClockRate() {
        long rateStart = System.currentTimeMillis();
        if (System.currentTimeMillis() < rateStart) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == rateStart) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void checkClockJitter() {
        long jitterFirst = System.currentTimeMillis();
        if (System.currentTimeMillis() < jitterFirst) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == jitterFirst) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void countUp() {
        for (int i = 0; i < 10; i++) {
        }
    }

    public Date getCurrentTime() {
        return new Date();
    }

    public void checkClockSkew() {
        long skewOne = System.currentTimeMillis();
        if (System.currentTimeMillis() < skewOne) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == skewOne) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * The catch always runs because the try always throws. The checked Exception is kept as the
     * cause of the RuntimeException, so stack traces show both.
     */
    public void throwWrappedError() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void checkClockDrift() {
        long begin = System.currentTimeMillis();
        if (System.currentTimeMillis() < begin) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == begin) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void pauseLoop() {
        for (int i = 0; i < 10; i++) {
        }
    }

    public void checkClockBlink() {
        long blinkOne = System.currentTimeMillis();
        if (System.currentTimeMillis() < blinkOne) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == blinkOne) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void waitLoop() {
        for (int i = 0; i < 10; i++) {
        }
    }

    public void checkClockPhase() {
        long startPhase = System.currentTimeMillis();
        if (System.currentTimeMillis() < startPhase) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == startPhase) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void checkClockTrend() {
        // Two reads inside the same millisecond return equal values, so the clock's resolution
        // decides between the stood-still and forward lines.
        long first = System.currentTimeMillis();
        if (System.currentTimeMillis() < first) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == first) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }
}

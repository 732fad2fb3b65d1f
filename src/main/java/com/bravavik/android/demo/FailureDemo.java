/*
 * Provides stateless demo methods: greeting printers that ignore their arguments, methods that
 * return the current time as a Date, and clock checks that compare a stored reading with fresh
 * ones. It also has short counting loops and methods that always end by throwing a
 * RuntimeException around a checked Exception. Nothing is stored between calls, so methods can run
 * in any order.
 */
package com.bravavik.android.demo;

import java.util.Date;

public class FailureDemo {

    /**
     * The argument is never read, so any array or null gives the same Hello line.
     */
    public static void printFarewell(String[] strings) {
        System.out.println("Hello");
    }

    public static void printGoodbye(String[] strings) {
        System.out.println("Hello");
    }

    public static void printWave(String[] strings) {
        System.out.println("Hello");
    }

    public static void printStay(String[] strings) {
        System.out.println("Hello");
    }

    public static void printRest(String[] strings) {
        System.out.println("Hello");
    }

    public static void printEnd(String[] strings) {
        System.out.println("Hello");
    }

    /**
     * Throwing and catching inside one method turns the checked Exception into an unchecked one.
     * The caller sees a RuntimeException whose cause has the message Failed, and the method never
     * completes normally.
     */
    public void throwFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Date getTimeNow() {
        return new Date();
    }

    public Date getInstant() {
        return new Date();
    }

    public void checkClockRun() {
        // Clock reads happen in order: this one, one for the less-than test, and another for
        // equality only if that test fails. Equality is therefore checked against a later instant
        // than the first test.
        long run = System.currentTimeMillis();
        if (System.currentTimeMillis() < run) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == run) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void throwErrorChain() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void checkClockMove() {
        long step1 = System.currentTimeMillis();
        if (System.currentTimeMillis() < step1) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == step1) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void checkClockPeriod() {
        long periodStart = System.currentTimeMillis();
        if (System.currentTimeMillis() < periodStart) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == periodStart) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void throwWrappedCause() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void throwWrappedRuntime() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the while body ten times, leaving i at 10 when the loop ends; the value is discarded on
     * return.
     */
    public void loopSpin() {
        int i = 0;
        while (i < 10) {
            i++;
        }
    }

    public void loopPause() {
        int i = 0;
        while (i < 10) {
            i++;
        }
    }

    public void loopTick() {
        int i = 0;
        while (i < 10) {
            i++;
        }
    }

    public void checkClockLapse() {
        long lapseStart = System.currentTimeMillis();
        if (System.currentTimeMillis() < lapseStart) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == lapseStart) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void throwChainedCause() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Gathers stateless demo routines. Some print a fixed greeting, some compare readings of the
 * system wall clock, and some wrap a checked exception in an unchecked one. Others return the
 * current time as a Date or count through a short empty loop. The class has no fields, so its
 * methods share no state and need no call order. Each clock check reads the clock up to three
 * times and prints exactly one of three fixed lines.
 */
package com.bravavik.android.demo;

import java.util.Date;

public class ClockDemo {

    /**
     * Ignores its argument, so null is accepted, and prints Hello followed by the line separator;
     * the next two methods behave the same way.
     */
    public static void printNote(String[] strings) {
        System.out.println("Hello");
    }

    public static void printMessage(String[] strings) {
        System.out.println("Hello");
    }

    public static void printSignal(String[] strings) {
        System.out.println("Hello");
    }

    /**
     * The try always throws, so the catch always runs and the method never returns normally. The
     * caller gets a RuntimeException whose getCause() is the Exception with message Failed. The
     * wrapper's own message, taken from the cause, is java.lang.Exception: Failed.
     */
    public void throwFault() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void checkClockForward() {
        // The baseline is read once. Each comparison below makes a fresh call, so the two tests
        // look at different instants.
        long start = System.currentTimeMillis();
        // This branch runs only if the wall clock was set back between reads. Trace: baseline
        // 1000, second read 1000 is not less, third read 1001 is not equal, so the forward line
        // prints even though the second read matched.
        if (System.currentTimeMillis() < start) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void checkClockBackward() {
        long before = System.currentTimeMillis();
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void checkClockSame() {
        long beginning = System.currentTimeMillis();
        if (System.currentTimeMillis() < beginning) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == beginning) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void checkClockAdvance() {
        long startTime = System.currentTimeMillis();
        if (System.currentTimeMillis() < startTime) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == startTime) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void checkClockShift() {
        long shiftStart = System.currentTimeMillis();
        if (System.currentTimeMillis() < shiftStart) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == shiftStart) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void checkClockRoll() {
        long rollStart = System.currentTimeMillis();
        if (System.currentTimeMillis() < rollStart) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == rollStart) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void throwFaultChain() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Counts i from 0 to 10 with an empty body and then returns; nothing is printed and no state
     * changes.
     */
    public void spinRound() {
        for (int i = 0; i < 10; i++) {
        }
    }

    public void checkClockMark() {
        long timestampOne = System.currentTimeMillis();
        if (System.currentTimeMillis() < timestampOne) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == timestampOne) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void throwFaultRuntime() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each call allocates a new Date holding the current wall-clock milliseconds, so changing a
     * returned Date does not affect later results.
     */
    public Date getMoment() {
        return new Date();
    }

    public void checkClockPoll() {
        long first = System.currentTimeMillis();
        if (System.currentTimeMillis() < first) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == first) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public Date getEpoch() {
        return new Date();
    }

    public void checkClockSync() {
        long syncStart = System.currentTimeMillis();
        if (System.currentTimeMillis() < syncStart) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == syncStart) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public Date getStamp() {
        return new Date();
    }

    public void spinLap() {
        for (int i = 0; i < 10; i++) {
        }
    }
}

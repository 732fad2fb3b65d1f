package com.bravavik.android.demo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class DemoTest {
    private fun printed(block: () -> Unit): String {
        val out = ByteArrayOutputStream()
        val old = System.out
        System.setOut(PrintStream(out, true))
        try {
            block()
        } finally {
            System.setOut(old)
        }
        return out.toString().trim()
    }

    @Test
    fun printsHelloWhateverTheArgument() {
        assertEquals("Hello", printed { HelloDemo.printHi(null) })
        assertEquals("Hello", printed { TimeDemo.printGreeting(arrayOf("x")) })
    }

    @Test
    fun clockCheckReportsForwardOrStillTime() {
        val line = printed { ClockDemo().checkClockForward() }
        assertTrue(line, line == "Time stood still!" || line == "Ok, time still moving forward")
    }

    @Test
    fun failureIsWrappedWithItsCause() {
        val e = runCatching { FailureDemo().throwWrappedCause() }.exceptionOrNull()
        assertTrue(e is RuntimeException)
        assertEquals("Failed", e!!.cause!!.message)
    }

    @Test
    fun datesAreTheCurrentTime() {
        val before = System.currentTimeMillis()
        val date = ExceptionDemo().getNowStamp().time
        assertTrue(date >= before && date <= System.currentTimeMillis())
    }
}

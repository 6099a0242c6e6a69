/*
 * Checks that Logger forwards each call to every logger registered for the matching interface, and
 * stops once it is removed. Recorder implements both interfaces, so it is added and removed once
 * per interface. Each call becomes a line of text, so order and content compare in one list.
 */
package com.elvavia.logger

import org.junit.Assert.assertEquals
import org.junit.Test

class LoggerTest {
    private class Recorder : CrashLoggerInterface, DataLoggerInterface {
        val calls = ArrayList<String>()
        override fun define(context: String, key: String) { calls.add("define $context $key") }
        override fun log(level: Int, message: String) { calls.add("log $level $message") }
        override fun send(execption: Exception) { calls.add("send ${execption.message}") }
        override fun sendData(context: Map<String, String>) { calls.add("data $context") }
    }

    @Test
    fun everyRegisteredLoggerReceivesEachCallUntilRemoved() {
        val first = Recorder()
        val second = Recorder()
        Logger.add(first as CrashLoggerInterface)
        // second is registered only as a crash logger, so no data lines appear in its calls.
        Logger.add(second as CrashLoggerInterface)
        Logger.add(first as DataLoggerInterface)
        Logger.define("ctx", "key")
        Logger.log(3, "message")
        Logger.send(Exception("boom"))
        Logger.sendData(mapOf("A" to "B"))
        Logger.remove(first as CrashLoggerInterface)
        Logger.remove(first as DataLoggerInterface)
        // After first is removed from both sides, "log 4" reaches only second, and the {C=D} data
        // reaches nobody.
        Logger.log(4, "after")
        Logger.sendData(mapOf("C" to "D"))
        // Leaves the global Logger as it was, so no later test feeds these recorders.
        Logger.remove(second as CrashLoggerInterface)

        assertEquals(listOf("define ctx key", "log 3 message", "send boom", "data {A=B}"), first.calls)
        assertEquals(listOf("define ctx key", "log 3 message", "send boom", "log 4 after"), second.calls)
    }
}

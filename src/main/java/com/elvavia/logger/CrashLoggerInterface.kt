package com.elvavia.logger

/**
 * Receives crash data forwarded by Logger to every registered instance.
 */
interface CrashLoggerInterface {
    /**
     * Stores a value for the given key in the crash logs.
     */
    fun define(context: String, key: String)

    /**
     * Stores the level and message in the crash logs.
     */
    fun log(level: Int, message: String)

    /**
     * Stores the Exception in the crash logs.
     */
    fun send(execption: java.lang.Exception)
}

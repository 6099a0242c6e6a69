/*
 * Fans logging calls out to every registered logger, in registration order. define, log and send
 * go to crash loggers, and sendData goes to data loggers. Both lists live in the companion object,
 * so one set of registrations serves all callers. With none registered, each call does nothing.
 */
package com.elvavia.logger

class Logger {
    companion object {
        internal val crashloggers = ArrayList<CrashLoggerInterface>()
        internal val dataloggers = ArrayList<DataLoggerInterface>()

        /**
         * Duplicates are kept, so an instance added twice gets every call twice. remove drops only
         * its first occurrence.
         */
        fun add(crashlogger: CrashLoggerInterface) {
            crashloggers.add(crashlogger)
        }

        fun remove(crashlogger: CrashLoggerInterface) {
            crashloggers.remove(crashlogger)
        }

        fun add(datalogger: DataLoggerInterface) {
            dataloggers.add(datalogger)
        }

        fun remove(datalogger: DataLoggerInterface) {
            dataloggers.remove(datalogger)
        }

        fun define(context: String, key: String) {
            crashloggers.forEach { cli ->
                cli.define(context, key)
            }
        }

        fun log(level: Int, message: String) {
            crashloggers.forEach { cli ->
                cli.log(level, message)
            }
        }

        fun send(exception: Exception) {
            crashloggers.forEach { cli ->
                cli.send(exception)
            }
        }

        fun sendData(context: Map<String, String>) {
            dataloggers.forEach { dli ->
                dli.sendData(context)
            }
        }

    }

}

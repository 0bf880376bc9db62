/*
 * Plays the Unity side's ears: keeps every `UnitySendMessage <object> <method> <message>` line that
 * the Unity player stand-in prints, while still printing it, so a game script can wait for one.
 */
package com.dorvador.stub

import android.os.Looper
import java.io.PrintStream
import java.util.Collections
import org.robolectric.Shadows.shadowOf

object UnityConsole {
    val messages: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** Starts keeping the lines printed from now on. */
    fun listen() {
        messages.clear()
        if (System.out is Tee) return
        System.setOut(Tee(System.out))
    }

    /** Runs the main looper until a message for [method] ends with [message]; returns that method's messages. */
    fun await(method: String, message: String, timeoutMs: Long = 10_000): List<String> {
        val end = System.currentTimeMillis() + timeoutMs
        while (received(method).none { it.endsWith(message) }) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "no $message for $method in ${received(method)}" }
            Thread.sleep(5)
        }
        return received(method)
    }

    /** The messages sent to [method], without the object and method names. */
    fun received(method: String): List<String> = synchronized(messages) {
        messages.mapNotNull { line ->
            line.split(' ', limit = 4).takeIf { it.size == 4 && it[0] == "UnitySendMessage" && it[2] == method }?.get(3)
        }
    }

    private class Tee(private val out: PrintStream) : PrintStream(out, true) {
        override fun println(x: String?) {
            super.println(x)
            if (x != null) messages.add(x)
        }
    }
}

/*
 * Writes a debug log line, tagged "DorvaDor" unless another tag is given.
 */
package com.dorvador.sdk.mediation.util

import android.util.Log

fun log(message: String, tag: String = "DorvaDor") {
    Log.d(tag, message)
}

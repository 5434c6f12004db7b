// Stands in for Anko's async helpers (org.jetbrains.anko, anko-commons): a background executor and main-thread posting.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>

private val backgroundExecutor = Executors.newCachedThreadPool()

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> =
    backgroundExecutor.submit<Unit> {
        // a failed task ends quietly, as Anko's does; the log tells why
        try { AnkoAsyncContext<T>().task() } catch (e: Throwable) { Log.e("doAsync", "task failed", e) }
    }

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}

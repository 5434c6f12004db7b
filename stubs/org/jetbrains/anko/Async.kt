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

fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> =
    backgroundExecutor.submit<Unit> {
        // a failed task ends quietly, as Anko's does, unless the caller hands it to its own handler; the log tells why
        try { AnkoAsyncContext<T>().task() } catch (e: Throwable) { Log.e("doAsync", "task failed", e); exceptionHandler?.invoke(e) }
    }

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}

/*
 * Holds a single version string as a compile-time constant.
 */
package unnamed

object BuildConfig {
    const val version:String = "1.1.3"
}

/*
 * Holds a single version string as a compile-time constant.
 */
package unnamed

object BuildConfiguration {
    const val version:String = "2.0.1"
}

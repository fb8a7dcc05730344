/*
 * A companion flag on an otherwise empty class, shared across the whole process.
 */
package app

class ImageCompressPlugin {
    companion object {
        /** Turns log() output on; off by default. */
        var showLog = false
    }
}

// Stand-in for Mapbox bindgen's Expected: the outcome of a native call, its value or its error.
package com.mapbox.bindgen

/** Holds [value] when the call succeeded, otherwise [error]. */
class Expected<E, V>(val error: E?, val value: V?) {
    /** Turns a value into another, as a mapping over an Expected does. */
    interface Transformer<T, R> {
        fun invoke(input: T): R
    }
}

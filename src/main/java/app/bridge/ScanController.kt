/*
 * Holds settings and detection state only, with no logic. PluginHost.start writes the options
 * before the camera is bound, and the analyzer shares this same instance.
 */
package app.bridge

import camera.Camera
import engine.DetectorEngine
import scan.ScanMode

/**
 * The scanner's state, read and written by [FrameAnalyzer] and [DetectionResultHandler]; results
 * go to [resultListener], detection errors to [errorCallback].
 */
class ScanController(
    var resultListener: ResultListener,
    var errorCallback: (String) -> Unit,
) {
    var scanMode = ScanMode.NORMAL
    /** Set while NORMAL mode waits [timeoutMillis] after a frame before analysing the next. */
    var throttled = false
    /** Detect in a colour-inverted bitmap of the frame. */
    var bitmapInput = false
    /**
     * Non-null from the start; analyzeImage relies on that.
     */
    var scanner: DetectorEngine? = DetectorEngine()
    /**
     * Default wait of 250 ms, replaced when start gets a "timeout".
     */
    var timeoutMillis = 250L
    /** The sorted values last reported, for NO_DUPLICATES. */
    var lastValues: List<String>? = null
    /** Left, top, right, bottom as fractions of the upright frame; only codes wholly inside count. */
    var cropBox: List<Double>? = null
    /**
     * Null until a camera is bound, and image results then treat the rotation as 0.
     */
    var camera: Camera? = null
    /** Send each result with the frame as JPEG bytes. */
    var includeImage = false

    /** The consumer that the camera hands frames to. */
    val analyzer = FrameAnalyzer(this)
}

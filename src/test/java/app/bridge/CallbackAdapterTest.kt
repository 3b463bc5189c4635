/*
 * Checks that CallbackAdapter forwards each callback it implements to the single function it
 * wraps. That function records every argument in got and returns it, so the tests compare the
 * recorded order and, for invoke, the returned value.
 */
package app.bridge

import android.graphics.Bitmap
import com.mapbox.bindgen.Expected
import com.mapbox.maps.MapLoadingError
import com.mapbox.maps.StyleManager
import com.mapbox.maps.interactions.FeatureState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallbackAdapterTest {
    private val got = mutableListOf<Any?>()

    private fun adapter(kind: Int) = CallbackAdapter({ got.add(it); it }, kind)

    @Test
    fun failureReachesFunctionAsMessageOrToString() {
        adapter(0).onFailure(Exception("no fix"))
        // With no message, the exception's toString, which is its class name, is what reaches the
        // function.
        adapter(0).onFailure(IllegalStateException())
        assertEquals(listOf("no fix", "java.lang.IllegalStateException"), got)
    }

    /** Each kind takes its own delegate on its interface and the default one on the others. */
    @Test
    fun successExpectedAndStyleReachFunctionForEachKind() {
        val style = StyleManager()
        val error = MapLoadingError()
        for (kind in listOf(0, 3, 9, 11, 23, 24)) {
            // Cleared for each kind so that every pass is checked on its own.
            got.clear()
            val a = adapter(kind)
            a.onSuccess("fix")
            assertEquals("done", a.invoke("done"))
            // Whichever side of the Expected is set reaches the function: first the value, then,
            // in the next call, the error text.
            a.run(Expected<String, String>(null, "value"))
            a.run(Expected<String, String>("failed", null))
            a.run(style)
            // When both a style and an error are passed, only the error is recorded.
            a.run(style, error)
            assertEquals(listOf("fix", "done", "value", "failed", style, error), got)
        }
    }

    @Test
    fun featureStateRenderedFeaturesAndSnapshotReachFunction() {
        val state = FeatureState()
        val features = listOf("peak")
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        adapter(0).onFeatureState(state)
        adapter(0).onQueryRenderedFeatures(features)
        // The second argument is null, so only the bitmap reaches the function.
        adapter(0).onSnapshotResult(bitmap, null)
        assertEquals(listOf(state, features, bitmap), got)
    }
}

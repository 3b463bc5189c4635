/*
 * Lets a single function value serve as any of many task and Mapbox callback interfaces. Each
 * callback method passes the stored function and its own arguments to a static helper, and where a
 * method has several helpers, kind chooses one. onFailure alone skips the helpers and hands the
 * function the exception's localized message, or its toString when that is null. Because kind is
 * fixed at construction while every interface is implemented, a method whose kind values don't
 * match falls to its else helper.
 */
package app.bridge

import android.graphics.Bitmap

import tasks.FailureListener
import tasks.SuccessListener

import com.mapbox.bindgen.Expected
import com.mapbox.common.location.GoogleDeviceLocationProvider
import com.mapbox.common.module.cronet.LazyEngine
import com.mapbox.common.movement.GoogleActivityRecognition
import com.mapbox.maps.AsyncOperationResultCallback
import com.mapbox.maps.FeatureStateOperationCallback
import com.mapbox.maps.MapLoadingError
import com.mapbox.maps.QueryFeatureExtensionCallback
import com.mapbox.maps.QueryFeatureStateCallback
import com.mapbox.maps.QueryRenderedFeaturesCallback
import com.mapbox.maps.QuerySourceFeaturesCallback
import com.mapbox.maps.SnapshotResultCallback
import com.mapbox.maps.StyleManager
import com.mapbox.maps.StyleManagerCallback
import com.mapbox.maps.StyleManagerErrorCallback
import com.mapbox.maps.interactions.FeatureState
import com.mapbox.maps.interactions.FeatureStateCallback
import com.mapbox.maps.interactions.QueryRenderedFeaturesetFeaturesCallback
import com.mapbox.maps.mapbox_maps.ExtentionsKt
import com.mapbox.maps.mapbox_maps.MapInterfaceController
import com.mapbox.maps.mapbox_maps.MapboxOptionsController
import com.mapbox.maps.mapbox_maps.StyleController
import com.mapbox.maps.mapbox_maps.snapshot.SnapshotterController

import org.json.JSONException

/**
 * 各種コールバックを関数へ受け渡す小さなアダプタ。
 * `kind` で委譲先を切り替える。
 */
class CallbackAdapter(
    val callback: (Any?) -> Any?,
    val kind: Int
) : FailureListener,
    AsyncOperationResultCallback,
    SnapshotResultCallback,
    SuccessListener<Any?>,
    Expected.Transformer<Any?, Any?>,
    QueryFeatureExtensionCallback,
    QueryRenderedFeaturesCallback,
    FeatureStateOperationCallback,
    FeatureStateCallback,
    QueryRenderedFeaturesetFeaturesCallback,
    QueryFeatureStateCallback,
    QuerySourceFeaturesCallback,
    StyleManagerCallback,
    StyleManagerErrorCallback {

    override fun onFailure(e: Exception) {
        callback.invoke(e.localizedMessage ?: e.toString())
    }

    /**
     * Kinds 3 to 6 pick four GoogleDeviceLocationProvider helpers and 7 picks LazyEngine; every
     * other value, including kinds meant for other methods, reaches
     * GoogleActivityRecognition.Companion.b.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            3 -> GoogleDeviceLocationProvider.d(callback, result)
            4 -> GoogleDeviceLocationProvider.j(callback, result)
            5 -> GoogleDeviceLocationProvider.c(callback, result)
            6 -> GoogleDeviceLocationProvider.i(callback, result)
            7 -> LazyEngine.a(callback, result)
            else -> GoogleActivityRecognition.Companion.b(callback, result)
        }
    }

    /**
     * Unlike the other callbacks, this one returns the helper's value, which becomes the result of
     * the Expected transformation: ExtentionsKt.a for kind 9, ExtentionsKt.d otherwise.
     */
    override fun invoke(input: Any?): Any? {
        return when (kind) {
            9 -> ExtentionsKt.a(callback, input)
            else -> ExtentionsKt.d(callback, input)
        }
    }

    override fun onFeatureState(state: FeatureState) {
        MapInterfaceController.g(callback, state)
    }

    override fun onQueryRenderedFeatures(list: List<*>) {
        MapInterfaceController.o(callback, list)
    }

    /**
     * Bitmap and error are forwarded as received, either one possibly null, so the helper decides
     * which of them signals the outcome.
     */
    override fun onSnapshotResult(bitmap: Bitmap?, error: String?) {
        SnapshotterController.a(callback, bitmap, error)
    }

    @Throws(JSONException::class)
    override fun run(expected: Expected<*, *>) {
        when (kind) {
            1 -> SnapshotterController.b(callback, expected)
            11 -> MapInterfaceController.e(callback, expected)
            12 -> MapInterfaceController.m(callback, expected)
            13 -> MapInterfaceController.j(callback, expected)
            14 -> MapInterfaceController.h(callback, expected)
            17 -> MapInterfaceController.n(callback, expected)
            18 -> MapInterfaceController.l(callback, expected)
            19 -> MapInterfaceController.p(callback, expected)
            20 -> MapInterfaceController.b(callback, expected)
            21 -> MapInterfaceController.c(callback, expected)
            else -> MapboxOptionsController.a(callback, expected)
        }
    }

    /**
     * The style success and error callbacks read kind separately, 23 here and 24 in the error
     * variant, so an adapter built with 24 still reaches StyleController.g when a style loads.
     */
    override fun run(manager: StyleManager) {
        when (kind) {
            23 -> StyleController.f(callback, manager)
            else -> StyleController.g(callback, manager)
        }
    }

    override fun run(manager: StyleManager, e: MapLoadingError) {
        when (kind) {
            24 -> StyleController.e(callback, manager, e)
            else -> StyleController.c(callback, manager, e)
        }
    }
}

/*
 * Adapts a callback value before passing it to delegate, with the conversion picked by mode.
 * invoke always returns Unit and discards whatever delegate returns.
 */
package app.bridge

import app.model.CodeMapper

import barcode.DetectedCode
import camera.NumericState

/**
 * コールバック値の簡単な変換。
 *
 * `mode` で挙動を切り替え:
 * - 0: Int をそのまま渡す
 * - 1: NumericState の値を double に変換して渡す
 * - それ以外: List<DetectedCode> の各要素を CodeMapper.toMap でマップして渡す
 */
class ValueMapper(
    val delegate: (Any?) -> Any?,
    val mode: Int
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any {
        when (mode) {
            // A value of the wrong type for the mode throws ClassCastException before delegate is
            // called.
            0 -> delegate.invoke(value as Int)
            1 -> delegate.invoke((value as NumericState).value().toDouble())
            else -> {
                @Suppress("UNCHECKED_CAST")
                val list = value as List<DetectedCode>
                delegate.invoke(list.map { CodeMapper.toMap(it) })
            }
        }
        return Unit
    }
}

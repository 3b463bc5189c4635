package com.mapbox.maps.mapbox_maps

import android.opengl.GLES20
import app.model.ProgressMath
import app.model.Rounding
import com.mapbox.geojson.Point
import com.mapbox.maps.CustomLayerHost
import com.mapbox.maps.CustomLayerRenderParameters
import com.mapbox.maps.Projection
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow

/**
 * Custom GL layer drawing the flown track as a line, with a round marker and a vertical stick at
 * the end of the revealed part and optional drop lines. Positions are computed every render as
 * offsets from the first track point so they keep float32 precision. `progress` limits how much
 * of the path is revealed.
 */
class VarioFlightLayer(
    private val lngLatAlt: DoubleArray,
    rgba: FloatArray,
    // Drop-line segments as GL_LINES vertex pairs of (lng, lat, alt).
    private val dropLngLatAlt: DoubleArray,
) : CustomLayerHost {

    /**
     * Volatile so a value written on another thread is visible to the render thread.
     */
    @Volatile var progress: Float = 1f

    private val pointCount = lngLatAlt.size / 3
    private var program = 0
    private var positionHandle = 0
    private var colorHandle = 0
    private var matrixHandle = 0
    private var pointSizeHandle = 0
    private var isPointHandle = 0

    /**
     * Holds 3 floats per whole point. A trailing partial triple in lngLatAlt is ignored because
     * pointCount uses integer division.
     */
    private val positionBuffer: FloatBuffer = ByteBuffer
        .allocateDirect(pointCount * 3 * BYTES_PER_FLOAT)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()

    /**
     * Read as one RGBA colour per track vertex, so rgba needs at least 4 floats for each point
     * drawn in the strip.
     */
    private val colorBuffer: FloatBuffer = ByteBuffer
        .allocateDirect(rgba.size * BYTES_PER_FLOAT)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .apply {
            put(rgba)
            rewind()
        }

    // Vertical stick from the current position down to altitude 0.
    // 2 vertices = one vertical segment, recomputed each frame.
    private val stickPositionBuffer: FloatBuffer = ByteBuffer
        .allocateDirect(2 * 3 * BYTES_PER_FLOAT)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()

    // Same constant color for both stick vertices.
    private val stickColorBuffer: FloatBuffer = ByteBuffer
        .allocateDirect(2 * 4 * BYTES_PER_FLOAT)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .apply {
            put(floatArrayOf(1f, 0.18f, 0.85f, 1f, 1f, 0.18f, 0.85f, 1f))
            rewind()
        }

    // Drop-line segments, revealed pair by pair as progress advances.
    private val dropVertCount = dropLngLatAlt.size / 3
    /**
     * Sized for at least one vertex even when there are no drop lines. Drawing from it happens
     * only when dropVertCount > 0.
     */
    private val dropPositionBuffer: FloatBuffer = ByteBuffer
        .allocateDirect(maxOf(1, dropVertCount) * 3 * BYTES_PER_FLOAT)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
    private val dropColorBuffer: FloatBuffer = ByteBuffer
        .allocateDirect(maxOf(1, dropVertCount) * 4 * BYTES_PER_FLOAT)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .apply {
            // One opaque solid color for every drop-line vertex.
            repeat(dropVertCount) { put(0.95f); put(0.45f); put(0.10f); put(1f) }
            rewind()
        }

    override fun initialize() {
        val vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER)
        val fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER)
        program = GLES20.glCreateProgram().also {
            GLES20.glAttachShader(it, vertex)
            GLES20.glAttachShader(it, fragment)
            GLES20.glLinkProgram(it)
        }
        // Attached shaders are only flagged here; they are freed with the program.
        GLES20.glDeleteShader(vertex)
        GLES20.glDeleteShader(fragment)
        positionHandle = GLES20.glGetAttribLocation(program, "a_position")
        colorHandle = GLES20.glGetAttribLocation(program, "a_color")
        matrixHandle = GLES20.glGetUniformLocation(program, "u_matrix")
        pointSizeHandle = GLES20.glGetUniformLocation(program, "u_pointSize")
        isPointHandle = GLES20.glGetUniformLocation(program, "u_isPoint")
    }

    /**
     * The GL objects went away with the context, so only the handle is reset. deinitialize then
     * skips the delete, and render stays idle until initialize runs again.
     */
    override fun contextLost() { program = 0 }

    override fun deinitialize() {
        if (program != 0) {
            GLES20.glDeleteProgram(program)
            program = 0
        }
    }

    override fun render(parameters: CustomLayerRenderParameters) {
        // Also covers the time after a context loss, when program is 0.
        if (program == 0 || pointCount < 2) return
        val scale = 2.0.pow(parameters.zoom)
        val origin = Projection.project(Point.fromLngLat(lngLatAlt[0], lngLatAlt[1]), scale)
        val originX = origin.x
        val originY = origin.y
        // Altitudes are scaled by cos(lat) of each vertex relative to cos(lat) of the camera.
        val centerLatCos = cos(parameters.latitude * PI / 180.0)

        positionBuffer.clear()
        for (i in 0 until pointCount) {
            val lng = lngLatAlt[i * 3]
            val lat = lngLatAlt[i * 3 + 1]
            val alt = lngLatAlt[i * 3 + 2]
            val coordinate = Projection.project(Point.fromLngLat(lng, lat), scale)
            positionBuffer.put((coordinate.x - originX).toFloat())
            positionBuffer.put((coordinate.y - originY).toFloat())
            // Same altitude scaling is used for drop lines and the stick top, so all three line
            // up.
            positionBuffer.put((cos(lat * PI / 180.0) * alt / centerLatCos).toFloat())
        }
        positionBuffer.rewind()

        // Offset positions for the drop-line vertices.
        dropPositionBuffer.clear()
        for (i in 0 until dropVertCount) {
            val lng = dropLngLatAlt[i * 3]
            val lat = dropLngLatAlt[i * 3 + 1]
            val alt = dropLngLatAlt[i * 3 + 2]
            val coordinate = Projection.project(Point.fromLngLat(lng, lat), scale)
            dropPositionBuffer.put((coordinate.x - originX).toFloat())
            dropPositionBuffer.put((coordinate.y - originY).toFloat())
            dropPositionBuffer.put((cos(lat * PI / 180.0) * alt / centerLatCos).toFloat())
        }
        dropPositionBuffer.rewind()

        // The track is drawn without depth testing so terrain doesn't hide it; the previous
        // depth-test state is restored at the end.
        val depthWasOn = GLES20.glIsEnabled(GLES20.GL_DEPTH_TEST)
        GLES20.glUseProgram(program)
        // With no array buffer bound, the FloatBuffer arguments below are read as client memory
        // rather than as offsets into a buffer the map left bound.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)

        GLES20.glEnableVertexAttribArray(positionHandle)
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, positionBuffer)
        GLES20.glEnableVertexAttribArray(colorHandle)
        GLES20.glVertexAttribPointer(colorHandle, 4, GLES20.GL_FLOAT, false, 0, colorBuffer)

        // Translate the projection by the origin offset so vertices given relative to the first
        // track point land at their world position.
        val projection = parameters.projectionMatrix
        val mvp = DoubleArray(16) { projection[it].toDouble() }
        // Adds projection times (originX, originY, 0, 0) to the last column, which equals
        // multiplying the projection by a translation of (originX, originY, 0). The sum is done in
        // doubles so the large origin values keep their precision before the result is narrowed to
        // float.
        mvp[12] += projection[0] * originX + projection[4] * originY
        mvp[13] += projection[1] * originX + projection[5] * originY
        mvp[14] += projection[2] * originX + projection[6] * originY
        mvp[15] += projection[3] * originX + projection[7] * originY
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, FloatArray(16) { mvp[it].toFloat() }, 0)

        val eased = ProgressMath.smooth(progress)
        // The lower bound of 2 keeps at least one line segment visible and keeps the marker index
        // front at 1 or more. With 100 points and eased 0.005, the product 0.5 is lifted to 2.
        val drawCount = ProgressMath.clamp(Rounding.round(eased * pointCount), 2, pointCount)

        // Revealed part of the track as a line strip.
        GLES20.glUniform1f(isPointHandle, 0f)
        GLES20.glUniform1f(pointSizeHandle, 1f)
        GLES20.glLineWidth(6f)
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, drawCount)

        // Round marker at the last revealed vertex.
        val front = drawCount - 1
        GLES20.glUniform1f(isPointHandle, 1f)
        // In the fragment shader, the rim starts at radius 0.38 of 0.5. At 22 px that leaves a
        // white ring of about 22 * 0.12 = 2.6 px.
        GLES20.glUniform1f(pointSizeHandle, 22f)
        GLES20.glDrawArrays(GLES20.GL_POINTS, front, 1)
        GLES20.glUniform1f(isPointHandle, 0f)

        // Drop lines, revealed in whole pairs with the eased progress and depth-tested.
        if (dropVertCount > 0) {
            // Integer division counts whole pairs, and the result is doubled back into vertices,
            // so GL_LINES never receives half a segment. With 10 drop vertices and eased 0.4, this
            // gives round(2.0) * 2 = 4 vertices, which is two segments.
            val revealed = ProgressMath.clamp(Rounding.round(eased * (dropVertCount / 2)) * 2, 0, dropVertCount)
            if (revealed > 0) {
                GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, dropPositionBuffer)
                GLES20.glVertexAttribPointer(colorHandle, 4, GLES20.GL_FLOAT, false, 0, dropColorBuffer)
                GLES20.glEnable(GLES20.GL_DEPTH_TEST)
                GLES20.glDepthFunc(GLES20.GL_LEQUAL)
                GLES20.glDepthMask(false)
                GLES20.glLineWidth(2f)
                GLES20.glDrawArrays(GLES20.GL_LINES, 0, revealed)
                GLES20.glDepthMask(true)
                GLES20.glDisable(GLES20.GL_DEPTH_TEST)
            }
        }

        // Stick: a vertical line from the marker down to altitude 0, drawn depth-tested.
        val cLng = lngLatAlt[front * 3]
        val cLat = lngLatAlt[front * 3 + 1]
        val cAlt = lngLatAlt[front * 3 + 2]
        val cPos = Projection.project(Point.fromLngLat(cLng, cLat), scale)
        val topX = (cPos.x - originX).toFloat()
        val topY = (cPos.y - originY).toFloat()
        val topZ = (cos(cLat * PI / 180.0) * cAlt / centerLatCos).toFloat()
        stickPositionBuffer.clear()
        stickPositionBuffer.put(topX); stickPositionBuffer.put(topY); stickPositionBuffer.put(topZ)
        // Bottom vertex is at altitude 0 regardless of terrain height.
        stickPositionBuffer.put(topX); stickPositionBuffer.put(topY); stickPositionBuffer.put(0f)
        stickPositionBuffer.rewind()
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, stickPositionBuffer)
        GLES20.glVertexAttribPointer(colorHandle, 4, GLES20.GL_FLOAT, false, 0, stickColorBuffer)
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
        GLES20.glDepthFunc(GLES20.GL_LEQUAL)
        GLES20.glDepthMask(false)
        GLES20.glLineWidth(4f)
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2)
        GLES20.glDepthMask(true)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)

        GLES20.glDisableVertexAttribArray(positionHandle)
        GLES20.glDisableVertexAttribArray(colorHandle)
        // Only the enabled flag is restored. The depth function and line width are left as this
        // layer set them.
        if (depthWasOn) GLES20.glEnable(GLES20.GL_DEPTH_TEST)
        GLES20.glUseProgram(0)
    }

    companion object {
        private const val BYTES_PER_FLOAT = 4
        // u_isPoint = 1 clips points via gl_PointCoord to a circle with a white rim.
        private const val VERTEX_SHADER = """uniform mat4 u_matrix;
uniform float u_pointSize;
attribute vec3 a_position;
attribute vec4 a_color;
varying vec4 v_color;
void main() {
  gl_Position = u_matrix * vec4(a_position, 1.0);
  gl_PointSize = u_pointSize;
  v_color = a_color;
}"""
        private const val FRAGMENT_SHADER = """precision mediump float;
uniform float u_isPoint;
varying vec4 v_color;
void main() {
  // When drawing the GL_POINTS marker, clip it to a filled circle and
  // ring it in white so the current position reads clearly on the track.
  if (u_isPoint > 0.5) {
    vec2 d = gl_PointCoord - vec2(0.5);
    float r = length(d);
    if (r > 0.5) discard;
    gl_FragColor = r > 0.38 ? vec4(1.0, 1.0, 1.0, 1.0) : v_color;
  } else {
    gl_FragColor = v_color;
  }
}"""

        private fun loadShader(type: Int, source: String): Int =
            GLES20.glCreateShader(type).also {
                GLES20.glShaderSource(it, source)
                GLES20.glCompileShader(it)
            }
    }
}

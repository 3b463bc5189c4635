package com.mapbox.maps.mapbox_maps

import android.opengl.GLES20
import com.mapbox.geojson.Point
import com.mapbox.maps.CustomLayerHost
import com.mapbox.maps.CustomLayerRenderParameters
import com.mapbox.maps.Projection
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow

/**
 * Terrain mesh for the 3D vario preview, drawn inside Mapbox's GL context
 * through the [CustomLayerHost] API.
 *
 * Colour, from shaders:
 *  • **Hypsometric tint** by elevation — green valleys → khaki → brown →
 *    light-grey peaks.
 *  • **Wide-contrast hillshade** with warm-lit / cool-shadowed tinting for
 *    a sense of slope and aspect.
 *  • **Contours** at a fixed 10 m interval, with every 5th line accented,
 *    via antialiased `fwidth()` lines.
 *  • Optional metric **graticule** draped over the mesh.
 * In overlay mode only the graticule is drawn, as a transparent layer.
 * Normals, elevations and indices are fixed; positions are rebuilt each
 * frame and the light direction is a uniform that can change live.
 */
class VarioTerrainLayer(
    lngLatAlt: DoubleArray, // xyz: lng, lat (°), altM per vertex
    normals: FloatArray,    // xyz unit normal per vertex
    indices: IntArray,
    // true = transparent lat/long graticule draped over Mapbox's native 3D
    // terrain; false = opaque hypsometric model.
    private val overlay: Boolean
) : CustomLayerHost {

    /**
     * Any remainder after dividing by 3 is ignored. The normals must hold at least vertexCount * 3
     * values, and every index must be below vertexCount, because the draw reads all four attribute
     * arrays through the same indices.
     */
    private val vertexCount = lngLatAlt.size / 3
    private val indexCount = indices.size

    // Web-Mercator world coords at zoom scale 1.
    private val baseX = DoubleArray(vertexCount)
    private val baseY = DoubleArray(vertexCount)
    private val altCosLat = DoubleArray(vertexCount)

    private val positionBuffer: FloatBuffer
    private val normalBuffer: FloatBuffer
    private val elevBuffer: FloatBuffer
    private val lnglatBuffer: FloatBuffer
    private val indexBuffer: IntBuffer

    private var program = 0
    private var positionHandle = 0
    private var normalHandle = 0
    private var elevHandle = 0
    private var lnglatHandle = 0
    private var matrixHandle = 0
    private var lightHandle = 0
    private var minHHandle = 0
    private var spanHHandle = 0
    private var intervalHandle = 0
    private var majorHandle = 0
    private var gridMetersHandle = 0
    private var originHandle = 0
    private var metersPerDegHandle = 0
    private var gridHandle = 0
    private var overlayHandle = 0
    private var gridFadeHandle = 0
    /**
     * Both start at opposite extremes, so the first vertex sets both. With no vertices they stay
     * unset, but render() returns before using them when there are fewer than 3 vertices.
     */
    private var minH = Float.MAX_VALUE
    private var maxH = -Float.MAX_VALUE

    // Tile-local metric mapping for the graticule: shader computes
    // east/north metres as (lng - originLng) * mPerLon, (lat - originLat) * mPerLat.
    private var originLng = 0.0
    private var originLat = 0.0
    private var mPerLon = 1.0

    /** Toggle the graticule. Read on the GL thread each frame, hence volatile. */
    @Volatile
    var gridVisible: Boolean = true

    // Sun direction. @Volatile because it may be written from another thread
    // and is read on the GL thread each frame.
    @Volatile private var lightX = -1.0f
    @Volatile private var lightY = 1.0f
    @Volatile private var lightZ = 1.2f

    init {
        var swLng = Double.MAX_VALUE
        var swLat = Double.MAX_VALUE; var neLat = -Double.MAX_VALUE
        for (i in 0 until vertexCount) {
            val lng = lngLatAlt[i * 3]
            val lat = lngLatAlt[i * 3 + 1]
            val alt = lngLatAlt[i * 3 + 2]
            val p = Projection.project(Point.fromLngLat(lng, lat), 1.0)
            baseX[i] = p.x
            baseY[i] = p.y
            // Altitude scaled by cos(lat); render() divides by the camera's
            // cos(lat) to keep relief in proportion with the map.
            altCosLat[i] = alt * cos(PI * lat / 180.0)
            if (alt < minH) minH = alt.toFloat()
            if (alt > maxH) maxH = alt.toFloat()
            if (lng < swLng) swLng = lng
            if (lat < swLat) swLat = lat
            if (lat > neLat) neLat = lat
        }
        // The SW corner is the minimum longitude and minimum latitude over all vertices. East and
        // north metres in the shader are therefore zero or positive across the tile.
        originLng = swLng
        originLat = swLat
        // Local metres per degree (longitude shrinks with cos(lat)) over the
        // tile's central latitude.
        mPerLon = 111_320.0 * cos((swLat + neLat) / 2.0 * PI / 180.0)

        positionBuffer = ByteBuffer.allocateDirect(vertexCount * 3 * BYTES_PER_FLOAT)
            .order(ByteOrder.nativeOrder()).asFloatBuffer()

        normalBuffer = ByteBuffer.allocateDirect(normals.size * BYTES_PER_FLOAT)
            .order(ByteOrder.nativeOrder()).asFloatBuffer()
        normalBuffer.put(normals).rewind()

        // Altitude in metres as its own attribute; the position's z is
        // rescaled every frame, this one is not.
        elevBuffer = ByteBuffer.allocateDirect(vertexCount * BYTES_PER_FLOAT)
            .order(ByteOrder.nativeOrder()).asFloatBuffer()
        // Raw metres, not cos(lat)-scaled, so contour spacing and tint stay in true altitude
        // whatever the camera latitude.
        for (i in 0 until vertexCount) elevBuffer.put(lngLatAlt[i * 3 + 2].toFloat())
        elevBuffer.rewind()

        // Per-vertex lng/lat → graticule position, interpolated as a varying.
        lnglatBuffer = ByteBuffer.allocateDirect(vertexCount * 2 * BYTES_PER_FLOAT)
            .order(ByteOrder.nativeOrder()).asFloatBuffer()
        for (i in 0 until vertexCount) {
            lnglatBuffer.put(lngLatAlt[i * 3].toFloat())     // lng
            lnglatBuffer.put(lngLatAlt[i * 3 + 1].toFloat()) // lat
        }
        lnglatBuffer.rewind()

        indexBuffer = ByteBuffer.allocateDirect(indexCount * BYTES_PER_INT)
            .order(ByteOrder.nativeOrder()).asIntBuffer()
        indexBuffer.put(indices).rewind()
    }

    override fun contextLost() {
        // The old handle belongs to the lost context and must not be deleted. Zeroing it makes
        // render() skip drawing until initialize() runs again.
        program = 0
    }

    override fun deinitialize() {
        if (program != 0) {
            GLES20.glDeleteProgram(program)
            program = 0
        }
    }

    override fun initialize() {
        val vs = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER)
        val fs = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER)
        program = GLES20.glCreateProgram().also { prog ->
            GLES20.glAttachShader(prog, vs)
            GLES20.glAttachShader(prog, fs)
            GLES20.glLinkProgram(prog)
        }
        // Attached shaders are only flagged here; they are freed with the program.
        GLES20.glDeleteShader(vs)
        GLES20.glDeleteShader(fs)
        positionHandle = GLES20.glGetAttribLocation(program, "a_position")
        normalHandle = GLES20.glGetAttribLocation(program, "a_normal")
        elevHandle = GLES20.glGetAttribLocation(program, "a_elev")
        lnglatHandle = GLES20.glGetAttribLocation(program, "a_lnglat")
        matrixHandle = GLES20.glGetUniformLocation(program, "u_matrix")
        lightHandle = GLES20.glGetUniformLocation(program, "u_light")
        minHHandle = GLES20.glGetUniformLocation(program, "u_minH")
        spanHHandle = GLES20.glGetUniformLocation(program, "u_spanH")
        intervalHandle = GLES20.glGetUniformLocation(program, "u_interval")
        majorHandle = GLES20.glGetUniformLocation(program, "u_major")
        gridMetersHandle = GLES20.glGetUniformLocation(program, "u_gridMeters")
        originHandle = GLES20.glGetUniformLocation(program, "u_origin")
        metersPerDegHandle = GLES20.glGetUniformLocation(program, "u_metersPerDeg")
        gridHandle = GLES20.glGetUniformLocation(program, "u_grid")
        overlayHandle = GLES20.glGetUniformLocation(program, "u_overlay")
        gridFadeHandle = GLES20.glGetUniformLocation(program, "u_gridFade")
    }

    override fun render(parameters: CustomLayerRenderParameters) {
        // program is 0 before initialize(), after deinitialize() and after a lost context. Fewer
        // than 3 vertices cannot form a triangle.
        if (program == 0 || vertexCount < 3) return

        // Rebuild world coords for the current camera relative to the first
        // vertex, in double precision, so they stay exact at deep zoom.
        val scale = 2.0.pow(parameters.zoom)
        // The first vertex becomes the origin, so every other position is a small offset from it.
        // A float keeps only about 7 significant digits, and world coordinates grow with 2^zoom.
        // Casting absolute coordinates to float at high zoom would lose sub-pixel detail and make
        // the mesh jitter.
        val offX = baseX[0] * scale
        val offY = baseY[0] * scale
        // Cosine of the camera latitude; altitudes are divided by it.
        val cosLat = cos(PI * parameters.latitude / 180.0)

        positionBuffer.clear()
        for (i in 0 until vertexCount) {
            positionBuffer.put((baseX[i] * scale - offX).toFloat())
            positionBuffer.put((baseY[i] * scale - offY).toFloat())
            // cosLat is zero only at ±90°, where this division would blow up.
            positionBuffer.put((altCosLat[i] / cosLat).toFloat())
        }
        positionBuffer.rewind()

        // Remember the depth/blend state so it can be restored afterwards.
        val depthWasOn = GLES20.glIsEnabled(GLES20.GL_DEPTH_TEST)
        val blendWasOn = GLES20.glIsEnabled(GLES20.GL_BLEND)
        GLES20.glUseProgram(program)

        // Unbind any VBOs so the client-side arrays below are used.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)

        // Two render modes. Overlay: transparent graticule over Mapbox's
        // native 3D terrain — depth test off, alpha-blended. Opaque: solid
        // hypsometric model, depth-tested.
        if (overlay) {
            GLES20.glDisable(GLES20.GL_DEPTH_TEST)
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        } else {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST)
            // LEQUAL lets fragments at exactly the stored depth pass.
            GLES20.glDepthFunc(GLES20.GL_LEQUAL)
            GLES20.glDepthMask(true)
        }

        GLES20.glEnableVertexAttribArray(positionHandle)
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, positionBuffer)
        GLES20.glEnableVertexAttribArray(normalHandle)
        GLES20.glVertexAttribPointer(normalHandle, 3, GLES20.GL_FLOAT, false, 0, normalBuffer)
        GLES20.glEnableVertexAttribArray(elevHandle)
        GLES20.glVertexAttribPointer(elevHandle, 1, GLES20.GL_FLOAT, false, 0, elevBuffer)
        GLES20.glEnableVertexAttribArray(lnglatHandle)
        GLES20.glVertexAttribPointer(lnglatHandle, 2, GLES20.GL_FLOAT, false, 0, lnglatBuffer)

        // Fold the translation by the first vertex into the projection matrix
        // (4th column) in double precision.
        val p = parameters.projectionMatrix
        val pd = DoubleArray(16)
        for (i in 0 until 16) pd[i] = p[i].toDouble()
        // This is column 4 of P × T(offX, offY, 0): P applied to (offX, offY, 0, 1). Doing it in
        // doubles adds the large offset back only after the matrix product, so the float matrix
        // holds its result rather than the raw offset.
        pd[12] = p[0] * offX + p[4] * offY + p[12]
        pd[13] = p[1] * offX + p[5] * offY + p[13]
        pd[14] = p[2] * offX + p[6] * offY + p[14]
        pd[15] = p[3] * offX + p[7] * offY + p[15]
        val matrix = FloatArray(16) { i -> pd[i].toFloat() }
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, matrix, 0)
        GLES20.glUniform3f(lightHandle, lightX, lightY, lightZ)
        GLES20.glUniform1f(minHHandle, minH)
        // A perfectly flat tile would give a span of 0 and a division by zero in the shader. With
        // a span of at least 1, every fragment maps to t = 0 instead.
        GLES20.glUniform1f(spanHHandle, (maxH - minH).coerceAtLeast(1f))
        GLES20.glUniform1f(intervalHandle, CONTOUR_INTERVAL_M)
        GLES20.glUniform1f(majorHandle, CONTOUR_MAJOR_EVERY)
        GLES20.glUniform1f(gridMetersHandle, GRATICULE_M)
        GLES20.glUniform2f(originHandle, originLng.toFloat(), originLat.toFloat())
        GLES20.glUniform2f(metersPerDegHandle, mPerLon.toFloat(), M_PER_DEG_LAT)
        GLES20.glUniform1f(gridHandle, if (gridVisible) 1f else 0f)
        GLES20.glUniform1f(overlayHandle, if (overlay) 1f else 0f)

        // Zoom-fade the graticule by the on-screen size of a cell: metres per
        // screen pixel at this latitude/zoom, divided into the cell size.
        val mercMPerPx = 78_271.516 * cos(PI * parameters.latitude / 180.0) / 2.0.pow(parameters.zoom)
        val cellPx = (GRATICULE_M / mercMPerPx).toFloat()
        // The denominator is 5.2 px. Zoom 13 at the equator gives cellPx ≈ 10.47, so t ≈ 0.86 and
        // gridFade ≈ 0.95.
        val t = ((cellPx - GRID_FADE_MIN_PX) / (GRID_FADE_MAX_PX - GRID_FADE_MIN_PX))
            .coerceIn(0f, 1f)
        // Smoothstep has zero slope at both ends, so the grid eases in and out as zoom changes
        // instead of popping.
        val gridFade = t * t * (3f - 2f * t) // smoothstep
        GLES20.glUniform1f(gridFadeHandle, gridFade)

        // 32-bit indices under GLES 2.0 depend on the OES_element_index_uint extension. indexCount
        // counts indices, not triangles, so it must be a multiple of 3 for every index to be used.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_INT, indexBuffer)

        GLES20.glDisableVertexAttribArray(positionHandle)
        GLES20.glDisableVertexAttribArray(normalHandle)
        GLES20.glDisableVertexAttribArray(elevHandle)
        GLES20.glDisableVertexAttribArray(lnglatHandle)
        // Restore the state we changed: depth mask on, depth test as it was,
        // blending off again if we turned it on, and no program bound.
        GLES20.glDepthMask(true)
        if (depthWasOn) GLES20.glEnable(GLES20.GL_DEPTH_TEST) else GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        // Blending is switched off only when this layer switched it on. In opaque mode the blend
        // state is never touched.
        if (!blendWasOn && overlay) GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glUseProgram(0)
    }

    /** Update the sun-direction uniform. */
    fun setLight(lightX: Float, lightY: Float, lightZ: Float) {
        // Each component is a separate volatile write. A frame rendered between them can see a mix
        // of old and new values.
        this.lightX = lightX; this.lightY = lightY; this.lightZ = lightZ
    }

    companion object {
        private const val BYTES_PER_FLOAT = 4
        private const val BYTES_PER_INT = 4

        // Contouring: a fixed-altitude interval with every
        // CONTOUR_MAJOR_EVERY-th line darkened.
        private const val CONTOUR_INTERVAL_M = 10f  // metres between contours
        /**
         * This is a float because it is sent with glUniform1f and multiplied by the interval in
         * the shader. With the defaults, major lines fall every 50 m.
         */
        private const val CONTOUR_MAJOR_EVERY = 5f  // major line every N-th

        // Graticule cell size in local metres (square on the ground at any
        // latitude). M_PER_DEG_LAT is the shader's fixed north factor; east
        // uses the per-tile mPerLon.
        private const val GRATICULE_M = 100f
        /**
         * This is the metres per degree of latitude. It is fixed, because a degree of latitude
         * varies little with position compared with a degree of longitude.
         */
        private const val M_PER_DEG_LAT = 111_132f

        // Zoom-fade thresholds, in on-screen pixels per graticule cell. Below
        // min the grid is hidden; above max it is drawn at full strength.
        private const val GRID_FADE_MIN_PX = 6f
        /**
         * Between 6 and 11.2 px per cell the grid ramps in through the smoothstep above.
         */
        private const val GRID_FADE_MAX_PX = 11.2f

        // Vertex: transform the position by the matrix and pass the normal,
        // altitude and geographic position through to the fragment shader.
        private val VERTEX_SHADER =
            """
            uniform mat4 u_matrix;
            attribute vec3 a_position;
            attribute vec3 a_normal;
            attribute float a_elev;
            attribute vec2 a_lnglat;
            varying vec3 v_normal;
            varying float v_elev;
            varying vec2 v_lnglat;
            void main() {
              gl_Position = u_matrix * vec4(a_position, 1.0);
              v_normal = a_normal;
              v_elev = a_elev;
              v_lnglat = a_lnglat;
            }
            """.trimIndent()

        // Fragment: anti-aliased contours over a hypsometric base, plus a faint
        // metric graticule. Uses the OES_standard_derivatives extension for
        // fwidth(); the directive comes before the precision qualifier.
        private val FRAGMENT_SHADER =
            """
            #extension GL_OES_standard_derivatives : enable
            precision highp float;
            varying vec3 v_normal;
            varying float v_elev;
            varying vec2 v_lnglat;
            uniform vec3 u_light;
            uniform float u_minH;
            uniform float u_spanH;
            uniform float u_interval;
            uniform float u_major;
            uniform float u_gridMeters;
            uniform vec2 u_origin;        // tile SW corner (lng, lat)
            uniform vec2 u_metersPerDeg;  // (m per ° lon, m per ° lat)
            uniform float u_grid;         // 1 = show graticule, 0 = hide
            uniform float u_overlay;
            uniform float u_gridFade;     // 0..1 zoom fade: small on-screen cells → 0

            vec3 hypso(float t) {
              vec3 c0 = vec3(0.32, 0.52, 0.31); // green (low)
              vec3 c1 = vec3(0.63, 0.59, 0.37); // khaki
              vec3 c2 = vec3(0.56, 0.45, 0.35); // brown
              vec3 c3 = vec3(0.88, 0.88, 0.89); // light grey (high)
              vec3 c = mix(c0, c1, smoothstep(0.0, 0.40, t));
              c = mix(c, c2, smoothstep(0.40, 0.70, t));
              c = mix(c, c3, smoothstep(0.70, 1.0, t));
              return c;
            }

            // Anti-aliased line where `value` crosses a multiple of `interval`.
            float lineAt(float value, float interval, float widthPx) {
              float f = value / interval;
              float df = fwidth(f);
              float dist = abs(fract(f - 0.5) - 0.5) / max(df, 1e-5);
              return 1.0 - smoothstep(0.0, widthPx, dist);
            }

            // Fade a graticule axis out once its lines pack tighter than a couple of
            // pixels, so a dense grid drapes the near terrain but doesn't smear far off.
            float gridAxis(float metres) {
              float line = lineAt(metres, u_gridMeters, 1.1);
              float density = fwidth(metres / u_gridMeters);
              float fade = 1.0 - smoothstep(0.35, 0.8, density);
              return line * fade;
            }

            void main() {
              float minor = lineAt(v_elev, u_interval, 1.0);
              float major = lineAt(v_elev, u_interval * u_major, 1.6);
              // Metric graticule: metres east/north of the tile origin → square cells.
              float eastM = (v_lnglat.x - u_origin.x) * u_metersPerDeg.x;
              float northM = (v_lnglat.y - u_origin.y) * u_metersPerDeg.y;
              float grat = max(gridAxis(eastM), gridAxis(northM)) * u_grid * u_gridFade;

              if (u_overlay > 0.5) {
                // Transparent overlay on the Mapbox basemap: lat/long graticule only
                // (no contours), cool-white at ~25% so the imagery reads through.
                if (grat < 0.02) discard;
                gl_FragColor = vec4(0.80, 0.88, 1.0, grat * 0.25);
                return;
              }

              vec3 n = normalize(v_normal);
              float lam = dot(n, normalize(u_light)); // -1..1, signed
              float s01 = clamp(lam, 0.0, 1.0);
              // Water: at/below sea level renders as flat ocean-blue, so land reads
              // clearly apart from sea — and a big flat sea face stops shading to near
              // black. Skip hillshade + contours (water is flat); keep the graticule.
              // (DEM sets ocean to 0 m; data voids sit below 0 and read as water too.)
              if (v_elev < 0.5) {
                vec3 w = vec3(0.16, 0.34, 0.52) * (0.82 + 0.18 * s01);
                w = mix(w, vec3(0.80, 0.88, 1.0), grat * 0.35);
                gl_FragColor = vec4(clamp(w, 0.0, 1.0), 1.0);
                return;
              }
              // Wider contrast + warm light / cool shadow → strong depth cue.
              float shade = 0.30 + 0.80 * s01;
              vec3 warm = vec3(1.06, 1.01, 0.90);
              vec3 cool = vec3(0.84, 0.92, 1.12);
              vec3 tint = mix(cool, warm, s01);
              float t = clamp((v_elev - u_minH) / u_spanH, 0.0, 1.0);
              vec3 base = hypso(t) * shade * tint;
              base = mix(base, base * 0.55, minor * 0.6);
              base = mix(base, base * 0.30, major);
              base = mix(base, vec3(0.80, 0.88, 1.0), grat * 0.55);
              gl_FragColor = vec4(clamp(base, 0.0, 1.0), 1.0);
            }
            """.trimIndent()

        private fun loadShader(type: Int, source: String): Int =
            GLES20.glCreateShader(type).also { shader ->
                GLES20.glShaderSource(shader, source)
                GLES20.glCompileShader(shader)
            }
    }
}

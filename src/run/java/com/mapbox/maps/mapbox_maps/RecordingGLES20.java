/*
 * Stands in for GLES20's static entry points under Robolectric and turns a layer's GL work into
 * readable lines in calls. Location lookups hand out indices into names. glVertexAttribPointer
 * keeps the buffer bound to a_position, and the draw calls read that buffer to print vertex
 * positions. A layer must therefore set that attribute pointer before it draws. All state is
 * static and shared by every test in the run: callers clear calls themselves, and names is never
 * cleared.
 */
package com.mapbox.maps.mapbox_maps;

import android.opengl.GLES20;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Robolectric's GLES20 shadow (real shader and program ids) that also writes down, as text, the
 * state switches, uniforms (the matrix too) and draw calls a layer makes, with the positions drawn.
 * Attribute and uniform locations are indices into the names asked for, so each call shows which
 * one it sets.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
    public static final List<String> calls = new ArrayList<>();
    /**
     * Every lookup appends, so asking for the same name twice gives two different locations. A
     * location is only meaningful as an index into this list.
     */
    private static final List<String> names = new ArrayList<>();
    /**
     * A cap or blend factor not in this map prints as null.
     */
    private static final Map<Integer, String> CAPS = Map.of(GLES20.GL_DEPTH_TEST, "DEPTH_TEST",
            GLES20.GL_BLEND, "BLEND", GLES20.GL_SRC_ALPHA, "SRC_ALPHA",
            GLES20.GL_ONE_MINUS_SRC_ALPHA, "ONE_MINUS_SRC_ALPHA");
    /**
     * Indexed by the GL mode value, from GL_POINTS at 0 to GL_TRIANGLES at 4. Any larger mode
     * falls outside the array and throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] MODES = {"POINTS", "LINES", "LINE_LOOP", "LINE_STRIP", "TRIANGLES"};
    /**
     * Holds the last buffer given for a_position and is null until such a call. Reads use absolute
     * gets, so the buffer's own position never moves.
     */
    private static FloatBuffer positions;

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        names.add(name);
        // For example, a first lookup of a_position returns 0, and a u_matrix lookup after it
        // returns 1.
        return names.size() - 1;
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return glGetAttribLocation(program, name);
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr) {
        // Only the buffer for a_position is kept. A buffer that is not a FloatBuffer throws
        // ClassCastException here.
        if (names.get(index).equals("a_position")) positions = (FloatBuffer) ptr;
    }

    @Implementation
    protected static void glEnable(int cap) {
        calls.add("enable " + CAPS.get(cap));
    }

    @Implementation
    protected static void glDisable(int cap) {
        calls.add("disable " + CAPS.get(cap));
    }

    @Implementation
    protected static void glBlendFunc(int sfactor, int dfactor) {
        calls.add("blendFunc " + CAPS.get(sfactor) + " " + CAPS.get(dfactor));
    }

    /** Written as the uniform's name, then each value. */
    private static void uniform(int location, float... values) {
        StringBuilder text = new StringBuilder(names.get(location));
        for (float value : values) text.append(' ').append(value);
        calls.add(text.toString());
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
        uniform(location, x);
    }

    @Implementation
    protected static void glUniform2f(int location, float x, float y) {
        uniform(location, x, y);
    }

    @Implementation
    protected static void glUniform3f(int location, float x, float y, float z) {
        uniform(location, x, y, z);
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        // Copies exactly count matrices starting at offset, so a single matrix prints its 16
        // values.
        uniform(location, Arrays.copyOfRange(value, offset, offset + 16 * count));
    }

    /** Each position from the first vertex on, to 0.1. */
    private static String positions(int first, int count) {
        StringBuilder text = new StringBuilder();
        // Assumes three tightly packed floats per vertex, whatever size and stride were passed.
        // For example, vertex 2 reads floats 6, 7 and 8.
        for (int i = first; i < first + count; i++) {
            text.append(String.format(Locale.ROOT, " (%.1f,%.1f,%.1f)",
                    positions.get(i * 3), positions.get(i * 3 + 1), positions.get(i * 3 + 2)));
        }
        return text.toString();
    }

    /** Written as the mode, the first vertex and count, then each drawn position. */
    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        calls.add(MODES[mode] + " " + first + "+" + count + positions(first, count));
    }

    /** Written as the mode and index count, then every vertex's position in order. */
    @Implementation
    protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
        // The index buffer is not read; limit / 3 prints every vertex once. A 12-float mesh
        // therefore prints four positions, whatever its six indices are.
        calls.add(MODES[mode] + " elements " + count + positions(0, positions.limit() / 3));
    }
}

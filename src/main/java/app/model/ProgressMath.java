/*
 * Example: smooth(0.25) gives 0.0625 * 2.5 = 0.15625. clamp returns minValue whenever minValue
 * exceeds maxValue.
 */
package app.model;

public abstract class ProgressMath {
    // Eases a 0..1 progress in and out (smoothstep); values outside 0..1 are clamped first
    public static float smooth(float progress) {
        float t = Math.max(0f, Math.min(1f, progress));
        return t * t * (3f - 2f * t);
    }

    public static int clamp(int value, int minValue, int maxValue) {
        return Math.max(minValue, Math.min(maxValue, value));
    }
}

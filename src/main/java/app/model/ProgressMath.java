package app.model;

public abstract class ProgressMath {
    // Eases a 0..1 progress in and out (smoothstep); values outside 0..1 are clamped first
    public static float smooth(float progressValue) {
        float tempFloatValue = Math.max(0f, Math.min(1f, progressValue));
        return tempFloatValue * tempFloatValue * (3f - 2f * tempFloatValue);
    }

    public static int clamp(int value, int minValue, int maxValue) {
        return Math.max(minValue, Math.min(maxValue, value));
    }
}

// Stand-in for the Unity LevelPlay SDK class com.unity3d.mediation.LevelPlayAdSize, written for this project (not the real SDK).
package com.unity3d.mediation;

/** A banner size in dp: the standard ones or a custom pair. */
public final class LevelPlayAdSize {
    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize(320, 50);
    public static final LevelPlayAdSize LARGE = new LevelPlayAdSize(320, 90);
    public static final LevelPlayAdSize MEDIUM_RECTANGLE = new LevelPlayAdSize(300, 250);

    private final int width;
    private final int height;

    private LevelPlayAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static LevelPlayAdSize createCustomSize(int width, int height) {
        return new LevelPlayAdSize(width, height);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}

// Stand-in for the ad network's banner size constants: only the size the app asks for.
package com.google.ads;

public final class AdSize {
    /** Standard 320x50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}

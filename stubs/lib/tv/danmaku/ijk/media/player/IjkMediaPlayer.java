package tv.danmaku.ijk.media.player;

/**
 * A plain stand-in, written for this app, of a native media player library: the app plays video
 * through the platform player (IjkVideoView), so loading the native libraries and profiling do
 * nothing here.
 */
public class IjkMediaPlayer {

    /** The app passes null (the default loader). */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}

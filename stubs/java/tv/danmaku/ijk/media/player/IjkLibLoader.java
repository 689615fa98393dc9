/**
 * Stand-in for ijkplayer (not served): the loader of its native libraries. The stand-in player
 * needs none, so nothing calls it.
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}

/*
 * Implementing activities start their preloads inside toPreload, which returns nothing.
 */
package analytics;

/**
 * An activity that preloads ads once it is first drawn.
 */
public interface PreloadActivity {
    void toPreload();
}

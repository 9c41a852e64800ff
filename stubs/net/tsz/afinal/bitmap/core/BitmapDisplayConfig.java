// Small working replacement of afinal's BitmapDisplayConfig: own code written from the app's calls.
// FinalBitmap hands one to the Displayer with each loaded bitmap; the app reads nothing from it.
package net.tsz.afinal.bitmap.core;

/**
 * Empty; afinal's carries sizes, images and animation.
 */
public class BitmapDisplayConfig {
}

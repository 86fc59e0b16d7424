/*
 * Stand-in for the camera SDK's panorama playback base (no native SDK is available): the
 * panorama screen base in playback form. The app has no playback screen of its own on it.
 */
package com.p2p.core.pano;

public abstract class BasePanoPlayBackActivity extends BasePanoActivity {
}

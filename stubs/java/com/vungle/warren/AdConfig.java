// Stand-in for the Vungle SDK 6 (com.vungle.warren): playback settings, left at their defaults.
package com.vungle.warren;

public class AdConfig {
}

// Stand-in for Unity's UnityPlayerActivity, the engine's activity that hosts the game: Unity
// can't be had here, so it is a plain Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}

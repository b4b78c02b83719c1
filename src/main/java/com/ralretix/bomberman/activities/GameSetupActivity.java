package com.ralretix.bomberman.activities;

import android.app.Activity;

public class GameSetupActivity extends Activity {
}

package com.ralretix.bomberman.activities;

import android.app.Activity;

public class ChoosePlayerActivity extends Activity {
}

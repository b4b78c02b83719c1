package com.ralretix.bomberman.activities;

import android.app.Activity;

public class JoinActivity extends Activity {
}

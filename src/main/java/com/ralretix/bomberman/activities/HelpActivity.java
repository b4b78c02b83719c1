package com.ralretix.bomberman.activities;

import android.app.Activity;

public class HelpActivity extends Activity {
}

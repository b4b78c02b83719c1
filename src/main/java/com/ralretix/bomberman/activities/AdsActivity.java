package com.ralretix.bomberman.activities;

import android.app.Activity;

public class AdsActivity extends Activity {
}

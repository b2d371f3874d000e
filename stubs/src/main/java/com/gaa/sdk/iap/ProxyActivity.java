package com.gaa.sdk.iap;

import android.app.Activity;

/** Stand-in: the ONE store SDK's (GAA) activity that hosts the store's screens (name only). */
public class ProxyActivity extends Activity {
}

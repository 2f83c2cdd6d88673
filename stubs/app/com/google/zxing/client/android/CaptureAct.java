/*
 * Stand-in for the zxing camera scanner activity (not served here): this machine has no camera.
 * It returns, as the scanner would, the scanned text under "qrcode": the extra "qrcode" it is
 * started with, or else the setting kpar.scan (system property); with neither it is cancelled.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra("qrcode");
        if (text == null) {
            text = System.getProperty("kpar.scan");
        }
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("qrcode", text));
        }
        finish();
    }
}

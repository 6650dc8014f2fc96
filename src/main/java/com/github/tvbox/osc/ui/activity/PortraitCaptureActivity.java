/*
 * Barcode capture screen that reuses the library's capture flow but hides the scanning laser and
 * keeps the window immersive. Immersive mode is applied after creation and again each time the
 * window regains focus.
 */
package com.github.tvbox.osc.ui.activity;

import android.os.Bundle;

import androidx.base.SystemBarHelper;

import com.google.zxing.client.android.R;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

public final class PortraitCaptureActivity extends CaptureActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lookups are null-checked, so a layout without the scanner view or its viewfinder
        // simply keeps the laser.
        DecoratedBarcodeView barcodeView = findViewById(R.id.zxing_barcode_scanner);
        if (barcodeView != null) {
            ViewfinderView viewfinderView = barcodeView.getViewFinder();
            if (viewfinderView != null) {
                viewfinderView.setLaserVisibility(false);
            }
        }
        SystemBarHelper.applyImmersive(this);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is reapplied whenever focus comes back, not only once in onCreate.
        if (hasFocus) {
            SystemBarHelper.applyImmersive(this);
        }
    }
}

/*
 * Runs the same flow as the full-width map but with its own layout. It starts loading the site's
 * map/ path, then requests fine location when it is missing, toasting the reason first if the
 * rationale check is true.
 */
package com.sytelor.app.charsoogh.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.util.PlatformApi;
import com.sytelor.app.charsoogh.utils.General;

/**
 * The map picker: the site's map page, to pick a place on. It shows
 * its own loading, and asks for the location permission.
 */
public class ActivityMapPickerWeb extends BaseActivity {
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_picker_web);
        progressBar = findViewById(R.id.progressBar);
        loadPage(General.getInstance().getSiteUrl() + "map/");

        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        if (PlatformApi.checkPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (PlatformApi.shouldShowRequestPermissionRationale(this, permission)) {
                Toast.makeText(this, R.string.location_permission, Toast.LENGTH_LONG).show();
            }
            PlatformApi.requestPermissions(this, new String[]{permission}, 1);
        }
    }

    @Override
    public void showLoading() {
        // Uses the layout's bar instead of the base class's loading dialog, and leaves the base
        // dialogs as they are.
        progressBar.setVisibility(View.VISIBLE);
    }

    public void dismissLoading() {
        progressBar.setVisibility(View.GONE);
    }
}

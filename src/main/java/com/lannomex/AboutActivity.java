/*
 * Shows the installed version name after a localized label; initView looks the label up by ID, so
 * it needs the layout that onCreate sets.
 */
package com.lannomex;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lannomex.base.BaseActivity;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {
    TextView text_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initView() {
        text_version = (TextView) findViewById(R.id.text_version);
        // If the package manager cannot find this app's own package, the label keeps the text from
        // the layout and the trace is only printed.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // With version name 2.1.0 the label reads the version string, a colon, then 2.1.0.
            text_version.setText(getString(R.string.version) + ":" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
    }
}

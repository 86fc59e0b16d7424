/*
 * The selected tab index drives the screen. onTabSelected lists one directory into the files list
 * and the adapter side by side. A tap uses the tab index again to pick the MIME type for the
 * viewer intent.
 */
package com.lannomex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lannomex.base.BaseActivity;
import com.lannomex.widget.TabView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's own media: screenshots (screenshot/ under external storage) and recordings
 * (APCam/record), one tab each; a tapped file opens in a viewer.
 */
public class LocalImageActivity extends BaseActivity implements TabView.TabViewListener {
    TabView tabView;
    ListView listView;
    /**
     * Kept aligned with the adapter's rows, so a row position is also this list's index.
     */
    List<File> files = new ArrayList<File>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_image);
    }

    @Override
    protected void initView() {
        tabView = (TabView) findViewById(R.id.tabView);
        listView = (ListView) findViewById(R.id.listView);
        tabView.addTab(R.string.screenshots);
        tabView.addTab(R.string.recordings);
        tabView.setTabViewListener(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The type follows the tab selected now: image for tab 0, video for any other.
                intent.setDataAndType(Uri.fromFile(file), tabView.getSelectedIndex() == 0 ? "image/*" : "video/*");
                startActivity(intent);
            }
        });
        // Fills the list for the first tab at start.
        onTabSelected(0);
    }

    @Override
    public void onTabSelected(int index) {
        String dir = index == 0 ? "/screenshot" : "/APCam/record";
        // listFiles returns null when the directory is missing or cannot be read, which the null
        // check below handles by leaving both lists empty.
        File[] list = new File(Environment.getExternalStorageDirectory().getPath() + dir).listFiles();
        files.clear();
        adapter.clear();
        if (list != null) {
            // Sorts by File's natural order, which compares path names.
            Arrays.sort(list);
            for (File f : list) {
                // Subdirectories are skipped, so every row is a plain file.
                if (f.isFile()) {
                    files.add(f);
                    adapter.add(f.getName());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
    }
}

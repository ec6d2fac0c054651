package cn.garrilix.motu.photowonder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.logging.UiLockManager;
import cn.garrilix.motu.layout.TopBarLayout;

import com.baidu.photowonder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Folder picker for the save folder (SettingActivity, request 1000). It starts in the current save
 * folder and lists its sub-folders, with an entry to go one level up. "Use this folder" stores the
 * folder as the save folder (no longer the default one) and finishes with RESULT_OK and the path in
 * the extra "path"; back finishes with RESULT_CANCELED and stores nothing.
 */
public class PickFileDirectoryActivity extends BaseWonderActivity implements TopBarLayout.OnBackClickListener {

    public static final String EXTRA_PATH = "path";

    private File currentDir;
    private final List<File> entries = new ArrayList<File>();
    private ArrayAdapter<String> adapter;
    private TextView pathText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_directory_settings);

        ((TopBarLayout) findViewById(android.R.id.widget_frame)).setOnBackClickListener(this);
        pathText = (TextView) findViewById(android.R.id.title);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!UiLockManager.isLocked()) {
                    showDirectory(entries.get(position));
                }
            }
        });

        findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UiLockManager.isLocked()) {
                    choose();
                }
            }
        });

        showDirectory(new File(LibUtil.getSaveDir()));
    }

    /** Shows dir: its path, then ".." (when it has a parent) and its sub-folders by name. */
    void showDirectory(File dir) {
        currentDir = dir;
        pathText.setText(dir.getAbsolutePath());
        entries.clear();
        adapter.clear();

        File parent = dir.getParentFile();
        if (parent != null) {
            entries.add(parent);
            adapter.add(getString(R.string.pick_dir_up_settings));
        }
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory() && !child.isHidden()) {
                    entries.add(child);
                    adapter.add(child.getName());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void choose() {
        String path = currentDir.getAbsolutePath();
        if (!path.endsWith("/")) {
            path += "/";
        }
        AppSettings.setDirectoryDefault(false);
        AppSettings.setDirectoryDefaultPath(path);

        Intent data = new Intent();
        data.putExtra(EXTRA_PATH, path);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}

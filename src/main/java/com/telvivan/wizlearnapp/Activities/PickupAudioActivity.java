/*
 * Lists the files in an Audio folder on external storage and lets the user pick one, returning
 * only its bare name to the caller. onCreate builds the view and fills fileNames through
 * getAudioFiles. Only after that does it attach FileAdapter and the click handler; a missing or
 * empty folder gets a toast and no adapter. A tapped row finishes with RESULT_OK and puts the name
 * under the "filename" extra, while FileAdapter reads the same shared list by position.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PickupAudioActivity extends Activity implements View.OnClickListener {
    /**
     * Fixed folder path built from the external storage root, resolved once when the activity
     * object is constructed.
     */
    private String audioDirPath = Environment.getExternalStorageDirectory()
            .getAbsoluteFile() + File.separator + "asknlearn" + File.separator + "Audio";
    private LayoutInflater inflater;
    /**
     * Stays null when the folder does not exist, which onCreate treats the same as an empty
     * folder.
     */
    private List<String> fileNames;
    private Button backBtn;
    private ListView listView;
    private FileAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_pickup_layout);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        backBtn = (Button) findViewById(R.id.au_pick_back_btn);
        backBtn.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.au_pick_listview);

        // Must run before the adapter is built, because FileAdapter reads fileNames directly.
        getAudioFiles();

        if (fileNames == null || fileNames.isEmpty()) {
            Toast.makeText(this, "There is no file.", Toast.LENGTH_LONG).show();
        } else {
            adapter = new FileAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent();
                    // The position indexes fileNames, as getItem does, so the tapped row and the
                    // returned name always agree; the path is not included.
                    intent.putExtra("filename", fileNames.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

    }

    /**
     * Collects the names of plain files one level deep and skips subfolders without searching
     * them. The order follows File.listFiles, which promises none.
     */
    private void getAudioFiles() {
        File rootFile = new File(audioDirPath);

        if (rootFile.exists()) {
            fileNames = new ArrayList<String>();

            // A path that cannot be listed (no permission, or a plain file) lists nothing.
            File[] files = rootFile.listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (!file.isDirectory()) {
                    fileNames.add(file.getName());
                }
            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.au_pick_back_btn:
                finish();
                break;
            default:
                break;
        }

    }

    class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fileNames.size();
        }

        @Override
        public Object getItem(int position) {
            return fileNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift whenever the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and reused, and the holder caches both text views so reuse
            // skips the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.audio_pickup_lv_item, null);
                holder.fileNameTV = (TextView) convertView
                        .findViewById(R.id.audio_name_tv);
                holder.createdTV = (TextView) convertView
                        .findViewById(R.id.au_created_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.fileNameTV.setText(fileNames.get(position));
            // File names carry the creation timestamp after the first underscore
            String[] nameParts = fileNames.get(position).split("_");

            // A name with no underscore, or no number after it, shows no date.
            if (nameParts.length > 1 && nameParts[1].matches("\\d{1,18}")) {
                holder.createdTV.setText("Created on "
                        + Utils.DateConvertor(new Date(Long.parseLong(nameParts[1]))));
            } else {
                // Cleared explicitly because a reused row may still show the previous file's date.
                holder.createdTV.setText("");
            }

            return convertView;
        }

        class ViewHolder {
            TextView fileNameTV;
            TextView createdTV;
        }
    }

}

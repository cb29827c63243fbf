/*
 * Lists the files of the local photo or video folder that MyApp set up, in a grid whose adapter
 * reads the files array and bPhoto directly. Each button press reloads and sorts the chosen
 * folder, swaps the grid and the empty message, and tells the adapter to redraw. Photo cells
 * decode a half-size bitmap every time a cell is bound, while video cells show only their name.
 */
package com.obrerix.grid;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obrerix.feiyu.MyApp;
import com.obrerix.feiyu.R;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The media browser: the saved photos or videos, newest first, each by its file name (a photo
 * with a small thumbnail). Back returns to the main screen.
 */
public class BrowSelect extends AppCompatActivity implements View.OnClickListener {

    private GridView grid;
    private TextView noFiles;
    /**
     * Starts as an empty array so the adapter has something to count when it is set, before the
     * first folder is read.
     */
    private File[] files = new File[0];
    /**
     * Records which folder files came from; getView decodes thumbnails only while it is true.
     */
    private boolean bPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brow_select);
        grid = findViewById(R.id.grid);
        noFiles = findViewById(R.id.no_files);
        findViewById(R.id.but_photos).setOnClickListener(this);
        findViewById(R.id.but_videos).setOnClickListener(this);
        grid.setAdapter(adapter);
        F_Show(true);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons register this listener, so any click that is not on the photos
        // button shows the videos.
        F_Show(v.getId() == R.id.but_photos);
    }

    private void F_Show(boolean bPhotos) {
        bPhoto = bPhotos;
        File[] list = new File(bPhotos ? MyApp.sLocalPhoto : MyApp.sLocalVideo).listFiles();
        // listFiles returns null when the path is not a readable folder, and that case is treated
        // as an empty one.
        files = list == null ? new File[0] : list;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Newer modification times come first; when two times are equal the names are
                // compared in reverse, so of two date-named files "…-001.jpg" and "…-002.jpg" the
                // 002 file comes first.
                if (a.lastModified() != b.lastModified()) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
                return b.getName().compareTo(a.getName());
            }
        });
        noFiles.setVisibility(files.length == 0 ? View.VISIBLE : View.GONE);
        grid.setVisibility(files.length == 0 ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return files.length;
        }

        @Override
        public Object getItem(int position) {
            return files[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView item = convertView == null ? new TextView(BrowSelect.this) : (TextView) convertView;
            File file = files[position];
            item.setText(file.getName());
            BitmapDrawable thumb = null;
            if (bPhoto) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 keeps every other pixel in each direction, so a 160×120 photo
                // gives an 80×60 thumbnail at a quarter of the memory.
                options.inSampleSize = 2;
                thumb = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(file.getPath(), options));
            }
            // Cells are recycled, so the top drawable is set on every bind, null for videos, to
            // clear any thumbnail left from an earlier photo cell.
            item.setCompoundDrawablesWithIntrinsicBounds(null, thumb, null, null);
            return item;
        }
    };
}

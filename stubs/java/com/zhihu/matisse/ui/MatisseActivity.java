// Stand-in for Matisse's picker screen (Matisse is not served by any registry): a grid of the device's
// pictures (MediaStore) of the chosen types, with a camera item when capture is on; the user checks up to
// maxSelectable of them and confirms, and the file paths go back in Matisse.EXTRA_RESULT_SELECTION_PATH.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {

    private static final int SPAN_COUNT = 3;
    private static final int REQUEST_CAPTURE = 1;

    private SelectionSpec spec;
    private final List<Long> ids = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    /** Picked paths in picking order. */
    private final ArrayList<String> selected = new ArrayList<>();
    private File captureFile;
    private Button confirm;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        spec = SelectionSpec.getInstance();
        if (spec.themeId != 0) {
            setTheme(spec.themeId);
        }
        super.onCreate(savedInstanceState);
        setRequestedOrientation(spec.orientation);
        loadImages();

        final int cellSize = getResources().getDisplayMetrics().widthPixels / SPAN_COUNT;
        GridView grid = new GridView(this);
        grid.setNumColumns(SPAN_COUNT);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size() + (canCapture() ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = new FrameLayout(MatisseActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                int index = position - (canCapture() ? 1 : 0);
                if (index < 0) {
                    TextView camera = new TextView(MatisseActivity.this);
                    camera.setText("Camera");
                    camera.setGravity(Gravity.CENTER);
                    cell.addView(camera, new FrameLayout.LayoutParams(cellSize, cellSize));
                    return cell;
                }
                ImageView image = new ImageView(MatisseActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(cellSize, cellSize));
                spec.imageEngine.loadThumbnail(MatisseActivity.this, (int) (cellSize * spec.thumbnailScale), image,
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids.get(index)));
                CheckBox check = new CheckBox(MatisseActivity.this);
                check.setClickable(false);
                int order = selected.indexOf(paths.get(index));
                check.setChecked(order >= 0);
                if (spec.countable && order >= 0) {
                    check.setText(String.valueOf(order + 1));
                }
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                return cell;
            }
        };
        grid.setAdapter(adapter);
        // A tap on a picture toggles its selection here, while the library opens a full-screen
        // preview on a tap and toggles only from the check mark.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            int index = position - (canCapture() ? 1 : 0);
            if (index < 0) {
                capture();
            } else {
                toggle(paths.get(index));
            }
        });

        confirm = new Button(this);
        confirm.setOnClickListener(v -> finishWith(selected));
        updateConfirm();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (paths.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("No pictures");
            empty.setGravity(Gravity.CENTER);
            root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** The device's pictures of the chosen types, newest first. */
    private void loadImages() {
        // All pictures of the chosen types appear in one list, while the library groups them by
        // album and lets the user switch between albums.
        StringBuilder selection = new StringBuilder(MediaStore.Images.Media.MIME_TYPE + " IN (");
        String[] args = new String[spec.mimeTypes.size()];
        int i = 0;
        for (MimeType type : spec.mimeTypes) {
            selection.append(i == 0 ? "?" : ",?");
            args[i++] = type.toString();
        }
        selection.append(')');
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                selection.toString(), args, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
                paths.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
    }

    private void toggle(String path) {
        if (!selected.remove(path)) {
            if (selected.size() >= spec.maxSelectable) {
                Toast.makeText(this, "You can select up to " + spec.maxSelectable, Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    private void updateConfirm() {
        confirm.setText("OK (" + selected.size() + "/" + spec.maxSelectable + ")");
        confirm.setEnabled(!selected.isEmpty());
    }

    private boolean canCapture() {
        return spec.capture && spec.captureStrategy != null;
    }

    /** Takes a photo with the camera app into a new file shared through the strategy's FileProvider. */
    private void capture() {
        File dir = spec.captureStrategy.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        captureFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, spec.captureStrategy.authority, captureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "No camera app", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && captureFile != null) {
            ArrayList<String> captured = new ArrayList<>();
            captured.add(captureFile.getAbsolutePath());
            finishWith(captured);
        }
    }

    private void finishWith(ArrayList<String> result) {
        Intent data = new Intent();
        // Only the paths extra is filled, while the library also puts the picked items' content
        // Uris in a second result extra, which this stub leaves out.
        data.putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, result);
        setResult(RESULT_OK, data);
        finish();
    }
}

package com.elsaren.util.io;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.elsaren.ui.fragment.helper.FileOperationsListener;
import com.elsaren.util.Constants;
import com.elsaren.util.DeviceInfoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picking files for upload and reading them.
 */
public class FileUtils {

    /**
     * Opens the system picker for any openable file. The result comes back to the activity's
     * onActivityResult under Constants.PICK_FILE_REQUEST_CODE.
     */
    public static void openFilePickDialog(@NonNull Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), Constants.PICK_FILE_REQUEST_CODE);
    }

    /**
     * Hands the files of a picker's result (Constants.PICK_FILE_REQUEST_CODE) to the screen that
     * opened the picker, when it takes files (a ticket's comment or form).
     */
    public static void deliverPickedFiles(@NonNull Activity activity, @Nullable Fragment screen,
                                          int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == Constants.PICK_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null
                && screen instanceof FileOperationsListener) {
            try {
                List<File> files = getPickedFiles(activity, data);
                if (!files.isEmpty()) {
                    ((FileOperationsListener) screen).onFilePicked(new OnPickEvent(files));
                }
            } catch (IOException e) {
                DeviceInfoUtils.logException(e);
            }
        }
    }

    /**
     * The files of a picker's result: a file Uri is used where it is; other content is copied
     * under the app's cache, by the name its provider gives, since uploads read files.
     */
    public static List<File> getPickedFiles(@NonNull Context context, @NonNull Intent data) throws IOException {
        List<File> files = new ArrayList<>();
        Uri uri = data.getData();
        if (uri == null) {
            return files;
        }
        if ("file".equals(uri.getScheme())) {
            files.add(new File(uri.getPath()));
            return files;
        }
        String name = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        File file = new File(dir, new File(name).getName());
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        files.add(file);
        return files;
    }

    public static byte[] readFileToByteArray(@NonNull File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Files added to or removed from a picker; field is the picker view they belong to, once
     * known.
     */
    public static class OnPickEvent {
        private final List<File> files;
        private View field;

        public OnPickEvent(@NonNull List<File> files) {
            this.files = new ArrayList<>(files);
        }

        public OnPickEvent(@NonNull File file) {
            this(Collections.singletonList(file));
        }

        public List<File> getFiles() {
            return files;
        }

        public View getField() {
            return field;
        }

        public void setField(View field) {
            this.field = field;
        }
    }

    /**
     * Outcome of checking a picked file. A max size of 0 or less means no limit; a file that was
     * never checked counts as valid.
     */
    public static class ValidationInfo {
        private long actualSize;
        private long maxSize;

        public void setSize(long actualSize, long maxSize) {
            this.actualSize = actualSize;
            this.maxSize = maxSize;
        }

        public long getActualSize() {
            return actualSize;
        }

        public long getMaxSize() {
            return maxSize;
        }

        public boolean hasValidSize() {
            return maxSize <= 0 || actualSize <= maxSize;
        }

        public boolean valid() {
            return hasValidSize();
        }
    }
}

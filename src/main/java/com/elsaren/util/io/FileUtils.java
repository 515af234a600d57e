package com.elsaren.util.io;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.elsaren.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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

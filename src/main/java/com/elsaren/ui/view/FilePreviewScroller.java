/*
 * Shows a horizontal strip of picked local files, each as a name plus a thumbnail cropped to the
 * preview slot, or a type icon when no thumbnail can be made. The files list is the adapter's only
 * data source. addFiles appends files not already held, while removeFiles and removeFile delete
 * entries matched by equals. Each change notifies the adapter with exact positions and then
 * reports to the optional FileOperationsListener. A row's close button goes back through
 * removeFile, so removals by the user and by code take the same path.
 */
package com.elsaren.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.R;
import com.elsaren.ui.fragment.helper.FileOperationsListener;
import com.elsaren.util.UiUtil;
import com.elsaren.util.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePreviewScroller extends RecyclerView {
    /**
     * Read by the adapter by position; change it only through the add and remove methods so
     * adapter notifications stay in step.
     */
    private List<File> files;
    private FileOperationsListener listener;
    private Adapter adapter;

    public FilePreviewScroller(Context context) {
        super(context);
        initialize(context);
    }

    public FilePreviewScroller(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public FilePreviewScroller(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(final Context context) {
        files = new ArrayList<>();
        adapter = new Adapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);

        setHorizontalFadingEdgeEnabled(true);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                // Every item, the last included, gets the spacing dimension on its right edge.
                outRect.right = (int)context.getResources().getDimension(R.dimen.file_preview_image_spacing);
            }
        });

        setAdapter(adapter);
    }

    public FileOperationsListener getListener() {
        return listener;
    }

    public void setListener(FileOperationsListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list, not a copy; changing it directly skips adapter notification and
     * listener events.
     */
    public List<File> getFiles() {
        return files;
    }

    /**
     * Duplicates are checked with equals against files already held, not within the incoming list,
     * so a file given twice in one call is added twice. Example: held [a,b], incoming [b,c]
     * appends c and notifies insertion at 2 with count 1. The listener is called even when nothing
     * was added, with an empty event.
     */
    public boolean addFiles(List<File> files) {
        int initialSize = this.files.size();
        List<File> added = new ArrayList<>();
        for (File file : files) {
            if (!this.files.contains(file)) {
                added.add(file);
            }
        }

        this.files.addAll(added);
        adapter.notifyItemRangeInserted(initialSize, added.size());

        if (listener != null) {
            FileUtils.OnPickEvent event = new FileUtils.OnPickEvent(added);
            listener.onFilePicked(event);
        }

        return !added.isEmpty();
    }

    /**
     * Each match is notified at the index it held at that moment. Example: held [a,b,c], removing
     * [a,c] notifies 0 for a, then 1 for c, which has shifted there. Unlike addFiles, the listener
     * is called only if something was removed.
     */
    public boolean removeFiles(List<File> files) {
        List<File> removed = new ArrayList<>();

        for (File file : files) {
            int index = this.files.indexOf(file);
            if (index >= 0) {
                removed.add(file);
                this.files.remove(index);
                adapter.notifyItemRemoved(index);
            }
        }

        if (listener != null && !removed.isEmpty()) {
            FileUtils.OnPickEvent event = new FileUtils.OnPickEvent(removed);
            listener.onFileUnpicked(event);
        }

        return !removed.isEmpty();
    }

    /**
     * Returns false and reports nothing when the file is not held.
     */
    public boolean removeFile(File file) {
        boolean res;
        int index = files.indexOf(file);
        if (index < 0) {
            res = false;
        } else {
            files.remove(index);
            adapter.notifyItemRemoved(index);
            if (listener != null) {
                FileUtils.OnPickEvent event = new FileUtils.OnPickEvent(file);
                listener.onFileUnpicked(event);
            }
            res = true;
        }
        return res;
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_item_file_preview, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            File file = files.get(position);
            if (file != null) {
                holder.bind(file);
            }
        }

        @Override
        public int getItemCount() {
            return files == null ? 0 : files.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private File file;

        @Bind(R.id.name) TextView name;

        @Bind(R.id.preview) ImageView preview;

        /**
         * Read from the inflated layout params, so the layout's declared preview dimensions set
         * the crop ratio.
         */
        private int previewWidth;
        private int previewHeight;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            previewWidth = preview.getLayoutParams().width;
            previewHeight = preview.getLayoutParams().height;
        }

        @OnClick(R.id.close_btn)
        public void removeFile() {
            // Uses the file from the latest bind.
            FilePreviewScroller.this.removeFile(file);
        }

        public void bind(@NonNull File file) {
            this.file = file;
            this.name.setText(file.getName());

            // decodeFile returns null for a file it cannot decode, so crop then throws. That, or
            // any other decode or crop failure, lands in the catch, which shows a padded type icon
            // instead.
            try {
                preview.setImageBitmap(composePreview());
                preview.setPadding(0, 0, 0, 0);
            } catch (Exception e) {
                preview.setImageResource(getIconPlaceholderResource());
                preview.setPadding(
                        UiUtil.dpToPx(10, getContext()),
                        UiUtil.dpToPx(10, getContext()),
                        UiUtil.dpToPx(5, getContext()),
                        UiUtil.dpToPx(10, getContext()));
            }
        }

        private Bitmap composePreview() {
            // The whole file is decoded at full resolution in ARGB_8888 before cropping.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            return crop(BitmapFactory.decodeFile(file.getAbsolutePath(), options));
        }

        // Center-crops the bitmap to the preview's aspect ratio
        private Bitmap crop(Bitmap bitmap) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            double aspectRatio = previewWidth / (double)previewHeight;
            double bitmapRatio = bitmapWidth / (double)bitmapHeight;
            // Exact double comparison; the bitmap is returned uncropped only when the two ratios
            // are identical.
            if (aspectRatio == bitmapRatio) {
                return bitmap;
            }

            int newWidth;
            int newHeight;
            int xOffset;
            int yOffset;

            // Wider than the slot: keep full height and trim the width. Example: slot 100x50
            // (ratio 2), bitmap 400x100 (ratio 4) gives newWidth 200 and xOffset 100, the middle
            // 200x100. Otherwise keep full width: a 100x100 bitmap gives newHeight 50 and yOffset
            // 25.
            if (bitmapRatio > aspectRatio) {
                newWidth = (int)(bitmapHeight * aspectRatio);
                newHeight = bitmapHeight;
                xOffset = Math.abs(newWidth - bitmapWidth) / 2;
                yOffset = 0;
            }
            else {
                newWidth = bitmapWidth;
                newHeight = (int)(bitmapWidth / aspectRatio);
                xOffset = 0;
                yOffset = Math.abs(newHeight - bitmapHeight) / 2;
            }

            return Bitmap.createBitmap(bitmap, xOffset, yOffset, newWidth, newHeight);
        }

        @DrawableRes
        private int getIconPlaceholderResource() {
            // The extension is the text after the last dot, lower-cased, so "photo.JPG" gives
            // "jpg" and the image icon. With no dot, or with only a leading dot (index 0), the
            // extension is empty and the default icon is used.
            String extension = "";
            int index = file.getName().lastIndexOf('.');
            if (index > 0) {
                extension = file.getName().substring(index + 1);
            }

            extension = extension.toLowerCase();

            return "jpg".equals(extension) || "jpeg".equals(extension) ||
                    "gif".equals(extension) || "png".equals(extension) ? R.drawable.ic_file_placeholder_image :
                    "txt".equals(extension) || "rtf".equals(extension) || "log".equals(extension) ||
                            "pdf".equals(extension) || "doc".equals(extension) || "docx".equals(extension) ?
                            R.drawable.ic_file_placeholder_text : R.drawable.ic_file_placeholder_default;
        }
    }
}

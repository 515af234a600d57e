/*
 * Shows a vertical list of ticket attachments, one row per file, each row holding a single-line
 * name and a status icon. setFiles rebuilds all rows, and updateFileState finds a row by the file
 * id stored as its tag and makes it refresh from the download manager's status. Depending on that
 * status, a click on a row does nothing, opens the file, or asks the listener to open or download
 * it. When storage write permission is missing, the row is parked in pendingItems and permission
 * is requested; the host then calls resumePendingOperations to replay those clicks.
 */
package com.elsaren.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.profile.tickets.Ticket;
import com.elsaren.network.FileDownloadManager;
import com.elsaren.util.PermissionUtils;
import com.elsaren.util.UiUtil;
import com.elsaren.util.listeners.FileDownloadListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class FileListView extends LinearLayout {

    /**
     * Set only through setFiles, and must be non-null there because redraw calls size() on it.
     */
    private List<Ticket.File> files;

    /**
     * Without a listener, clicks on rows that are not yet downloaded do nothing, not even the
     * permission request.
     */
    private FileDownloadListener listener;

    /**
     * Applied as a pixel size with COMPLEX_UNIT_PX; the default is 14dp in pixels, and the styled
     * attribute at index 0 overrides it.
     */
    private int textSize;

    private int textColor;

    private FileDownloadManager downloadManager;

    /**
     * One instance shared by every row's name view; zero width with weight 1 makes the name fill
     * whatever the icon leaves.
     */
    private LinearLayout.LayoutParams fileNameLayoutParams;

    private LinearLayout.LayoutParams fileIconLayoutParams;

    /**
     * Rows whose click waits for storage permission; created lazily, and as a set it holds a row
     * clicked twice only once.
     */
    private Set<Item> pendingItems;

    public FileListView(Context context) {
        this(context, null);
    }

    public FileListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize(context, attrs, defStyleAttr);
    }

    private void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(VERTICAL);
        downloadManager = MeldalorApplication.getDownloadManager();
        fileNameLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        fileNameLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        // The icon is 14x17 dp with a 16dp left margin separating it from the name.
        fileIconLayoutParams = new LinearLayout.LayoutParams(UiUtil.dpToPx(14, context), UiUtil.dpToPx(17, context));
        fileIconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        fileIconLayoutParams.setMargins(UiUtil.dpToPx(16, context), 0, 0, 0);

        textSize = UiUtil.dpToPx(14, context);
        textColor = ContextCompat.getColor(context, R.color.font_default);

        // Styled attributes only override the defaults when attrs exist (inflation from XML); the
        // TypedArray is recycled in finally even if reading fails.
        if (attrs != null) {
            TypedArray array = null;
            try {
                array = context.obtainStyledAttributes(attrs, R.styleable.FileListView);
                textSize = array.getDimensionPixelSize(0, textSize);
                textColor = array.getColor(1, textColor);
            } finally {
                if (array != null) {
                    array.recycle();
                }
            }
        }
    }

    /**
     * Inserts a 1dp divider at index 0 with 8dp below it. setFiles calls redraw, which removes all
     * children, so a divider added before setFiles is lost; call this afterwards.
     */
    public void showTopDivider(@ColorRes int color) {
        View divider = new View(getContext());
        divider.setBackgroundResource(color);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(1, getContext()));
        params.setMargins(0, 0, 0, UiUtil.dpToPx(8, getContext()));
        addView(divider, 0, params);
    }

    public void setFiles(List<Ticket.File> files) {
        this.files = files;
        redraw();
    }

    public void setListener(FileDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * findViewWithTag compares tags with equals against the file id; events without a file, or for
     * files not shown, are ignored.
     */
    public void updateFileState(FileDownloadManager.DownloadEvent event) {
        if (event.getFile() != null) {
            View child = findViewWithTag(event.getFile().getId());
            if (child != null && child instanceof FileListView.Item) {
                ((FileListView.Item)child).update();
            }
        }
    }

    /**
     * Each replay re-checks permission. If permission is still denied, the row is already in the
     * set so adding it again changes nothing, and iterator.remove then drops it, so the set always
     * ends empty.
     */
    public void resumePendingOperations() {
        if (pendingItems != null) {
            Iterator<Item> iterator = pendingItems.iterator();
            while (iterator.hasNext()) {
                Item item = iterator.next();
                item.onClick(item);
                iterator.remove();
            }
        }
    }

    /**
     * All rows except the last get 6dp bottom padding, so the spacing falls only between rows;
     * each row is tagged with its file id for updateFileState.
     */
    private void redraw() {
        removeAllViews();
        for (int i = 0; i < files.size(); i++) {
            Ticket.File file = files.get(i);
            FileListView.Item child = new FileListView.Item(getContext(), file);
            child.setTag(file.getId());
            if (i < files.size() - 1) {
                child.setPadding(0, 0, 0, UiUtil.dpToPx(6, getContext()));
            }
            addView(child);
        }
    }

    /**
     * Inner class, so each row reads the outer textSize, textColor, shared layout params,
     * downloadManager, listener and pendingItems.
     */
    private class Item extends LinearLayout implements OnClickListener {

        private final Ticket.File file;

        private TextView fileName;
        private ImageView fileIcon;


        public Item(Context context, Ticket.File file) {
            super(context);
            this.file = file;

            initialize(context);
        }

        private void initialize(Context context) {
            fileName = new TextView(context);
            fileIcon = new ImageView(context);

            update();
        }

        /**
         * Called at construction and on every download event. Status 1 clears the click handler,
         * status 2 opens the local file, and any other value makes the row its own handler.
         */
        public void update() {
            fileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            fileName.setTextColor(textColor);
            fileName.setSingleLine();
            fileName.setEllipsize(TextUtils.TruncateAt.END);

            fileIcon.setColorFilter(Color.parseColor("#BBC7CD"));

            switch(downloadManager.checkFileStatus(file)) {
                // downloading
                case 1:
                    fileIcon.setImageResource(R.drawable.download_animated);
                    setOnClickListener(null);
                    break;

                // already downloaded
                case 2:
                    fileIcon.setImageResource(R.drawable.ic_file_placeholder_default);
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadManager.open(getContext(), file);
                        }
                    });
                    break;

                default:
                    fileIcon.setImageResource(R.drawable.download_full);
                    setOnClickListener(this);
            }

            // Children are removed before being added again because addView throws for a child
            // that already has a parent, which would happen on every update after the first.
            removeAllViews();
            addView(fileName, fileNameLayoutParams);
            addView(fileIcon, fileIconLayoutParams);

            fileName.setText(file.getName());
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (ContextCompat.checkSelfPermission(getContext(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    listener.onOpenOrDownload(file);
                } else if (getContext() instanceof Activity) {
                    if (pendingItems == null) {
                        pendingItems = new HashSet<>();
                    }
                    pendingItems.add(this);
                    PermissionUtils.requestStorageWritePermission((Activity)getContext());
                }
            }
        }
    }
}

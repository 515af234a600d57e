/*
 * A file-attachment form field. Tapping the non-focusable text field opens a file pick dialog,
 * picked files appear in a FilePreviewScroller, and the preview's pick and unpick events are
 * stamped with this field and passed to an outside FileOperationsListener. maxSize is read only by
 * validateFile, which checks a file's length against it. Helper texts, errors and the hint are
 * drawn on the text field as in the other inputs, but validation limits are not applied.
 */
package com.elsaren.ui.view.input;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import butterknife.Bind;

import com.elsaren.R;
import com.elsaren.model.profile.general.Field;
import com.elsaren.ui.fragment.helper.FileOperationsListener;
import com.elsaren.ui.view.FilePreviewScroller;
import com.elsaren.util.io.FileUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;

public class FormInputFilePicker extends AbstractFormInputView implements FileOperationsListener {

    /**
     * Compared with File.length(), so it is in bytes. It stays 0 until setMaxSize is called.
     */
    private long maxSize;

    private FileOperationsListener listener;

    @Bind(R.id.input)
    MaterialEditText input;

    @Bind(R.id.preview)
    FilePreviewScroller preview;

    public FormInputFilePicker(@NonNull Context context) {
        super(context);
    }

    public FormInputFilePicker(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormInputFilePicker(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize(final Context context, AttributeSet attrs) {
        // input and preview are used below, so they must already be bound when super.initialize
        // returns.
        super.initialize(context, attrs);

        // Because the field is not focusable, a tap reaches the click listener instead of starting
        // text entry.
        input.setFocusable(false);
        input.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the view to have been inflated with an Activity context. Any
                // other context makes the click throw ClassCastException.
                FileUtils.openFilePickDialog((Activity) context);
                onPickerOpened();
                input.clearFocus();
            }
        });
        input.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.dialog_drawable_padding));
        input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_paperclip, 0);

        // The preview reports picks and removals to this view, which forwards them through its own
        // listener.
        preview.setListener(this);
    }

    public long getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    public void setListener(FileOperationsListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_filepicker;
    }

    @Override
    protected void renderHelperTexts() {
        input.setHelperText(helperTexts.isEmpty() ? null : TextUtils.join("\n", helperTexts));
    }

    @Override
    protected void renderErrors() {
        input.setError(errors.isEmpty() ? null : TextUtils.join("\n", errors));
    }

    @Override
    public CharSequence getHint() {
        return input.getHint();
    }

    @Override
    public void setHint(CharSequence hint) {
        input.setHint(hint);
        input.setFloatingLabelText(hint);
    }

    @Override
    public void setValidation(Field.Validation validation) {

    }

    /**
     * An empty hook that runs on every tap right after the pick dialog is requested. Subclasses
     * can override it.
     */
    public void onPickerOpened() {}

    /**
     * Adds the picked files to the preview and reveals it only when addFiles returns true.
     * Otherwise, visibility is left as it was.
     */
    public void pickFiles(FileUtils.OnPickEvent pick) {
        if (preview.addFiles(pick.getFiles())) {
            preview.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onFilePicked(FileUtils.OnPickEvent event) {
        // Without an outside listener the event goes nowhere. With one, the event is first stamped
        // with this field so the receiver can tell which picker sent it.
        if (listener != null) {
            event.setField(this);
            listener.onFilePicked(event);
        }
    }

    @Override
    public void onFileUnpicked(FileUtils.OnPickEvent event) {
        if (listener != null) {
            event.setField(this);
            listener.onFileUnpicked(event);
        }

        // The preview is hidden once its last file is removed, whether or not a listener is set.
        if (preview.getFiles().isEmpty()) {
            preview.setVisibility(GONE);
        }
    }

    public FileUtils.ValidationInfo validateFile(File currentFile) {
        FileUtils.ValidationInfo validationInfo = new FileUtils.ValidationInfo();
        // A null file yields a default ValidationInfo with no size recorded.
        if (currentFile != null) {
            validationInfo.setSize(currentFile.length(), maxSize);
        }
        return validationInfo;
    }
}

package com.elsaren.ui.fragment.tickets;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.R;
import com.elsaren.model.core.BaseTicketResponse;
import com.elsaren.model.profile.general.Field;
import com.elsaren.model.profile.general.Form;
import com.elsaren.model.profile.tickets.TicketCatalog;
import com.elsaren.model.profile.tickets.TicketPostFormResponse;
import com.elsaren.model.profile.tickets.TicketType;
import com.elsaren.network.request.tickets.TicketFileUploadRequest;
import com.elsaren.network.request.tickets.TicketPostFormRequest;
import com.elsaren.network.request.tickets.TicketRequestType;
import com.elsaren.ui.activity.WebActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.helper.FileOperationsListener;
import com.elsaren.ui.fragment.helper.FormManager;
import com.elsaren.ui.fragment.tablet.TabletDialogFragment;
import com.elsaren.ui.view.BetProgressDialog;
import com.elsaren.ui.view.input.AbstractFormInputView;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.RequestMaker;
import com.elsaren.util.UiUtil;
import com.elsaren.util.io.FileUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.File;
import java.util.Set;

/**
 * The form of a new support ticket (or of a resumed draft) for the theme the user picked. Files
 * picked in the form are uploaded one by one first; the form then goes out with their ids, and the
 * server answers with the new ticket, a follow-up form, a redirect or field errors.
 */
public class TicketFormFragment extends BaseSpiceFragment implements RequestMaker, FileOperationsListener {

    private NestedScrollView scroller;
    private View submitButton;
    private View progressBar;

    private FormManager formManager;
    private FormManager.FieldSet fieldSet;
    private TicketRequestType requestType = TicketRequestType.GENERAL;
    private ProgressDialog progressDialog;

    /**
     * The theme carries the form to fill in and its name, which becomes the title.
     */
    public static TicketFormFragment forTheme(TicketType theme, TicketRequestType requestType) {
        TicketFormFragment fragment = new TicketFormFragment();
        Bundle args = new Bundle();
        args.putSerializable("TicketTheme", theme);
        args.putSerializable("TicketsTypes", requestType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_form, null);
        scroller = ButterKnife.findById(view, R.id.form_scroller);
        submitButton = ButterKnife.findById(view, R.id.submit_button);
        progressBar = ButterKnife.findById(view, R.id.loading_progress_bar);
        LinearLayout formContainer = ButterKnife.findById(view, R.id.form_container);

        TicketType theme = (TicketType) getArguments().getSerializable("TicketTheme");
        if (getArguments().getSerializable("TicketsTypes") != null) {
            requestType = (TicketRequestType) getArguments().getSerializable("TicketsTypes");
        }

        formManager = new FormManager(getActivity(), formContainer, this, null, null);
        if (theme != null && theme.getForm() != null) {
            formManager.populateViews(theme.getForm());
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    @Override
    public String getTitle() {
        TicketType theme = (TicketType) getArguments().getSerializable("TicketTheme");
        return theme == null || TextUtils.isEmpty(theme.getName()) ? getString(R.string.string_Request) : theme.getName();
    }

    @Override
    public void onStop() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Validates the form and sends it. Each pass uploads at most one picked file that has no id
     * yet and returns; the upload's success records the id and submits again, so the form itself
     * goes out on the pass where every file has its id.
     */
    public void submit() {
        if (formManager.getForm() == null) {
            return;
        }
        UiUtil.hideKeyboard(getActivity());
        fieldSet = formManager.collectAndValidate(fieldSet, scroller);
        if (fieldSet == null) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.error_FormValidation)
                    .content(R.string.general_PleaseRevise)
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .show();
            return;
        }
        if (!fieldSet.getFileValidationErrors().isEmpty()) {
            StringBuilder errors = new StringBuilder();
            for (File file : fieldSet.getFileValidationErrors().keySet()) {
                FileUtils.ValidationInfo info = fieldSet.getFileValidationErrors().get(file);
                if (!info.hasValidSize()) {
                    errors.append(String.format(getString(R.string.error_FileTooLarge), file.getName(),
                            UiUtil.bytesToHumanReadable(info.getActualSize()), UiUtil.bytesToHumanReadable(info.getMaxSize()))).append('\n');
                }
            }
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.general_Attention)
                    .content(errors.toString())
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .show();
            return;
        }
        for (Set<File> files : fieldSet.getFilesMapper().values()) {
            for (File file : files) {
                if (!fieldSet.idAssigned(file)) {
                    makeRequest(new TicketFileUploadRequest(requestType, file));
                    return;
                }
            }
        }
        makeRequest(new TicketPostFormRequest(requestType, fieldSet.getParams(true), formManager.getForm().getAction()));
    }

    @Override
    public void makeRequest(SpiceRequest request) {
        if (progressDialog == null) {
            progressDialog = new BetProgressDialog(getActivity());
        }
        if (request instanceof TicketFileUploadRequest) {
            File file = ((TicketFileUploadRequest) request).getFile();
            progressDialog.setMessage(String.format(getString(R.string.string_ProgressUploadingFile), file.getName()));
            progressDialog.show();
            ticketsSpiceManager.execute(request, null, -1L, new TicketFileUploadRequestListener((TicketFileUploadRequest) request));
        } else if (request instanceof TicketPostFormRequest) {
            // The button stays locked while the form is out, so it cannot be sent twice.
            submitButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            ticketsSpiceManager.execute(request, null, -1L, new TicketPostFormRequestListener((TicketPostFormRequest) request));
        }
    }

    @Override
    public void onFilePicked(FileUtils.OnPickEvent event) {
        formManager.pickFile(event);
    }

    @Override
    public void onFileUnpicked(FileUtils.OnPickEvent event) {
        formManager.onFileUnpicked(event);
    }

    /**
     * Leaves the form and asks the screen below to reload, as the ticket list has changed.
     */
    private void close() {
        getActivity().getIntent().putExtra("RefreshKey", true);
        if (DeviceInfoUtils.isTablet(getActivity())) {
            if (getParentFragment() instanceof TabletDialogFragment) {
                ((TabletDialogFragment) getParentFragment()).popBackstackAndUpdate();
            }
        } else {
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
    }

    private void showFragment(Fragment fragment) {
        if (DeviceInfoUtils.isTablet(getActivity())) {
            ((TabletBaseActivity) getActivity()).showDialog(fragment, false);
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(this)
                    .add(R.id.container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    private void showMessage(String title, String content) {
        new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(content)
                .positiveText(R.string.general_Ok)
                .cancelable(false)
                .show();
    }

    public class TicketPostFormRequestListener extends BaseSpiceFragment.BaseTicketRequestListener<TicketPostFormResponse> {

        private final TicketPostFormRequest request;

        public TicketPostFormRequestListener(TicketPostFormRequest request) {
            this.request = request;
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        @Override
        public void onRequestComplete() {
            submitButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void success(TicketPostFormResponse response) {
            long ticketId = response.getContent() == null ? 0 : response.getContent().getTicketId();
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.general_Success)
                    .content(String.format(getString(R.string.string_TicketCreated), ticketId))
                    .positiveText(R.string.general_Ok)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            close();
                        }
                    })
                    .cancelable(false)
                    .show();
        }

        @Override
        public boolean handleError(TicketPostFormResponse response) {
            switch (response.getErrorCode()) {
                case BaseTicketResponse.ERR_PROCESS_NEW_FORM:
                    // The server wants more: its next form replaces this one, and one marked for
                    // auto-posting goes out at once.
                    Form form = response.getContent() == null ? null : response.getContent().getForm();
                    if (form != null) {
                        fieldSet = null;
                        formManager.populateViews(form);
                        if (form.isAutoPost()) {
                            submit();
                        }
                    }
                    break;
                case BaseTicketResponse.ERR_REDIRECTION:
                    if (!TextUtils.isEmpty(response.getLocation())) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("Url", response.getLocation());
                        startActivity(intent);
                    }
                    close();
                    break;
                case BaseTicketResponse.ERR_VALIDATION_FAILED:
                    showFieldErrors(response);
                    break;
                case BaseTicketResponse.ERR_ACTIVE_TICKET_EXISTS:
                    final long activeTicketId = response.getContent() == null ? 0 : response.getContent().getActiveTicketId();
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.general_Attention)
                            .content(TextUtils.isEmpty(response.getErrorMessage())
                                    ? String.format(getString(R.string.string_TicketActiveExists), activeTicketId)
                                    : response.getErrorMessage())
                            .positiveText(R.string.general_Yes)
                            .negativeText(R.string.general_No)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    if (activeTicketId != 0) {
                                        showFragment(TicketDetailsFragment.forTicket(activeTicketId, requestType));
                                    }
                                }
                            })
                            .cancelable(false)
                            .show();
                    break;
                default:
                    showMessage(getString(R.string.general_Attention),
                            String.format(getString(R.string.error_ErrorFmt), response.getErrorCode(), response.getErrorMessage()));
            }
            return true;
        }

        /**
         * Each listed field gets its error under its input, and all of them are listed in one
         * dialog; the first field found takes the focus.
         */
        private void showFieldErrors(TicketPostFormResponse response) {
            StringBuilder errors = new StringBuilder();
            View first = null;
            if (response.getFields() != null) {
                for (Field field : response.getFields()) {
                    View view = formManager.findViewWithTag(field.getName());
                    if (view instanceof AbstractFormInputView) {
                        ((AbstractFormInputView) view).addError(field.getError());
                        if (first == null) {
                            first = view;
                        }
                    }
                    errors.append(String.format(getString(R.string.error_FieldValidation),
                            formManager.getForm().getCaptionByName(field.getName()), field.getError())).append('\n');
                }
            }
            showMessage(getString(R.string.error_FormValidation), errors.toString());
            if (first != null) {
                first.requestFocus();
            }
        }

        @Override
        public void handleNoConnection() {
            showMessage(getString(R.string.general_Attention), getString(R.string.error_NoInternetConnection));
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            DeviceInfoUtils.logException(spiceException);
            showMessage(getString(R.string.general_Attention), getString(R.string.error_ServerError));
        }
    }

    /**
     * A finished upload records the file's id and submits again for the next file or the form.
     */
    private class TicketFileUploadRequestListener extends BaseTicketRequestListener<TicketCatalog> {

        private final TicketFileUploadRequest request;

        TicketFileUploadRequestListener(TicketFileUploadRequest request) {
            this.request = request;
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        @Override
        public void success(TicketCatalog response) {
            progressDialog.hide();
            if (fieldSet != null) {
                fieldSet.assignId(request.getFile(), response.getContent().getId());
            }
            submit();
        }

        @Override
        public boolean handleError(TicketCatalog response) {
            progressDialog.hide();
            showMessage(getString(R.string.general_Attention),
                    String.format(getString(R.string.error_ErrorFmt), response.getErrorCode(), response.getErrorMessage()));
            return true;
        }

        @Override
        public void handleNoConnection() {
            progressDialog.hide();
            showMessage(getString(R.string.general_Attention), getString(R.string.error_NoInternetConnection));
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            DeviceInfoUtils.logException(spiceException);
            progressDialog.hide();
            showMessage(getString(R.string.general_Attention), getString(R.string.error_ServerError));
        }
    }
}

/*
 * A fragment for writing a comment on a ticket, attaching files and posting it. Sending runs as a
 * loop. tryToSendComment walks the previewed files, uploads the first one that has no cached
 * server id, and returns. The upload listener stores that id in fileIds and calls tryToSendComment
 * again, until every file has an id and the comment post is made. makeRequest is the single entry
 * for both request kinds; it shows the shared progress dialog and executes the request on
 * ticketsSpiceManager. On tablets the attach action is an icon on the parent TabletDialogFragment;
 * on phones it is an options menu item.
 */
package com.elsaren.ui.fragment.tickets;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.R;
import com.elsaren.model.profile.tickets.Ticket;
import com.elsaren.model.profile.tickets.TicketCatalog;
import com.elsaren.model.profile.tickets.TicketPostCommentResponse;
import com.elsaren.network.request.tickets.TicketFileUploadRequest;
import com.elsaren.network.request.tickets.TicketPostCommentRequest;
import com.elsaren.network.request.tickets.TicketRequestType;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.helper.FileOperationsListener;
import com.elsaren.ui.fragment.helper.NavigatorOnClickListener;
import com.elsaren.ui.fragment.tablet.TabletDialogFragment;
import com.elsaren.ui.view.BetProgressDialog;
import com.elsaren.ui.view.FilePreviewScroller;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.NonfatalException;
import com.elsaren.util.RequestMaker;
import com.elsaren.util.UiUtil;
import com.elsaren.util.io.FileUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketCommentFragment extends BaseSpiceFragment implements RequestMaker, FileOperationsListener,
        NavigatorOnClickListener {

    @Bind(R.id.comment_input) EditText comment;
    @Bind(R.id.send_btn) View sendBtn;
    @Bind(R.id.preview) FilePreviewScroller preview;
    /**
     * Created lazily on the first request and reused for every upload and post. The post listener
     * dismisses it, while the upload listener only hides it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set only on tablets. It holds the attach icon that the parent dialog returned, keyed by its
     * menu id; it stays null on phones.
     */
    @Nullable
    private Map<Integer, ImageView> menuItems;

    private Ticket ticket;
    /**
     * Defaults to GENERAL and is replaced in onCreateView by the argument; it is passed to every
     * upload and post request.
     */
    private TicketRequestType requestType = TicketRequestType.GENERAL;
    /**
     * Server ids of files already uploaded, keyed by File. Entries are only ever added, so a
     * second press of send after a failed upload skips the files that already succeeded.
     */
    private final Map<File, String> fileIds = new HashMap<>();

    /**
     * Stores the ticket and request type as serializable arguments under "Ticket" and
     * "TicketsTypes", the keys onCreateView reads back.
     */
    public static TicketCommentFragment forTicket(final TicketRequestType requestType, final Ticket ticket) {
        final TicketCommentFragment fragment = new TicketCommentFragment();
        final Bundle args = new Bundle();
        args.putSerializable("Ticket", ticket);
        args.putSerializable("TicketsTypes", requestType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_comment, null);
        ButterKnife.bind(this, v);
        // This reads the arguments directly, so the fragment must be created with arguments, as
        // forTicket does.
        ticket = (Ticket)getArguments().getSerializable("Ticket");
        // Listener handed to the preview. After a pick it shows the scroller only if the scroller
        // holds files; after an unpick it removes the event's files and hides the scroller once it
        // is empty.
        preview.setListener(new FileOperationsListener() {
            @Override
            public void onFilePicked(FileUtils.OnPickEvent pickEvent) {
                preview.setVisibility(preview.getFiles().isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFileUnpicked(FileUtils.OnPickEvent pickEvent) {
                preview.removeFiles(pickEvent.getFiles());
                preview.setVisibility(preview.getFiles().isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
        if (getArguments() != null) {
            requestType = (TicketRequestType)getArguments().getSerializable("TicketsTypes");
        }
        // Must run after binding. On tablets it needs the parent fragment and registers this
        // fragment as its navigator listener.
        restoreMenu();
        return v;
    }

    /**
     * On tablets the parent fragment is cast to TabletDialogFragment, so the fragment must be
     * hosted by one there. On phones the options menu callbacks below handle the attach item
     * instead.
     */
    private void restoreMenu() {
        if (DeviceInfoUtils.isTablet(getActivity())) {
            menuItems = new HashMap<>();
            final TabletDialogFragment parentDialog = (TabletDialogFragment)getParentFragment();
            parentDialog.setListener(this);
            menuItems.put(R.id.item_attach_file, parentDialog.addMenuItem(R.drawable.ic_paperclip, R.id.item_attach_file));
        } else {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.string_Requests);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu so that only the comment menu shows.
        menu.clear();
        inflater.inflate(R.menu.comment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than attach fall through to the default handling; attach takes the same path
        // as the tablet navigator.
        if (item.getItemId() != R.id.item_attach_file)
            return super.onOptionsItemSelected(item);
        onNavigatorItemPicked(item.getItemId());
        return true;
    }

    @Override
    public void onNavigatorItemPicked(int id) {
        // Shared by the phone options menu and the tablet parent dialog. Any id other than attach
        // throws, and attach is the only item this fragment adds on tablets.
        switch (id) {
            case R.id.item_attach_file:
                FileUtils.openFilePickDialog(getActivity());
                break;
            default:
                throw new IllegalStateException("Unknown id: " + id);
        }
    }

    /**
     * Called first by the send button and again after each successful upload. Example with files A
     * and B and an empty cache: the first call uploads A and returns. A's success caches its id
     * and calls again; this call finds A's id and uploads B. B's success calls once more, which
     * collects both ids in preview order and posts the comment.
     */
    @OnClick(R.id.send_btn)
    public void tryToSendComment() {
        // Empty text stops here with a non-cancelable warning before any upload starts; text made
        // only of spaces is not empty and passes.
        if (TextUtils.isEmpty(comment.getText().toString())) {
            new MaterialDialog.Builder(getActivity())
                    .content(getActivity().getString(R.string.warning_EmptyComment))
                    .positiveText(getActivity().getString(R.string.general_Ok))
                    .cancelable(false)
                    .show();
            return;
        }
        boolean filesAttached = !preview.getFiles().isEmpty();
        // Stays null when no file is attached, so the post request then gets null rather than an
        // empty list.
        List<String> fileIds = null;
        if (filesAttached) {
            fileIds = new ArrayList<>();
            for (File file: preview.getFiles()) {
                // Upload files one by one; the upload listener calls back here when done
                if (!this.fileIds.containsKey(file)) {
                    makeRequest(new TicketFileUploadRequest(requestType, file));
                    // Returning defers the post to a later call made once this file's id is
                    // cached.
                    return;
                } else {
                    fileIds.add(this.fileIds.get(file));
                }
            }
        }
        makeRequest(new TicketPostCommentRequest(requestType, ticket, comment.getText().toString(), fileIds));
    }

    @Override
    public void makeRequest(SpiceRequest request) {
        // One dialog serves both request kinds for the fragment's lifetime; each request only
        // changes its message and shows it.
        if (progressDialog == null) {
            progressDialog = new BetProgressDialog(getActivity());
        }
        if (request instanceof TicketPostCommentRequest) {
            // The input is locked and the keyboard hidden only for the post. onUpdateEnded
            // restores the input whichever way the post ends.
            comment.setFocusable(false);
            UiUtil.hideKeyboard(getActivity());
            progressDialog.setMessage(getString(R.string.string_ProgressSendingComment));
            progressDialog.show();
            // A null cache key means RoboSpice does not cache the result.
            ticketsSpiceManager.execute(request, null, -1L, new TicketPostCommentRequestListener((TicketPostCommentRequest)request));
        } else if (request instanceof TicketFileUploadRequest) {
            final File file = ((TicketFileUploadRequest)request).getFile();
            // The progress message is filled with the current file's name, so it changes as each
            // file in turn is uploaded.
            progressDialog.setMessage(String.format(getString(R.string.string_ProgressUploadingFile), file.getName()));
            progressDialog.show();
            ticketsSpiceManager.execute(request, null, -1L, new TicketFileUploadRequestListener((TicketFileUploadRequest) request));
        }
    }

    @Override
    public void onFilePicked(FileUtils.OnPickEvent pickEvent) {
        // Adds the picked files to the preview, whose file list tryToSendComment later walks.
        preview.addFiles(pickEvent.getFiles());
    }

    @Override
    public void onFileUnpicked(FileUtils.OnPickEvent pickEvent) {
        preview.removeFiles(pickEvent.getFiles());
    }

    /**
     * Handles the result of the comment post. Every outcome calls onUpdateEnded first, which
     * closes the progress dialog and unlocks the input.
     */
    public class TicketPostCommentRequestListener extends BaseSpiceFragment.BaseTicketRequestListener<TicketPostCommentResponse> {
        private TicketPostCommentRequest request;

        public TicketPostCommentRequestListener(TicketPostCommentRequest request) {
            this.request = request;
        }

        @Override
        public boolean retry() {
            // Resubmits the same request object through makeRequest, so the dialog and the input
            // lock are applied again.
            makeRequest(request);
            return true;
        }

        @Override
        public void success(TicketPostCommentResponse ticketPostCommentResponse) {
            onUpdateEnded();
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.general_Attention)
                    .content(R.string.string_CommentSent)
                    .positiveText(getActivity().getResources()
                            .getString(R.string.general_Ok))
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // When the success dialog closes, the RefreshKey extra is set to true
                            // on the activity's intent before leaving. Tablets pop the parent
                            // dialog's back stack, and only when the parent is a
                            // TabletDialogFragment; phones pop the activity's fragment back stack
                            // immediately.
                            if (DeviceInfoUtils.isTablet(getActivity())) {
                                if (getParentFragment() != null && getParentFragment() instanceof TabletDialogFragment) {
                                    getActivity().getIntent().putExtra("RefreshKey", true);
                                    ((TabletDialogFragment)getParentFragment()).popBackstackAndUpdate();
                                }
                            } else {
                                getActivity().getIntent().putExtra("RefreshKey", true);
                                getActivity().getSupportFragmentManager().popBackStackImmediate();
                            }
                        }
                    })
                    .cancelable(false)
                    .show();
        }

        @Override
        public boolean handleError(TicketPostCommentResponse uriTicketPostCommentResponse) {
            onUpdateEnded();
            // Logs the failed response as a nonfatal exception, then shows the server's own error
            // message.
            DeviceInfoUtils.logException(new NonfatalException(uriTicketPostCommentResponse));

            new MaterialDialog.Builder(getActivity())
                    .title(R.string.general_Attention)
                    .content(uriTicketPostCommentResponse.getErrorMessage())
                    .positiveText(getActivity().getResources()
                            .getString(R.string.general_Ok))
                    .cancelable(false)
                    .show();
            // The error is reported as handled once the dialog is shown.
            return true;
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            onUpdateEnded();
            DeviceInfoUtils.logException(spiceException);
            new MaterialDialog.Builder(getActivity())
                    .content(R.string.error_ServerError)
                    .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                    .cancelable(false)
                    .show();
        }

        @Override
        public void handleNoConnection() {
            onUpdateEnded();
            new MaterialDialog.Builder(getActivity())
                    .content(R.string.error_NoInternetConnection)
                    .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                    .cancelable(false)
                    .show();

        }

        /**
         * Undoes what makeRequest set up for the post: dismisses the dialog if it is showing, then
         * makes the input focusable and focused again.
         */
        private void onUpdateEnded() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            comment.setFocusable(true);
            comment.requestFocus();
        }
    }

    /**
     * Handles one file upload. On success it caches the returned id and re-enters
     * tryToSendComment, which either uploads the next file or posts the comment. The error paths
     * only hide the dialog and leave the cache unchanged, so pressing send again resumes from the
     * file that failed.
     */
    private class TicketFileUploadRequestListener extends BaseTicketRequestListener<TicketCatalog> {

        private TicketFileUploadRequest request;
        private File file;

        public TicketFileUploadRequestListener(final TicketFileUploadRequest request) {
            this.request = request;
            this.file = request.getFile();
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        @Override
        public void success(TicketCatalog response) {
            final String id = response.getContent().getId();
            // Keyed by the same File object that the preview returns, so the next tryToSendComment
            // call finds it with containsKey.
            fileIds.put(file, id);
            tryToSendComment();
        }

        @Override
        public boolean handleError(TicketCatalog ticketCatalog) {
            // Hides rather than dismisses; the same dialog instance is shown again by the next
            // request.
            progressDialog.hide();
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.general_Attention)
                    .content(String.format(getString(R.string.error_ErrorFmt),
                                           ticketCatalog.getErrorCode(),
                                           ticketCatalog.getErrorMessage()))
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .show();
            return true;
        }

        @Override
        public void handleNoConnection() {
            progressDialog.hide();
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.general_Attention)
                    .content(R.string.error_NoInternetConnection)
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .show();
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            // Only the network exception path logs; the error and no-connection paths just show a
            // dialog.
            DeviceInfoUtils.logException(spiceException);
            progressDialog.hide();
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.general_Attention)
                    .content(R.string.error_ServerError)
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .show();
        }
    }
}

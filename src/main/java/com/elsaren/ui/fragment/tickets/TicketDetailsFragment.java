/*
 * Shows one ticket's details: a header child fragment above a list, plus floating buttons to add a
 * comment or resume a draft. Each onStart sends a details request by ticket id. Its listener
 * stores the ticket, sets a new adapter and updates the header, then derives the header's scroll
 * flags and the buttons' visibility from that data. Resuming a draft blocks the screen with a
 * progress dialog and opens a ticket form on success. While started, the fragment listens on the
 * default EventBus and forwards download and permission events to the header and adapter, and a
 * RefreshKey boolean on the activity intent triggers reloads.
 */
package com.elsaren.ui.fragment.tickets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.profile.tickets.Ticket;
import com.elsaren.model.profile.tickets.TicketCatalog;
import com.elsaren.model.profile.tickets.TicketDetails;
import com.elsaren.model.profile.tickets.TicketStatus;
import com.elsaren.network.FileDownloadManager;
import com.elsaren.network.FileDownloadService;
import com.elsaren.network.request.tickets.TicketDetailsRequest;
import com.elsaren.network.request.tickets.TicketRequestType;
import com.elsaren.network.request.tickets.TicketResumeDraftRequest;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.adapter.tickets.TicketDetailsAdapter;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.view.DividerItemDecoration;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.util.AuthSessionUpdater;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.PermissionUtils;
import com.elsaren.util.RequestMaker;
import com.elsaren.util.listeners.FileDownloadListener;
import com.github.clans.fab.FloatingActionButton;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import de.greenrobot.event.EventBus;

public class TicketDetailsFragment extends BaseSpiceFragment implements RequestMaker, FileDownloadListener {

    /**
     * Replaced from the arguments in onCreateView, where it becomes null if the bundle lacks the
     * TicketsTypes key; the refresh paths check for that.
     */
    private TicketRequestType requestType = TicketRequestType.GENERAL;
    /**
     * Zero means no ticket: onStart and the refresh paths send no request, and getTitle falls back
     * to the parent title.
     */
    private long ticketId;
    /**
     * Set only by a successful details load; while it is null both buttons stay invisible and
     * their clicks do nothing.
     */
    private Ticket ticket;

    @Bind(R.id.overlay) OverlayView overlayView;
    @Bind(R.id.list) RecyclerView recyclerView;
    @Bind(R.id.new_comment_btn) FloatingActionButton newCommentBtn;
    @Bind(R.id.resume_draft_btn) FloatingActionButton resumeDraftBtn;

    /**
     * Looked up in onViewCreated; success and resetScrollingBehavior use it without a null check,
     * so the layout must supply a fragment under R.id.header.
     */
    private TicketDetailsHeaderFragment header;
    /**
     * Replaced on every resume-draft request; onStop dismisses whichever instance is current if it
     * is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Restored from TicketDetailsKey, the argument that a successful load writes.
     */
    private TicketDetails details;

    public static TicketDetailsFragment forTicket(long ticket, TicketRequestType requestType) {
        TicketDetailsFragment fragment = new TicketDetailsFragment();
        Bundle args = new Bundle();
        args.putLong("Ticket", ticket);
        args.putSerializable("TicketsTypes", requestType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        // A ticket id of 1234 gives the title "1234"; an id of 0 keeps the parent's title.
        return ticketId == 0 ? super.getTitle() : Long.toString(ticketId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_details, null);
        ButterKnife.bind(this, view);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.id.icon, R.id.name));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        // Arguments are read after binding; without them ticketId stays 0 and requestType keeps
        // GENERAL.
        if (getArguments() != null) {
            ticketId = getArguments().getLong("Ticket");
            details = (TicketDetails) getArguments().getSerializable("TicketDetailsKey");
            requestType = (TicketRequestType) getArguments().getSerializable("TicketsTypes");
        }

        newCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ticket != null) {
                    Fragment currentFragment = TicketCommentFragment.forTicket(requestType, ticket);
                    // On tablets the comment form opens as a dialog; on phones the current
                    // container fragment is hidden and the form is added over it on the back
                    // stack, so Back returns to this screen.
                    if (DeviceInfoUtils.isTablet(getActivity())) {
                        ((TabletBaseActivity) getActivity()).showDialog(currentFragment, false);
                    } else {
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.container))
                                .add(R.id.container, currentFragment)
                                .addToBackStack(null)
                                .commit();
                    }
                }
            }
        });

        resumeDraftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ticket != null) {
                    // Sent through makeRequest so the blocking progress dialog is shown first.
                    makeRequest(new TicketResumeDraftRequest(requestType, ticket));
                }
            }
        });

        // Created up front so onStop always has a dialog to check, even before any draft request.
        progressDialog = new ProgressDialog(getContext());
        return view;
    }

    @Override
    public void onAttach(@Nullable Context context) {
        super.onAttach(context);
        // Rebuilds the activity's options menu for this fragment; onStart repeats it.
        if (context instanceof Activity) {
            ((Activity) context).invalidateOptionsMenu();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        header = (TicketDetailsHeaderFragment) getChildFragmentManager().findFragmentById(R.id.header);
    }

    @Override
    public void onBackstackChange() {
        super.onBackstackChange();

        // Reads and then clears the flag, so setting it once causes one reload here.
        boolean refresh = getActivity().getIntent().getBooleanExtra("RefreshKey", false);
        getActivity().getIntent().putExtra("RefreshKey", false);

        if (refresh && ticketId != 0 && requestType != null) {
            makeRequest(new TicketDetailsRequest(requestType, ticketId));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only becoming visible matters here; the flag is read but not cleared, so it stays set
        // for the next back-stack change.
        if (!hidden) {
            boolean refresh = getActivity().getIntent().getBooleanExtra("RefreshKey", false);
            if (refresh && ticketId != 0 && requestType != null) {
                makeRequest(new TicketDetailsRequest(requestType, ticketId));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (ticketId != 0) {
            makeRequest(new TicketDetailsRequest(requestType, ticketId));
        }
        getActivity().invalidateOptionsMenu();
        // Paired with the unregister at the start of onStop, so the onEvent methods run only while
        // the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregisters before the superclass call, and dismisses a showing progress dialog so no
        // dialog window stays up after the fragment stops.
        EventBus.getDefault().unregister(this);
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        super.onStop();
    }

    @Override
    public void makeRequest(SpiceRequest request) {
        // Dispatches on the request's type; a request of any other type is ignored.
        if (request instanceof TicketDetailsRequest) {
            overlayView.showProgress();
            // A null cache key and an expiry of -1 are passed, with a listener that keeps the
            // request for retries; the overlay progress stays until that listener hides it or
            // shows a result.
            ticketsSpiceManager.execute(request, null, -1L, new TicketDetailsRequestListener((TicketDetailsRequest) request));
        } else if (request instanceof TicketResumeDraftRequest) {
            // A fresh non-cancelable dialog blocks input until the listener's onRequestComplete
            // hides it.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.general_PleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            ticketsSpiceManager.execute(request, null, -1L, new TicketResumeDraftRequestListener((TicketResumeDraftRequest) request));
        }
    }

    /**
     * Lets the header scroll away only when the list has items. With three items the flags become
     * SCROLL | ENTER_ALWAYS, so the header hides when scrolling down and returns on any upward
     * scroll; with no adapter or zero items the flags are 0 and the header stays fixed.
     */
    private void resetScrollingBehavior() {
        // This local shadows the header field and is null when the child fragment has no view yet.
        View header = this.header.getView();
        if (header != null) {
            AppBarLayout.LayoutParams headerParams = (AppBarLayout.LayoutParams) header.getLayoutParams();
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
                headerParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            } else {
                headerParams.setScrollFlags(0);
            }
        }
    }

    private void resetFabVisibility() {
        // No ticket hides both buttons; a DRAFT status shows only resume; any other status,
        // including a null one, shows only new comment.
        if (ticket == null) {
            newCommentBtn.setVisibility(View.INVISIBLE);
            resumeDraftBtn.setVisibility(View.INVISIBLE);
        } else {
            TicketStatus status = ticket.getStatusAsObject();
            if (status == TicketStatus.DRAFT) {
                newCommentBtn.setVisibility(View.INVISIBLE);
                resumeDraftBtn.setVisibility(View.VISIBLE);
            } else {
                newCommentBtn.setVisibility(View.VISIBLE);
                resumeDraftBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onOpenOrDownload(Ticket.File file) {
        FileDownloadManager fileDowloadManager = MeldalorApplication.getDownloadManager();
        if (!fileDowloadManager.open(getContext(), file)) {
            FileDownloadService.download(getActivity().getApplicationContext(), requestType, file);
        }
    }

    /**
     * EventBus delivers download events here, and the same event goes to both the header's preview
     * and the list adapter.
     */
    public void onEvent(FileDownloadManager.DownloadEvent event) {
        if (header != null) {
            header.updateFileState(event);
        }
        // Only a TicketDetailsAdapter receives the update; any other adapter is left alone.
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof TicketDetailsAdapter) {
            TicketDetailsAdapter adapter = (TicketDetailsAdapter) recyclerView.getAdapter();
            adapter.updateFileState(event);
        }
    }

    public void onEvent(PermissionUtils.PermissionGranted event) {
        // Only grants with request code 31 resume pending file operations; other codes are
        // ignored.
        if (event.getRequestCode() == 31) {
            if (header != null) {
                header.resumePendingOperations();
            }
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof TicketDetailsAdapter) {
                TicketDetailsAdapter adapter = (TicketDetailsAdapter) recyclerView.getAdapter();
                adapter.resumePendingOperations();
            }
        }
    }

    /**
     * Makes the same tablet-dialog or phone-back-stack choice as the new comment button, but with
     * a named back-stack entry; the only caller passes null.
     */
    private void showFragment(Fragment fragment, String backStackStateName) {
        if (DeviceInfoUtils.isTablet(getActivity())) {
            ((TabletBaseActivity) getActivity()).showDialog(fragment, false);
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.container))
                    .add(R.id.container, fragment)
                    .addToBackStack(backStackStateName)
                    .commit();
        }
    }

    /**
     * Handles the details response and keeps the request, so that retry and a refreshed session
     * can send it again.
     */
    public class TicketDetailsRequestListener extends BaseTicketRequestListener<TicketDetails> {

        private TicketDetailsRequest request;

        public TicketDetailsRequestListener(TicketDetailsRequest request) {
            this.request = request;
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        @Override
        public void success(TicketDetails details) {
            // Order matters here: ticket is set before resetFabVisibility reads it, and the
            // adapter is set before resetScrollingBehavior counts its items.
            ticket = details.getTicket();

            TicketDetailsAdapter adapter = new TicketDetailsAdapter(getActivity(), details, TicketDetailsFragment.this);
            recyclerView.setAdapter(adapter);
            header.update(details);
            resetScrollingBehavior();
            // Saving the details in the arguments lets onCreateView restore them when the view is
            // rebuilt.
            getArguments().putSerializable("TicketDetailsKey", details);
            resetFabVisibility();

            recyclerView.setVisibility(View.VISIBLE);
            overlayView.hideAll();
        }

        @Override
        public boolean handleAuthError() {
            // Refreshes the session and retries on success; on failure only a toast is shown, and
            // the overlay is left as it was.
            new AuthSessionUpdater() {
                @Override
                public void onSuccess() {
                    retry();
                }

                @Override
                public void onFail() {
                    Toast.makeText(getActivity(), R.string.error_SessionExpired, Toast.LENGTH_LONG).show();
                }
            }.update(getActivity(), getAuthSpiceManager());
            return true;
        }

        @Override
        public boolean handleError(TicketDetails details) {
            // With error code 0 only the message is shown; a code such as 5 appends a second line
            // formatted from the code and the message.
            StringBuilder content = new StringBuilder(details.getErrorMessage());
            if (details.getErrorCode() != 0) {
                content.append('\n').append(String.format(getString(R.string.error_ErrorFmt), details.getErrorCode(), details.getErrorMessage()));
            }
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.error_ServerError)
                    .content(content.toString())
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .show();
            // Leaves this screen at once by popping the back stack, while the error dialog stays
            // up.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
            return true;
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            // Hides the list and shows a server error in the overlay; handleNoConnection does the
            // same with the no-connection text.
            overlayView.showResult(R.string.error_ServerError, R.drawable.connection_lost);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        public void handleNoConnection() {
            overlayView.showResult(R.string.error_NoInternetConnection, R.drawable.connection_lost);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the resume-draft response, which returns a catalog for the ticket form.
     */
    public class TicketResumeDraftRequestListener extends BaseTicketRequestListener<TicketCatalog> {

        private TicketResumeDraftRequest request;

        public TicketResumeDraftRequestListener(TicketResumeDraftRequest request) {
            this.request = request;
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        @Override
        public void success(TicketCatalog catalog) {
            // Opens the form built from the catalog content, using the same tablet or phone choice
            // as the other screens.
            showFragment(TicketFormFragment.forTheme(catalog.getContent(), requestType), null);
        }

        @Override
        public boolean handleError(TicketCatalog catalog) {
            // Error code 300 is handled the same way as a successful response
            if (catalog.getErrorCode() == 300) {
                success(catalog);
            } else {
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.general_Attention)
                        .content(String.format(getString(R.string.error_ErrorFmt), catalog.getErrorCode(), catalog.getErrorMessage()))
                        .positiveText(R.string.general_Ok)
                        .cancelable(false)
                        .show();
            }
            return true;
        }

        @Override
        public void handleNoConnection() {
            // Network problems only show a dialog here; unlike the details listener, nothing on
            // this screen changes.
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.general_Attention)
                    .content(R.string.error_NoInternetConnection)
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .show();
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.general_Attention)
                    .content(R.string.error_ServerError)
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .show();
        }

        @Override
        public void onRequestComplete() {
            // Hides the blocking dialog once the base listener reports completion.
            progressDialog.hide();
        }
    }
}

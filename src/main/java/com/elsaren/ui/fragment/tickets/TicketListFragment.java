/*
 * Shows one of three lists in a RecyclerView, chosen by the RequestType stored in the fragment
 * arguments: a filtered, date-paged ticket list, the catalog of ticket types, or the themes of one
 * type. update builds the matching request, and makeRequest runs it on ticketsSpiceManager while
 * the list is hidden behind the overlay's progress. The inner listeners then install an adapter,
 * append a page, or show an empty or error result on the overlay. Reaching the bottom asks the
 * filter to lower its date range and fetches the next page with appending on. When a catalog
 * answer carries a form, the form fragment opens, and formReceived makes this fragment pop itself
 * once it is shown again.
 */
package com.elsaren.ui.fragment.tickets;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.R;
import com.elsaren.model.profile.tickets.Ticket;
import com.elsaren.model.profile.tickets.TicketCatalog;
import com.elsaren.model.profile.tickets.TicketList;
import com.elsaren.model.profile.tickets.TicketPostFormResponse;
import com.elsaren.model.profile.tickets.TicketStatus;
import com.elsaren.model.profile.tickets.TicketType;
import com.elsaren.network.request.tickets.TicketCatalogRequest;
import com.elsaren.network.request.tickets.TicketCloseRequest;
import com.elsaren.network.request.tickets.TicketFilterBody;
import com.elsaren.network.request.tickets.TicketFilterRequest;
import com.elsaren.network.request.tickets.TicketRequestType;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.adapter.tickets.TicketCatalogAdapter;
import com.elsaren.ui.adapter.tickets.TicketListAdapter;
import com.elsaren.ui.fragment.AbstractLoadableListFragment;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.helper.Collapsable;
import com.elsaren.ui.fragment.tablet.TabletDialogFragment;
import com.elsaren.ui.view.DividerItemDecoration;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.RequestMaker;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import java.util.Set;

public class TicketListFragment extends AbstractLoadableListFragment implements RequestMaker, TicketCallback, Collapsable {

    /**
     * Selects what update loads and how getTitle names the screen; it is read from the
     * "RequestType" argument in onCreateView, which throws if that argument is absent.
     */
    private enum RequestType {
        TICKETS_LIST,
        TICKET_TYPES,
        TICKET_THEMES,
        TICKET_DETAILS
    }

    /**
     * Set by setFilter. When true, onBottomReached fetches nothing and the list listener does not
     * re-enable loading through scroll.
     */
    private boolean loadingDisabled;
    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.overlay)
    OverlayView overlayView;

    private ProgressDialog progressDialog;

    private RequestType requestType;
    /**
     * Filled lazily by getTicketFilterBody, from the "TicketsFilter" argument or the default. It
     * is replaced by setFilter and reset on a refresh intent. onBottomReached calls lowerDateRange
     * on it before copying it into each page request.
     */
    @Nullable
    private TicketFilterBody filter;
    /**
     * Set once a catalog response carries a form. It stops onStart from reloading and makes
     * onHiddenChanged pop this fragment when it becomes visible again.
     */
    private boolean formReceived;

    public TicketListFragment() {
        //need empty
    }

    /**
     * A null filter falls back to the default on first use, and a missing request type falls back
     * to GENERAL in getRequestType.
     */
    public static TicketListFragment forTickets(TicketRequestType ticketRequestType, TicketFilterBody filter) {
        TicketListFragment fragment = new TicketListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("RequestType", RequestType.TICKETS_LIST);
        arguments.putSerializable("TicketsFilter", filter);
        arguments.putSerializable("TicketsTypes", ticketRequestType);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Opens the type catalog; picking a type then calls showThemesByType, which opens forThemes
     * for that type.
     */
    public static TicketListFragment forTypes(TicketRequestType requestType) {
        TicketListFragment fragment = new TicketListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("RequestType", RequestType.TICKET_TYPES);
        arguments.putSerializable("TicketsTypes", requestType);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The type is kept both to request its themes in update and to title the screen in getTitle.
     */
    public static TicketListFragment forThemes(TicketRequestType requestType, TicketType ticketType) {
        TicketListFragment fragment = new TicketListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("RequestType", RequestType.TICKET_THEMES);
        arguments.putSerializable("TicketsTypes", requestType);
        arguments.putSerializable("TicketsThemesForType", ticketType);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ticket_list, null);
        ButterKnife.bind(this, rootView);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.id.icon, R.id.name));
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Resolved when the view is created, so a fragment built without one of the factories
        // fails at that point with an IllegalStateException.
        if (getArguments() != null && getArguments().getSerializable("RequestType") != null)
            requestType = (RequestType) getArguments().getSerializable("RequestType");
        else throw new IllegalStateException("Request type must be specified when creating this fragment");
        // Replaced by a new dialog each time a close request is made; onStop dismisses whichever
        // one is showing.
        progressDialog = new ProgressDialog(getContext());

        // Scroll loading is set up only when loadingThroughScrollInitialized reports false.
        if (!loadingThroughScrollInitialized()) {
            initializeLoadingThroughScroll(linearLayoutManager, recyclerView);
        }
        return rootView;
    }


    /**
     * Falls back to GENERAL when the "TicketsTypes" argument is missing. Every request and child
     * fragment created here is given this value.
     */
    private TicketRequestType getRequestType() {
        TicketRequestType type = (TicketRequestType) getArguments().getSerializable("TicketsTypes");
        if (type == null)
            type = TicketRequestType.GENERAL;
        return type;
    }

    /**
     * Returns the cached filter. On first use it fills the cache from the "TicketsFilter"
     * argument, then from TicketFilterBody.getDefault(), so forTickets with a null filter behaves
     * like the default filter.
     */
    private TicketFilterBody getTicketFilterBody() {
        if (filter == null) {
            filter = (TicketFilterBody) getArguments().getSerializable("TicketsFilter");
            if (filter == null) {
                filter = TicketFilterBody.getDefault();
            }
        }
        return filter;
    }

    @Override
    public String getTitle() {
        String title;
        // Ticket lists and the type catalog share the generic requests title. A theme list uses
        // its type's name, or the generic title if the type is missing. Any other value uses the
        // base title.
        switch (requestType) {
            case TICKETS_LIST:
            case TICKET_TYPES: {
                title = getString(R.string.string_Requests);
                break;
            }
            case TICKET_THEMES: {
                TicketType ticketType = (TicketType) getArguments().getSerializable("TicketsThemesForType");
                title = ticketType != null ? ticketType.getName() : getString(R.string.string_Requests);
                break;
            }
            default:
                title = super.getTitle();
        }
        return title;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only when no adapter holds data yet. Once a form was received, the catalog is not
        // requested again on later starts.
        if (recyclerView.getAdapter() == null && !formReceived) {
            update(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A close request may still have its progress dialog showing when the fragment stops; it
        // is dismissed here, and onRequestComplete later only hides it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When the fragment returns after a form was opened from it, it removes itself instead
            // of showing again: on tablets through the dialog's back stack, on phones through the
            // activity's back stack.
            if (formReceived) {
                if (DeviceInfoUtils.isTablet(getActivity())) {
                    // Posted: this is called within the dialog's pop of the form, which cannot
                    // start another.
                    final TabletDialogFragment dialog = ((TabletBaseActivity) getActivity()).getDialog();
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.popBackstackAndUpdate();
                        }
                    });
                } else if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            } else if (recyclerView.getVisibility() == View.VISIBLE) {
                // Clears a leftover overlay only when the list itself is displayed; a hidden list
                // keeps its error or empty message.
                overlayView.hideAll();
            }
        }
    }

    /**
     * Requests data when forced, when no adapter exists yet, or when the activity's intent has the
     * "RefreshKey" extra set. The request kind follows requestType. This method only reads the
     * extra, so while it stays set, every call refreshes and resets the filter again. Example:
     * onStart calls update(false) with no adapter, so a TICKETS_LIST fragment sends one
     * TicketFilterRequest.
     */
    public void update(boolean force) {
        // a refresh request resets the filter to defaults, keeping the selected statuses
        boolean refresh = getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("RefreshKey", false);
        if (refresh) {
            // The selected statuses are saved before the default replaces the filter and are then
            // copied onto it. If either the old statuses or the default is null, the default is
            // kept unchanged.
            Set<TicketStatus> statuses = filter == null ? null : filter.getStatuses();
            filter = TicketFilterBody.getDefault();
            if (filter != null && statuses != null)
                filter.setStatuses(statuses.toArray(new TicketStatus[statuses.size()]));
        }
        if (refresh || force || recyclerView.getAdapter() == null) {
            switch (requestType) {
                case TICKETS_LIST: {
                    // The filter is resolved here on first use, so a setFilter call made before
                    // the first update takes effect.
                    TicketFilterRequest request = new TicketFilterRequest(getRequestType(), getTicketFilterBody());
                    makeRequest(request);
                    break;
                }
                case TICKET_TYPES: {
                    TicketCatalogRequest request = new TicketCatalogRequest(getRequestType());
                    makeRequest(request);
                    break;
                }
                case TICKET_THEMES: {
                    // The type saved by forThemes; the catalog request is built with it to fetch
                    // that type's themes.
                    TicketType ticketType = (TicketType) getArguments().getSerializable("TicketsThemesForType");
                    TicketCatalogRequest request = new TicketCatalogRequest(getRequestType(), ticketType);
                    makeRequest(request);
                    break;
                }
            }
        }
    }

    /**
     * Stores a new TicketFilterBody built from the given one, not the caller's object, and records
     * whether scroll paging is off. No request is sent here; the next update or onBottomReached
     * uses the stored filter.
     */
    public void setFilter(@Nullable TicketFilterBody filter, boolean disableLoadingThroughScroll) {
        this.filter = new TicketFilterBody(filter);
        this.loadingDisabled = disableLoadingThroughScroll;
    }

    @Override
    public void detalizeTicket(Ticket ticket) {
        // Null tickets are ignored. The details fragment gets the ticket id and this fragment's
        // request type.
        if (ticket != null)
            showFragment(TicketDetailsFragment.forTicket(ticket.getId(), getRequestType()), null);
    }

    @Override
    public void closeTicket(Ticket ticket) {
        if (ticket != null) {
            // Goes through makeRequest, which shows a blocking progress dialog. On success the
            // listener marks the ticket CLOSED in the adapter.
            makeRequest(new TicketCloseRequest(getRequestType(), ticket));
        }
    }

    @Override
    public void showThemesByType(TicketType type) {
        if (type != null) {
            // Opens a new instance of this fragment in theme mode for the chosen type, on top of
            // the current screen.
            showFragment(forThemes(getRequestType(), type), null);
        }
    }

    @Override
    public void makeRequest(final SpiceRequest request) {
        if (request instanceof TicketFilterRequest) {
            recyclerView.setVisibility(View.GONE);
            overlayView.showProgress();
            // A first-page load: appending is off, so success replaces any adapter.
            ticketsSpiceManager.execute(request,
                    null, -1, new TicketFilterRequestListener((TicketFilterRequest) request, false));

        } else if (request instanceof TicketCatalogRequest) {
            recyclerView.setVisibility(View.GONE);
            overlayView.showProgress();
            ticketsSpiceManager.execute(request,
                    null, -1, new TicketCatalogRequestListener((TicketCatalogRequest) request));

        } else if (request instanceof TicketCloseRequest) {
            // A fresh dialog is made for each close request, and onRequestComplete hides the one
            // held in the field.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.general_PleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            ticketsSpiceManager.execute(request,
                    null, -1, new TicketCloseRequestListener((TicketCloseRequest) request));
        }
    }

    @Override
    public float getCollapsedWeight() {
        return 0.4f;
    }

    @Override
    public boolean shouldAnimateCollapsing() {
        return true;
    }

    @Override
    protected void onBottomReached() {
        if (!loadingDisabled) {
            TicketFilterBody filterBody = getTicketFilterBody();
            if (filterBody.lowerDateRange()) {
                // The request gets a separate TicketFilterBody built from the current one, so the
                // cached filter stays the object that later pages lower.
                TicketFilterRequest request = new TicketFilterRequest(getRequestType(), new TicketFilterBody(filterBody));
                ticketsSpiceManager.execute(request, null, -1,
                        new TicketFilterRequestListener(request, true));
            } else {
                // Posted through the view's handler; when the view has no handler, nothing is
                // posted and scroll loading stays on.
                Handler handler = recyclerView.getHandler();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            disableLoadingThroughScroll();
                        }
                    });
                }
                // One item counts as empty here, as it does in onUpdateEnded.
                if (recyclerView.getAdapter().getItemCount() == 1) {
                    recyclerView.setVisibility(View.GONE);
                    overlayView.showResult(R.string.error_EmptyHistory);
                }
            }
        }
    }

    @Override
    protected OverlayView getOverlayView() {
        return overlayView;
    }


    /**
     * Tablets show the fragment in the activity's dialog. Phones hide the fragment currently in
     * R.id.container, add the new one there and push the change on the back stack, so Back shows
     * this list again.
     */
    private void showFragment(Fragment fragment, String backstackStateName) {
        if (DeviceInfoUtils.isTablet(getActivity())) {
            ((TabletBaseActivity) getActivity()).showDialog(fragment, false);
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.container))
                    .add(R.id.container, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(backstackStateName)
                    .commit();
        }
    }


    /**
     * Handles one TicketFilterRequest. shouldAppendNewTickets separates a first page, which
     * replaces the adapter, from a paging request, which appends to it.
     */
    public class TicketFilterRequestListener extends BaseSpiceFragment.BaseTicketRequestListener<TicketList> {

        private final boolean shouldAppendNewTickets;
        private final TicketFilterRequest request;

        public TicketFilterRequestListener(TicketFilterRequest request, boolean shouldAppendNewTickets) {
            this.request = request;
            this.shouldAppendNewTickets = shouldAppendNewTickets;
        }

        @Override
        public boolean retry() {
            // A failed page is re-run as a page, with only the overlay progress shown. A failed
            // first load goes through makeRequest, which hides the list again.
            if (shouldAppendNewTickets) {
                overlayView.showProgress();
                ticketsSpiceManager.execute(request, null, -1,
                        new TicketFilterRequestListener(request, true));
            } else {
                makeRequest(request);
            }
            return true;
        }

        @Override
        public void success(final TicketList tickets) {
            // Responses that arrive while the fragment is hidden are dropped without touching the
            // views.
            if (!isHidden()) {
                // A non-zero error code inside a successful response is shown on the overlay with
                // the server's message, or with the generic error if that message is empty. The
                // list becomes INVISIBLE here, not GONE.
                if (tickets.getErrorCode() != 0) {
                    overlayView.showResult(TextUtils.isEmpty(tickets.getErrorMessage()) ? getString(R.string.error_ServerError) : tickets.getErrorMessage(), R.drawable.connection_lost);
                    recyclerView.setVisibility(View.INVISIBLE);
                } else {
                    // Replaces the content when this is a first-page request, or when no adapter
                    // exists yet, even for a response sent with appending on.
                    if (recyclerView.getAdapter() == null || !shouldAppendNewTickets) {
                        if (tickets.getTickets() != null && !tickets.getTickets().isEmpty()) {
                            final TicketListAdapter adapter = new TicketListAdapter(getActivity(), TicketListFragment.this, tickets.getTickets());
                            // The adapter is set in a posted runnable, so onUpdateEnded runs after
                            // the list has its adapter and counts its items.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.setAdapter(adapter);
                                    overlayView.hideAll();
                                    recyclerView.setVisibility(View.VISIBLE);
                                    onUpdateEnded(tickets);
                                }
                            });
                        } else {
                            // An empty or missing first page clears the adapter, and onUpdateEnded
                            // then shows the empty-history message.
                            recyclerView.setAdapter(null);
                            onUpdateEnded(tickets);
                        }

                    } else if (recyclerView.getAdapter() instanceof TicketListAdapter) {
                        if (tickets.getTickets().isEmpty()) { //new tickets list is empty -- we reached the bottom of the list
                            onBottomReached();
                        } else {
                            TicketListAdapter adapter = (TicketListAdapter) recyclerView.getAdapter();
                            adapter.append(tickets);
                        }
                        onUpdateEnded(tickets);
                    }
                    // Runs after each error-free response unless setFilter turned paging off. For
                    // an empty page, onBottomReached may already have posted
                    // disableLoadingThroughScroll, which runs after this call and so wins.
                    if (!loadingDisabled) enableLoadingThroughScroll();
                }
            }
        }

        /**
         * Shows the empty-history message when there is no adapter or the adapter holds a single
         * item; otherwise it shows the list and clears the overlay. Example: a first page with no
         * tickets sets the adapter to null, so the message appears.
         */
        public void onUpdateEnded(TicketList tickets) {
            if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 1) {
                recyclerView.setVisibility(View.GONE);
                overlayView.showResult(R.string.error_EmptyHistory);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                overlayView.hideAll();
            }
        }

        @Override
        public boolean handleError(TicketList tickets) {
            // Formats the error code and message when the response carries a non-zero code. A null
            // response or a zero code falls back to the generic server error.
            overlayView.showResult(tickets != null && tickets.getErrorCode() != 0
                    ? String.format(getString(R.string.error_ErrorFmt), tickets.getErrorCode(), tickets.getErrorMessage())
                    : getString(R.string.error_ServerError), R.drawable.connection_lost);
            recyclerView.setVisibility(View.GONE);
            return true;
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            // A transport failure or a missing connection shows its own message without an error
            // code and hides the list.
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
     * Loads the type catalog or the themes of one type. A response that carries a form opens the
     * form instead of a list.
     */
    public class TicketCatalogRequestListener extends BaseSpiceFragment.BaseTicketRequestListener<TicketCatalog> {

        private final TicketCatalogRequest request;
        private final TicketType ticketType;

        public TicketCatalogRequestListener(TicketCatalogRequest request) {
            this.request = request;
            this.ticketType = request.getTicketType();
        }

        @Override
        public boolean retry() {
            // Retrying goes through makeRequest, so the list is hidden behind the progress overlay
            // again.
            makeRequest(request);
            return true;
        }

        @Override
        public void success(final TicketCatalog catalog) {
            if (!isHidden()) {
                // Without a form, the content is a list to pick from and becomes the adapter. With
                // a form, the form fragment is shown for that content.
                if (catalog.getContent().getForm() == null) {
                    final TicketCatalogAdapter adapter = new TicketCatalogAdapter(getActivity(), TicketListFragment.this, catalog);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setAdapter(adapter);
                            onUpdateEnded(catalog);
                        }
                    });
                } else {
                    // Set before the form is shown, so that when this fragment becomes visible
                    // again onHiddenChanged pops it instead of showing the catalog.
                    formReceived = true;
                    showFragment(TicketFormFragment.forTheme(catalog.getContent(), getRequestType()), null);
                    overlayView.hideAll();
                }
            }
        }

        public void onUpdateEnded(TicketCatalog catalog) {
            // Emptiness is judged from the catalog's types, not from the adapter's item count.
            if (catalog.getTypes().isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                overlayView.showResult(R.string.error_EmptyHistory);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                overlayView.hideAll();
            }
        }

        @Override
        public boolean handleError(TicketCatalog catalog) {
            overlayView.showResult(catalog != null && catalog.getErrorCode() != 0
                    ? String.format(getString(R.string.error_ErrorFmt), catalog.getErrorCode(), catalog.getErrorMessage())
                    : getString(R.string.error_ServerError), R.drawable.connection_lost);
            recyclerView.setVisibility(View.GONE);
            return true;
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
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
     * Reports the result of closing one ticket in dialogs, leaving the list's overlay untouched.
     */
    public class TicketCloseRequestListener extends BaseSpiceFragment.BaseTicketRequestListener<TicketPostFormResponse> {

        private final TicketCloseRequest request;

        public TicketCloseRequestListener(TicketCloseRequest request) {
            this.request = request;
        }

        @Override
        public void success(TicketPostFormResponse response) {
            // The confirmation names the closed ticket by the id returned in the response.
            new MaterialDialog
                    .Builder(getContext())
                    .title(getString(R.string.general_Success))
                    .content(String.format(getString(R.string.string_TicketClosed), response.getContent().getTicketId()))
                    .positiveText(getString(R.string.general_Ok))
                    .cancelable(false)
                    .show();
            // recyclerView is null after unbind, and only a ticket list adapter holds rows to
            // update; the row is found by the id the server returned.
            if (recyclerView != null && recyclerView.getAdapter() instanceof TicketListAdapter) {
                TicketListAdapter adapter = (TicketListAdapter) recyclerView.getAdapter();
                adapter.changeTicketStatus(response.getContent().getTicketId(), TicketStatus.CLOSED);
            }
        }

        @Override
        public boolean handleError(TicketPostFormResponse response) {
            // Close failures are reported in modal dialogs that need an explicit OK, and the
            // ticket's row keeps its status.
            new MaterialDialog
                    .Builder(getActivity())
                    .title(R.string.general_Attention)
                    .content(String.format(getString(R.string.error_ErrorFmt), response.getErrorCode(), response.getErrorMessage()))
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .show();
            return true;
        }

        @Override
        public void handleNoConnection() {
            new MaterialDialog
                    .Builder(getActivity())
                    .title(R.string.general_Attention)
                    .content(R.string.error_NoInternetConnection)
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .show();
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            new MaterialDialog
                    .Builder(getActivity())
                    .title(R.string.general_Attention)
                    .content(R.string.error_ServerError)
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .show();
        }

        @Override
        public boolean retry() {
            // Retrying goes through makeRequest, which opens a new progress dialog for the new
            // attempt.
            makeRequest(request);
            return true;
        }

        @Override
        public void onRequestComplete() {
            // Hides, without dismissing, the dialog currently held in progressDialog.
            progressDialog.hide();
        }
    }
}

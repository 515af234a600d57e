/*
 * Shows two tabbed lists of tickets, general and withdrawal, with filter and new-request actions
 * that act on both. onCreateView builds both TicketListFragment pages from one shared filter and
 * wires them into a ViewPager and a tab layout. Menu entries go onto a parent tablet dialog or
 * into the options menu. The filter dialog edits a working filter in FilterView and, on
 * confirmation, pushes the result to both lists. Intent extras can ask for one ticket to be
 * opened; onBackstackChange removes them while visible, so later checks no longer find them.
 */
package com.elsaren.ui.fragment.tickets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.R;
import com.elsaren.model.profile.tickets.Ticket;
import com.elsaren.model.profile.tickets.TicketStatus;
import com.elsaren.network.request.tickets.TicketFilterBody;
import com.elsaren.network.request.tickets.TicketRequestType;
import com.elsaren.ui.activity.MeldalorBaseActivity;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.helper.Collapsable;
import com.elsaren.ui.fragment.helper.NavigatorOnClickListener;
import com.elsaren.ui.fragment.tablet.TabletDialogFragment;
import com.elsaren.ui.view.CountdownToolbar;
import com.elsaren.ui.view.ExtendedTabLayout;
import com.elsaren.ui.view.input.FormInputView;
import com.elsaren.util.DeviceInfoUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class TicketsFragment extends BaseSpiceFragment implements Collapsable, NavigatorOnClickListener {

    @Bind(R.id.pager)
    ViewPager pager;

    /**
     * Null when the layout has no tab pane; onCreateView then borrows the activity's tab layout on
     * phones, and on tablets it stays null.
     */
    @Nullable
    @Bind(R.id.tab_pane)
    ExtendedTabLayout tabLayout;

    // Contents of tab pages
    private TicketListFragment generalTicketsFragment;
    /**
     * Both page fields are overwritten by instantiateItem with the instances the pager actually
     * shows, so later update and detalize calls reach the live pages.
     */
    private TicketListFragment withdrawalTicketsFragment;
    /**
     * Set by the page listener on each tab selection and passed to the new-request screen;
     * getRequestType reads the arguments only while this is null.
     */
    private TicketRequestType type;

    /**
     * Filled lazily by getTicketFilterBody, then replaced each time the filter dialog is confirmed
     * with a valid status selection.
     */
    @Nullable private TicketFilterBody filter;
    /**
     * Icon views added to the parent tablet dialog, keyed by menu item id; only filled on tablets.
     */
    @Nullable private Map<Integer, ImageView> menuItems;

    /**
     * Both values go into the arguments bundle. Either may be null: getTicketFilterBody falls back
     * to the default filter and getRequestType to GENERAL.
     */
    public static TicketsFragment forTickets(TicketRequestType type, TicketFilterBody filter) {
        TicketsFragment fragment = new TicketsFragment();
        Bundle args = new Bundle();
        args.putSerializable("TicketsFilter", filter);
        args.putSerializable("TicketsTypes", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tickets_main, null);
        ButterKnife.bind(this, view);

        // Both pages receive the same filter object, because getTicketFilterBody caches it in the
        // filter field.
        generalTicketsFragment = TicketListFragment.forTickets(TicketRequestType.GENERAL, getTicketFilterBody());
        withdrawalTicketsFragment = TicketListFragment.forTickets(TicketRequestType.WITHDRAW, getTicketFilterBody());

        // On phones without own tab pane, use the activity's tab layout
        if (tabLayout == null && !DeviceInfoUtils.isTablet(getContext())) {
            // On phones the hosting activity is cast to LineActivity here.
            tabLayout = ((LineActivity) getActivity()).getTabLayout();
        }

        // Set the adapter to the pager
        pager.setAdapter(new TicketsPagerAdapter());
        // The listener keeps type, the toolbar and analytics in step with the visible tab.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Captured once in the initializer below; null when the activity is not a
            // MeldalorBaseActivity.
            @Nullable final CountdownToolbar toolbar;

            {
                if (getActivity() instanceof MeldalorBaseActivity) {
                    toolbar = ((MeldalorBaseActivity) getActivity()).getCountdownToolbar();
                } else {
                    toolbar = null;
                }
                // Logs the first tab's event once, when the listener is created; each later
                // selection logs in onPageSelected.
                DeviceInfoUtils.amplitudeLog("Profile_Requests");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ignore
            }

            @Override
            public void onPageSelected(int position) {
                if (toolbar != null) {
                    // Expands the countdown toolbar on each tab selection.
                    toolbar.expand(true);
                }
                // Position 0 is the general tab; any other position is treated as withdrawal,
                // matching the adapter's two pages.
                if (position == 0) {
                    type = TicketRequestType.GENERAL;
                    DeviceInfoUtils.amplitudeLog("Profile_Requests");
                }
                else {
                    type = TicketRequestType.WITHDRAW;
                    DeviceInfoUtils.amplitudeLog("Profile_Claim winnings", "From", "Requests");
                }

                type = position == 1 ? TicketRequestType.WITHDRAW : TicketRequestType.GENERAL;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // ignore
            }
        });

        // Still null on tablets without a tab pane; the pager then runs without tabs.
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(pager);
        }

        restoreMenu();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted to the pager so the ticket lookup runs later on the UI thread, after onStart has
        // returned.
        pager.post(new Runnable() {
            @Override
            public void run() {
                detalizeTicketIfRequired();
            }
        });
    }

    /**
     * Resolves the filter once: the arguments first, then the default filter. The result is cached
     * and shared by both pages and by FilterView.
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

    /**
     * Returns the selected type. It reads the arguments only while type is null and returns
     * GENERAL when neither source is set.
     */
    private TicketRequestType getRequestType() {
        if (type == null) {
            type = (TicketRequestType) getArguments().getSerializable("TicketsTypes");
        }
        return type == null ? TicketRequestType.GENERAL : type;
    }

    @Override
    public boolean requiresTabs() {
        return true;
    }

    @Override
    public String getTitle() {
        return getString(R.string.string_Requests);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // On becoming visible again, the menu is re-attached, both lists refresh with
        // update(false), and the intent is checked again for a ticket to open.
        if (!hidden) {
            restoreMenu();
            generalTicketsFragment.update(false);
            withdrawalTicketsFragment.update(false);

            detalizeTicketIfRequired();
        }
    }

    @Override
    @CallSuper
    public void onBackstackChange() {
        super.onBackstackChange();

        // While hidden, the extras are left in place. restoreMenu runs before OpenTicketById is
        // removed, so requiresOptionsMenu still sees it during this call.
        if (isVisible()) {
            restoreMenu();

            // Remove extra params
            getActivity().getIntent().removeExtra("RefreshKey");

            // Remove the ticket to show
            getActivity().getIntent().removeExtra("OpenTicketById");
            getActivity().getIntent().removeExtra("TicketType");
        }
    }

    /**
     * Display ticket if requested
     */
    private void detalizeTicketIfRequired () {
        // -1 is the value for a missing extra. Only positive ids count, so zero or negative ids
        // open nothing.
        long ticketIdToOpen = getActivity().getIntent().getLongExtra("OpenTicketById", -1);
        if (ticketIdToOpen > 0L) {
            // Only the id is set on the ticket handed to the list fragment.
            Ticket ticket = new Ticket();
            ticket.setId(ticketIdToOpen);

            // The TicketType extra chooses which tab's list shows the ticket.
            TicketRequestType type = ((TicketRequestType) getActivity().getIntent()
                    .getSerializableExtra("TicketType"));
            switch (type) {
                case GENERAL:
                    generalTicketsFragment.detalizeTicket(ticket);
                    break;
                case WITHDRAW:
                    withdrawalTicketsFragment.detalizeTicket(ticket);
                    break;
            }
        }
    }

    private void restoreMenu() {
        // On tablets the filter and add ticket buttons go to the parent dialog, otherwise to the options menu
        if (DeviceInfoUtils.isTablet(getActivity())) {
            // On a tablet without a TabletDialogFragment parent, no menu entries are added at all.
            if (getParentFragment() == null || !(getParentFragment() instanceof TabletDialogFragment)) {
                return;
            }
            menuItems = new HashMap<>();

            TabletDialogFragment parentDialog = (TabletDialogFragment) getParentFragment();
            // The parent's items are cleared and this fragment registers as its listener, so icon
            // picks arrive in onNavigatorItemPicked.
            parentDialog.clearMenuItems();
            parentDialog.setListener(this);

            menuItems.put(R.id.item_filter, parentDialog.addMenuItem(R.drawable.ic_filter_variant, R.id.item_filter));

            menuItems.put(R.id.item_new_request, parentDialog.addMenuItem(R.drawable.ic_plus, R.id.item_new_request));
        }
        else {
            // On phones, the options menu is shown unless the intent asks to open a specific
            // ticket.
            setHasOptionsMenu(requiresOptionsMenu());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, leaving only the tickets entries.
        menu.clear();
        inflater.inflate(R.menu.tickets, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_filter:
            case R.id.item_new_request:
                // Phone menu picks go through the same handler as the tablet dialog icons.
                onNavigatorItemPicked(item.getItemId());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onNavigatorItemPicked(int itemId) {
        switch (itemId) {
            case R.id.item_filter:
                // Initialize the view for the filter
                final FilterView filterView = new FilterView(getContext());

                // Show the filter dialog
                new MaterialDialog.Builder(getContext())
                        .title(R.string.string_Requests)
                        .customView(filterView, false)
                        .positiveText(R.string.general_Ok)
                        .negativeText(R.string.general_Cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // getFilter turns default dates into null and may swap a reversed
                                // range before the status check runs.
                                TicketFilterBody pickedFilter = filterView.getFilter();
                                // An empty status selection shows a warning, and the current
                                // filter and both lists stay unchanged.
                                if (pickedFilter.getStatuses() == null || pickedFilter.getStatuses().isEmpty()) {
                                    new MaterialDialog.Builder(getContext())
                                            .title(R.string.general_Attention)
                                            .content(R.string.warning_NoTicketStatusPicked)
                                            .positiveText(R.string.general_Ok)
                                            .show();
                                } else {
                                    // Apply all filter updates
                                    filter = new TicketFilterBody(pickedFilter);

                                    // Apply new filter to the types of requests, should they reload or not
                                    boolean reloadRequires = !filter.defaultFromDateSet() || !filter.defaultToDateSet();

                                    // General tab
                                    generalTicketsFragment.setFilter(filter, reloadRequires);
                                    // The new filter replaces the shared one and both lists get
                                    // the same instance. The reload flag passed with it is true
                                    // when either date differs from its default, and each list
                                    // then runs update(true).
                                    generalTicketsFragment.update(true);
                                    // Withdrawal tab
                                    withdrawalTicketsFragment.setFilter(filter, reloadRequires);
                                    withdrawalTicketsFragment.update(true);
                                }
                            }
                        })
                        .show();
                break;
            case R.id.item_new_request:
                // Opens the new-request list for the current tab's type, as a dialog on tablets or
                // a back-stack entry on phones.
                showFragment(TicketListFragment.forTypes(type),
                        "BackstackTickets");
                break;
            default:
                // Only the two ids from restoreMenu and the tickets menu are handled; any other id
                // throws.
                throw new IllegalStateException("Unknown id: " + itemId);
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

    private void showFragment(Fragment fragment, String backstackStateName) {
        // Tablets show the new screen in a dialog. Phones hide whatever fragment fills
        // R.id.container and add the new one there, so Back pops the named entry and shows the
        // hidden fragment again.
        if (DeviceInfoUtils.isTablet(getActivity())) {
            ((TabletBaseActivity) getActivity()).showDialog(fragment, false);
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.container))
                    .add(R.id.container, fragment)
                    .addToBackStack(backstackStateName)
                    .commit();
        }
    }

    private boolean requiresOptionsMenu() {
        // False while the intent carries a ticket id to open, which hides the options menu in that
        // case.
        return !getActivity().getIntent().hasExtra("OpenTicketById");
    }

    /**
     * Pager adapter for the general and withdrawal ticket tabs
     */
    private class TicketsPagerAdapter extends FragmentStatePagerAdapter {

        public TicketsPagerAdapter() {
            // The child fragment manager makes the tab pages children of this fragment rather than
            // of the activity.
            super(getChildFragmentManager());
        }

        @Override
        public int getCount() {
            // Fixed at two pages: general at 0 and withdrawal at 1. getItem and getPageTitle throw
            // for any other position.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            final TicketListFragment fragment;
            switch (position) {
                case 0:
                    // This returns the pre-built instance instead of creating a new one. The state
                    // adapter may recreate its own instances after restoration, so instantiateItem
                    // stores the instances actually shown in these fields.
                    fragment = generalTicketsFragment;
                    break;
                case 1:
                    fragment = withdrawalTicketsFragment;
                    break;
                default:
                    throw new IllegalStateException("No tab defined for position == " + position);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 0 updates the general field and any other position the withdrawal field.
            TicketListFragment fragment = (TicketListFragment) super.instantiateItem(container, position);
            if (position == 0) {
                generalTicketsFragment = fragment;
            } else {
                withdrawalTicketsFragment = fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String string;
            switch (position) {
                case 0:
                    string = getActivity().getResources().getString(R.string.title_TicketsGeneral);
                    break;
                case 1:
                    string = getActivity().getResources().getString(R.string.title_TicketsWithdraw);
                    break;
                default:
                    throw new IllegalStateException("No tab defined for position == " + position);
            }
            return string;
        }
    }

    /**
     * Non-static, so it can read the outer filter and strings. It edits tempFilter; the fragment's
     * filter field changes only when the dialog's OK handler applies getFilter's result.
     */
    public class FilterView extends LinearLayout {
        // Base date format for the formatter
        private final SimpleDateFormat format;

        // List with ticket statuses filter
        @Bind(R.id.statuses)
        ListView statusesList;

        // Input views for the date range, that represent filter
        @Bind(R.id.date_from_input)
        FormInputView dateFrom;
        @Bind(R.id.date_to_input)
        FormInputView dateTo;

        // Copy of the base filter to update and restore
        private TicketFilterBody tempFilter;

        public FilterView(Context context) {
            super(context);
            this.format = new SimpleDateFormat("EEE, MMM d yyyy", Locale.getDefault());
            // format and tempFilter must be set before initialize, which reads both.
            this.tempFilter = new TicketFilterBody(TicketsFragment.this.getTicketFilterBody());
            initialize(context);
        }

        private void initialize(Context context) {
            this.setOrientation(VERTICAL);

            // Inflate view for filter with the statuses and date range
            LayoutInflater.from(context).inflate(R.layout.dialog_tickets_filter, this, true);
            // Bound after inflating into this view, because the inputs live in the inflated
            // children.
            ButterKnife.bind(this);

            // Set adapter for the statuses list
            statusesList.setAdapter(new StatusesAdapter());

            // Initialize `from` date value from the filter
            if (tempFilter.getDateFrom() != null && !tempFilter.defaultFromDateSet()) {
                // Dates are stored in seconds; multiplying by 1000 gives the milliseconds the
                // formatter expects. Default dates are left blank.
                dateFrom.setText(format.format(tempFilter.getDateFrom() * 1000));
            }
            // Initialize `to` date value from the filter
            if (tempFilter.getDateTo() != null && !tempFilter.defaultToDateSet()) {
                dateTo.setText(format.format(tempFilter.getDateTo() * 1000));
            }

            // Set pickers to show calendar and set date
            preparePicker(dateFrom, TicketsFragment.this.getString(R.string.general_DateFrom));
            preparePicker(dateTo, TicketsFragment.this.getString(R.string.general_DateTo));
        }

        @OnClick (R.id.date_from_clear)
        public void clearDateFrom() {
            // Null means no bound on this side; getFilter then treats the range as open there.
            tempFilter.setDateFrom(null);
            dateFrom.setText("");
        }

        @OnClick (R.id.date_to_clear)
        public void clearDateTo() {
            tempFilter.setDateTo(null);
            dateTo.setText("");
        }

        /**
         * @return Filter body with the statuses picked and datetime range
         */
        public TicketFilterBody getFilter() {
            // Default dates become null, so the checks below see only dates the user picked.
            if (tempFilter.defaultFromDateSet()) {
                tempFilter.setDateFrom(null);
            }
            if (tempFilter.defaultToDateSet()) {
                tempFilter.setDateTo(null);
            }

            // Rewrite statuses from the current filter
            if (tempFilter.getDateFrom() == null && tempFilter.getDateTo() == null) {
                Set<TicketStatus> statuses = tempFilter.getStatuses();
                tempFilter = TicketFilterBody.getDefault();
                if (statuses != null) {
                    tempFilter.setStatuses(statuses.toArray(new TicketStatus[statuses.size()]));
                }
            } else if (tempFilter.getDateFrom() != null && tempFilter.getDateTo() != null) {
                // A reversed range is swapped and widened to whole days. From was set at a day's
                // 00:00:00 and to at an earlier day's 23:59:59, so to minus 86399 gives the
                // earlier day's start and from plus 86399 gives the later day's end. For example,
                // from = 172800 and to = 86399 become 0 and 259199.
                if (tempFilter.getDateFrom() > tempFilter.getDateTo()) {
                    long tmpDate = tempFilter.getDateFrom();
                    tempFilter.setDateFrom(
                            tempFilter.getDateTo() - (TimeUnit.SECONDS.convert(1, TimeUnit.DAYS) - 1));
                    tempFilter.setDateTo(TimeUnit.SECONDS.convert(1, TimeUnit.DAYS) - 1 + tmpDate);
                }
            }
            // When only one bound is set, it is returned as picked.
            return tempFilter;
        }

        /**
         * Initialize listener for the specified view to pop-up calendar
         *
         * @param datePickerView Input view to make clickable, initialize with the date
         * @param hint Hint to differentiate start and end date responses
         */
        private void preparePicker(final FormInputView datePickerView, final String hint) {
            datePickerView.setHint(hint);
            // The text can't be focused or typed into; a value only arrives through the date
            // picker.
            datePickerView.getEditText().setFocusable(false);
            datePickerView.getEditText().setFocusableInTouchMode(false);
            datePickerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Calendar calendar = Calendar.getInstance();
                    // The hint doubles as the from/to marker. The picker opens on the stored date
                    // for its side, or on today when that side is empty or default.
                    if (getString(R.string.general_DateFrom).equals(hint)
                            && tempFilter.getDateFrom() != null && !tempFilter.defaultFromDateSet()) {
                        calendar.setTimeInMillis(tempFilter.getDateFrom() * 1000);
                    } else if (getString(R.string.general_DateTo).equals(hint)
                            && tempFilter.getDateTo() != null && !tempFilter.defaultToDateSet()) {
                        calendar.setTimeInMillis(tempFilter.getDateTo() * 1000);
                    } else {
                        calendar.setTimeInMillis(System.currentTimeMillis());
                    }

                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The date is stored only while the picker view is still on screen.
                            if (view.isShown()) {
                                if (getString(R.string.general_DateFrom).equals(hint)) {
                                    // From dates start at 00:00:00 and to dates end at 23:59:59 of
                                    // the chosen day. Dividing by 1000 stores seconds and drops
                                    // the milliseconds left over from Calendar.getInstance.
                                    calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                                    tempFilter.setDateFrom(calendar.getTimeInMillis() / 1000);
                                } else {
                                    calendar.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
                                    tempFilter.setDateTo(calendar.getTimeInMillis() / 1000);
                                }

                                // The date is shown even if the range is now reversed; getFilter
                                // reorders it later.
                                datePickerView.setText(format.format(calendar.getTime()));
                            }
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });
        }

        /**
         * List adapter to hold checkboxes with ticket statuses
         */
        private class StatusesAdapter extends ArrayAdapter<TicketStatus> {
            public StatusesAdapter() {
                // Resource id 0 is never inflated, because getView builds each row itself. The
                // list holds every TicketStatus value.
                super(FilterView.this.getContext(), 0, TicketStatus.values());
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                if (convertView == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.viewholder_ticket_status, parent, false);
                } else {
                    view = convertView;
                }

                final TicketStatus status = getItem(position);
                CheckBox checkBox = (CheckBox) ButterKnife.findById(view, R.id.checkbox);
                TextView statusName = (TextView) ButterKnife.findById(view, R.id.status);

                // The listener is replaced before setChecked, so on a recycled row the check below
                // updates this row's status rather than the status of the row's previous use.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Set<TicketStatus> newStatuses = tempFilter.getStatuses();
                        if (isChecked) {
                            newStatuses.add(status);
                        } else {
                            newStatuses.remove(status);
                        }
                        // The edited set is written back as an array through setStatuses.
                        tempFilter.setStatuses(newStatuses.toArray(new TicketStatus[newStatuses.size()]));
                    }
                });
                // A null status set means no restriction, so every box shows as checked.
                checkBox.setChecked(
                        tempFilter.getStatuses() == null || tempFilter.getStatuses().contains(status));

                statusName.setText(status.getNameResId());

                return view;
            }
        }
    }

}

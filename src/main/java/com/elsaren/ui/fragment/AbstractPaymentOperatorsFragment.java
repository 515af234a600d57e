package com.elsaren.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.profile.PaymentFacility;
import com.elsaren.network.request.PaymentRequest;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.helper.commons.ProfileHelper;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.PaymentManager;
import com.elsaren.util.RequestMaker;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Deposit operators laid out as a grid of pages; a tap on an operator opens its deposit form. The
 * subclass builds the pages whenever payment systems have been retrieved. While none are stored,
 * this fragment asks for them itself, and it fetches the operator icons still missing.
 */
public abstract class AbstractPaymentOperatorsFragment extends BaseSpiceFragment implements RequestMaker {

    protected final PaymentManager paymentManager = MeldalorApplication.getPaymentManager();

    /**
     * Only the tablet layouts show an overlay; it stays null on phones.
     */
    @Nullable
    protected OverlayView overlay;

    /**
     * Rebuilds the pages from the payment manager's facilities.
     */
    public abstract void onEvent(ProfileHelper.PaymentSystemsRetrievedEvent event);

    public void onEvent(ProfileHelper.PaymentSystemsNotRetrievedEvent event) {
        if (overlay != null && paymentManager.getPaymentFacilities().isEmpty()) {
            overlay.showResult(event.getTextResId(), event.getIconResId());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        if (paymentManager.getPaymentFacilities().isEmpty() && MeldalorApplication.getAuthManager().getAuth() != null) {
            ProfileHelper.request(getActivity(), this, paymentManager);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void makeRequest(SpiceRequest request) {
        if (request instanceof PaymentRequest) {
            PaymentRequest paymentRequest = (PaymentRequest) request;
            if (paymentRequest.getType() == PaymentRequest.Type.RETRIEVE_PAYMENT_SYSTEMS) {
                if (overlay != null) {
                    overlay.showProgress();
                }
                paymentSpiceManager.execute(request, null, -1L, new PaymentSystemsRequestListener(paymentRequest));
            } else if (paymentRequest.getType() == PaymentRequest.Type.RETRIEVE_OPERATOR_ICON) {
                paymentSpiceManager.execute(request, null, -1L, new IconRequestListener(paymentRequest));
            }
        }
    }

    /**
     * Redraws the icons of the pages shown, after an operator icon has been stored.
     */
    private void refreshIcons() {
        if (isAdded()) {
            List<Fragment> pages = getChildFragmentManager().getFragments();
            for (Fragment page : pages) {
                if (page instanceof OperatorPage) {
                    ((OperatorPage) page).refreshIcons();
                }
            }
        }
    }

    /**
     * Opens the deposit form of one operator: in the dialog on tablets, closing the bottom sheet
     * that listed the operators, and on top of the list in R.id.container on phones, so Back comes
     * back to it.
     */
    void openPaymentForm(PaymentFacility.Item item) {
        Fragment form = PaymentFormFragment.instantiate(item.getName(true), item.getForm(), item.getLimits());
        if (DeviceInfoUtils.isTablet(getActivity()) && getActivity() instanceof TabletBaseActivity) {
            for (Fragment parent = getParentFragment(); parent != null; parent = parent.getParentFragment()) {
                if (parent instanceof DialogFragment) {
                    ((DialogFragment) parent).dismissAllowingStateLoss();
                    break;
                }
            }
            ((TabletBaseActivity) getActivity()).showDialog(form);
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, form)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
        DeviceInfoUtils.amplitudeLog("Profile_Deposit", "ID", item.getId());
    }

    private class PaymentSystemsRequestListener extends BaseJsAgentRequestListener<PaymentRequest.PaymentSystemsRetrievedResponse> {

        private final PaymentRequest request;

        PaymentSystemsRequestListener(PaymentRequest request) {
            this.request = request;
        }

        @Override
        public void success(PaymentRequest.PaymentSystemsRetrievedResponse response) {
            if (ProfileHelper.handleResponse(getActivity(), AbstractPaymentOperatorsFragment.this, paymentManager, response)) {
                EventBus.getDefault().post(new ProfileHelper.PaymentSystemsRetrievedEvent());
            } else {
                EventBus.getDefault().post(new ProfileHelper.PaymentSystemsNotRetrievedEvent(R.string.error_ServerError, R.drawable.connection_lost));
            }
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        @Override
        public void handleNoConnection() {
            EventBus.getDefault().post(new ProfileHelper.PaymentSystemsNotRetrievedEvent(R.string.error_NoInternetConnection, R.drawable.connection_lost));
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            EventBus.getDefault().post(new ProfileHelper.PaymentSystemsNotRetrievedEvent(R.string.error_ServerError, R.drawable.connection_lost));
        }
    }

    /**
     * Stores a fetched icon; when none could be fetched, a lettered icon is made for the operator.
     */
    private class IconRequestListener extends BaseJsAgentRequestListener<PaymentRequest.IconRetrievedResponse> {

        private final PaymentRequest request;

        IconRequestListener(PaymentRequest request) {
            this.request = request;
        }

        @Override
        public void success(PaymentRequest.IconRetrievedResponse response) {
            if (response.getIcon() != null) {
                ProfileHelper.storeOperatorIcon(response, new ProfileHelper.IconStoreListener(getActivity(), response.getItem()) {
                    @Override
                    public void onSuccess() {
                        refreshIcons();
                    }
                });
            } else {
                generateDefaultIcon();
            }
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        @Override
        public void handleNoConnection() {
            generateDefaultIcon();
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            generateDefaultIcon();
        }

        private void generateDefaultIcon() {
            if (request.getExtra() instanceof PaymentFacility.Item) {
                new ProfileHelper.IconStoreListener(getActivity(), (PaymentFacility.Item) request.getExtra()) {
                    @Override
                    public void onSuccess() {
                        refreshIcons();
                    }
                }.onGenerated(null);
            }
        }
    }

    /**
     * The operators that can be listed: those with a deposit form, once each, in the order of
     * ProfileHelper's known operator names (unknown ones first, keeping the server's order).
     */
    public static class OperatorsFilter {

        private final ArrayList<PaymentFacility.Item> filteredItems;

        public OperatorsFilter(List<PaymentFacility.Item> items) {
            filteredItems = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (PaymentFacility.Item item : items) {
                if (item.getForm() != null && !ids.contains(item.getId())) {
                    ids.add(item.getId());
                    filteredItems.add(item);
                }
            }
            // Collections.sort is stable, so operators that compare equal keep their order.
            Collections.sort(filteredItems, new Comparator<PaymentFacility.Item>() {
                @Override
                public int compare(PaymentFacility.Item item1, PaymentFacility.Item item2) {
                    return ProfileHelper.compareItems(item1, item2);
                }
            });
        }

        public ArrayList<PaymentFacility.Item> getFilteredItems() {
            return filteredItems;
        }
    }

    /**
     * One page per rowCount x columnCount operators; the indicator shows only when there is more
     * than one page.
     */
    public static class OperatorsPagerAdapter extends FragmentStatePagerAdapter {

        private final int rowCount;
        private final int columnCount;
        private final ArrayList<PaymentFacility.Item> items;

        public OperatorsPagerAdapter(FragmentManager fragmentManager, int rowCount, int columnCount,
                                     @Nullable View pagerIndicator, ArrayList<PaymentFacility.Item> items) {
            super(fragmentManager);
            // A pager shorter than one row still shows one row per page.
            this.rowCount = Math.max(1, rowCount);
            this.columnCount = Math.max(1, columnCount);
            this.items = items;
            if (pagerIndicator != null) {
                pagerIndicator.setVisibility(getCount() > 1 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return OperatorPage.instantiate(position, rowCount, columnCount, items);
        }

        @Override
        public int getCount() {
            int perPage = rowCount * columnCount;
            return (items.size() + perPage - 1) / perPage;
        }
    }

    /**
     * One page of the operator grid: up to rowCount rows of columnCount operators, starting at
     * page x rowCount x columnCount in the list.
     */
    public static class OperatorPage extends Fragment {

        /**
         * Margin around each operator cell, in pixels; a row takes the cell's height plus four of
         * them (the cell's own top and bottom margins and the row's top and bottom padding).
         */
        public static final int ITEM_MARGIN = 8;

        private final List<View> cells = new ArrayList<>();

        public static OperatorPage instantiate(int page, int rowCount, int columnCount, ArrayList<PaymentFacility.Item> items) {
            OperatorPage fragment = new OperatorPage();
            Bundle args = new Bundle();
            args.putInt("Page", page);
            args.putInt("RowCount", rowCount);
            args.putInt("ColumnCount", columnCount);
            args.putSerializable("Operators", items);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_operator_page, container, false);
            LinearLayout rows = ButterKnife.findById(view, R.id.items_container);

            int page = getArguments().getInt("Page");
            int rowCount = Math.max(1, getArguments().getInt("RowCount"));
            int columnCount = Math.max(1, getArguments().getInt("ColumnCount"));
            List<PaymentFacility.Item> items = (List<PaymentFacility.Item>) getArguments().getSerializable("Operators");
            if (items == null) {
                items = new ArrayList<>();
            }

            cells.clear();
            int start = page * rowCount * columnCount;
            for (int row = 0; row < rowCount && start + row * columnCount < items.size(); row++) {
                LinearLayout rowView = new LinearLayout(getActivity());
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                rowView.setPadding(0, ITEM_MARGIN, 0, ITEM_MARGIN);
                for (int column = 0; column < columnCount; column++) {
                    int index = start + row * columnCount + column;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    params.setMargins(ITEM_MARGIN, ITEM_MARGIN, ITEM_MARGIN, ITEM_MARGIN);
                    if (index < items.size()) {
                        View cell = inflater.inflate(R.layout.operator_layout, rowView, false);
                        bindCell(cell, items.get(index));
                        cells.add(cell);
                        rowView.addView(cell, params);
                    } else {
                        // An empty cell keeps the last row's operators in their columns.
                        rowView.addView(new View(getActivity()), params);
                    }
                }
                rows.addView(rowView);
            }
            return view;
        }

        private void bindCell(View cell, final PaymentFacility.Item item) {
            cell.setTag(item);
            TextView name = ButterKnife.findById(cell, R.id.name);
            int nameResId = ProfileHelper.getOperatorName(item);
            name.setText(nameResId == 0 ? item.getName(true) : getString(nameResId));
            setIcon(cell, item);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getParentFragment() instanceof AbstractPaymentOperatorsFragment) {
                        ((AbstractPaymentOperatorsFragment) getParentFragment()).openPaymentForm(item);
                    }
                }
            });
        }

        private void setIcon(View cell, PaymentFacility.Item item) {
            ImageView icon = ButterKnife.findById(cell, R.id.icon);
            icon.setImageDrawable(ProfileHelper.getOperatorIcon(getActivity(), item, true));
        }

        void refreshIcons() {
            if (getActivity() != null) {
                for (View cell : cells) {
                    setIcon(cell, (PaymentFacility.Item) cell.getTag());
                }
            }
        }
    }
}

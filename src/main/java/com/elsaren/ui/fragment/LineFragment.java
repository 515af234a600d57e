/*
 * Shows a betting line as a tabbed pager of LineListView pages and drills down from sport kinds to
 * sports to events by opening a new LineFragment for each level. Live pages are filtered by a
 * translation filter and other pages by a time value. onStart sends a request chosen by the type
 * argument, and its listener pushes the response into the current page. The listener then starts a
 * countdown whose finish requests again, so refreshes repeat until onStop cancels the timer. The
 * mode field is shared by the menu, the pages and the pager listeners, and updateMode keeps menu
 * item visibility in step with it.
 */
package com.elsaren.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.model.line.Sport;
import com.elsaren.model.response.SportsResponse;
import com.elsaren.network.request.EventsJsRequest;
import com.elsaren.network.request.SportKindsRequest;
import com.elsaren.network.request.SportsRequest;
import com.elsaren.ui.activity.ExpressConstructorActivity;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.adapter.EventsQuotesAdapter;
import com.elsaren.ui.adapter.LineAdapter;
import com.elsaren.ui.fragment.helper.QuotesMenuHelper;
import com.elsaren.ui.fragment.helper.commons.LineHelper;
import com.elsaren.ui.view.BetProgressDialog;
import com.elsaren.ui.view.BetSettingsViewHolder;
import com.elsaren.ui.view.CountdownToolbar;
import com.elsaren.ui.view.ExpressConstructorCardView;
import com.elsaren.ui.view.ExpressConstructorSeekBar;
import com.elsaren.ui.view.LineListView;
import com.elsaren.util.Cart;
import com.elsaren.util.Constants;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.UiUtil;
import com.elsaren.util.bet_placer.EventBetPlacerUI;
import com.elsaren.util.listeners.LinePickListener;
import com.kyleduo.switchbutton.SwitchButton;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class LineFragment extends BaseSpiceFragment implements LinePickListener, LineListView.UpdateListener, ExpressConstructorSeekBar.QuotePickerListener {

	/**
	 * Static, so it is shared by every LineFragment instance: it is written on each page selection
	 * and read in onBackstackChange and by the pager listener to find the page to disconnect.
	 */
	private static int lastPosition = 0;

	/**
	 * Compared with "live_line" by isLive; the result picks toolbar color, page filters, menu
	 * toggle layout and refresh interval.
	 */
	private String lineType;
	/**
	 * Last response given to updateData, replayed into the newly selected page on each page
	 * change; null until the first successful request.
	 */
	private BaseJsAgentResponse response;
	private EventsQuotesAdapter.StoredQuotes storedQuotes;
	private LineHelper.TranslationFilter translationFilter;
	/**
	 * Time filter of the selected non-live page, taken from LineHelper.timeFilterValues; zero
	 * means unset and is replaced in onCreateView.
	 */
	private long timeFilterValue;

	private ProgressDialog progressDialog;
	private EventBetPlacerUI betPlacer;

	private LineHelper.Type type;
	private LineAdapter.Mode mode;

	@Bind(R.id.pager)
	ViewPager pager;
	private LinePagerAdapter pagerAdapter;

	@Bind(R.id.appbar_child)
	AppBarLayout appBarLayout;
	@Bind(R.id.express_constructor_container)
	ViewGroup expressConstructorContainer;
	@Bind(R.id.express_constructor_card)
	ExpressConstructorCardView expressConstructorView;

	private CountdownToolbar countdownToolbar;
	private CountDownTimer updateTimer;
	/**
	 * Ids the SPORTS and EVENTS requests are limited to, taken from the picks made one level up.
	 */
	private List<Integer> requestIds;

	private Menu menu;
	private QuotesMenuHelper menuHelper;
	private SwitchButton quotesToggle;

	/**
	 * Stores arguments under the keys onCreateView reads back, so a key must be changed in both
	 * places; activeTab becomes the page the new fragment opens on.
	 */
	public static LineFragment create(String lineType, LineHelper.Type type, ArrayList<Integer> requestIds, LineAdapter.Mode mode, int activeTab) {
		Bundle args = new Bundle();
		args.putString("LineType", lineType);
		args.putSerializable("LineFragmentType", type);
		args.putSerializable("RequestIds", requestIds);
		args.putSerializable("LineFragmentMode", mode);
		args.putSerializable("Tab", activeTab);

		LineFragment fragment = new LineFragment();
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    public boolean requiresToolbarIndicators() {
        return true;
    }
    
	@Override
	public boolean requiresTabs() {
		return true;
	}

	@Override
	public int getToolbarColor() {
		return isLive() ? R.color.toolbar_live : R.color.toolbar_line;
	}

	@Override
	public String getTitle() {
		if (!TextUtils.isEmpty(lineType)) {
			return isLive() ? getActivity().getString(type.getLiveResId())
					: getActivity().getString(type.getLineResId());
		}
		return super.getTitle();
	}

    private boolean isLive() {
        return "live_line".equals(lineType);
    }

	@Override
	public void onBackstackChange() {
		// Pager state saving is switched off before a child level is opened; switching it back on
		// and jumping to lastPosition restores the tab that was showing.
		pager.setSaveEnabled(true);
		pager.setCurrentItem(lastPosition);
		super.onBackstackChange();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_line_main, container, false);
		ButterKnife.bind(this, view);

		int activeTab = 0;
		if (getArguments() != null) {
			lineType = getArguments().getString("LineType");
			type = (LineHelper.Type) getArguments().getSerializable("LineFragmentType");
			mode = (LineAdapter.Mode) getArguments().getSerializable("LineFragmentMode");
			requestIds = (List<Integer>) getArguments().getSerializable("RequestIds");
			activeTab = getArguments().getInt("Tab", 0);
		}

		if (translationFilter == null) {
			translationFilter = LineHelper.TranslationFilter.ALL;
		}

		// Integer.MAX_VALUE stands for "no time limit"
		if (timeFilterValue == 0L) {
			timeFilterValue = Integer.MAX_VALUE;
		}

		// Missing arguments fall back to the live sport-kinds view. The default mode depends on
		// type, so it is resolved after type: EVENTS opens in SINGLE, anything else in OVERVIEW.
		if (lineType == null) {
			lineType = "live_line";
		}
		if (type == null) {
			type = LineHelper.Type.SPORT_KINDS;
		}
		if (mode == null) {
			mode = type == LineHelper.Type.EVENTS ? LineAdapter.Mode.SINGLE : LineAdapter.Mode.OVERVIEW;
		}

		pagerAdapter = new LinePagerAdapter();
		pager.setAdapter(pagerAdapter);
		// Live pagers track a translation filter and other pagers a time filter; both then run the
		// shared steps in AbstractPagerListener.
		pager.addOnPageChangeListener(isLive() ? new LivePagerListener() : new LinePagerListener());
		pager.setCurrentItem(activeTab);
		pager.setOffscreenPageLimit(0);

		// Assumes the host is a LineActivity; its tab layout shows the page titles from
		// LinePagerAdapter.
		TabLayout filterPane = ((LineActivity) getActivity()).getTabLayout();
		filterPane.setupWithViewPager(pager);

		countdownToolbar = getBaseActivity().getCountdownToolbar();

		// The subclass reads progressDialog when asked instead of capturing it now, so the dialog
		// assigned just below still reaches the bet placer.
		betPlacer = new EventBetPlacerUI(getActivity(), jsSpiceManager, meldalorSpiceManager, getAuthSpiceManager()) {
			@NonNull
			@Override
			protected ProgressDialog getProgressDialog() {
				return progressDialog;
			}

			@NonNull
			@Override
			protected Cart getCart() {
				return MeldalorApplication.getCart();
			}
		};
		progressDialog = new BetProgressDialog(getActivity());

		menuHelper = new QuotesMenuHelper(getActivity(), true, true);

		// The express constructor card appears only on the non-live sport-kinds level with
		// "full_line" and only when the host catalog enables it; otherwise its container takes no
		// space.
		if (type == LineHelper.Type.SPORT_KINDS && "full_line".equals(lineType) && MeldalorApplication.getHostCatalog().isExpressConstructorEnabled(getActivity())) {
			expressConstructorView.setMinMax();
			expressConstructorView.setQuotePickerListener(this);
			expressConstructorContainer.setVisibility(View.VISIBLE);
		} else {
			expressConstructorContainer.setVisibility(View.GONE);
		}

		// Posted so the padding is set after layout; the null check skips it if the fragment was
		// detached by then.
		view.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null)
					menuHelper.setRightPadding(UiUtil.dpToPx(8, getActivity()));
			}
		});

		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The refresh loop begins here with requestUpdate(true); EventBus registration is paired
		// with the unregister in onStop.
		getBaseActivity().reset(this);
		countdownToolbar.resetRefreshProgress();
		((LineActivity) getActivity()).getOverlayView().hideAll();
		if (menuHelper != null)
			menuHelper.update();
		requestUpdate(true);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		// Cancelling the timer stops the refresh loop while the fragment is stopped.
		if (updateTimer != null) {
			updateTimer.cancel();
		}
		actionBarManager.restore();
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so items left by another fragment's menu do not stay alongside this one.
		menu.clear();
		inflater.inflate(R.menu.line, menu);
		this.menu = menu;

		menuHelper.setMenuItem(menu.findItem(R.id.bet_settings));
		menuHelper.update();

		final MenuItem quotesToggleItem = menu.findItem(R.id.item_toggle);
		quotesToggleItem.setActionView("live_line".equals(lineType) ? R.layout.menu_item_translation_toggle_live : R.layout.menu_item_translation_toggle_line);
		quotesToggle = (SwitchButton) ButterKnife.findById(quotesToggleItem.getActionView(), R.id.toggle);
		// Flipping the toggle saves the extended-quotes setting for the user, applies it to the
		// page on screen and re-runs updateMode so bet settings follow the new state.
		quotesToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MeldalorApplication.getAuthManager().getUserSettings().showExtendedQuotes(isChecked);
				LineListView view = pagerAdapter.getCurrentItem();
				if (view != null) {
					view.extendQuotes(isChecked);
				}
				updateMode();
			}
		});
		quotesToggle.setChecked(MeldalorApplication.getAuthManager().getUserSettings().extendedQuotesShown());
		updateMode();

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // The page may not exist yet, so each branch checks for null; the mode field still changes
        // and a later page selection applies it.
        LineListView view = pagerAdapter.getCurrentItem();
		switch (item.getItemId()) {
			case R.id.item_goto_selection:
				mode = LineAdapter.Mode.SELECTION;
                if (view != null)
                    view.setMode(mode);
				updateMode();
				break;

			case R.id.item_goto_overview:
				mode = LineAdapter.Mode.OVERVIEW;
                if (view != null)
                    view.setMode(mode);
				updateMode();
				break;

			case R.id.item_confirm:
				if (view != null) {
					view.confirmChoice();
				}
				break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * SPORT_KINDS sends only lineType, SPORTS and EVENTS also send requestIds. Each request
	 * reports to a LineRequestListener carrying resetProgress, which decides whether success
	 * restarts the countdown.
	 */
	public void requestUpdate(boolean resetProgress) {
		LineListView view = pagerAdapter.getCurrentItem();
		if (view != null) {
			view.startUpdate();
		}

		switch (type) {
			case SPORT_KINDS:
				lineSpiceManager.execute(new SportKindsRequest(lineType), null, -1L,
						new LineRequestListener(resetProgress));
				break;

			case SPORTS:
				lineSpiceManager.execute(new SportsRequest(lineType, requestIds), null, -1L,
						new LineRequestListener(resetProgress));
				break;

			case EVENTS:
				lineSpiceManager.execute(new EventsJsRequest(lineType, requestIds), null, -1L,
						new LineRequestListener(resetProgress));
				break;

			default:
				break;
		}
	}

	public void updateData(BaseJsAgentResponse response) {
		// Stored before being pushed so a page selected later can be filled from it.
		this.response = response;
		LineListView view = pagerAdapter.getCurrentItem();
		if (view != null) {
			view.update(mode, response);
		}
	}

	public void setMode(LineAdapter.Mode mode) {
		this.mode = mode;
		updateMode();
	}

	/**
	 * Does nothing until the menu holds all four items. While the current page is missing or shows
	 * its progress overlay, all of them and bet settings are hidden. Otherwise OVERVIEW offers
	 * selection, SELECTION offers overview and confirm, and SINGLE shows only the quotes toggle,
	 * with bet settings following its checked state.
	 */
	public void updateMode() {
        if (menu != null && menu.findItem(R.id.item_goto_selection) != null
                && menu.findItem(R.id.item_goto_overview) != null && menu.findItem(R.id.item_confirm) != null && menu.findItem(R.id.item_toggle) != null) {
            LineListView currentView = pagerAdapter.getCurrentItem();
            if (currentView != null && !currentView.getOverlayView().progressShown()) {
                switch (mode) {
                    case OVERVIEW:
                        menu.findItem(R.id.item_goto_selection).setVisible(true);
                        menu.findItem(R.id.item_goto_overview).setVisible(false);
                        menu.findItem(R.id.item_confirm).setVisible(false);
                        menu.findItem(R.id.item_toggle).setVisible(false);
                        menuHelper.setVisible(false, false);
                        break;
                    case SELECTION:
                        menu.findItem(R.id.item_goto_selection).setVisible(false);
                        menu.findItem(R.id.item_goto_overview).setVisible(true);
                        menu.findItem(R.id.item_confirm).setVisible(true);
                        menu.findItem(R.id.item_toggle).setVisible(false);
                        menuHelper.setVisible(false, false);
                        break;
                    case SINGLE:
                        menu.findItem(R.id.item_goto_selection).setVisible(false);
                        menu.findItem(R.id.item_goto_overview).setVisible(false);
                        menu.findItem(R.id.item_confirm).setVisible(false);
                        menu.findItem(R.id.item_toggle).setVisible(true);
                        menuHelper.setVisible(quotesToggle.isChecked(), true);
                        break;
                    default:
                        throw new IllegalStateException("Unknown mode: " + mode);
                }
            } else {
                menu.findItem(R.id.item_goto_selection).setVisible(false);
                menu.findItem(R.id.item_goto_overview).setVisible(false);
                menu.findItem(R.id.item_confirm).setVisible(false);
                menu.findItem(R.id.item_toggle).setVisible(false);
                menuHelper.setVisible(false, false);
            }
        }
	}

	/**
	 * EventBus delivers BetSettingsViewHolder posts here only while registered, between onStart
	 * and onStop.
	 */
	public void onEvent(BetSettingsViewHolder holder) {
		menuHelper.update();
	}

	public void startUpdateCountDown(long update) {
		if (updateTimer != null) {
			updateTimer.cancel();
		}
		// Zero means no interval was given, so the default for the line kind is used; any running
		// timer is cancelled first so two countdowns never run at once.
		if (update == 0) {
			if ("live_line".equals(lineType))
				update = Constants.UPD_LIVE_DEFAULT;
			else
				update = Constants.UPD_LINE_DEFAULT;
		}
		updateTimer = new UpdateCountDownTimer(update);
		updateTimer.start();
	}

	@Override
	public void onSportKindsPicked(ArrayList<Integer> selectedIds) {
		// Pager state saving is switched off before the next level replaces this fragment; the
		// picked ids are copied into a new list and the current tab is carried over.
		pager.setSaveEnabled(false);
		openFragment(LineFragment.create(lineType, LineHelper.Type.SPORTS, new ArrayList<>(selectedIds), LineAdapter.Mode.OVERVIEW, pager.getCurrentItem()));
	}

	@Override
	public void onSportsPicked(ArrayList<Integer> selectedIds) {
		pager.setSaveEnabled(false);
		// Sports picks open the EVENTS level, which starts in SINGLE mode.
		openFragment(LineFragment.create(lineType, LineHelper.Type.EVENTS, new ArrayList<>(selectedIds), LineAdapter.Mode.SINGLE, pager.getCurrentItem()));
	}

	@Override
	public void onLineUpdated() {
		updateMode();
	}

	private void openFragment(Fragment fragment) {
		// On tablets the replacement is not added to the back stack, so back does not return to
		// this level; on phones it is.
		if (DeviceInfoUtils.isTablet(getActivity()))
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		else
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, fragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.addToBackStack(null)
					.commit();
	}

	@Override
	public void onQuotePicking() {

	}

	@Override
	public void onQuotePicked(double quote) {
		// Request code 33 is the one onActivityResult checks. When the card exists, its seek bar
		// is shared with the new activity as a scene transition element.
		Intent intent = ExpressConstructorActivity.createIntent(getActivity(), quote);
		if (expressConstructorView == null) {
			startActivityForResult(intent, 33);
		} else {
			ActivityOptionsCompat options = ActivityOptionsCompat.
					makeSceneTransitionAnimation(getActivity(), Pair.create(expressConstructorView.getSeekBar(), getString(R.string.transition_express_seekbar)));
			startActivityForResult(intent, 33, options.toBundle());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request 33 are applied; a missing "Quote" extra keeps the seek bar's
		// current value.
		if (resultCode == Activity.RESULT_OK && requestCode == 33 && expressConstructorView != null) {
			double quote = data.getDoubleExtra("Quote", expressConstructorView.getSeekBar().getCurrentQuote());
			expressConstructorView.getSeekBar().setCurrentQuote(quote, false);
		}
	}

	/**
	 * Builds one LineListView per tab and caches it by position so getCurrentItem can find the
	 * page on screen; a position with no cached view yields null.
	 */
	private class LinePagerAdapter extends PagerAdapter {

		private final Map<Integer, LineListView> views = new WeakHashMap<>();

		@Override
		public LineListView instantiateItem(ViewGroup collection, int position) {
			LineListView view;
			if (views.get(position) != null) {
				view = views.get(position);
			} else {
				// The position indexes straight into the filter list, TranslationFilter.values()
				// for live and timeFilterValues otherwise, so getCount must use the same list to
				// keep indexes in range.
				if (isLive())
					view = new LineListView(getActivity(), type, LineHelper.TranslationFilter.values()[position]);
				else
					view = new LineListView(getActivity(), type, LineHelper.timeFilterValues.get(position).longValue());

				view.setPickListener(LineFragment.this);
				view.setUpdateListener(LineFragment.this);
				view.setBetPlacer(betPlacer);
				views.put(position, view);
				collection.addView(view);
			}

			return view;
		}

		@Override
		public int getCount() {
			return isLive() ? LineHelper.TranslationFilter.values().length : LineHelper.timeFilterValues.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
			// Dropping the cache entry means the page is built afresh if instantiated again.
			views.remove(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return isLive() ? getString(LineHelper.TranslationFilter.values()[position].getTitleResId())
					: getString(LineHelper.timeFilterTextValues.get(position).intValue());
		}

		@Nullable
		public LineListView getItem(int position) {
			return views.get(position);
		}

		@Nullable
		public LineListView getCurrentItem() {
			return getItem(pager.getCurrentItem());
		}
	}

    /**
     * Handles responses for all three request kinds and passes errors and connection failures to
     * the page on screen.
     */
    public class LineRequestListener<T extends BaseJsAgentResponse> extends BaseJsAgentLineRequestListener<T>{

		private final boolean resetProgress;

		public LineRequestListener(boolean resetProgress) {
			super();
			this.resetProgress = resetProgress;
		}

		@Override
		public void success(T response) {
			// A live SportsResponse is only the first step: mode is forced to SINGLE, the sport
			// ids are collected and a second request fetches their events. For example, sports
			// with ids 1 and 5 lead to an EventsJsRequest for [1, 5] whose result reaches a new
			// listener with the same resetProgress.
			if (isLive() && response instanceof SportsResponse) {
				mode = LineAdapter.Mode.SINGLE;
				updateMode();

				List<Sport> sports = ((SportsResponse) response).getSports();
				List<Integer> sportIds = new ArrayList<>();
				for (Sport sport : sports) {
					sportIds.add(sport.getId());
				}
				// With no sports there are no events to fetch, so the page shows its empty state;
				// with resetProgress set, the live countdown still starts so polling continues.
				if (sportIds.isEmpty()) {
					LineListView view = pagerAdapter.getCurrentItem();
					view.showNoEvents();
					if (resetProgress) {
						startUpdateCountDown(Constants.UPD_LIVE_DEFAULT);
					}
				} else {
					lineSpiceManager.execute(new EventsJsRequest(lineType, sportIds), null, -1L, new LineRequestListener(resetProgress));
				}
			} else {
				// Any other response goes to the pages, and the countdown restarts only when the
				// request began with resetProgress.
				updateData(response);
				if (resetProgress) {
					startUpdateCountDown(isLive() ? Constants.UPD_LIVE_DEFAULT : Constants.UPD_LINE_DEFAULT);
				}
			}
		}

		@Override
		public boolean retry() {
			// Re-issues the request for the current type with the same flag, then reports true.
			requestUpdate(resetProgress);
			return true;
		}

        @Override
        public void handleNoConnection() {
            pagerAdapter.getCurrentItem().handleNoConnection();
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            pagerAdapter.getCurrentItem().handleNetworkException(spiceException);
        }

        @Override
        public boolean handleError(T response) {
            return pagerAdapter.getCurrentItem().handleError(response);
        }
    }

	private class LivePagerListener extends AbstractPagerListener {

		@Override
		public void onPageSelected(int position) {
			// The position maps to the TranslationFilter of the same index, matching the page
			// order in LinePagerAdapter.
			translationFilter = LineHelper.TranslationFilter.values()[position];
			DeviceInfoUtils.amplitudeLog("Live_Events filter", "Type", translationFilter.getJsonValue());
			super.onPageSelected(position);
		}
	}

	private class LinePagerListener extends AbstractPagerListener {

		@Override
		public void onPageSelected(int position) {
			timeFilterValue = LineHelper.timeFilterValues.get(position).longValue();
			// Logs "(all)" for the no-limit value and otherwise the value divided by 60, so 180 is
			// logged as "3".
			DeviceInfoUtils.amplitudeLog("Line_Events filter", "Type", timeFilterValue == Integer.MAX_VALUE ? "(all)" : Long.toString(timeFilterValue / 60));
			super.onPageSelected(position);
		}
	}

	/**
	 * Fills the toolbar's refresh progress during the wait and triggers the next update when the
	 * wait ends.
	 */
	public final class UpdateCountDownTimer extends CountDownTimer {

		private static final int COUNT_DOWN_INTERVAL = 25;

		public UpdateCountDownTimer(long millisInFuture) {
			super(millisInFuture, COUNT_DOWN_INTERVAL);
			// The maximum is the whole wait, so the bar runs from zero to full over
			// millisInFuture.
			countdownToolbar.setRefreshProgressMax(millisInFuture);
			countdownToolbar.resetRefreshProgress();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Elapsed time is maximum minus remaining: with a 10000 ms wait and 4000 ms left,
			// progress becomes 6000.
			countdownToolbar.setRefreshProgress(countdownToolbar.getRefreshProgressMax() - millisUntilFinished);
		}

		@Override
		public void onFinish() {
			// Passing true makes the next successful response start a new countdown, which keeps
			// the loop going.
			requestUpdate(true);
		}
	}

	private abstract class AbstractPagerListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		@CallSuper
		public void onPageSelected(int position) {
			// lastPosition still holds the previous page here, so it is read before being
			// overwritten below.
			LineListView lastView = pagerAdapter.getItem(lastPosition);
			LineListView currentView = pagerAdapter.getItem(position);

			if (currentView != null) {
				currentView.setMode(mode);
			}

			if (lastView != null && lastView != currentView) {
				lastView.disconnect();
			}

			lastPosition = position;

			if (countdownToolbar != null) {
				countdownToolbar.expand(true);
			}
			appBarLayout.setExpanded(false, true);

			// Selection mode does not survive a tab change: it falls back to OVERVIEW, and setMode
			// also refreshes the menu.
			if (mode == LineAdapter.Mode.SELECTION) {
				setMode(LineAdapter.Mode.OVERVIEW);
			}

			// Replays the cached response so the newly shown page is filled without waiting for
			// the next request.
			updateData(response);
		}
	}
}

/*
 * Base fragment that gives each screen eight RoboSpice request managers, each bound to its own
 * spice service class, and ties them to the fragment lifecycle: they are created in onAttach,
 * started in onStart, stopped in onStop and nulled in onDetach. Subclasses override the boolean
 * and resource hooks to tell the host activity which chrome to show, which toolbar colours to use
 * and whether to lock orientation. onStart also refreshes the user profile when the application
 * flags it, and a feedback broadcast receiver is registered from onStart to onStop. When the
 * subclass is a RadioFragment, lifecycle events are forwarded to its radio bar. Inner listener
 * classes bind the current activity and managers to shared network listener bases.
 */
package com.elsaren.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.model.core.BaseServerResponse;
import com.elsaren.model.core.BaseStatsResponse;
import com.elsaren.model.core.BaseTicketResponse;
import com.elsaren.model.feedback.Feedback;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.network.MeldalorSpiceService;
import com.elsaren.network.JSAgentLineSpiceService;
import com.elsaren.network.JSAgentSpiceService;
import com.elsaren.network.PaymentSpiceService;
import com.elsaren.network.RegistrationSpiceService;
import com.elsaren.network.StatsSpiceService;
import com.elsaren.network.TicketsSpiceService;
import com.elsaren.network.TsupisAuthService;
import com.elsaren.network.request.FeedbackRequest;
import com.elsaren.network.request.SessionInfoRequest;
import com.elsaren.ui.activity.MeldalorBaseActivity;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.activity.helper.Named;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.helper.RadioFragment;
import com.elsaren.ui.fragment.tablet.cart.MainCartFragment;
import com.elsaren.ui.view.feedback.FeedbackDialogHelper;
import com.elsaren.util.ActionBarManager;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.UiUtil;
import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.reflect.Constructor;

public class BaseSpiceFragment extends Fragment {

	protected ActionBarManager actionBarManager;

	/**
	 * Each manager is non-null only between onAttach and onDetach, and accepts requests only
	 * between onStart and onStop.
	 */
	protected SpiceManager meldalorSpiceManager;
	protected SpiceManager statsSpiceManager;
	protected SpiceManager registrationSpiceManager;
	protected SpiceManager paymentSpiceManager;
	protected SpiceManager ticketsSpiceManager;
	protected SpiceManager jsSpiceManager;
	protected SpiceManager lineSpiceManager;
	protected SpiceManager tsupisSpiceManager;

	/**
	 * Cleared, not disposed, in onStop, so the same container can collect new subscriptions after
	 * the next start.
	 */
	protected CompositeDisposable disposables = new CompositeDisposable();

	/**
	 * Set in onActivityCreated only when the host is a TabletBaseActivity; stays null on phones.
	 */
	@Nullable
	protected MainCartFragment cartFragment;

	/**
	 * False after onCreate and true after onDestroyView, so it is true only when the view is
	 * rebuilt for an instance that already had one, as when returning from the back stack.
	 */
	protected boolean restoredFromBackstack;

	// by default true
	public boolean requiresRadioBar() {
		return true;
	}

	public boolean requiresPaymentMenu() {
		return false;
	}

	public boolean requiresToolbarIndicators() {
		return false;
	}

	public boolean requiresToolbarSpinner() {
		return false;
	}

	public boolean requiresTabs() {
		return false;
	}

	public boolean requiresCollapsingHeader() {
		return false;
	}

	// whether to apply screen orientation to this fragment's activity
	// true by default
	public boolean requiresScreenOrientationCheck() {
		return true;
	}

	// whether to apply portrait mode to this fragment's activity or not
	// only works if requiresScreenOrientationCheck is true
	public boolean lockedInPortraitMode() {
		// Phones return true, giving a portrait lock. Tablets return false, but onStart skips the
		// orientation step on tablets anyway.
		return !DeviceInfoUtils.isTablet(getActivity());
	}

	public int softInputMode() {
		// The two flags are OR'd: the window pans instead of resizing, and the keyboard starts
		// hidden.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
	}

	public String getFlurryEvent() {
		// Null means onResume logs no Flurry event.
		return null;
	}

	public int getWidthInDialogMode(Context context) {
		return context.getResources().getDimensionPixelSize(
				R.dimen.tablet_dialog_width);
	}

	/**
	 * Subclasses must call super. The toolbar is updated only on phones, only when a countdown
	 * toolbar exists, and only if this fragment is the one currently in R.id.container, so a
	 * fragment hidden under another on the back stack never overwrites the visible title or
	 * colours.
	 */
	@CallSuper
	public void onBackstackChange() {
		if (!DeviceInfoUtils.isTablet(getActivity())
				&& getBaseActivity().getCountdownToolbar() != null
				&& getBaseActivity().getSupportFragmentManager().findFragmentById(
						R.id.container) == this) {
			getBaseActivity().getCountdownToolbar().setTitle(getTitle());
			getBaseActivity().getCountdownToolbar()
					.setBackgroundResource(getToolbarColor());
			// LineActivity has a tab strip under the toolbar, which gets the same colour so the
			// two read as one bar.
			if (getBaseActivity() instanceof LineActivity) {
				((LineActivity) getBaseActivity()).getTabLayoutContainer()
						.setBackgroundResource(getToolbarColor());
			}
		}
	}

	@ColorRes
	public int getToolbarColor() {
		return R.color.primary;
	}

	@ColorRes
	public int getTitleColor() {
		return R.color.toolbar_title_default;
	}

	public ActionBarManager getActionBarManager() {
		return actionBarManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset here so a new instance starts as not restored.
		restoredFromBackstack = false;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Each new view in a LineActivity clears any overlay left by the previous screen.
		if (getActivity() instanceof LineActivity) {
			((LineActivity) getActivity()).getOverlayView().hideAll();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getActivity() instanceof TabletBaseActivity) {
			cartFragment = ((TabletBaseActivity) getActivity()).getCartFragment();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// New managers are built on every attach because onDetach discards the previous ones.
		meldalorSpiceManager = new SpiceManager(MeldalorSpiceService.class);
		statsSpiceManager = new SpiceManager(StatsSpiceService.class);
		registrationSpiceManager = new SpiceManager(
				RegistrationSpiceService.class);
		paymentSpiceManager = new SpiceManager(PaymentSpiceService.class);
		ticketsSpiceManager = new SpiceManager(TicketsSpiceService.class);
		jsSpiceManager = new SpiceManager(JSAgentSpiceService.class);
		lineSpiceManager = new SpiceManager(JSAgentLineSpiceService.class);
		tsupisSpiceManager = new SpiceManager(TsupisAuthService.class);

		// The action bar manager needs an Activity; for any other context the field keeps its old
		// value.
		if (context instanceof Activity) {
			actionBarManager = new ActionBarManager((Activity) context);
		}
	}

	@Override
	public void onStart() {
		// Managers start before super.onStart, so a subclass that calls super first can issue
		// requests right away.
		meldalorSpiceManager.start(getActivity());
		statsSpiceManager.start(getActivity());
		registrationSpiceManager.start(getActivity());
		paymentSpiceManager.start(getActivity());
		ticketsSpiceManager.start(getActivity());
		jsSpiceManager.start(getActivity());
		lineSpiceManager.start(getActivity());
		tsupisSpiceManager.start(getActivity());
		// Orientation is set only on phones that opt in: SCREEN_ORIENTATION_PORTRAIT when locked,
		// otherwise SCREEN_ORIENTATION_USER, which follows the user's rotation preference.
		if (!DeviceInfoUtils.isTablet(getActivity()) && requiresScreenOrientationCheck()) {
			if (lockedInPortraitMode()) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_USER);
			}
		}

		super.onStart();

		// The flag is cleared either in refreshProfile when no auth exists or when the session
		// request completes.
		if (MeldalorApplication.isProfileRefreshRequired()) {
			refreshProfile();
		}

		if (this instanceof RadioFragment && ((RadioFragment) this).getRadioBar() != null) {
			((RadioFragment) this).getRadioBar().onActivityStarted(getActivity());
		}
		// Paired with the unregister in onStop, so the receiver is registered exactly once per
		// started period.
		getActivity().registerReceiver(feedbackSender, new IntentFilter("SendFeedback"));
	}

	@Override
	public void onResume() {
		// Runs before super.onResume so the toolbar shows this fragment's title before subclass
		// resume code runs.
		onBackstackChange();
		super.onResume();
		if (getFlurryEvent() != null) {
			FlurryAgent.logEvent(getFlurryEvent());
		}

		if (this instanceof RadioFragment && ((RadioFragment) this).getRadioBar() != null) {
			((RadioFragment) this).getRadioBar().onActivityResumed(getActivity());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (this instanceof RadioFragment && ((RadioFragment) this).getRadioBar() != null) {
			((RadioFragment) this).getRadioBar().onActivityPaused(getActivity());
		}
	}

	@Override
	public void onStop() {
		// Stops the managers started in onStart; the next onStart starts them again.
		meldalorSpiceManager.shouldStop();
		statsSpiceManager.shouldStop();
		registrationSpiceManager.shouldStop();
		paymentSpiceManager.shouldStop();
		ticketsSpiceManager.shouldStop();
		jsSpiceManager.shouldStop();
		lineSpiceManager.shouldStop();
		tsupisSpiceManager.shouldStop();

		disposables.clear();

		// Hides any keyboard left open by this screen before the next one appears.
		UiUtil.hideKeyboard(getActivity());

		if (this instanceof RadioFragment && ((RadioFragment) this).getRadioBar() != null) {
			((RadioFragment) this).getRadioBar().onActivityStopped(getActivity());
		}

		// The receiver must be unregistered before super.onStop, while getActivity() still returns
		// the host.
		getActivity().unregisterReceiver(feedbackSender);

		super.onStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped so they can be garbage collected; feedbackSender checks for null before using
		// its manager.
		meldalorSpiceManager = null;
		statsSpiceManager = null;
		registrationSpiceManager = null;
		paymentSpiceManager = null;
		ticketsSpiceManager = null;
		jsSpiceManager = null;
		lineSpiceManager = null;
		tsupisSpiceManager = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		restoredFromBackstack = true;
	}

	private String targetFragmentClass;

	/**
	 * Fully qualified class name read by constructTargetFragment.
	 */
	public String getTargetFragmentClass() {
		return targetFragmentClass;
	}

	public void setTargetFragmentClass(String targetClass) {
		this.targetFragmentClass = targetClass;
	}

	/**
	 * Returns null when no class name is set or when loading, instantiating or casting fails; the
	 * error is only logged. The class needs a public no-argument constructor: a fragment that has
	 * only a constructor with arguments throws NoSuchMethodException, which is caught, giving
	 * null.
	 */
	public Fragment constructTargetFragment() {
		Fragment fragment = null;
		if (targetFragmentClass == null) {
			return null;
		}
		try {
			Class<?> classObj = Class.forName(targetFragmentClass);

			Constructor<?> constructorObj = classObj.getConstructor();
			fragment = (Fragment) constructorObj.newInstance();
		}
		catch (Exception e) {
			Log.e(BaseSpiceFragment.class.getSimpleName(),
					Log.getStackTraceString(e));
		}
		return fragment;
	}

	public String getTitle() {
		// Uses the host's name when the host implements Named, otherwise an empty string.
		return this.getActivity() instanceof Named ?
				((Named) this.getActivity()).getName() :
					"";
	}

	@Nullable
	public MeldalorBaseActivity getBaseActivity() {
		return this.getActivity() instanceof MeldalorBaseActivity ?
				(MeldalorBaseActivity) this.getActivity() :
					null;
	}

	public void refreshProfile() {
		Auth auth = MeldalorApplication.getAuthManager().getAuth();
		// With a stored auth, a session info request goes to jsSpiceManager with a null cache key
		// and an expiry of -1. Without auth there is nothing to refresh, so the flag is cleared at
		// once.
		if (auth != null) {
			jsSpiceManager.execute(new SessionInfoRequest(auth), null, -1L, new SessionInfoRequestListener());
		}
		else {
			MeldalorApplication.setProfileRefreshRequired(false);
		}
	}

	/**
	 * Network errors and missing connectivity are ignored, so a failed refresh never shows an
	 * error to the user.
	 */
	private class SessionInfoRequestListener extends BaseJsAgentRequestListener<SessionLoginResponse> {

		@Override
		public void onRequestComplete() {
			// Clears the flag after the request completes, so onStart stops starting refreshes.
			MeldalorApplication.setProfileRefreshRequired(false);
		}

		@Override
		public void success(SessionLoginResponse response) {
			// The response is saved and posted on EventBus only when it carries session info; any
			// other response is dropped.
			if (response.isSessionInfo()) {
				MeldalorApplication.getAuthManager().saveSessionResponse(response);
				EventBus.getDefault().post(response);
			}
		}

		@Override
		public void handleNetworkException(SpiceException spiceException) {
			// do nothing
		}

		@Override
		public boolean retry() {
			// A retry calls refreshProfile again. That sends a fresh request, or just clears the
			// flag if the auth has been removed in the meantime.
			refreshProfile();
			return true;
		}

		@Override
		public void handleNoConnection() {
			// do nothing
		}
	}

	/**
	 * Receives the "SendFeedback" broadcast registered in onStart.
	 */
	private FeedbackDialogHelper.BroadcastReceiver feedbackSender =
			new FeedbackDialogHelper.BroadcastReceiver() {
				@Override
				public boolean sendFeedback(@NonNull Feedback feedback) {
					// Returns false when the manager is null or not started, that is, outside the
					// onStart to onStop window, to signal that nothing was sent.
					if (meldalorSpiceManager == null ||
							!meldalorSpiceManager.isStarted()) {
						return false;
					}

					// show progress dialog
					ProgressDialog progressDialog = new ProgressDialog(getContext());
					progressDialog.setMessage(getString(R.string.general_PleaseWait));
					progressDialog.setCancelable(false);
					progressDialog.show();

					// send request
					FeedbackRequest req = new FeedbackRequest(feedback);
					meldalorSpiceManager.execute(req, null, -1,
							new FeedbackDialogHelper.RequestListener(
									getActivity(),
									meldalorSpiceManager,
									feedback,
									progressDialog));
					return true;
				}
			};

	/**
	 * Returns meldalorSpiceManager which is used for making requests to the main API
	 */
	public SpiceManager getMeldalorSpiceManager() {
		return meldalorSpiceManager;
	}

	/**
	 * Returns statsSpiceManager which is used for making requests to the
	 * Statistics API
	 */
	public SpiceManager getStatsSpiceManager() {
		return statsSpiceManager;
	}

	/**
	 * Returns registrationSpiceManager which is used for making requests to the
	 * Registration API
	 */
	public SpiceManager getRegistrationSpiceManager() {
		return registrationSpiceManager;
	}

	/**
	 * Returns paymentSpiceManager which is used for making payments (using the main API)
	 */
	public SpiceManager getPaymentSpiceManager() {
		return paymentSpiceManager;
	}

	/**
	 *  Returns jsSpiceManager which is used for making requests to the jsagent API
	 */
	public SpiceManager getJsSpiceManager() {
		return jsSpiceManager;
	}

	/**
	 * Returns lineSpiceManager which is used for making requests to the
	 * jsagent line API
	 */
	public SpiceManager getLineSpiceManager() {
		return lineSpiceManager;
	}

	/**
	 * Returns manager that should be used for User Authentication. Use this
	 * method to get correct manager instead of direct accessing
	 * {@link #jsSpiceManager} or {@link #tsupisSpiceManager}
	 */
	public SpiceManager getAuthSpiceManager() {
		// Picks tsupisSpiceManager when DeviceInfoUtils.appTsupisVersion() is true, otherwise
		// jsSpiceManager.
		return DeviceInfoUtils.appTsupisVersion() ?
				tsupisSpiceManager :
					jsSpiceManager;
	}

	/**
	 * These are inner classes, not static ones: each constructor reads getActivity() and, for
	 * some, the managers when the listener is created. They must therefore be built while the
	 * fragment is attached, or they receive null.
	 */
	public abstract class BaseErrorReturningRequestListener<T extends BaseServerResponse>
			extends com.elsaren.network.listener.BaseErrorReturningRequestListener<T> {

		public BaseErrorReturningRequestListener() {
			super(BaseSpiceFragment.this.getActivity());
		}
	}

	public abstract class BaseStatsRequestListener<T extends BaseStatsResponse>
			extends com.elsaren.network.listener.BaseStatsRequestListener<T> {

		public BaseStatsRequestListener() {
			super(getActivity());
		}
	}

	public abstract class BaseTicketRequestListener<T extends BaseTicketResponse>
			extends com.elsaren.network.listener.BaseTicketRequestListener<T> {

		public BaseTicketRequestListener() {
			// Ticket, JS agent and line listeners all get jsSpiceManager plus the manager from
			// getAuthSpiceManager.
			super(getActivity(), jsSpiceManager, getAuthSpiceManager());
		}
	}

	public abstract class BaseJsAgentRequestListener<T extends BaseJsAgentResponse>
			extends com.elsaren.network.listener.BaseJsAgentRequestListener<T> {

		public BaseJsAgentRequestListener() {
			super(getActivity(), jsSpiceManager, getAuthSpiceManager());
		}
	}

	public abstract class BaseJsAgentLineRequestListener<T extends BaseJsAgentResponse>
			extends com.elsaren.network.listener.BaseJsAgentLineRequestListener<T> {

		public BaseJsAgentLineRequestListener() {
			super(getActivity(), jsSpiceManager, getAuthSpiceManager());
		}
	}

	public abstract class BaseRequestListener<T extends BaseServerResponse>
		extends com.elsaren.network.listener.BaseRequestListener<T> {

		public BaseRequestListener() {
			// Only the activity is passed here; this listener gets no manager.
			super(BaseSpiceFragment.this.getActivity());
		}
	}
}

/*
 * Tablet pane that hosts a double-layer content fragment and a ready-bet fragment, and slides an
 * event detail pane in beside them. showEvent shows or updates an EventFragment and collapses the
 * main pane through a DualPaneSlider; hideExtraPane expands the main pane again and removes the
 * event fragment once the slide ends. Bus events received between onStart and onStop, and cart
 * callbacks, are forwarded to the double-layer fragment. Session changes decide whether the
 * radio-bar container or the sign-in layout is the main pane, and rebuild the slider around it.
 * Payment requests run through paymentSpiceManager with listeners that retry, fall back, or post
 * result events.
 */
package com.elsaren.ui.fragment.tablet;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.line.Event;
import com.elsaren.model.profile.PaymentFacility;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.network.request.PaymentRequest;
import com.elsaren.ui.activity.helper.DualPaneSlider;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.ReadyBetFragment;
import com.elsaren.ui.fragment.helper.CartCallback;
import com.elsaren.ui.fragment.helper.Collapsable;
import com.elsaren.ui.fragment.helper.DualPaneListener;
import com.elsaren.ui.fragment.helper.RadioFragment;
import com.elsaren.ui.fragment.helper.commons.CartHelper;
import com.elsaren.ui.fragment.helper.commons.ProfileHelper;
import com.elsaren.ui.view.RadioBar;
import com.elsaren.util.AuthSessionUpdater;
import com.elsaren.util.Cart;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.RequestMaker;
import com.meldalor.sdk.SessionInfo;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import de.greenrobot.event.EventBus;

public class LineExtraFragment extends BaseSpiceFragment implements Collapsable,
RadioFragment, DualPaneListener, RequestMaker, CartCallback {

  /**
   * Weight that getCollapsedWeight reports for this fragment in its collapsed state.
   */
  private static final float COLLAPSED_WEIGHT = 0.3f;

  @Bind(R.id.container_root)
  LinearLayout root;

  @Bind(R.id.double_layer_container)
  View doubleLayerContainer;

  @Bind(R.id.event_container)
  View extraContainer;

  @Bind(R.id.radio_bar_container)
  CoordinatorLayout mainContainer;

  @Bind(R.id.auth_layout)
  View authContainer;

  /**
   * Rebuilt on each SessionInfo event so that it pairs the currently visible main pane with the
   * event pane; onCreateView creates the first one by calling that handler.
   */
  private DualPaneSlider slider;
  private TabletBaseActivity activity;
  private EventFragment eventFragment;
  private DoubleLayerFragment doubleLayerFragment;
  private ReadyBetFragment readyBetFragment;
  private String lineType;

  private RadioBar radioBar;

  /**
   * Shared by all payment-systems listeners: set when a failed request has been issued again and
   * cleared on the next success, so onRequestFailure reissues at most once between successes.
   */
  private boolean paymentSystemsReissued;

  /**
   * Stores lineType under the LineType argument key; onCreateView reads it back to build the
   * double-layer fragment and to tag the current event for the ready-bet fragment.
   */
  public static LineExtraFragment instantiate(String lineType) {
    Bundle bundle = new Bundle();
    bundle.putString("LineType", lineType);

    LineExtraFragment f = new LineExtraFragment();
    f.setArguments(bundle);
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Fails before inflating unless the host is a TabletBaseActivity, because the activity field
    // is cast from it and used by signIn and signUp.
    if (!(getActivity() instanceof TabletBaseActivity)) {
      throw new IllegalStateException("Parent activity must be " + TabletBaseActivity.class.getSimpleName());
    }

    // Inflated with a null parent, so the root layout parameters from the XML are not applied at
    // inflation.
    View v = inflater.inflate(R.layout.fragment_line_extra, null);
    ButterKnife.bind(this, v);

    lineType = getArguments().getString("LineType");
    activity = (TabletBaseActivity) getActivity();

    doubleLayerFragment = DoubleLayerFragment.instantiate(lineType);
    readyBetFragment = new ReadyBetFragment();

    radioBar = RadioBar.make(mainContainer);

    // Both child fragments go in one transaction; commit schedules it, so they are attached later
    // rather than before this method returns.
    getChildFragmentManager()
        .beginTransaction()
        .replace(R.id.double_layer_container, doubleLayerFragment)
        .replace(R.id.readyBetContainer, readyBetFragment)
        .commit();

    // set up the auth-dependent ui as if an auth event had arrived
    onEvent(new SessionLoginResponse());

    return v;
  }

  @OnClick(R.id.auth_button)
  public void signIn() {
    activity.showSignInForm();
  }

  @OnClick(R.id.sign_up_button)
  public void signUp() {
    activity.showSignUpForm();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registered only while started, so bus events that arrive while the fragment is stopped never
    // reach the onEvent handlers.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  /**
   * Must run after onCreateView, which creates slider and readyBetFragment. An EventFragment
   * already in the event container is updated in place and kept; otherwise a new one is created
   * for the event and swapped in.
   */
  public void showEvent(Event event) {
    Fragment fragment = getChildFragmentManager().findFragmentById(R.id.event_container);

    boolean updated = false;
    if (fragment != null && fragment instanceof EventFragment) {
      updated = true;
      eventFragment = (EventFragment) fragment;
      eventFragment.update(event);
    } else {
      eventFragment = EventFragment.forEvent(event);
    }

    if (!updated) {
      getChildFragmentManager()
          .beginTransaction()
          .replace(R.id.event_container, eventFragment)
          .commit();
    }

    // Collapses the main pane toward the event pane, then tells the ready-bet fragment which event
    // and line type are current.
    slider.collapse(eventFragment);
    readyBetFragment.setCurrentEvent(lineType, event);
  }

  @Override
  public void hideExtraPane() {
    // An empty container, or a fragment that is not Collapsable, hands the slider a null
    // collapsable.
    final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.event_container);
    Collapsable collapsable = fragment instanceof Collapsable ? (Collapsable) fragment : null;

    slider.expand(collapsable, new DualPaneSlider.Listener() {
      @Override
      public void onStart() {
      }

      @Override
      public void onEnd() {
        // Removal waits for the slide to finish, so the event pane stays filled while it animates
        // out; with an empty container there is nothing to remove.
        if (fragment != null) {
          getChildFragmentManager()
              .beginTransaction()
              .remove(fragment)
              .commit();
        }
      }
    });
  }

  /**
   * EventBus delivers events to these onEvent methods by parameter type; each one forwards to the
   * double-layer fragment.
   */
  @SuppressWarnings("unused")
  public void onEvent(CartHelper.BetPlacedEvent event) {
    doubleLayerFragment.updateHistory(event);
  }

  @SuppressWarnings("unused")
  public void onEvent(CartHelper.BetsChangedEvent event) {
    doubleLayerFragment.updateCart(event);
  }

  @SuppressWarnings("unused")
  public void onEvent(CartHelper.CartEmptyEvent event) {
    doubleLayerFragment.hideCart();
  }

  /**
   * The visible pane is chosen from the auth manager's current auth, not from the response. With
   * no auth, the sign-in layout replaces the radio bar as the main pane, and the slider is rebuilt
   * around whichever of the two is shown.
   */
  @SuppressWarnings("unused")
  public void onEvent(SessionInfo response) {
    doubleLayerFragment.onAuthUpdate(response);

    if (MeldalorApplication.getAuthManager().getAuth() == null) {
      mainContainer.setVisibility(View.GONE);
      authContainer.setVisibility(View.VISIBLE);
      slider = new DualPaneSlider(root, authContainer, extraContainer);
    } else {
      mainContainer.setVisibility(View.VISIBLE);
      authContainer.setVisibility(View.GONE);
      slider = new DualPaneSlider(root, mainContainer, extraContainer);
    }
  }

  @SuppressWarnings("unused")
  public void onDetachedTranslationClose(boolean refresh) {
    if (eventFragment != null) {
      eventFragment.onDetachedTranslationClose(refresh);
    }
  }

  @Override
  public float getCollapsedWeight() {
    return COLLAPSED_WEIGHT;
  }

  @Override
  public boolean shouldAnimateCollapsing() {
    return false;
  }

  // ==============================================================================================
  // requests

  @Override
  public void makeRequest(SpiceRequest info) {
    // Only the two listed PaymentRequest types are executed, with no cache key; any other request,
    // or any other PaymentRequest type, is ignored.
    if (info instanceof PaymentRequest) {
      PaymentRequest request = (PaymentRequest) info;
      if (request.getType() == PaymentRequest.Type.RETRIEVE_PAYMENT_SYSTEMS) {
        paymentSpiceManager.execute(info, null, -1L, new PaymentRequestListener(request));
      } else if (request.getType() == PaymentRequest.Type.RETRIEVE_OPERATOR_ICON) {
        paymentSpiceManager.execute(info, null, -1L, new IconRequestListener(request));
      }
    }
  }

  /**
   * Stores a retrieved operator icon for the requested item; on no connection or a network error
   * it calls the item-only storeOperatorIcon instead.
   */
  private class IconRequestListener extends BaseJsAgentRequestListener<PaymentRequest.IconRetrievedResponse> {

    private PaymentRequest request;

    public IconRequestListener(PaymentRequest request) {
      this.request = request;
    }

    @Override
    public void success(PaymentRequest.IconRetrievedResponse iconRetrievedResponse) {
      // A response with no icon stores nothing.
      if (iconRetrievedResponse.getIcon() != null) {
        ProfileHelper.storeOperatorIcon(getActivity(), iconRetrievedResponse.getItem(), iconRetrievedResponse.getIcon());
      }
    }

    @Override
    public boolean retry() {
      // Retrying resubmits the same request object through makeRequest, which picks a new listener
      // by request type, and then returns true.
      makeRequest(request);
      return true;
    }

    @Override
    public void handleNoConnection() {
      generateDefaultIcon();
    }

    @Override
    public void handleNetworkException(SpiceException e) {
      generateDefaultIcon();
    }

    private void generateDefaultIcon() {
      // Nothing is stored unless the request's extra is a PaymentFacility.Item.
      if (request.getExtra() != null && request.getExtra() instanceof PaymentFacility.Item) {
        ProfileHelper.storeOperatorIcon(getActivity(), (PaymentFacility.Item) request.getExtra());
      }
    }
  }

  /**
   * Handles the payment-systems list and reports the outcome on the EventBus as a retrieved or
   * not-retrieved event.
   */
  public class PaymentRequestListener extends BaseJsAgentRequestListener<PaymentRequest.PaymentSystemsRetrievedResponse> {

    private PaymentRequest request;

    public PaymentRequestListener(PaymentRequest request) {
      this.request = request;
    }

    @Override
    public void success(PaymentRequest.PaymentSystemsRetrievedResponse response) {
      // Clears the shared reissue flag, so the next failure may reissue the request once more.
      paymentSystemsReissued = false;
      if (DeviceInfoUtils.isTablet(getActivity())) {
        // When handleResponse returns true the retrieved event is posted; when it returns false a
        // server-error event is posted. Either way a tablet success yields one event.
        if (ProfileHelper.handleResponse(getActivity(), LineExtraFragment.this, MeldalorApplication.getPaymentManager(), response)) {
          EventBus.getDefault().post(new ProfileHelper.PaymentSystemsRetrievedEvent());
        } else {
          EventBus.getDefault().post(new ProfileHelper.PaymentSystemsNotRetrievedEvent(R.string.error_ServerError, 0));
        }
      }
    }

    @Override
    public boolean retry() {
      makeRequest(request);
      return true;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
      // Trace: with the flag false, a failure reissues the request, sets the flag, and posts the
      // error. If that reissue fails too, nothing is reissued and the error is posted again. A
      // later success resets the flag.
      super.onRequestFailure(spiceException);
      if (DeviceInfoUtils.isTablet(getActivity())) {
        // After a failure the request is issued again once until the next success, and
        // subscribers are told of the error at the same time.
        if (!paymentSystemsReissued) {
          paymentSystemsReissued = true;
          ProfileHelper.request(getActivity(), LineExtraFragment.this, MeldalorApplication.getPaymentManager());
        }
        EventBus.getDefault().post(new ProfileHelper.PaymentSystemsNotRetrievedEvent(R.string.error_ServerError, 0));
      }
    }

    @Override
    public void handleNoConnection() {
      // Reports the no-connection message; no reissue is attempted here.
      EventBus.getDefault().post(new ProfileHelper.PaymentSystemsNotRetrievedEvent(
              R.string.error_NoInternetConnection, 0));
    }

    @Override
    public void handleNetworkException(SpiceException spiceException) {
      // Shows a long toast as well as posting the server-error event.
      Toast.makeText(getActivity(), getActivity().getString(R.string.error_ServerError), Toast.LENGTH_LONG).show();
      EventBus.getDefault().post(new ProfileHelper.PaymentSystemsNotRetrievedEvent(R.string.error_ServerError, 0));
    }

    @Override
    public boolean handleAuthError() {
      // Refreshes the session through the auth spice manager. On success the payment systems are
      // requested again, and on failure a server-error event is posted, both only on a tablet.
      // True is returned as soon as the refresh has started.
      new AuthSessionUpdater() {
        @Override
        public void onSuccess() {
          if (DeviceInfoUtils.isTablet(getActivity())) {
            ProfileHelper.request(getActivity(), LineExtraFragment.this, MeldalorApplication.getPaymentManager());
          }
        }

        @Override
        public void onFail() {
          if (DeviceInfoUtils.isTablet(getActivity())) {
            EventBus.getDefault().post(new ProfileHelper.PaymentSystemsNotRetrievedEvent(R.string.error_ServerError, 0));
          }
        }
      }.update(getActivity(), getAuthSpiceManager());
      return true;
    }
  }

  @Override
  public RadioBar getRadioBar() {
    return radioBar;
  }

  /**
   * Cart callbacks go straight to the double-layer fragment, so they need onCreateView to have run
   * first.
   */
  @Override
  public void cartBetAdded(Cart cart, Bet bet) {
    doubleLayerFragment.cartBetAdded(cart, bet);
  }

  @Override
  public void cartBetRemoved(Cart cart, Bet bet) {
    doubleLayerFragment.cartBetRemoved(cart, bet);
  }

  @Override
  public void cartBetReplaced(Cart cart, Bet oldBet, Bet newBet) {
    doubleLayerFragment.cartBetReplaced(cart, oldBet, newBet);
  }
}

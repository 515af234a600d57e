/*
 * Shows the header of the current toto drawing (number, bet closing time, pool and jackpot) and,
 * when the chosen layout has them, the controls for placing a bet. Data arrives through the
 * onEvent handlers: a drawing response fills the texts and is kept, a bet-change event is kept and
 * renders the button and sum field, and a session event resets the betting area. These handlers
 * share the stored response, the last bet change and the retain-stake flag. The fragment
 * subscribes to the default EventBus in onStart on tablets only and unsubscribes in onStop.
 */
package com.elsaren.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.helper.Collapsable;
import com.elsaren.ui.fragment.helper.RadioFragment;
import com.elsaren.ui.fragment.helper.commons.TotoHelper;
import com.elsaren.ui.view.CurrencyInputLayout;
import com.elsaren.ui.view.RadioBar;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.DeviceInfoUtils;
import com.meldalor.sdk.SessionInfo;
import com.meldalor.sdk.superexpress.response.SuperexpressResponse;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TotoHeaderFragment extends BaseSpiceFragment implements Collapsable, RadioFragment {

    /**
     * Marker event with no data.
     */
    public static class ViewCreatedEvent {

        public ViewCreatedEvent() {
        }
    }

    /**
     * Argument key; true picks the slider layout and lets close() hide the sliding fragment.
     */
    private static final String AS_SLIDER_KEY = "Slider";

    @Bind(R.id.toto_drawing)
    TextView drawing;
    @Bind(R.id.toto_bets_date)
    TextView betsDate;
    @Bind(R.id.toto_pool)
    TextView pool;
    @Bind(R.id.toto_jackpot)
    TextView jackpot;
    /**
     * Nullable fields exist in only some layouts, so every use below checks them for null first.
     */
    @Nullable
    @Bind(R.id.notif_toto_blocked)
    TextView totoBlockedNotif;
    @Nullable
    @Bind(R.id.toto_min_bet)
    TextView minBet;
    @Nullable
    @Bind(R.id.toto_max_bet)
    TextView maxBet;
    @Nullable
    @Bind(R.id.toto_outcomes)
    TextView outcomes;
    @Nullable
    @Bind(R.id.sum_layout)
    CurrencyInputLayout sumView;
    @Nullable
    @Bind(R.id.toto_make_bet_button)
    Button placeBetButton;
    @Nullable
    @Bind(R.id.sign_up_button)
    Button signUpButton;
    @Nullable
    @Bind(R.id.radio_bar_container)
    CoordinatorLayout radioBarContainer;

    /**
     * Created only when the layout has a radio bar container; otherwise getRadioBar returns null.
     */
    private RadioBar radioBar;
    /**
     * Latest drawing data; null until the first non-null response arrives, which isBlank reports.
     */
    private SuperexpressResponse response;
    /**
     * Latest bet selection; while null, the place-bet button stays disabled and the minimum bet
     * uses one outcome.
     */
    private TotoHelper.BetChangedEvent lastChangeEvent;
    /**
     * Set once the sum field gains focus and only ever set to true here; render receives its
     * negation as the fourth argument.
     */
    private boolean shouldRetainStake;

    public TotoHeaderFragment() {
    }

    /**
     * Factory for the slider variant; the plain constructor leaves no arguments, so isSlider is
     * false.
     */
    public static TotoHeaderFragment asSlidingFragment() {
        Bundle args = new Bundle();
        args.putBoolean(AS_SLIDER_KEY, true);
        TotoHeaderFragment fragment = new TotoHeaderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(isSlider() ? R.layout.fragment_toto_header_slider : R.layout.fragment_toto_header, null);
        // Binding must happen before the null checks below, since they read the bound fields.
        ButterKnife.bind(this, view);
        if (radioBarContainer != null) {
            radioBar = RadioBar.make(radioBarContainer);
        }
        if (sumView != null) {
            sumView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        shouldRetainStake = true;
                    }
                }
            });

            sumView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing re-renders only after a bet change has arrived, and always passes
                    // false as the fourth argument whatever the focus flag says.
                    if (lastChangeEvent != null) {
                        lastChangeEvent.render(placeBetButton, sumView, response, false, true);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start so the betting area matches the current login and restriction state.
        resetPlaceBetArea();
        // On phones the fragment is never registered, so none of the onEvent handlers are reached
        // through the default bus.
        if (DeviceInfoUtils.isTablet(getActivity())) EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // The registration check matches the tablet-only registration in onStart.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Nullable
    @OnClick(R.id.close_btn)
    public void close() {
        // Acts only in slider mode inside a tablet activity; otherwise the click does nothing.
        if (isSlider() && getActivity() instanceof TabletBaseActivity) {
            ((TabletBaseActivity) getActivity()).getSlidingFragment().hide();
        }
    }

    public void onEvent(SuperexpressResponse response) {
        if (response != null) {
            this.response = response;
            // Pool and jackpot fall back to "rub" when the auth manager has no currency.
            String currency = "rub";
            if (MeldalorApplication.getAuthManager().getCurrency() != null) {
                currency = MeldalorApplication.getAuthManager().getCurrency();
            }
            // Formats, for example, a closing time of 5 March 18:30 in the default time zone as
            // "05.03 18:30".
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM HH:mm", Locale.getDefault());
            pool.setText(CurrencyUtils.format(response.getPoolSum(), currency));
            jackpot.setText(CurrencyUtils.format(response.getJackpot(), currency));
            drawing.setText(Integer.toString(response.getTotoId()));
            betsDate.setText(dateFormat.format(new Date(response.getEndedTimestampMillis())));
            if (minBet != null) {
                // The minimum stake is adjusted by the number of selected outcomes, taking 1.0
                // until a bet change has been received.
                minBet.setText(CurrencyUtils.format(
                        TotoHelper.adjustMinToto(
                                response.getMinStake(),
                                lastChangeEvent == null ? 1.0 : lastChangeEvent.getOutcomes()
                        ), MeldalorApplication.getAuthManager().getCurrency()
                ));
            }
            if (maxBet != null) {
                maxBet.setText(CurrencyUtils.format(response.getMaxStake(), MeldalorApplication.getAuthManager().getCurrency()));
            }
        }
    }

    /**
     * Keeps the selection, renders the bet controls even if no drawing response has arrived yet,
     * then refreshes the minimum bet once a response exists.
     */
    public void onEvent(TotoHelper.BetChangedEvent event) {
        lastChangeEvent = event;
        lastChangeEvent.render(placeBetButton, sumView, response, !shouldRetainStake, true);
        if (minBet != null && response != null) {
            minBet.setText(CurrencyUtils.format(
                    TotoHelper.adjustMinToto(
                            response.getMinStake(),
                            lastChangeEvent == null ? 1.0 : lastChangeEvent.getOutcomes()
                    ), MeldalorApplication.getAuthManager().getCurrency()
            ));
        }
        if (outcomes != null) {
            outcomes.setText(String.format("%d", event.getOutcomes()));
        }
    }

    public void onEvent(SessionInfo event) {
        // Resets unless the event is a SessionLoginResponse whose isSessionInfo is true; any other
        // session event, including a plain SessionInfo, resets the area.
        if (!(event instanceof SessionLoginResponse) || !((SessionLoginResponse) event).isSessionInfo()) {
            resetPlaceBetArea();
        }
    }

    @Nullable
    @OnClick(R.id.toto_make_bet_button)
    public void onMakeBet() {
        Auth auth = MeldalorApplication.getAuthManager().getAuth();
        // With no auth the button acts as a login prompt and opens the sign-in form on tablet
        // activities; a logged-in user's stake is posted only when the sum field exists.
        if (auth == null) {
            if (getActivity() instanceof TabletBaseActivity) {
                ((TabletBaseActivity) getActivity()).showSignInForm();
            }
        } else if (sumView != null) {
            EventBus.getDefault().post(new TotoHelper.BetPlacedEvent(sumView.getValue()));
        }
    }

    /**
     * Puts the betting area into one of three states: logged out, toto blocked, or able to bet.
     * Layouts without a place-bet button are left untouched.
     */
    private void resetPlaceBetArea() {
        if (placeBetButton != null) {
            if (MeldalorApplication.getAuthManager().getAuth() == null) {
                // INVISIBLE rather than GONE keeps the field's space in the layout while logged
                // out.
                if (sumView != null) sumView.setVisibility(View.INVISIBLE);
                placeBetButton.setText(R.string.string_Login);
                // Re-enables the button, which may have been disabled while logged in with no bet
                // selected.
                placeBetButton.setEnabled(true);
                if (signUpButton != null) {
                    signUpButton.setVisibility(View.VISIBLE);
                }
            } else if (MeldalorApplication.getAuthManager().getRestrictions().isTotoBlocked()) {
                if (totoBlockedNotif != null) {
                    totoBlockedNotif.setVisibility(View.VISIBLE);
                }
                if (sumView != null) sumView.setVisibility(View.GONE);
                placeBetButton.setVisibility(View.GONE);
                if (signUpButton != null) {
                    signUpButton.setVisibility(View.GONE);
                }
            } else {
                if (totoBlockedNotif != null) {
                    totoBlockedNotif.setVisibility(View.GONE);
                }
                if (sumView != null) {
                    sumView.setVisibility(View.VISIBLE);
                }
                placeBetButton.setVisibility(View.VISIBLE);
                placeBetButton.setText(R.string.string_PlaceBet);
                if (signUpButton != null) {
                    signUpButton.setVisibility(View.GONE);
                }
                if (lastChangeEvent == null) {
                    placeBetButton.setEnabled(false);
                } else {
                    lastChangeEvent.render(placeBetButton, sumView, response, !shouldRetainStake, true);
                }
            }
        }
    }

    public boolean isBlank() {
        return response == null;
    }

    private boolean isSlider() {
        // Missing arguments, as from the plain constructor, mean the regular layout.
        return getArguments() != null && getArguments().getBoolean(AS_SLIDER_KEY, false);
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_Toto);
    }

    @Override
    public float getCollapsedWeight() {
        // Share of space the header keeps when collapsed.
        return 0.3f;
    }

    @Override
    public boolean shouldAnimateCollapsing() {
        return true;
    }

    @Override
    public RadioBar getRadioBar() {
        return radioBar;
    }
}

/*
 * Runs an automatic betting pass each time the service is started: it picks the autobet-cart bets
 * whose last check is older than a per-line-type interval, asks the server for their current
 * quotes, and then places each bet whose condition is met, one after another. onHandleIntent's
 * worker thread blocks on a condition until reschedule signals it. reschedule is reached when
 * nothing is due, when the check fails, or when the list of bets to place runs out. It also sets
 * an RTC alarm that restarts the service while the cart still holds bets. Two SpiceManagers are
 * started on demand and stopped in onDestroy.
 */
package com.elsaren.util;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.bets.Coupon;
import com.elsaren.model.bets.CouponQuoteState;
import com.elsaren.model.line.Event;
import com.elsaren.model.response.CouponCheckResponse;
import com.elsaren.network.JSAgentSpiceService;
import com.elsaren.network.MeldalorSpiceService;
import com.elsaren.network.request.CouponCheckRequest;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.fragment.CartFragment;
import com.elsaren.ui.fragment.ClientOperationsFragment;
import com.elsaren.util.bet_placer.BetPlacer;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AutobetService extends IntentService {
	private static final String LOG_TAG = AutobetService.class.getSimpleName();
	/**
	 * Minimum gap, 20000 ms, between checks of a "full_line" bet, and the alarm delay when the
	 * cart holds no live bet.
	 */
	private static final int LINE_LAPSE = 1000 * 20;
	/**
	 * Minimum gap, 6000 ms, between checks of a "live_line" bet, and the alarm delay when the cart
	 * holds any live bet.
	 */
	private static final int LIVE_LAPSE = 1000 * 6;

	private SpiceManager meldalorSpiceManager;
	private SpiceManager jsSpiceManager;
	/**
	 * Shared between the worker thread waiting in onHandleIntent and reschedule, which runs from
	 * request and placement callbacks.
	 */
	private Lock lock;
	private Condition isRescheduled;

	public AutobetService() {
		super(AutobetService.class.getCanonicalName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// Returns without setting an alarm, so with an empty cart the chain of passes stops
			// until the service is started again.
			if (intent == null || MeldalorApplication.getAutobetCart().getBets().isEmpty()) {
				return;
			}

			// A fresh lock and condition per intent, so reschedule signals the condition the
			// current pass is awaiting.
			lock = new ReentrantLock();
			isRescheduled = lock.newCondition();

			// One timestamp serves every bet. Example: a live bet last checked at 100000 is due
			// from 106000, a full-line one from 120000. A lastChecked of 0 means never checked, so
			// that bet is always due.
			long time = System.currentTimeMillis();

			List<Bet> bets = new ArrayList<Bet>();

			for (Bet bet : MeldalorApplication.getAutobetCart().getBets()) {
				long lastChecked = bet.getAutobetOptions().getLastChecked();
				if ("full_line".equals(bet.getLineType()) && (lastChecked == 0 || (time - lastChecked >= LINE_LAPSE))) {
					bets.add(bet);
				}
				if ("live_line".equals(bet.getLineType()) && (lastChecked == 0 || (time - lastChecked >= LIVE_LAPSE))) {
					bets.add(bet);
				}
			}

			// Nothing is due yet: reschedule sets the next alarm and stops the service, and
			// nothing is awaiting its signal.
			if (bets.isEmpty()) {
				reschedule();
				return;
			}

			// A manager is created again only when absent or not started, so repeated intents do
			// not start a second one.
			if (meldalorSpiceManager == null || !meldalorSpiceManager.isStarted()) {
				meldalorSpiceManager = new SpiceManager(MeldalorSpiceService.class);
				meldalorSpiceManager.start(this);
			}
			if (jsSpiceManager == null || !jsSpiceManager.isStarted()) {
				jsSpiceManager = new SpiceManager(JSAgentSpiceService.class);
				jsSpiceManager.start(this);
			}

			for (int i = 0; i < bets.size(); i++) {
				Bet bet = bets.get(i);
				log("Refreshing: " + bet.getEvent().getName() + " (" + bet.getEvent().getId() + ")");
			}

			// Blocks until isRescheduled is signalled: reschedule() signals it once the check and
			// its placings have ended. The lock is held while the check is sent, so its answer
			// cannot signal before this await has begun.
			lock.lock();
			try {
				check(bets);
				// await releases the lock, letting reschedule take it and signal, which lets this
				// method return.
				isRescheduled.await();
			} finally {
				lock.unlock();
			}
		} catch (Exception e) {
			DeviceInfoUtils.logException(e);
		}
	}

	@Override
	public void onDestroy() {
		try {
			// shouldStop is called only on managers that were started.
			if (meldalorSpiceManager != null && meldalorSpiceManager.isStarted()) {
				meldalorSpiceManager.shouldStop();
			}
			if (jsSpiceManager != null && jsSpiceManager.isStarted()) {
				jsSpiceManager.shouldStop();
			}
		} catch (Exception e) {
			DeviceInfoUtils.logException(e);
		}
		super.onDestroy();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only by start intents, including the
		// alarm's PendingIntent.
		return null;
	}

	private void reschedule() {
		// Condition.signal requires holding the lock. Because onHandleIntent keeps the lock until
		// it awaits, this blocks until the worker is waiting.
		lock.lock();
		log("Rescheduling...");

		try {
			if (!MeldalorApplication.getAutobetCart().getBets().isEmpty()) {
				// A single live bet anywhere in the cart makes the next alarm use the shorter live
				// interval.
				boolean hasLiveEvent = false;
				for (Bet bet : MeldalorApplication.getAutobetCart().getBets()) {
					if ("live_line".equals(bet.getLineType())) {
						hasLiveEvent = true;
						break;
					}
				}

				Intent i = new Intent(getApplicationContext(), getClass());
				// The same request code and intent yield an equal PendingIntent each time, so the
				// alarm set below replaces any earlier one rather than adding another.
				PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
				Calendar time = Calendar.getInstance();
				time.setTimeInMillis(System.currentTimeMillis());
				// Example: at time T the alarm fires at T+6000 with a live bet in the cart,
				// otherwise at T+20000.
				time.add(Calendar.MILLISECOND, hasLiveEvent ? LIVE_LAPSE : LINE_LAPSE);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				// An RTC alarm does not wake a sleeping device; it is delivered at the next wake.
				am.set(AlarmManager.RTC, time.getTimeInMillis(), pi);
			}
			isRescheduled.signal();
		} finally {
			lock.unlock();
			// Runs even if scheduling throws, so the service stops after every rescheduled pass.
			stopSelf();
		}
	}

	/**
	 * Checks the due bets' quotes on the line, then places each bet whose condition is met with its
	 * sum; the next pass is scheduled once every placing has ended.
	 */
	private void check(final List<Bet> bets) {
		// The HashSet drops duplicate bets. The null cache key keeps the answer out of RoboSpice's
		// cache.
		meldalorSpiceManager.execute(CouponCheckRequest.forBets(new HashSet<>(bets)), null, -1L, new RequestListener<CouponCheckResponse>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				reschedule();
			}

			@Override
			public void onRequestSuccess(CouponCheckResponse response) {
				List<Bet> due = new ArrayList<>();
				for (Bet bet : bets) {
					for (Event event : response.getEvents()) {
						for (CouponQuoteState state : CouponQuoteState.fromEvent(event)) {
							// A state applies only when both the event id and the quote's factor
							// id match the bet.
							if (bet.getEvent().getId() == state.getEventId() && bet.getQuote().getId() == state.getFactorId()) {
								CartFragment.applyState(bet, state);
							}
						}
					}
					// Stamped even when no state matched, so an unmatched bet waits a full
					// interval before its next check.
					bet.getAutobetOptions().setLastChecked(System.currentTimeMillis());
					MeldalorApplication.getAutobetCart().updateBet(bet, false);
					if (bet.getAutobetOptions().isMet(bet)) {
						due.add(bet);
					}
				}
				// Chained placing begins only after every bet has been updated and tested.
				place(due);
			}
		});
	}

	/**
	 * Places the bets one after another: a placed one leaves the autobet cart, and each outcome is
	 * notified.
	 */
	private void place(final List<Bet> bets) {
		// End of the chain: listeners refresh the cart through the event, then the next pass is
		// scheduled.
		if (bets.isEmpty()) {
			EventBus.getDefault().post(new CartUpdatedEvent());
			reschedule();
			return;
		}
		// Taking the head shrinks the list on each call. Each callback calls place again, so
		// placings run strictly one at a time. Example: three due bets give three placings, then
		// this empty branch.
		final Bet bet = bets.remove(0);
		new BetPlacer(this, jsSpiceManager, meldalorSpiceManager, jsSpiceManager) {
			@Override
			public void onSuccess(Coupon coupon) {
				// Only a successful placing removes the bet from the autobet cart; failed bets
				// stay and are checked again on a later pass.
				MeldalorApplication.getAutobetCart().deleteBet(bet);
				createNotification(bet, getString(R.string.string_BetAccepted));
				place(bets);
			}

			@Override
			public void onFail(int code, Coupon coupon) {
				failed();
			}

			@Override
			public void onError(int code, String message, boolean betPlaced) {
				failed();
			}

			@Override
			public void onNoConnection(boolean betPlaced) {
				failed();
			}

			@Override
			public void onNetworkException(boolean betPlaced) {
				failed();
			}

			@Override
			public void onTimeoutViolation(long timeout) {
				// A timeout violation moves to the next bet with no notification, and the bet
				// stays in the cart.
				place(bets);
			}

			@Override
			public void onBetDelayed(long delay) {
			}

			@Override
			public void onTick(int tryNumber, long millisInFuture, long millisMax) {
			}

			// Notifies the failure and continues with the remaining bets.
			private void failed() {
				createNotification(bet, getString(R.string.error_BetFailed));
				place(bets);
			}
		}.placeBet(new Coupon(bet.getAutobetOptions().getSum(), bet), BetPlacer.SOURCE_BASKET);
	}

	private void log(String message) {
	}

	private void createNotification(Bet bet, String title) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent resultIntent = new Intent(getApplicationContext(), LineActivity.class);
		resultIntent.putExtra("FragmentType", ClientOperationsFragment.class.getCanonicalName());
		// The quote id serves as both the request code and the notification id, so a newer
		// notification for the same quote replaces the older one and its intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), bet.getQuote().getId(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setContentIntent(pendingIntent)
		       .setSmallIcon(R.drawable.app_notif_icon)
		       .setContentTitle(title)
		       .setContentText(bet.getQuote().getCartEventName() + " " + bet.getQuote().getCartQuoteName())
		       .setAutoCancel(true);
		notificationManager.notify(bet.getQuote().getId(), builder.build());
	}

	/**
	 * Posted on the default EventBus when a placing chain ends; it carries no data.
	 */
	public static class CartUpdatedEvent {}
}

package com.meldalor.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.results.model.ExtendedResultEvent;
import com.meldalor.sdk.results.model.ExtendedResultTournament;
import com.meldalor.sdk.results.model.ResultDiscipline;
import com.meldalor.sdk.results.response.ResultsResponse;
import com.meldalor.sdk.results.util.MergeResult;
import com.meldalor.sdk.results.util.ResolvedResultsResponse;
import com.meldalor.sdk.results.util.ResultEventsQuery;
import com.meldalor.sdk.results.util.ResultTournamentsQuery;
import com.meldalor.sdk.util.GeneralUtils;
import com.jakewharton.rxrelay2.PublishRelay;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Polls results per day and republishes disciplines, tournaments and events through relays. State
 * is touched from the caller's thread and from the background scheduler; the options, the day maps
 * and the merge are guarded by the manager's lock.
 */
public class ResultsManager {

	private final FonProvider provider;

	private final ResultsHandle resultsHandle;

	private final Scheduler backgroundScheduler;

	private final CompositeDisposable disposables;

	/**
	 * PublishRelay keeps no last value: a subscriber added after an emission waits for the next
	 * one, and relays never terminate on errors.
	 */
	private final PublishRelay<Collection<ResultDiscipline>> disciplinesRelay = PublishRelay.create();

	private final PublishRelay<Collection<ExtendedResultTournament>> tournamentsRelay = PublishRelay.create();

	private final PublishRelay<Collection<ExtendedResultEvent>> eventsRelay = PublishRelay.create();

	@Nullable
	private ErrorHandler errorHandler;

	@Nullable
	private Long dateFrom;

	@Nullable
	private Long dateTo;

	@Nullable
	private ResultEventsQuery eventsQuery;

	@Nullable
	private ResultTournamentsQuery tournamentsQuery;

	private boolean singleShot;

	private long updatePeriod = 20L;

	@NonNull
	private TimeUnit updateTimeUnit = TimeUnit.SECONDS;

	private boolean started;

	/**
	 * Keyed by a day normalized to noon by adjustDate; the value is the response timestamp, sent
	 * back so the server can return only changes.
	 */
	private final Map<Long, Long> lastUpdateTimestamps;

	/**
	 * Days whose results were already fetched; past days listed here are not requested again while
	 * the date range stays the same.
	 */
	private final Set<Long> retrievedResultTimestamps;

	@Nullable
	private ResolvedResultsResponse mergedResponse;

	@Nullable
	private Disposable updateDisposable;

	@Nullable
	private Disposable eventsFilterDisposable;

	@Nullable
	private Disposable tournamentsFilterDisposable;

	/**
	 * Creates an instance bound to the specified {@link FonProvider} with a certain {@link Scheduler}
	 * that will be used to deal with complex calculations.
	 *
	 * @param provider
	 * 		an instance of {@link FonProvider}
	 * @param subscribeScheduler
	 * 		such scheduler that is suitable for the deferred tasks that
	 * 		are expected to be completed asynchronously
	 */
	public ResultsManager(@NonNull FonProvider provider, @NonNull Scheduler subscribeScheduler) {
		this.provider = provider;
		resultsHandle = provider.results();
		backgroundScheduler = subscribeScheduler;
		disposables = new CompositeDisposable();
		lastUpdateTimestamps = new HashMap<>();
		retrievedResultTimestamps = new HashSet<>();
	}

	/**
	 * Creates an instance bound to the specified {@link FonProvider} with a {@link Schedulers#io IO Scheduler}.
	 *
	 * @param provider
	 * 		an instance of {@link FonProvider}
	 */
	public ResultsManager(@NonNull FonProvider provider) {
		this(provider, Schedulers.io());
	}

	public void setErrorHandler(@Nullable ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	/**
	 * Returns an {@link Observable} which returns results disciplines
	 * as soon as they become available.
	 * <p> The collection of the disciplines is not refined in any way by the {@link Options}.
	 *
	 * @return the {@link Observable} this object represents
	 */
	public Observable<Collection<ResultDiscipline>> getDisciplinesObservable() {
		return disciplinesRelay;
	}

	/**
	 * Returns an {@link Observable} which returns updated results tournaments
	 * as soon as they become available.
	 * <p> The collection of the tournaments can be refined by providing a {@link ResultTournamentsQuery} instance
	 * to the {@link #options()} method. If none provided, it will contain <i>all</i> retrieved tournaments.
	 *
	 * @return the {@link Observable} this object represents
	 */
	public Observable<Collection<ExtendedResultTournament>> getTournamentsObservable() {
		return tournamentsRelay;
	}

	/**
	 * Returns an {@link Observable} which returns updated events results
	 * as soon as they become available.
	 * <p> The collection of the events can be refined by providing a {@link ResultEventsQuery} instance
	 * to the {@link #options()} method. If none provided, it will contain <i>all</i> retrieved events.
	 *
	 * @return the {@link Observable} this object represents
	 */
	public Observable<Collection<ExtendedResultEvent>> getEventsObservable() {
		return eventsRelay;
	}

	/**
	 * Returns an {@link Options} object that is used to adjust persistent update and filtering options, though
	 * is possible to tune them at any time.
	 *
	 * @return an {@link Options} instance
	 */
	public Options options() {
		return new Options(this);
	}

	synchronized void applyOptions(@NonNull Options filter) {
		// GeneralUtils.equals is used because the dates are nullable boxed Longs, where == would
		// compare references.
		boolean dateChanged = !GeneralUtils.equals(dateFrom, filter.dateFrom)
				|| !GeneralUtils.equals(dateTo, filter.dateTo);
		boolean updateOptionsChanged = updatePeriod != filter.updatePeriod
				|| updateTimeUnit != filter.updateTimeUnit
				|| singleShot != filter.singleShot;
		// Queries are compared by reference, so mutating the same query object and applying it
		// again does not trigger refiltering.
		boolean eventsQueryChanged = eventsQuery != filter.eventsQuery;
		boolean tournamentsQueryChanged = tournamentsQuery != filter.tournamentsQuery;
		dateFrom = filter.dateFrom;
		dateTo = filter.dateTo;
		eventsQuery = filter.eventsQuery;
		tournamentsQuery = filter.tournamentsQuery;
		singleShot = filter.singleShot;
		updatePeriod = filter.updatePeriod;
		updateTimeUnit = filter.updateTimeUnit;
		// A query-only change refilters the already merged data without touching the network or
		// the poll.
		if (!dateChanged && !updateOptionsChanged) {
			if (eventsQueryChanged) {
				performEventsFiltering();
			}
			if (tournamentsQueryChanged) {
				performTournamentsFiltering();
			}
		} else {
			boolean wasStarted = started;
			// Polling must stop before the caches are cleared, or an in-flight merge could write
			// into state that is being reset.
			stopUpdating();
			if (dateChanged) {
				// A new range invalidates everything merged so far, including the per-day update
				// timestamps.
				mergedResponse = null;
				lastUpdateTimestamps.clear();
				retrievedResultTimestamps.clear();
			}
			// Polling resumes only if it was running, so applying options never starts updates on
			// its own.
			if (wasStarted) {
				startUpdating();
			}
		}
	}

	/**
	 * Starts polling the results from the server, or performs a single request in the single shot mode.
	 * Errors are logged and passed to the configured {@link ErrorHandler}.
	 */
	public void startUpdating() {
		// Calling this twice without stopUpdating adds a second interval to disposables, giving
		// two polls.
		if (singleShot) {
			update(composeResultsSingles());
		} else {
			disposables.add(
					Flowable.interval(updatePeriod, updateTimeUnit)
							.startWith(1L)
							.map(new Function<Long, Long>() {
								@Override
								public Long apply(Long tick) throws Exception {
									update(composeResultsSingles());
									return tick;
								}
							})
							.subscribe()
			);
		}
		// Set after the poll is scheduled; filtering is skipped while this is false, so results
		// are only published once started.
		started = true;
	}

	/**
	 * Stops polling the results.
	 */
	public void stopUpdating() {
		started = false;
		disposeUpdating();
		disposeEventsFiltering();
		disposeTournamentsFiltering();
		// Clearing the composite disposes the interval but leaves it usable for a later
		// startUpdating.
		disposables.clear();
	}

	private synchronized void update(@NonNull List<Single<ResultsResponse>> resultSingles) {
		// Only one merge is in flight; a new tick cancels the previous, unfinished request set.
		disposeUpdating();
		// An empty list happens when every day in a fixed range was already retrieved, so nothing
		// is requested.
		if (!resultSingles.isEmpty()) {
			if (mergedResponse == null) {
				mergedResponse = new ResolvedResultsResponse();
			}
			// Resets the new-data flags so onSuccess reports only what this round added.
			mergedResponse.clearMergeResult();
			final ResolvedResultsResponse target = mergedResponse;
			Single.zip(resultSingles, new Function<Object[], ResolvedResultsResponse>() {
				@Override
				public ResolvedResultsResponse apply(
						@io.reactivex.annotations.NonNull Object[] responses) throws Exception {
					// Responses arrive in the order of the singles list; each is merged into the
					// same accumulated object.
					synchronized (ResultsManager.this) {
					if (target != mergedResponse) {
						return target;
					}
					for (Object object : responses) {
						if (object instanceof ResultsResponse) {
							ResultsResponse response = (ResultsResponse) object;
							target.merge(response);
							long lineDateMillis = response.getLineDateMillis();
							// A zero line date gives no day key, so that response is merged but
							// leaves no day as retrieved.
							if (lineDateMillis != 0L) {
								retrievedResultTimestamps.add(adjustDate(lineDateMillis));
								lastUpdateTimestamps.put(adjustDate(lineDateMillis), response.getTimestampMillis());
							}
						}
					}
					}
					return target;
				}
			})
					.subscribeOn(backgroundScheduler)
					.observeOn(backgroundScheduler)
					.subscribe(new SingleObserver<ResolvedResultsResponse>() {
						@Override
						public void onSubscribe(Disposable disposable) {
							updateDisposable = disposable;
						}

						@Override
						public void onSuccess(ResolvedResultsResponse mergedResponse) {
							@SuppressWarnings("all")
							MergeResult mergeResult = mergedResponse.getMergeResult();
							// Each stream is pushed only when this round brought something new in
							// its category.
							if (mergeResult.hasNewDisciplines()) {
								disciplinesRelay.accept(mergedResponse.getDisciplines());
							}
							if (mergeResult.hasNewTournaments()) {
								performTournamentsFiltering();
							}
							if (mergeResult.hasNewEvents()) {
								performEventsFiltering();
							}
						}

						@Override
						public void onError(Throwable e) {
							// Failures are not retried here; the next interval tick simply issues
							// new requests.
							provider.logger.logException(e);
							if (errorHandler != null) {
								errorHandler.onFailure(e);
							}
						}
					});
		}
	}

	private synchronized List<Single<ResultsResponse>> composeResultsSingles() {
		// Today normalized to noon, matching the keys that update() stores.
		Long currentTimestamp = adjustDate(provider.local().currentTimeMillis());
		// adjustDate returns null only for a null argument, so this holds.
		assert currentTimestamp != null;
		List<Single<ResultsResponse>> singles = new ArrayList<>();
		if (dateTo == null) {
			if (dateFrom == null) {
				// Recent mode: one request for today, passing the last timestamp (null the first
				// time) for incremental data.
				singles.add(resultsHandle.results(null, lastUpdateTimestamps.get(currentTimestamp)));
			} else {
				// past days that have not been retrieved yet, then the current one
				for (long date = dateFrom; date < currentTimestamp; date += TimeUnit.MILLISECONDS.convert(24L, TimeUnit.HOURS)) {
					if (!retrievedResultTimestamps.contains(adjustDate(date))) {
						singles.add(resultsHandle.results(date, lastUpdateTimestamps.get(adjustDate(date))));
					}
				}
				// Today is always requested again, even when it was retrieved before, so recent
				// results keep updating.
				singles.add(resultsHandle.results(null, lastUpdateTimestamps.get(currentTimestamp)));
			}
		} else {
			if (dateFrom == null) {
				throw new IllegalArgumentException(
						"The left end must NOT be undefined when the right end is defined");
			} else {
				// Both ends are included: dateFrom = dateTo gives exactly one request.
				for (long date = dateFrom; date <= dateTo; date += TimeUnit.MILLISECONDS.convert(24L, TimeUnit.HOURS)) {
					if (!retrievedResultTimestamps.contains(adjustDate(date))) {
						// The raw date is used as the key here rather than adjustDate(date).
						singles.add(resultsHandle.results(date, lastUpdateTimestamps.get(date)));
					}
				}
			}
		}
		return singles;
	}

	/**
	 * Publishes all events, or the query's output, from the merged data; superseded filtering is
	 * cancelled first.
	 */
	private void performEventsFiltering() {
		disposeEventsFiltering();
		if (started && mergedResponse != null) {
			if (eventsQuery == null) {
				eventsRelay.accept(mergedResponse.getEvents());
			} else {
				eventsQuery.performOn(mergedResponse).subscribeOn(backgroundScheduler)
						.observeOn(backgroundScheduler)
						.subscribe(new SingleObserver<List<ExtendedResultEvent>>() {
							@Override
							public void onSubscribe(Disposable disposable) {
								eventsFilterDisposable = disposable;
							}

							@Override
							public void onSuccess(List<ExtendedResultEvent> events) {
								eventsRelay.accept(events);
							}

							@Override
							public void onError(Throwable e) {
								provider.logger.logException(e);
								if (errorHandler != null) {
									errorHandler.onFailure(e);
								}
							}
						});
			}
		}
	}

	private void performTournamentsFiltering() {
		disposeTournamentsFiltering();
		if (started && mergedResponse != null) {
			if (tournamentsQuery == null) {
				tournamentsRelay.accept(mergedResponse.getTournaments());
			} else {
				tournamentsQuery.performOn(mergedResponse)
						.subscribeOn(backgroundScheduler)
						.observeOn(backgroundScheduler)
						.subscribe(new SingleObserver<List<ExtendedResultTournament>>() {
							@Override
							public void onSubscribe(Disposable disposable) {
								tournamentsFilterDisposable = disposable;
							}

							@Override
							public void onSuccess(List<ExtendedResultTournament> tournaments) {
								tournamentsRelay.accept(tournaments);
							}

							@Override
							public void onError(Throwable e) {
								provider.logger.logException(e);
								if (errorHandler != null) {
									errorHandler.onFailure(e);
								}
							}
						});
			}
		}
	}

	private void disposeUpdating() {
		// Checks isDisposed before disposing, so calling this repeatedly is harmless.
		if (updateDisposable != null && !updateDisposable.isDisposed()) {
			updateDisposable.dispose();
			updateDisposable = null;
		}
	}

	private void disposeEventsFiltering() {
		if (eventsFilterDisposable != null && !eventsFilterDisposable.isDisposed()) {
			eventsFilterDisposable.dispose();
			eventsFilterDisposable = null;
		}
	}

	private void disposeTournamentsFiltering() {
		if (tournamentsFilterDisposable != null && !tournamentsFilterDisposable.isDisposed()) {
			tournamentsFilterDisposable.dispose();
			tournamentsFilterDisposable = null;
		}
	}

	// normalizes the timestamp to the noon of its day
	@Nullable
	private static Long adjustDate(@Nullable Long date) {
		if (date == null) {
			return null;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(date);
			calendar.clear(Calendar.MINUTE);
			calendar.clear(Calendar.SECOND);
			calendar.clear(Calendar.MILLISECOND);
			calendar.set(Calendar.HOUR_OF_DAY, 12);
			return calendar.getTimeInMillis();
		}
	}

	public interface ErrorHandler {

		void onFailure(Throwable cause);
	}

	/**
	 * A mutable snapshot of the manager's settings, taken at options(). It is single-use: after
	 * apply() every setter throws IllegalStateException.
	 */
	public static class Options {

		@NonNull
		private final ResultsManager manager;

		@Nullable
		Long dateFrom;

		@Nullable
		Long dateTo;

		@Nullable
		ResultEventsQuery eventsQuery;

		@Nullable
		ResultTournamentsQuery tournamentsQuery;

		boolean singleShot;

		long updatePeriod;

		@NonNull
		TimeUnit updateTimeUnit;

		private boolean valid = true;

		Options(@NonNull ResultsManager manager) {
			this.manager = manager;
			this.dateFrom = manager.dateFrom;
			this.dateTo = manager.dateTo;
			this.eventsQuery = manager.eventsQuery;
			this.tournamentsQuery = manager.tournamentsQuery;
			this.singleShot = manager.singleShot;
			this.updatePeriod = manager.updatePeriod;
			this.updateTimeUnit = manager.updateTimeUnit;
		}

		/**
		 * Associates the given {@link ResultEventsQuery} with the {@link ResultsManager} instance this {@link Options}
		 * was acquired from.
		 * <p> Note that no deep copying or cloning of the query is performed, so is better to avoid modifying a single query
		 * from multiple threads.
		 *
		 * @param query
		 * 		an instance of {@link ResultEventsQuery}.
		 *
		 * @return the same {@link Options} object to immediately call {@link #apply()} or to continue adjusting.
		 */
		public Options eventsQuery(@NonNull ResultEventsQuery query) {
			checkIfValid();
			this.eventsQuery = query;
			return this;
		}

		/**
		 * Associates the given {@link ResultTournamentsQuery} with the {@link ResultsManager} instance this {@link Options}
		 * was acquired from.
		 * <p> Note that no deep copying or cloning of the query is performed, so is better to avoid modifying a single query
		 * from multiple threads.
		 *
		 * @param query
		 * 		an instance of {@link ResultTournamentsQuery}.
		 *
		 * @return the same {@link Options} object to immediately call {@link #apply()} or to continue adjusting.
		 */
		public Options tournamentsQuery(@NonNull ResultTournamentsQuery query) {
			checkIfValid();
			this.tournamentsQuery = query;
			return this;
		}

		/**
		 * Removes the associated results events query from the {@link ResultsManager} instance this {@link Options} was
		 * acquired from.
		 *
		 * @return the same {@link Options} object to immediately call {@link #apply()} or to continue adjusting.
		 */
		public Options clearEventsQuery() {
			checkIfValid();
			this.eventsQuery = null;
			return this;
		}

		/**
		 * Removes the associated results tournaments query from the {@link ResultsManager} instance this {@link Options}
		 * was acquired from.
		 *
		 * @return the same {@link Options} object to immediately call {@link #apply()} or to continue adjusting.
		 */
		public Options clearTournamentsQuery() {
			checkIfValid();
			this.tournamentsQuery = null;
			return this;
		}

		/**
		 * Requests the recent results to be polled.
		 * <p> Note that this option is turned on by default.
		 *
		 * @return the same {@link Options} object to immediately call {@link #apply()} or to continue adjusting.
		 */
		public Options dateRecent() {
			return dateRangeInternal(null, null);
		}

		/**
		 * This method tells to poll the results for the given date.
		 *
		 * @param date
		 * 		any date timestamp
		 *
		 * @return the same {@link Options} object to immediately call {@link #apply()} or to continue adjusting.
		 */
		public Options date(long date) {
			return dateRangeInternal(date, date);
		}

		/**
		 * Sets the starting date of the results: every day from this date up to the current one is requested,
		 * along with the recent results.
		 *
		 * @param dateFrom
		 * 		the date from which the older items will be loaded
		 *
		 * @return the same {@link Options} object to immediately call {@link #apply()} or to continue adjusting.
		 */
		public Options dateFrom(long dateFrom) {
			return dateRangeInternal(dateFrom, null);
		}

		/**
		 * Sets a certain range of dates, both ends included, for which the results will be requested.
		 *
		 * @param dateFrom
		 * 		the date from which the older items will be loaded
		 * @param dateTo
		 * 		the date until which the items are to be loaded
		 *
		 * @return the same {@link Options} object to immediately call {@link #apply()} or to continue adjusting.
		 */
		public Options dateRange(long dateFrom, long dateTo) {
			return dateRangeInternal(dateFrom, dateTo);
		}

		private Options dateRangeInternal(@Nullable Long dateFrom, @Nullable Long dateTo) {
			checkIfValid();
			// Checked before normalizing, so two instants on the same day in reverse order are
			// still rejected.
			if (dateFrom != null && dateTo != null && dateFrom > dateTo) {
				throw new IllegalArgumentException("The range is reversed: " + dateFrom + " > " + dateTo);
			}
			if (dateFrom == null && dateTo != null) {
				throw new IllegalArgumentException(
						"The left end must NOT be undefined when the right end is defined"
				);
			}
			// Stored already normalized to noon, so the manager compares and iterates day keys
			// only.
			this.dateFrom = adjustDate(dateFrom);
			this.dateTo = adjustDate(dateTo);
			return this;
		}

		/**
		 * Sets or resets the single shot requests mode, in which the results are requested once instead of being
		 * polled periodically.
		 *
		 * @param singleShot
		 * 		indicates if a single request must be issued instead of the polling
		 *
		 * @return the same {@link Options} object to immediately call {@link #apply()} or to continue adjusting.
		 */
		public Options singleShot(boolean singleShot) {
			checkIfValid();
			this.singleShot = singleShot;
			return this;
		}

		/**
		 * Sets periodical interval of the results updates.
		 * <p>By default the updates are requested every 20 seconds.
		 *
		 * @param updatePeriod
		 * 		a number of some time units between updates. Default is 20
		 * @param updateTimeUnit
		 * 		a {@link TimeUnit} instance. Default is {@link TimeUnit#SECONDS seconds}
		 *
		 * @return the same {@link Options} object to immediately call {@link #apply()} or to continue adjusting.
		 */
		public Options updateInterval(long updatePeriod, @NonNull TimeUnit updateTimeUnit) {
			checkIfValid();
			this.updatePeriod = updatePeriod;
			this.updateTimeUnit = updateTimeUnit;
			return this;
		}

		/**
		 * Applies all the changes made to options this method gets called on and invalidates the options instance to
		 * prevent further changes from happening.
		 */
		public void apply() {
			checkIfValid();
			// The instance is invalidated only after applyOptions returns; if that throws, it can
			// still be used.
			manager.applyOptions(this);
			valid = false;
		}

		private void checkIfValid() {
			if (!valid) {
				throw new IllegalStateException(
						"This " + Options.class.getSimpleName() + " object has been already applied" +
								" and is no longer valid"
				);
			}
		}
	}
}

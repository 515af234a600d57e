/*
 * Sends push registration and subscription requests for this device through a Retrofit service for
 * the "mobile" server. Each public call returns a RequestSingle whose request method builds the
 * HTTP call, reads the push token at that moment, and hands the outcome to a
 * UrlExhaustingSingleObserver with a Callable that recreates the same call from the captured
 * arguments. Register and unregister share performRegistration, and the four event and coupon
 * calls share performSubscription, so query or body changes belong there.
 */
package com.meldalor.sdk;

import android.support.annotation.NonNull;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.meldalor.sdk.exception.NoPushTokenException;
import com.meldalor.sdk.subscription.request.PushCustomIdPublishRequestBody;
import com.meldalor.sdk.subscription.request.PushRegistrationRequestBody;
import com.meldalor.sdk.util.GeneralUtils;
import com.meldalor.sdk.util.NetworkUtils;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

import java.util.concurrent.Callable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class SubscriptionHandle extends ApiHandle {

	private final SubscriptionApi service;

	/**
	 * Builds the service once per handle: base URL from baseUrl(), a client made by NetworkUtils
	 * for serverName(), a Gson converter and the RxJava2 adapter so every endpoint returns a
	 * Single.
	 */
	SubscriptionHandle(FonProvider api) {
		super(api);
		SubscriptionApi service = new Retrofit.Builder()
				.baseUrl(baseUrl())
				.client(NetworkUtils.createClient(api.httpClientBuilder(), serverName(), api.configWrapper, api.logger))
				.addConverterFactory(NetworkUtils.createGsonConverterFactory())
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.build()
				.create(SubscriptionApi.class);
		this.service = service;
	}

	@NonNull
	public Single<BaseJsAgentResponse> register() {
		return performRegistration(true);
	}

	@NonNull
	public Single<BaseJsAgentResponse> unregister() {
		return performRegistration(false);
	}

	/**
	 * Sends eventId with no marker; resultOnly true adds type=result, while false leaves the type
	 * query out.
	 */
	@NonNull
	public Single<BaseJsAgentResponse> subscribeToEvent(int eventId, boolean resultOnly) {
		return performSubscription(true, eventId, null, resultOnly);
	}

	/**
	 * Passes null for marker and resultOnly, and Retrofit omits null query values, so only
	 * platform, deviceId and eventId are sent.
	 */
	@NonNull
	public Single<BaseJsAgentResponse> unsubscribeFromEvent(int eventId) {
		return performSubscription(false, eventId, null, null);
	}

	/**
	 * Keyed by the coupon marker instead; the null eventId means that query is omitted.
	 */
	@NonNull
	public Single<BaseJsAgentResponse> subscribeToCoupon(long marker, boolean resultOnly) {
		return performSubscription(true, null, marker, resultOnly);
	}

	@NonNull
	public Single<BaseJsAgentResponse> unsubscribeFromCoupon(long marker) {
		return performSubscription(false, null, marker, null);
	}

	@NonNull
	public Single<BaseJsAgentResponse> publishCustomId(final String type, final String id) {
		return new RequestSingle<BaseJsAgentResponse>() {
			@Override
			protected void request(final SingleObserver<? super BaseJsAgentResponse> observer) {
				// The push token is read when request runs, not when the Single is built.
				service.publishCustomId(
						fullUrl("subscribe/custom"),
						new PushCustomIdPublishRequestBody(
								type,
								id,
								GeneralUtils.requireNonNull(
										api.deviceInfoModule.pushToken(),
										new NoPushTokenException()
								)
						)
				)
						.subscribe(
								new UrlExhaustingSingleObserver(
										new Callable<Single<BaseJsAgentResponse>>() {
											// Recreates an identical request from the captured
											// type and id, so the observer gets a fresh Single
											// rather than this one.
											@Override
											public Single<BaseJsAgentResponse> call() throws Exception {
												return publishCustomId(type, id);
											}
										},
										observer
								)
						);
			}
		};
	}

	@NonNull
	public Single<BaseJsAgentResponse> performRegistration(final boolean register) {
		return new RequestSingle<BaseJsAgentResponse>() {
			@Override
			protected void request(final SingleObserver<? super BaseJsAgentResponse> observer) {
				// Posts to push/register or push/logout with a body combining sessionInfoOrFail,
				// the device info module and the push token.
				service.performRegistration(
						fullUrl(register ? "push/register" : "push/logout"),

						new PushRegistrationRequestBody(
								api.local.sessionInfoOrFail(),
								api.deviceInfoModule,
                                GeneralUtils.requireNonNull(
                                        api.deviceInfoModule.pushToken(),
                                        new NoPushTokenException()
                                )
						)
				)
						.subscribe(
								new UrlExhaustingSingleObserver(
										new Callable<Single<BaseJsAgentResponse>>() {
											@Override
											public Single<BaseJsAgentResponse> call() throws Exception {
												return performRegistration(register);
											}
										},
										observer
								)
						);
			}
		};
	}

	private Single<BaseJsAgentResponse> performSubscription(
			final boolean subscribe,
			final Integer eventId,
			final Long marker,
			final Boolean resultOnly
	) {
		return new RequestSingle<BaseJsAgentResponse>() {
			@Override
			protected void request(final SingleObserver<? super BaseJsAgentResponse> observer) {
				// The == compares references; autoboxed true is Boolean.TRUE, so true yields
				// type=result and false or null drop the parameter.
				service.performSubscription(
						fullUrl(subscribe ? "subscribe" : "unsubscribe"),
						"android",
                        GeneralUtils.requireNonNull(
                                api.deviceInfoModule.pushToken(),
                                new NoPushTokenException()
                        ),
						eventId,
						marker,
						resultOnly == Boolean.TRUE ? "result" : null
				)
						.subscribe(
								new UrlExhaustingSingleObserver(
										new Callable<Single<BaseJsAgentResponse>>() {
											@Override
											public Single<BaseJsAgentResponse> call() throws Exception {
												return performSubscription(subscribe, eventId, marker, resultOnly);
											}
										},
										observer
								)
						);
			}
		};
	}

	@Override
	protected String serverName() {
		return "mobile";
	}

	private interface SubscriptionApi {

		@GET Single<BaseJsAgentResponse> performSubscription(
				@Url String url,
				@Query("platform") String platform,
				@Query("deviceId") String deviceId,
				@Query("eventId") Integer eventId,
				@Query("marker") Long markerId,
				@Query("type") String resultOnly
		);

		@POST Single<BaseJsAgentResponse> performRegistration(
				@Url String url,
				@Body PushRegistrationRequestBody body
		);

		@POST Single<BaseJsAgentResponse> publishCustomId(
				@Url String url,
				@Body PushCustomIdPublishRequestBody body
		);
	}
}

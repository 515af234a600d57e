/*
 * Gives lazily created, weakly cached sub-handles for SDK features that share one FonProvider, and
 * implements two of them. Each handle builds its own Retrofit client from the provider's HTTP
 * settings and its own server name, then exposes calls as lazy RxJava Singles. The broadcasting
 * handle posts the session credentials to get a stream address. When only an intermediate address
 * comes back, it fetches and reads that address in a way chosen by the provider ID. The combo
 * constructor handle passes each raw response, together with a way to repeat the request, to a
 * shared observer.
 */
package com.meldalor.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meldalor.sdk.exception.broadcasting.BroadcastGeoRestrictedException;
import com.meldalor.sdk.exception.broadcasting.BroadcastUnknownStatusException;
import com.meldalor.sdk.exception.broadcasting.NoBroadcastUriException;
import com.meldalor.sdk.features.broadcasting.request.UrlRequestBody;
import com.meldalor.sdk.features.broadcasting.response.UrlResponse;
import com.meldalor.sdk.features.combo_constructor.model.ComboEventInfo;
import com.meldalor.sdk.features.combo_constructor.request.ComboConstructorComplementRequestBody;
import com.meldalor.sdk.features.combo_constructor.response.ComboConstructorResponse;
import com.meldalor.sdk.util.NetworkUtils;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class FeaturesHandle {

	private final FonProvider api;

	/**
	 * Weak references let a handle be collected once no caller holds it, and the getters below
	 * then build a fresh one. Callers that need the same instance across calls must keep it
	 * themselves.
	 */
	@Nullable
	private WeakReference<CouponSellHandle> couponSell;

	@Nullable
	private WeakReference<BroadcastingHandle> broadcasting;

	@Nullable
	private WeakReference<ComboConstructorHandle> comboConstructor;

	public FeaturesHandle(FonProvider api) {
		this.api = api;
	}

	@NonNull
	public ComboConstructorHandle comboConstructor() {
		// A null field (first call) and a cleared reference both lead to a new handle, which the
		// local variable keeps alive until it is returned.
		ComboConstructorHandle handle = comboConstructor == null ? null : comboConstructor.get();
		if (handle == null) {
			handle = new ComboConstructorHandle(api);
			comboConstructor = new WeakReference<>(handle);
		}
		return handle;
	}

	@NonNull
	public BroadcastingHandle broadcasting() {
		BroadcastingHandle handle = broadcasting == null ? null : broadcasting.get();
		if (handle == null) {
			handle = new BroadcastingHandle(api);
			broadcasting = new WeakReference<>(handle);
		}
		return handle;
	}

	@NonNull
	public CouponSellHandle couponSell() {
		CouponSellHandle handle = couponSell == null ? null : couponSell.get();
		if (handle == null) {
			handle = new CouponSellHandle(api);
			couponSell = new WeakReference<>(handle);
		}
		return handle;
	}

	/**
	 * Resolves a playable address for an event's broadcast through the "mobile" server.
	 */
	public static class BroadcastingHandle extends ApiHandle {

		private final BroadcastingApi service;

		BroadcastingHandle(FonProvider api) {
			super(api);
			// The client is built once per handle from the provider's builder, config wrapper and
			// logger, tagged with this handle's server name.
			final Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(baseUrl())
					.client(NetworkUtils.createClient(api.httpClientBuilder(), serverName(), api.configWrapper, api.logger))
					.addConverterFactory(NetworkUtils.createGsonConverterFactory())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.build();
			service = retrofit.create(BroadcastingApi.class);
		}

		@Override
		protected String serverName() {
			return "mobile";
		}

		/**
		 * The upstream subscription is added to disposables, so the caller can dispose it along
		 * with its other work. Session info and password are read inside request(), not when url()
		 * is called.
		 */
		public Single<URI> url(final CompositeDisposable disposables, final long eventId, final int providerId) {
			return new RequestSingle<URI>() {
				@Override
				protected void request(SingleObserver<? super URI> observer) {
					final Single<UrlResponse> urlSingle = service.url(
							fullUrl("getTranslationUrl"),
							eventId,
							providerId,
							new UrlRequestBody(
									api.local.sessionInfoOrFail(),
									api.local.passwordOrFail()
							)
					);
					// The callable builds a fresh copy of the same request, reading the
					// credentials again, and is handed to the observer alongside the result
					// handler.
					urlSingle.subscribe(new UrlExhaustingSingleObserver(new Callable<Single<UrlResponse>>() {
						@Override
						public Single<UrlResponse> call() throws Exception {
							return service.url(
									fullUrl("getTranslationUrl"),
									eventId,
									providerId,
									new UrlRequestBody(
											api.local.sessionInfoOrFail(),
											api.local.passwordOrFail()
									)
							);
						}
					}, new SingleObserver<UrlResponse>() {
						@Override
						public void onSubscribe(Disposable disposable) {
							disposables.add(disposable);
						}

						@Override
						public void onSuccess(UrlResponse urlResponse) {
							// Checks run in a fixed order: a direct stream URL wins, then a
							// provider-specific translation URL, then a page URL. If all are
							// empty, the call fails with NoBroadcastUriException.
							if (!TextUtils.isEmpty(urlResponse.getStreamUrl())) {
								observer.onSuccess(URI.create(urlResponse.getStreamUrl()));
							} else if (!TextUtils.isEmpty(urlResponse.getTranslationUrl()) && providerId > 0) {
								switch (providerId) {
									case 2:
										try {
											// blockingGet runs the XML request on the thread that
											// delivered the URL response and waits for it there.
											Document xmlDocument = api.generic().GET_XML(urlResponse.getTranslationUrl()).blockingGet();
											// With no token element, item(0) is null and
											// getAttribute throws, which the catch below turns
											// into onError.
											Element element = (Element) xmlDocument.getElementsByTagName("token").item(0);
											// Status "-1" maps to a geo restriction error and "0"
											// to success with the element's url attribute. Any
											// other value, including an absent attribute read as
											// empty, maps to an unknown status error.
											switch (element.getAttribute("status")) {
												case "-1":
													observer.onError(new BroadcastGeoRestrictedException());
													break;
												case "0":
													observer.onSuccess(URI.create(element.getAttribute("url")));
													break;
												default:
													observer.onError(new BroadcastUnknownStatusException());
											}
										} catch (Exception e) {
											observer.onError(e);
										}
										break;
									case 3:
										try {
											// The JSON is fetched synchronously in the same way. A
											// body without an hlsUrl key fails with an unknown
											// status error, and fetch or parse failures go to
											// onError.
											JSONObject jsonObject = api.generic().GET_JSON(urlResponse.getTranslationUrl()).blockingGet();
											if (jsonObject.has("hlsUrl")) {
												try {
													observer.onSuccess(URI.create(jsonObject.getString("hlsUrl")));
												} catch (JSONException e) {
													observer.onError(e);
												}
											} else {
												observer.onError(new BroadcastUnknownStatusException());
											}
										} catch (Exception e) {
											observer.onError(e);
										}
										break;
									default: observer.onError(new BroadcastUnknownStatusException());
								}
							} else if (!TextUtils.isEmpty(urlResponse.getPageUrl())) {
								observer.onSuccess(URI.create(urlResponse.getPageUrl()));
							} else {
								observer.onError(new NoBroadcastUriException());
							}
						}

						@Override
						public void onError(Throwable e) {
							observer.onError(e);
						}
					}));
				}
			};
		}

		/**
		 * The result type is the body itself, so with the RxJava2 adapter a non-2xx status arrives
		 * as an error instead of a UrlResponse.
		 */
		private interface BroadcastingApi {
			@POST
			Single<UrlResponse> url(
					@Url String url,
					@Query("eventId") long eventId,
					@Query("providerId") int providerId,
					@Body UrlRequestBody urlRequestBody
			);
		}
	}

	/**
	 * Asks the "express_builder" server to generate a combination or to complete a given one.
	 */
	public static class ComboConstructorHandle extends ApiHandle {

		private final ComboConstructorApi service;

		ComboConstructorHandle(FonProvider api) {
			super(api);
			final Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(baseUrl())
					.client(NetworkUtils.createClient(api.httpClientBuilder(), serverName(), api.configWrapper, api.logger))
					.addConverterFactory(NetworkUtils.createGsonConverterFactory())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.build();
			service = retrofit.create(ComboConstructorApi.class);
		}

		@Override
		protected String serverName() {
			return "express_builder";
		}

		/**
		 * Each subscription issues a new GET. Retrofit leaves null optional arguments out of the
		 * query, and the excluded list becomes one excluded_sports parameter per ID.
		 */
		public Single<ComboConstructorResponse> generate(
				final double outcome,
				@Nullable final Double precision,
				@Nullable final Integer lowerBorder,
				@Nullable final Integer upperBorder,
				@Nullable final List<Integer> excludedDisciplineIds
		) {
			return new Single<ComboConstructorResponse>() {
				@Override
				protected void subscribeActual(SingleObserver<? super ComboConstructorResponse> observer) {
					service.generate(
							fullUrl("express/generate"),
							outcome,
							precision,
							lowerBorder,
							upperBorder,
							excludedDisciplineIds
					).subscribe(new UrlExhaustingMultiCodeSingleObserver(new Callable<Single<ComboConstructorResponse>>() {
						@Override
						public Single<ComboConstructorResponse> call() throws Exception {
							// The repeat calls generate with the captured arguments, so it is a
							// new lazy Single that sends the same query again when subscribed.
							return generate(outcome, precision, lowerBorder, upperBorder, excludedDisciplineIds);
						}
					}, observer));
				}
			};
		}

		/**
		 * Unlike generate, all parameters travel as one JSON body, built anew at each
		 * subscription.
		 */
		public Single<ComboConstructorResponse> complete(
				final double outcome,
				@Nullable final Double precision,
				@Nullable final Integer lowerBorder,
				@Nullable final Integer upperBorder,
				@NonNull final List<ComboEventInfo> events,
				@Nullable final List<Integer> excludedEventIds,
				@Nullable final List<Integer> excludedDisciplineIds
		) {
			return new Single<ComboConstructorResponse>() {
				@Override
				protected void subscribeActual(SingleObserver<? super ComboConstructorResponse> observer) {
					service.complete(
							fullUrl("express/complete"),
							new ComboConstructorComplementRequestBody(
									outcome,
									precision,
									lowerBorder,
									upperBorder,
									events,
									excludedEventIds,
									excludedDisciplineIds
							)
					).subscribe(new UrlExhaustingMultiCodeSingleObserver(new Callable<Single<ComboConstructorResponse>>() {
						@Override
						public Single<ComboConstructorResponse> call() throws Exception {
							return complete(
									outcome,
									precision,
									lowerBorder,
									upperBorder,
									events,
									excludedEventIds,
									excludedDisciplineIds
							);
						}
					}, observer));
				}
			};
		}

		private interface ComboConstructorApi {
			/**
			 * Both calls return Retrofit's Response wrapper, so non-2xx statuses reach the
			 * observer as responses with their codes instead of as errors.
			 */
			@GET
			Single<Response<ComboConstructorResponse>> generate(
					@Url String url,
					@Query("desired_outcome") double outcome,
					@Query("precision") Double precision,
					@Query("lower_border") Integer lowerBorder,
					@Query("upper_border") Integer upperBorder,
					@Query("excluded_sports") List<Integer> excludedDisciplineIds
			);

			@POST
			Single<Response<ComboConstructorResponse>> complete(
					@Url String url,
					@Body ComboConstructorComplementRequestBody comboConstructorRequestBody
			);
		}
	}
}

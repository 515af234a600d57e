/*
 * Sends plain HTTP requests to absolute URLs through one OkHttp client built from the provider's
 * settings, with no server name. Each method returns a lazy Completable or Single. On subscription
 * it runs the call synchronously on the subscribing thread, reads the body as JSON, XML or a typed
 * object, and reports the result or any exception to the observer. The observer gets an empty
 * disposable, so disposing does not cancel a call in flight.
 */
package com.meldalor.sdk;

import android.support.annotation.NonNull;

import com.meldalor.sdk.util.JsonSerializer;
import com.meldalor.sdk.util.NetworkUtils;
import com.meldalor.sdk.util.XMLUtil;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposables;

import java.io.IOException;
import java.io.Serializable;
import java.util.Scanner;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class GenericHandle {

	private final FonProvider api;
	private final OkHttpClient httpClient;

	public GenericHandle(FonProvider api) {
		this.api = api;
		httpClient = NetworkUtils.createClient(api.httpClientBuilder(), null, api.configWrapper, api.logger);
	}

	public Completable GET(@NonNull final String fullUrl) {
		return new Completable() {
			@Override
			protected void subscribeActual(CompletableObserver observer) {
				observer.onSubscribe(Disposables.empty());
				// The call runs synchronously on the subscribing thread. The response is not
				// read but is closed, and a non-2xx status still completes.
				final Request request = new Request.Builder().url(fullUrl).get().build();
				try {
					httpClient.newCall(request).execute().close();
					observer.onComplete();
				} catch (Exception e) {
					observer.onError(e);
				}
			}
		};
	}

	/**
	 * The body is deserialized whatever the status code; string() reads it fully and closes it.
	 */
	public <T> Single<T> GET(@NonNull final String fullUrl, @NonNull final Class<T> responseClass) {
		return new Single<T>() {
			@Override
			protected void subscribeActual(SingleObserver<? super T> observer) {
				observer.onSubscribe(Disposables.empty());
				final Request request = new Request.Builder().url(fullUrl).get().build();
				try {
					final Response response = httpClient.newCall(request).execute();
					observer.onSuccess(JsonSerializer.deserialize(responseClass, response.body().string(), null));
				} catch (Exception e) {
					observer.onError(e);
				}
			}
		};
	}

	public Single<JSONObject> GET_JSON(@NonNull final String fullUrl) {
		return new Single<JSONObject>() {
			@Override
			protected void subscribeActual(SingleObserver<? super JSONObject> observer) {
				observer.onSubscribe(Disposables.empty());
				final Request request = new Request.Builder().url(fullUrl).get().build();
				try {
					final Response response = httpClient.newCall(request).execute();
					// The \A delimiter matches only at the start of input, so the scanner returns
					// the whole body as one token. An empty body yields "", which JSONObject
					// rejects, ending in onError.
					Scanner scanner = new Scanner(response.body().byteStream()).useDelimiter("\\A");
					String responseBody = scanner.hasNext() ? scanner.next() : "";
					observer.onSuccess(new JSONObject(responseBody));
				} catch (Exception e) {
					observer.onError(e);
				}
			}
		};
	}

	public Single<Document> GET_XML(@NonNull final String fullUrl) {
		return new Single<Document>() {
			@Override
			protected void subscribeActual(SingleObserver<? super Document> observer) {
				observer.onSubscribe(Disposables.empty());
				final Request request = new Request.Builder().url(fullUrl).get().build();
				try {
					final Response response = httpClient.newCall(request).execute();
					// Parses straight from the byte stream, so the body is never held as a string
					// here.
					observer.onSuccess(XMLUtil.parse(response.body().byteStream()));
				} catch (Exception e) {
					observer.onError(e);
				}
			}
		};
	}

	/**
	 * Serializes the body when POST is called, not on subscription, so later changes to the object
	 * are not sent.
	 */
	public <T> Single<T> POST(@NonNull final String fullUrl, @NonNull final Serializable requestBody, @NonNull final Class<T> responseClass) {
		return POST(fullUrl, JsonSerializer.serialize(requestBody), responseClass);
	}

	public <T> Single<T> POST(@NonNull final String fullUrl, @NonNull final String requestBody, @NonNull final Class<T> responseClass) {
		return new Single<T>() {
			@Override
			protected void subscribeActual(SingleObserver<? super T> observer) {
				observer.onSubscribe(Disposables.empty());
				// The body is written as UTF-8 text each time OkHttp asks for it and is labeled as
				// JSON.
				final Request request = new Request.Builder()
						.url(fullUrl)
						.post(new RequestBody() {
							@Override public MediaType contentType() {
								return MediaType.parse("application/json; charset=utf-8");
							}
							@Override public void writeTo(BufferedSink sink) throws IOException {
								sink.writeUtf8(requestBody);
							}
						})
						.build();
				try {
					final Response response = httpClient.newCall(request).execute();
					// As with GET, the status is not checked before deserializing.
					observer.onSuccess(JsonSerializer.deserialize(responseClass, response.body().string(), null));
				} catch (Exception e) {
					observer.onError(e);
				}
			}
		};
	}
}

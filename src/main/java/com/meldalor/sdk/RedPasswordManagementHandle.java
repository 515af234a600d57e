/*
 * Runs a multi-step server-side process (registration in two variants, password restore or
 * password change, chosen by the type path segment) as a state machine driven by a
 * ProcessFlowCallback. Each step posts a body carrying the stored process id to baseUrl + type +
 * step path and gets back a ProcessState. An OnSuccessHandler runs that reply on the main thread,
 * usually saving the new process id and passing the state to onNextState, which picks the next
 * callback method and gives it a StateCallback whose requestNext posts the following step. start()
 * must come before startNewProcess, continueProcess and cancelProcess, and stop() drops all
 * subscriptions. The nested CaptchaFetcher loads a captcha id and then its image.
 */
package com.meldalor.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.text.TextUtils;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.meldalor.sdk.flavor_specific.red.registration.ProcessState;
import com.meldalor.sdk.flavor_specific.red.registration.callback.ProcessFlowCallback;
import com.meldalor.sdk.flavor_specific.red.registration.callback.StateCallback;
import com.meldalor.sdk.flavor_specific.red.registration.model.Captcha;
import com.meldalor.sdk.flavor_specific.red.registration.model.PasswordManagementFormData;
import com.meldalor.sdk.flavor_specific.red.registration.model.pwd_change.CreateProcessPwdChange;
import com.meldalor.sdk.flavor_specific.red.registration.model.pwd_restore.CreateProcessWithCaptchaPwdRestore;
import com.meldalor.sdk.flavor_specific.red.registration.model.pwd_restore.Resend;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_common.SendSmsCode;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_common.SetPassword;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_v1.CreateProcessRegViaQiwi;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_v1.CreateProcessWithCaptchaRegViaQiwi;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_v1.SendPassport;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_v2.CreateProcessRegViaMeldalorCard;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_v2.CreateProcessWithCaptchaViaMeldalorCard;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_v2.SendPhoneNumber;
import com.meldalor.sdk.flavor_specific.red.registration.request.PasswordManagementBody;
import com.meldalor.sdk.flavor_specific.red.registration.request.PasswordManagementSignedBody;
import com.meldalor.sdk.util.NetworkUtils;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

@SuppressWarnings("WeakerAccess")
public class RedPasswordManagementHandle extends ApiHandle {

    /**
     * Path segments placed between the base URL and a step path by fullUrl; the reg and restore
     * ones end with a slash, while PASSWORD_CHANGE does not because its only step uses an empty
     * path.
     */
    static final String TSUPIS_REG_V1 = "cps/registration/";
    static final String TSUPIS_REG_V2 = "cps/registrationV2/";
    static final String PASSWORD_RESTORE = "client/restorePassword/";
    static final String PASSWORD_CHANGE = "client/changePassword";

    /**
     * One of the Type constants; it selects the URL prefix and the create step, and it also keys
     * the stored process id.
     */
    private final String type;
    private final PasswordManagementApi service;
    private final CompositeDisposable disposables;
    private final CaptchaFetcher captchaFetcher;
    private final OnSuccessHandler saveProcessStateHandler;
    private final OnSuccessHandler clearProcessStateHandler;
    private final OnSuccessHandler changePasswordHandler;

    /**
     * Last state passed on to the callback, kept so that a reply with the same state string is not
     * reported twice.
     */
    @Nullable
    private ProcessState processState;

    @Nullable
    private ProcessFlowCallback flowCallback;

    /**
     * Set by start() and cleared by stop(); the public process methods throw IllegalStateException
     * while it is false.
     */
    private boolean started;

    @Override
    protected String serverName() {
        return "reg_tsupis";
    }

    @Override
    protected String fullUrl(String path) {
        // For example, type TSUPIS_REG_V1 and path "createProcess" give baseUrl() +
        // "cps/registration/createProcess", and PASSWORD_CHANGE with "" gives baseUrl() +
        // "client/changePassword".
        return String.format("%s%s%s", baseUrl(), type, path);
    }

    /**
     * Source-only constraint limiting the constructor's type argument to the four path constants.
     */
    @StringDef({TSUPIS_REG_V1, TSUPIS_REG_V2, PASSWORD_RESTORE, PASSWORD_CHANGE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    RedPasswordManagementHandle(final FonProvider api, @Type final String type) {
        super(api);
        this.type = type;
        // This one client backs both the Retrofit service and the raw captcha image request in
        // CaptchaFetcher.
        OkHttpClient httpClient = NetworkUtils.createClient(api.httpClientBuilder(), serverName(), api.configWrapper, api.logger);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(httpClient)
                .addConverterFactory(NetworkUtils.createGsonConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        service = retrofit.create(PasswordManagementApi.class);
        disposables = new CompositeDisposable();
        captchaFetcher = new CaptchaFetcher(api, httpClient, retrofit);
        // An empty process id in a reply leaves the stored id untouched, so state replies that
        // omit it do not lose the running process.
        saveProcessStateHandler = new OnSuccessHandler() {
            @Override
            public void onSuccess(ProcessState state) {
                String newProcessId = state.getProcessId();
                if (!TextUtils.isEmpty(newProcessId)) {
                    setProcessId(newProcessId);
                }
                onNextState(state);
            }
        };
        // Used after cancelProcess: the stored id is wiped and a null state is reported, which
        // onNextState turns into a request for the type's first create step.
        clearProcessStateHandler = new OnSuccessHandler() {
            @Override
            public void onSuccess(ProcessState state) {
                clearProcessId();
                onNextState(null);
            }
        };
        // Does nothing, so a change-password reply neither stores an id nor reaches onNextState
        // here; it reaches onNextState only through requestNextState, which lets its success
        // branch fire once.
        changePasswordHandler = new OnSuccessHandler() {
            @Override
            public void onSuccess(ProcessState state) {
            }
        };
    }

    /**
     * Обработчик, который будет получать callback'и о различных этапах процесса регистрации,
     * и должен в ответ на них вызывать соответствующие методы текущего обработчика для продолжения процесса.
     */
    void registerCallback(@NonNull final ProcessFlowCallback callback) {
        // Only one callback is held and a later call replaces it; without one, failures are only
        // logged and no next step is offered.
        this.flowCallback = callback;
    }

    /**
     * Выполнить инициализацию обработчика. Должен быть вызван перед первым вызовом его методов
     * (кроме registerCallback)
     */
    public void start() {
        started = true;
        // Every 20 seconds the stored process state is fetched on an io thread, where blockingGet
        // is allowed to wait. Any change reaches the callback through saveProcessStateHandler, and
        // failures are only logged.
        disposables.add(Flowable.interval(20, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Long count) throws Exception {
                        // Nothing is polled until a process id has been stored.
                        final String processId = getProcessId();
                        if (processId != null) {
                            try {
                                getProcessState().blockingGet();
                            } catch (Exception e) {
                                api.logger.logException(e);
                            }
                        }
                    }
                })
        );
    }

    /**
     * Завершить работу с обработчиком
     */
    public void stop() {
        // clear() disposes the poll and any requests in flight but keeps the container usable, so
        // start() can be called again afterwards.
        disposables.clear();
        started = false;
    }

    /**
     * Начать новый процесс регистрации.
     * При вызове, flowCallback будет вызван с первым необходимым действием
     */
    public void startNewProcess() {
        if (started) {
            // Clearing the stored id makes the next create request go out with no process id;
            // onNextState(null) then sees an empty state and asks for the type's first create
            // step.
            processState = null;
            clearProcessId();
            onNextState(processState);
        } else {
            throw new IllegalStateException("This call is only allowed between start() and stop()");
        }
    }

    /**
     * Продолжить текущий процесс регистрации.
     * Если мы не начали процесс, то запуск этой функции приведет к выполнению startNewProcess().
     */
    public boolean continueProcess() {
        // Returns true only when a stored id exists and its state is being fetched, and false when
        // a fresh process was started instead.
        boolean newProcess;
        if (started) {
            final String processId = getProcessId();
            if (TextUtils.isEmpty(processId)) {
                startNewProcess();
                newProcess = false;
            } else {
                // A successful reply reaches the callback through saveProcessStateHandler; the
                // subscriber here only reports errors.
                disposables.add(
                        getProcessState()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(errorReporter())
                );
                newProcess = true;
            }
        } else {
            throw new IllegalStateException("This call is only allowed between start() and stop()");
        }
        return newProcess;
    }

    /**
     * Отменить процесс регистрации
     */
    public void cancelProcess() {
        if (started) {
            // Sends an empty form to the cancelProcess step; on success clearProcessStateHandler
            // forgets the id and restarts the flow.
            disposables.add(
                    cancelProcess(new PasswordManagementFormData())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(errorReporter())
            );
        } else {
            throw new IllegalStateException("This call is only allowed between start() and stop()");
        }

    }

    /**
     * The state argument is ignored because the request's OnSuccessHandler has already delivered
     * it; only a non-null error is passed to onFailure or, without a callback, to the logger.
     */
    private BiConsumer<ProcessState, Throwable> errorReporter() {
        return new BiConsumer<ProcessState, Throwable>() {
            @Override
            public void accept(ProcessState state, Throwable e) throws Exception {
                if (e == null) {
                    return;
                }
                if (flowCallback != null) {
                    flowCallback.onFailure(e);
                } else {
                    api.logger.logException(e);
                }
            }
        };
    }

    /**
     * The subscription is added to disposables so stop() cancels it; the reply goes to onNextState
     * and errors go to onFailure or the logger. For most steps saveProcessStateHandler also calls
     * onNextState with the same reply, and the repeat check drops the second call.
     */
    private void requestNextState(final Single<ProcessState> processStateObservable) {
        processStateObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ProcessState>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(ProcessState processState) {
                        onNextState(processState);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (flowCallback != null) {
                            flowCallback.onFailure(e);
                        } else {
                            api.logger.logException(e);
                        }
                    }
                });
    }

    /**
     * Сообщает flowCallback о следующем действии в зависимости от нового состояния процесса.
     */
    private void onNextState(@Nullable ProcessState processState) {
        // A "success" result on a password change completes at once. Otherwise a reply whose state
        // string equals the last one reported is dropped, so two deliveries of the same reply
        // notify the callback only once.
        if (processState != null && "success".equals(processState.getResult()) && PASSWORD_CHANGE.equals(type)) {
            if (flowCallback != null) {
                flowCallback.onComplete(processState);
            }
        } else if (this.processState != null && processState != null &&
                TextUtils.equals(this.processState.getProcessState(), processState.getProcessState())) {
            // state not changed
        } else {
            // Stored before the callback runs, so a state arriving during the callback is compared
            // with this one.
            this.processState = processState;

            if (flowCallback != null) {
                final String state = processState == null? null : processState.getProcessState();
                // Error code 18 sets wrongCaptcha. It is kept out of onError and instead leads to
                // the captcha variant of the create step below.
                final boolean wrongCaptcha = processState != null &&
                        processState.getErrorCode() == 18;
                // Any other error state is reported as-is and does not pick a next step.
                if (processState != null && processState.isError() && !wrongCaptcha) {
                    flowCallback.onError(processState);
                } else if (TextUtils.isEmpty(state)) {
                    if (TSUPIS_REG_V1.equals(type)) {
                        if (wrongCaptcha) {
                            flowCallback.createProcessWithCaptchaRegViaQiwi(new StateCallback<CreateProcessWithCaptchaRegViaQiwi>() {
                                @Override
                                public void requestNext(CreateProcessWithCaptchaRegViaQiwi formData) {
                                    requestNextState(createProcessWithCaptchaViaQiwi(formData));
                                }
                            }, captchaFetcher);
                        } else {
                            flowCallback.createProcessRegViaQiwi(new StateCallback<CreateProcessRegViaQiwi>() {
                                @Override
                                public void requestNext(CreateProcessRegViaQiwi formData) {
                                    requestNextState(createProcessViaQiwi(formData));
                                }
                            });
                        }
                    } else if (TSUPIS_REG_V2.equals(type)) {
                        if (wrongCaptcha) {
                            flowCallback.createProcessWithCaptchaRegViaMeldalorCard(new StateCallback<CreateProcessWithCaptchaViaMeldalorCard>() {
                                @Override
                                public void requestNext(CreateProcessWithCaptchaViaMeldalorCard formData) {
                                    requestNextState(createProcessWithCaptchaViaMeldalorCard(formData));
                                }
                            }, captchaFetcher);
                        } else {
                            flowCallback.createProcessRegViaMeldalorCard(new StateCallback<CreateProcessRegViaMeldalorCard>() {
                                @Override
                                public void requestNext(CreateProcessRegViaMeldalorCard formData) {
                                    requestNextState(createProcessViaMeldalorCard(formData));
                                }
                            });
                        }
                    } else if (PASSWORD_RESTORE.equals(type)) {
                        flowCallback.createProcessWithCaptchaPwdRestore(new StateCallback<CreateProcessWithCaptchaPwdRestore>() {
                            @Override
                            public void requestNext(CreateProcessWithCaptchaPwdRestore formData) {
                                requestNextState(createProcessWithCaptchaPwdRestore(formData));
                            }
                        }, captchaFetcher);
                    } else if (PASSWORD_CHANGE.equals(type)) {
                        flowCallback.createProcessPwdChange(new StateCallback<CreateProcessPwdChange>() {
                            @Override
                            public void requestNext(CreateProcessPwdChange formData) {
                                requestNextState(changePassword(formData));
                            }
                        });
                    } else {
                        throw new IllegalArgumentException("Process creating not implemented for \"" + type + "\"");
                    }
                } else if ("waitForPhoneNumber".equals(state)) {
                    flowCallback.sendPhoneNumber(new StateCallback<SendPhoneNumber>() {
                        @Override
                        public void requestNext(SendPhoneNumber formData) {
                            requestNextState(sendPhoneNumber(formData));
                        }
                    });
                } else if ("waitForSmsCode".equals(state)) {
                    flowCallback.sendSmsCode(new StateCallback<SendSmsCode>() {
                        @Override
                        public void requestNext(SendSmsCode formData) {
                            requestNextState(sendSmsCode(formData));
                        }
                    });
                } else if ("waitForPassword".equals(state)) {
                    flowCallback.setPassword(new StateCallback<SetPassword>() {
                        @Override
                        public void requestNext(SetPassword formData) {
                            requestNextState(setPassword(formData));
                        }
                    });
                } else if ("waitForPassport".equals(state)) {
                    flowCallback.sendPassport(new StateCallback<SendPassport>() {
                        @Override
                        public void requestNext(SendPassport formData) {
                            requestNextState(sendPassport(formData));
                        }
                    });
                } else if ("completed".equals(state)) {
                    flowCallback.onComplete(processState);
                } else if ("rejected".equals(state)) {
                    flowCallback.onRejected(processState);
                } else if ("cancelled".equals(state)) {
                    flowCallback.onCancelled(processState);
                } else {
                    // Here the state string is non-empty, so processState is not null. A state
                    // that is neither known nor processing is stored but not reported.
                    if (processState.isProcessing()) {
                        flowCallback.onProcessing(processState);

                        // пока процесс обрабатывается, повторно запрашиваем состояние через секунду
                        final String processId = getProcessId();
                        if (processId != null) {
                            // The delayed state request goes back through requestNextState, so its
                            // reply re-enters onNextState.
                            Single<ProcessState> processStateObservable =
                                    getProcessState().delaySubscription(1, TimeUnit.SECONDS);
                            requestNextState(processStateObservable);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends no form data, so the body carries only the stored process id and device data.
     */
    private Single<ProcessState> getProcessState() {
        return requestProcessState("getProcessState", null,
                saveProcessStateHandler, false);
    }

    private Single<ProcessState> createProcessViaQiwi(CreateProcessRegViaQiwi formData) {
        return requestProcessState("createProcess", formData,
                saveProcessStateHandler, false);
    }

    private Single<ProcessState> createProcessViaMeldalorCard(CreateProcessRegViaMeldalorCard formData) {
        return requestProcessState("createProcess", formData,
                saveProcessStateHandler,
                false);
    }

    private Single<ProcessState> createProcessWithCaptchaViaQiwi(CreateProcessWithCaptchaRegViaQiwi formData) {
        return requestProcessState("createProcessWithCaptcha", formData,
                saveProcessStateHandler, false);
    }

    private Single<ProcessState> createProcessWithCaptchaViaMeldalorCard(CreateProcessWithCaptchaViaMeldalorCard formData) {
        return requestProcessState("createProcessWithCaptcha", formData, saveProcessStateHandler, false);
    }

    private Single<ProcessState> createProcessWithCaptchaPwdRestore(CreateProcessWithCaptchaPwdRestore formData) {
        return requestProcessState("createProcessWithCaptcha", formData,
                saveProcessStateHandler, false);
    }

    /**
     * The empty path makes the URL the PASSWORD_CHANGE prefix itself, and this is the only step
     * sent with a signed body.
     */
    private Single<ProcessState> changePassword(CreateProcessPwdChange formData) {
        return requestProcessState("", formData, changePasswordHandler, true);
    }

    private Single<ProcessState> sendPassport(SendPassport formData) {
        return requestProcessState("sendPassport", formData,
                saveProcessStateHandler, false);
    }

    private Single<ProcessState> sendPhoneNumber(SendPhoneNumber formData) {
        return requestProcessState("sendPhoneNumber", formData, saveProcessStateHandler, false);
    }

    /**
     * Password restore names its code step "sendCode"; both registration types use "sendSmsCode".
     */
    private Single<ProcessState> sendSmsCode(SendSmsCode formData) {
        return requestProcessState(PASSWORD_RESTORE.equals(type) ? "sendCode" : "sendSmsCode",
                formData, saveProcessStateHandler, false);
    }

    @SuppressWarnings("UnusedDeclaration")
    private Single<ProcessState> resend(Resend formData) {
        return requestProcessState("resend", formData,
                saveProcessStateHandler, false);
    }

    private Single<ProcessState> setPassword(SetPassword formData) {
        return requestProcessState("setPassword", formData,
                saveProcessStateHandler, false);
    }

    private Single<ProcessState> cancelProcess(PasswordManagementFormData formData) {
        return requestProcessState("cancelProcess", formData,
                clearProcessStateHandler, false);
    }

    /**
     * Builds a lazy request, so the body, including the stored process id, is built at
     * subscription time and not when this method is called. A signed body is used only when
     * isSigned is set and formData is non-null; otherwise a plain body is sent, with null formData
     * as for getProcessState.
     */
    private Single<ProcessState> requestProcessState(@NonNull final String path,
                                                     @Nullable final PasswordManagementFormData formData,
                                                     @Nullable final OnSuccessHandler onSuccessHandler,
                                                     final boolean isSigned) {

        return new RequestSingle<ProcessState>() {
            @Override
            protected void request(final SingleObserver<? super ProcessState> observer) {
                final PasswordManagementBody body;
                if (isSigned && formData != null) {
                    body = new PasswordManagementSignedBody(getProcessId(), formData, api.deviceInfoModule, api.logger, api.signModule,
                            api.local.sessionInfoOrFail(), formData.getSignKey()).sign();
                } else {
                    body = new PasswordManagementBody(getProcessId(), formData,
                            api.deviceInfoModule, api.logger);
                }
                // The observer gets a Callable that rebuilds this exact request with the same
                // path, form, handler and signing flag.
                service.processState(fullUrl(path), body)
                        .subscribe(new UrlExhaustingSingleObserver<ProcessState>(new Callable<Single<ProcessState>>() {
                            @Override
                            public Single<ProcessState> call() throws Exception {
                                return requestProcessState(path, formData, onSuccessHandler, isSigned);
                            }
                        }, observer) {
                            @Override
                            public void onSuccess(final ProcessState processState) {
                                // The handler is posted to the main thread and super.onSuccess
                                // runs without waiting for it, so the downstream subscriber may
                                // see the reply before the handler has run.
                                if (onSuccessHandler != null) {
                                    // обработчик вызывается в главном потоке
                                    Completable.fromAction(new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            onSuccessHandler.onSuccess(processState);
                                        }
                                    }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
                                }
                                super.onSuccess(processState);
                            }
                        });
            }
        };
    }

    @Nullable
    private String getProcessId() {
        // Ids are stored per type, so each of the four flows keeps its own process across handle
        // instances.
        return api.local.getProcessId(type);
    }

    private void setProcessId(@Nullable String newProcessId) {
        api.local.saveProcessId(type, newProcessId);
    }

    private void clearProcessId() {
        setProcessId(null);
    }

    /**
     * One POST endpoint serves every step; the step is chosen by the full URL passed in.
     */
    private interface PasswordManagementApi {
        @POST
        Single<ProcessState> processState(@Url String url, @Body PasswordManagementBody body);
    }

    /**
     * Hook run on the main thread with each successful reply before it is passed downstream.
     */
    private interface OnSuccessHandler {
        void onSuccess(ProcessState processState);
    }

    /**
     * Helper class to fetch the captcha
     */
    public static class CaptchaFetcher extends ApiHandle {

        private final CaptchaApi service;
        @CustomerSupportHandle.Type
        private String type;
        /**
         * Needed for the image download, which is made as a plain OkHttp call and not through
         * Retrofit.
         */
        private final OkHttpClient httpClient;

        @Override
        protected String serverName() {
            return "reg_tsupis";
        }

        CaptchaFetcher(FonProvider api, OkHttpClient httpClient, Retrofit retrofit) {
            super(api);
            this.httpClient = httpClient;
            service = retrofit.create(CaptchaApi.class);
        }

        /**
         * Производит загрузку id и изображения с сервера, таким образом позволяет получать капчу в один вызов.
         */
        public Single<Captcha> fetch() {
            // Both calls block inside subscribeActual, so the subscriber's thread does the network
            // I/O and should not be the main thread. A failure in either step is sent to onError,
            // and the image is loaded only after an id was obtained.
            return new Single<Captcha>() {
                @Override
                protected void subscribeActual(SingleObserver<? super Captcha> observer) {
                    try {
                        String captchaId = fetchId().blockingGet().getCaptchaId();
                        Bitmap captchaImage = fetchImage(captchaId).blockingGet();
                        observer.onSuccess(new Captcha(captchaId, captchaImage));
                    } catch (Exception e) {
                        observer.onError(e);
                    }
                }
            };
        }

        Single<CaptchaIdResponse> fetchId() {
            return new Single<CaptchaIdResponse>() {
                @Override
                protected void subscribeActual(SingleObserver<? super CaptchaIdResponse> observer) {
                    // The Callable passed with the observer builds a fresh id request.
                    service.captchaId(fullUrl("captcha/getCaptchaId"))
                            .subscribe(new UrlExhaustingSingleObserver(new Callable<Single<CaptchaIdResponse>>() {
                                @Override
                                public Single<CaptchaIdResponse> call() throws Exception {
                                    return fetchId();
                                }
                            }, observer));
                }
            };
        }

        Single<Bitmap> fetchImage(final String captchaId) {
            return new Single<Bitmap>() {
                @Override
                protected void subscribeActual(SingleObserver<? super Bitmap> observer) {
                    // The captcha id is appended as an encoded path segment, giving
                    // fullUrl("captcha/image2x/") followed by the id.
                    Request req = new Request.Builder()
                            .url(new Uri.Builder()
                                    .encodedPath(fullUrl("captcha/image2x/"))
                                    .appendPath(captchaId).build().toString())
                            .get()
                            .build();
                    try {
                        Response resp = httpClient.newCall(req).execute();
                        // decodeStream returns null for data it cannot decode, and that case is
                        // turned into an explicit error rather than a null result.
                        Bitmap bitmap = BitmapFactory.decodeStream(resp.body().byteStream());
                        resp.close();
                        if (bitmap != null) {
                            observer.onSuccess(bitmap);
                        } else {
                            observer.onError(new IllegalStateException("Captcha image could not be decoded"));
                        }
                    } catch (Exception e) {
                        observer.onError(e);
                    }
                }
            };
        }

        /**
         * Gson fills captchaId from the JSON reply.
         */
        private static class CaptchaIdResponse extends BaseJsAgentResponse {
            private String captchaId;

            public String getCaptchaId() {
                return captchaId;
            }
        }

        private interface CaptchaApi {
            @GET
            Single<CaptchaIdResponse> captchaId(@Url String url);
        }
    }

}

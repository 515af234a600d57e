/*
 * Asks the Tsupis auth API for a new captcha identifier. CaptchaRequest takes such an id to
 * download the matching image.
 */
package com.elsaren.network.tsupis;

import com.elsaren.model.tsupis.Captcha;
import com.elsaren.network.TsupisAuthApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Request for captcha image identifier.
 */
public class CaptchaIdRequest extends RetrofitSpiceRequest<Captcha, TsupisAuthApi> {

    public CaptchaIdRequest() {
        super(Captcha.class, TsupisAuthApi.class);
    }

    @Override
    public Captcha loadDataFromNetwork() throws Exception {
        return getService().getCaptchaId();
    }
}

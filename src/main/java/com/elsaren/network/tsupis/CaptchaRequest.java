/*
 * Fetches a captcha image by id as a RoboSpice OkHttp request: the constructor stores the id, and
 * loadDataFromNetwork issues a GET, decodes the response to a Bitmap and pairs it with that id.
 */
package com.elsaren.network.tsupis;

import android.graphics.Bitmap;

import com.elsaren.model.tsupis.Captcha;
import com.elsaren.network.request.AbstractRetrofitSpiceService;
import com.elsaren.network.request.GenericHttpRequest;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;

import java.net.URL;

/**
 * Request for captcha image.
 */
public class CaptchaRequest extends OkHttpSpiceRequest<Captcha> {

    final String captchaId;

    public CaptchaRequest(String captchaId) {
        // Declares Captcha as the result type this spice request produces.
        super(Captcha.class);
        this.captchaId = captchaId;
    }

    @Override
    public Captcha loadDataFromNetwork() throws Exception {
        // The id is appended to the path exactly as given, without encoding.
        final Bitmap img = new GenericHttpRequest.Builder().setClient(AbstractRetrofitSpiceService.getOkHttpClient(false))
                .setUrl(new URL("https://clientsapi.example//captcha/image/" + captchaId))
                .setRequestMethod(GenericHttpRequest.RequestMethod.GET)
                .build().getAsBitmap();
        return new Captcha(captchaId, img);
    }
}

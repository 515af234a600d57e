package com.elsaren.model.tsupis;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Модель для данных связанных с вводом капчи при тсуписе
 */
public class Captcha implements Serializable
{
    private Bitmap image;
    private String captchaId;

    /**
     * The Bitmap is not Serializable, so serializing this object fails unless image is null.
     */
    public Captcha(String captchaId, Bitmap image)
    {
        this.captchaId = captchaId;
        this.image = image;
    }

    public String getCaptchaId()
    {
        return captchaId;
    }
}

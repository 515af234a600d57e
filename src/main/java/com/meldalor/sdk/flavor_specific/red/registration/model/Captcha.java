package com.meldalor.sdk.flavor_specific.red.registration.model;

import android.graphics.Bitmap;

/**
 * A captcha to solve: the id the answer is sent with, and the image to show.
 */
public class Captcha {

    private final String id;

    private final Bitmap image;

    public Captcha(String id, Bitmap image) {
        this.id = id;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public Bitmap getImage() {
        return image;
    }
}

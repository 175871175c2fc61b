package com.dorvero.android.ads.nativeads;

import android.widget.ImageView;

/**
 * This Image class depicting the image assets in native Ad
 * it contain the url of the image url and dimension (width-height)
 * and the imagerView
 */
public class VmaxImage {
    /**
     * Until the setters run, url and imageView are null and width and height are 0.
     */
    private String url;
    private int width;
    private int height;
    private ImageView imageView;

    /**
     * this returns the url of the image
     *
     * @return String url
     */
    public String getUrl() {
        return url;
    }

    /**
     * returns the width of the image
     *
     * @return int - width
     */
    public int getWidth() {
        return width;
    }

    /**
     * returns the height of the image
     *
     * @return int - height
     */
    public int getHeight() {
        return height;
    }

    /**
     * returns the image view of the given image
     *
     * @return imageView
     */
    public ImageView getImageView() {
        return imageView;
    }

    /**
     * The setters are protected and final, so only this package or subclasses can fill an image.
     * Public callers only read it.
     */
    protected final void setUrl(String url) {
        this.url = url;
    }

    protected final void setWidth(int width) {
        this.width = width;
    }

    protected final void setHeight(int height) {
        this.height = height;
    }

    protected final void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}

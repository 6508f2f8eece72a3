/*
 * Extends SmsMsg with three package-visible fields, an int type and two strings, each with a
 * getter and setter; bitmap is held as a String.
 */
package com.calvovio.tccall.models;

public class MmsMsg extends SmsMsg {

    int mType;

    String photoUri;

    String bitmap;

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }


    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getBitmap() {
        return bitmap;
    }

    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }


}

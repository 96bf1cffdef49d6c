/*
 * Holds two base URLs: the main API root and a separate root for image uploads.
 */
package com.obnelia.neighborhoodapp.utils;

public class Urls {

    public static final String ENDPOINT="https://api.neighborhood.example:8080/services/v2/";
    //图片上传地址
    public static final String GUANGENDPOINT="https://web.image.myqcloud.com/photos/v2/";
}

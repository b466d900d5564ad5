/*
 * Stand-in for RxImagePicker (com.mlsdev.rximagepicker). Gallery and camera are the device's:
 * the picture is the one the person at the device picks, handed in through pick(Uri) by whoever
 * plays that part. Each request takes the picture picked since the last one; with none picked,
 * the request completes empty.
 */
package com.mlsdev.rximagepicker;

import android.content.Context;
import android.net.Uri;

import rx.Observable;

public class RxImagePicker {
    private static Uri picked;

    /** The person at the device picks this picture (gallery) or takes it (camera). */
    public static void pick(Uri uri) {
        picked = uri;
    }

    public static RxImagePicker with(Context context) {
        return new RxImagePicker();
    }

    public Observable<Uri> requestImage(Sources source) {
        Uri uri = picked;
        picked = null;
        return uri == null ? Observable.<Uri>empty() : Observable.just(uri);
    }
}

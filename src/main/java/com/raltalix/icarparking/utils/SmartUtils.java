package com.raltalix.icarparking.utils;

import android.os.Environment;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Loads the car pictures with Picasso: the assets car_0.png to car_14.png, and the custom
 * picture that the user puts at iCarParking/car.png on external storage.
 */
public class SmartUtils {

    private static final String ASSET_PATH = "file:///android_asset/";

    public static void loadPicassoFromAssets(ImageView imageView, String name) {
        Picasso.with(imageView.getContext()).load(ASSET_PATH + name).into(imageView);
    }

    public static void loadPicassoFromAssetsResize(ImageView imageView, String name, int width, int height) {
        Picasso.with(imageView.getContext()).load(ASSET_PATH + name).resize(width, height).into(imageView);
    }

    public static File getFile() {
        return new File(Environment.getExternalStorageDirectory(), "iCarParking/car.png");
    }

    public static boolean isCheckFile() {
        return getFile().exists();
    }

    public static void loadPicassoFromFileResize(ImageView imageView, int width, int height) {
        Picasso.with(imageView.getContext()).load(getFile()).resize(width, height).into(imageView);
    }
}

/*
 * Loads user avatars into an ImageView or a Picasso Target, and every load is cropped to a circle
 * of the IconSize's dimens. Remote icons are fetched from Endpoints.getUserImageUrl(userId), and
 * local ones from a Uri or File. The local overloads first drop any cached copy of that source, so
 * an image that changed on disk is read again. invalidateIcon does the same for a user's remote
 * URL, so the next remote load refetches it.
 */
package com.caltara.ora.utils.usericon;

import android.net.Uri;
import android.widget.ImageView;

import com.caltara.ora.OraApplication;
import com.caltara.ora.R;
import com.caltara.ora.network.Endpoints;
import com.caltara.ora.utils.IconSize;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;

public class UserIconLoader {


    /**
     * ic_default_user shows until the image arrives, and it stays if the load fails.
     */
    public static void loadUserIcon(ImageView imageView, IconSize size, String userId) {
        buildRequest(size, userId).placeholder(R.drawable.ic_default_user).into(imageView);
    }

    /**
     * Shared by the ImageView and Target overloads for remote icons, so both use the same URL and
     * circle size and therefore hit the same cache entry.
     */
    private static RequestCreator buildRequest(IconSize size, String userId) {
        return Picasso.with(OraApplication.getInstance()).load(Endpoints.getUserImageUrl(userId))
                .transform(new CircleTransformation(size.dimens));
    }

    public static void loadUserIcon(ImageView imageView, IconSize size, Uri localImageUri, Callback callback) {
        Picasso.with(OraApplication.getInstance()).invalidate(localImageUri);
        // fit() waits for the view's measured size and resizes to it with centerCrop, and
        // CircleTransformation then crops again to size.dimens. The callback reports success or
        // error.
        Picasso.with(OraApplication.getInstance()).load(localImageUri).fit().centerCrop()
                .transform(new CircleTransformation(size.dimens))
                .placeholder(R.drawable.ic_default_user).into(imageView, callback);
    }

    public static void loadUserIcon(ImageView imageView, IconSize size, File localImageFile, Callback callback) {
        Picasso.with(OraApplication.getInstance()).invalidate(localImageFile);
        Picasso.with(OraApplication.getInstance()).load(localImageFile).fit().centerCrop()
                .transform(new CircleTransformation(size.dimens))
                .placeholder(R.drawable.ic_default_user).into(imageView, callback);
    }

    public static void invalidateIcon(String userId) {
        Picasso.with(OraApplication.getInstance()).invalidate(Endpoints.getUserImageUrl(userId));
    }

    /**
     * No placeholder here; the Target receives the finished circular bitmap itself.
     */
    public static void loadUserIcon(Target target, IconSize size, String userId) {
        buildRequest(size, userId).into(target);
    }
}

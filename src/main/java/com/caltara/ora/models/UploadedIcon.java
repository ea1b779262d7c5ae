/*
 * Tracks a user icon that starts as a local file and may later be replaced by a Uri, and shows
 * whichever is available through UserIconLoader.
 */
package com.caltara.ora.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.caltara.ora.utils.IconSize;
import com.caltara.ora.utils.usericon.UserIconLoader;
import com.squareup.picasso.Callback;

import java.io.File;

public class UploadedIcon implements Parcelable {

    private File imageFile;
    private Uri imageUri;

    public UploadedIcon(File imageFile) {
        this.imageFile = imageFile;
    }

    /**
     * Deletes the local file once a Uri is set, so display then falls through to the Uri branch.
     */
    public void setImage(Uri imageUri) {
        this.imageUri = imageUri;
        imageFile.delete();
    }

    /**
     * Prefers the file while it still exists, then the Uri; with neither, the callback's onError
     * runs directly, so the callback must not be null.
     */
    public void display(ImageView imageView, IconSize size, Callback callback) {
        if (imageFile.exists()) {
            UserIconLoader.loadUserIcon(imageView, size, imageFile, callback);
        } else if (imageUri != null) {
            UserIconLoader.loadUserIcon(imageView, size, imageUri, callback);
        } else {
            callback.onError();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // File is Serializable, so it goes through writeSerializable, and the constructor below
        // reads both fields back in the same order.
        dest.writeSerializable(this.imageFile);
        dest.writeParcelable(this.imageUri, flags);
    }

    protected UploadedIcon(Parcel in) {
        this.imageFile = (File) in.readSerializable();
        this.imageUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Parcelable.Creator<UploadedIcon> CREATOR = new Parcelable.Creator<UploadedIcon>() {
        @Override
        public UploadedIcon createFromParcel(Parcel source) {
            return new UploadedIcon(source);
        }

        @Override
        public UploadedIcon[] newArray(int size) {
            return new UploadedIcon[size];
        }
    };
}

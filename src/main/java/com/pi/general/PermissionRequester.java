/*
 * Manages one fixed set of runtime permissions for a fragment or an activity. It checks whether
 * all are granted and whether a rationale should be shown. The rationale dialog's OK button issues
 * the request under PERMISSIONS_REQUEST_CODE. When a fragment is set, rationale checks and
 * requests go through the fragment, so its onRequestPermissionsResult gets the answer; otherwise
 * they go through the activity. The answer is judged by isOnRequestPermissionResultGranted.
 * onClickSystemSettings opens the app's system settings page under RETURN_FROM_SETTINGS, so the
 * activity can tell that return apart in onActivityResult.
 */
package com.pi.general;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.annimon.stream.Stream;

import java.util.Arrays;
import java.util.List;

public class PermissionRequester {
    public static final int RETURN_FROM_SETTINGS = 42;
    public static final int PERMISSIONS_REQUEST_CODE = 2182;

    private final List<String> permissions;
    private final FragmentActivity activity;
    /**
     * Stays null with the activity constructors. That null sends shouldShowPermissionRationales
     * and requestPermissions down their activity paths.
     */
    private Fragment fragment;
    private String rationale;
    private boolean allowPermissionDialogs;

    public PermissionRequester(final Fragment fragment, final String[] permissions,
                               final boolean allowPermissionDialogs) {
        this.fragment = fragment;
        this.permissions = Arrays.asList(permissions);
        // The fragment must already be attached, because getActivity returns null otherwise and
        // every later call uses activity.
        activity = fragment.getActivity();
        this.allowPermissionDialogs = allowPermissionDialogs;
    }

    public PermissionRequester(final Fragment fragment, final String[] permissions) {
        this(fragment, permissions, true);
    }

    public PermissionRequester(final AppCompatActivity activity, final String[] permissions,
                               final boolean allowPermissionDialogs) {
        this.activity = activity;
        this.permissions = Arrays.asList(permissions);
        this.allowPermissionDialogs = allowPermissionDialogs;
    }

    public PermissionRequester(final AppCompatActivity activity, final String[] permissions) {
        this(activity, permissions, true);
    }

    public void onClickSystemSettings(final Context context) {
        try {
            final Intent intent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                            .packageName));
            // Launched from the activity even when a fragment is set, so RETURN_FROM_SETTINGS
            // arrives in the activity's onActivityResult.
            activity.startActivityForResult(intent, RETURN_FROM_SETTINGS);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showRationalDialog(String title, String description) {
        final SimpleDialogFragment fragment = new SimpleDialogFragment();
        // OK is the only button set here, and it starts the permission request.
        fragment.getDialogBuilder(activity).setTitle(title).setMessage(description)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> requestPermissions());

        fragment.show(activity.getSupportFragmentManager(), "PERMISSION_DIALOG");
    }

    public boolean hasPermissions() {
        // true only if every permission is granted; an empty permission list also gives true.
        return Stream.of(permissions).allMatch(permission -> ContextCompat.checkSelfPermission(activity, permission) ==
                PackageManager.PERMISSION_GRANTED);
    }

    /**
     * true when the platform says a rationale should be shown for at least one permission, which
     * typically means it was denied before without "don't ask again".
     */
    public boolean shouldShowPermissionRationales() {
        if (fragment != null) {
            return Stream.of(permissions).anyMatch(
                    permission -> fragment.shouldShowRequestPermissionRationale(permission));
        }
        return Stream.of(permissions).anyMatch(
                permission -> ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        permission));
    }

    public void showPermissionRationalesIfRequired(final String title, final String description) {
        if (shouldShowPermissionRationales()) {
            showRationalDialog(title, description);
        }
    }

    public boolean isOnRequestPermissionResultGranted(int requestCode, int[] grantResults) {
        // requestCode is not checked. Before Android M, permissions are granted at install, so the
        // result is always true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || areAllGrantResultsGranted(
                grantResults);
    }

    /**
     * The int results are boxed because Arrays.asList on an int[] would give a one-element list
     * holding the array itself.
     */
    private boolean areAllGrantResultsGranted(int[] grantResults) {
        // An empty array, as when the request was interrupted, counts as not granted.
        return grantResults.length > 0 && Stream.of(Arrays.asList(ArrayUtils.convertToIntegerArray(grantResults))).allMatch(
                value -> value == PackageManager.PERMISSION_GRANTED);
    }

    public void requestPermissions() {
        if (fragment != null) {
            // Requesting through the fragment delivers the result to the fragment rather than to
            // its activity.
            fragment.requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSIONS_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]),
                    PERMISSIONS_REQUEST_CODE);
        }
    }
}

/*
 * Edits the logged-in user's name, phone number and photo. The profile is loaded from the server
 * on create. Save sends the name and number only when they changed; a new photo is written to
 * USER_IMAGE_FILE_NAME, shown, and uploaded at once. Opened with "extra.Onboarding" right after
 * login, saving goes on to NotificationOnboardingActivity instead of back.
 */
package com.caltara.ora.main.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.caltara.ora.OraConsts;
import com.caltara.ora.R;
import com.caltara.ora.User;
import com.caltara.ora.login.NotificationOnboardingActivity;
import com.caltara.ora.models.SubscriptionStatus;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.requests.GetProfileRequest;
import com.caltara.ora.network.requests.SetUserImageRequest;
import com.caltara.ora.network.requests.UpdateUserRequest;
import com.caltara.ora.utils.GeneralUtils;
import com.caltara.ora.utils.IconSize;
import com.caltara.ora.utils.PhoneUtils;
import com.caltara.ora.utils.usericon.UserIconLoader;
import com.pi.general.DialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Each request is built with this activity as its callback and with the shared tag, so every
 * answer arrives in one of the six Success or Fail methods below.
 */
public class EditProfileActivity extends AppCompatActivity implements GetProfileRequest.Callback,
        UpdateUserRequest.Callback, SetUserImageRequest.Callback {

    public static final String EXTRA_ONBOARDING = "extra.Onboarding";
    private static final int REQUEST_PICK_IMAGE = 1;

    private ViewHolder viewHolder;
    /**
     * One tag covers all three kinds of request, so onPause cancels the profile load, a pending
     * save and a pending upload together.
     */
    private RequestTag tag;
    private boolean onboarding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        tag = new RequestTag();
        // ViewHolder looks its views up as it is constructed, so it must come after
        // setContentView; built earlier, all of its fields would be null.
        viewHolder = new ViewHolder();
        onboarding = getIntent().getBooleanExtra(EXTRA_ONBOARDING, false);
        viewHolder.bSave.setOnClickListener(v -> onSaveClick());
        viewHolder.bChangePhoto.setOnClickListener(v -> onChangePhotoClick());
        // The locally held user is shown at once; onGetProfileSuccess later rewrites both fields
        // with the server's values.
        showUser();
        UserIconLoader.loadUserIcon(viewHolder.ivPhoto, IconSize.LARGE, User.getUser().getId());
        viewHolder.pbLoading.setVisibility(View.VISIBLE);
        new GetProfileRequest(User.getUser().getId(), this, tag).execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Volley does not deliver answers to cancelled requests, so the spinner is hidden here or
        // it would stay up. The profile is loaded only in onCreate, so it is not fetched again on
        // resume.
        viewHolder.pbLoading.setVisibility(View.GONE);
        NetworkManager.getInstance().cancelRequests(tag);
    }

    private void showUser() {
        viewHolder.etName.setText(User.getUser().getName());
        viewHolder.etPhoneNumber.setText(PhoneUtils.formatServerNumberForUser(User.getUser().getPhoneNumber()));
    }

    private void onSaveClick() {
        String name = GeneralUtils.getTrimmedText(viewHolder.etName);
        // The number is put in server form before it is checked and compared, so validity and
        // change are both judged on the form the server stores.
        String phoneNumber = PhoneUtils.formatNumberForServer(GeneralUtils.getTrimmedText(viewHolder.etPhoneNumber));
        if (TextUtils.isEmpty(name)) {
            DialogUtils.showMessageAlertDialog(this, getString(R.string.warning_invalid_name));
        } else if (!PhoneUtils.isValidNumber(phoneNumber)) {
            DialogUtils.showMessageAlertDialog(this, getString(R.string.warning_invalid_phone_number));
        } else if (User.getUser().hasUpdated(name, phoneNumber, User.getUser().getEmail())) {
            viewHolder.pbLoading.setVisibility(View.VISIBLE);
            String id = User.getUser().getId();
            new UpdateUserRequest(id, id, name, phoneNumber, this, tag).execute();
        } else {
            // Nothing changed: no request is sent, and the screen moves on as if saved.
            finishEditing();
        }
    }

    private void finishEditing() {
        if (onboarding) {
            // Started before finish, so during onboarding the user goes on to the next step
            // instead of back.
            startActivity(new Intent(this, NotificationOnboardingActivity.class));
        }
        finish();
    }

    private void onChangePhotoClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            setPhoto(data.getData());
        }
    }

    /**
     * Keeps a copy of the picked image in USER_IMAGE_FILE_NAME, shows it, and uploads it.
     */
    private void setPhoto(Uri imageUri) {
        // openInputStream may return null; then in.read throws NullPointerException, which the
        // catch turns into the same error dialog as a failed read.
        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
            // The image is read whole into memory because the same bytes are both saved to the
            // file and uploaded.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            File file = new File(getFilesDir(), OraConsts.USER_IMAGE_FILE_NAME);
            // FileOutputStream truncates, so each picked photo replaces the previous one in the
            // same file.
            try (OutputStream out = new FileOutputStream(file)) {
                bytes.writeTo(out);
            }
            // The new photo shows from the local file right away, before the upload answers.
            UserIconLoader.loadUserIcon(viewHolder.ivPhoto, IconSize.LARGE, file, null);
            viewHolder.pbLoading.setVisibility(View.VISIBLE);
            // The upload sends the picked bytes as they are, with no resizing or re-encoding here.
            new SetUserImageRequest(User.getUser().getId(), bytes.toByteArray(), this, tag).execute();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            DialogUtils.showMessageAlertDialog(this, getString(R.string.error_change_image));
        }
    }

    @Override
    public void onGetProfileSuccess(String id, String name, String phone, String email, SubscriptionStatus subscriptionStatus) {
        viewHolder.pbLoading.setVisibility(View.GONE);
        // Stores the server's fields and subscription status on the shared User, so other screens
        // see them too.
        User.getUser().update(id, name, phone, email);
        User.getUser().setSubscriptionStatus(subscriptionStatus);
        showUser();
    }

    @Override
    public void onGetProfileFail(String reason) {
        viewHolder.pbLoading.setVisibility(View.GONE);
        DialogUtils.showMessageAlertDialog(this, reason);
    }

    @Override
    public void onUpdateUserSuccess(String id, String name, String phoneNumber) {
        viewHolder.pbLoading.setVisibility(View.GONE);
        User.getUser().update(id, name, phoneNumber);
        // Leaves only after the server accepted the change; on failure the screen stays so the
        // user can try again.
        finishEditing();
    }

    @Override
    public void onUpdateUserFail(String message) {
        viewHolder.pbLoading.setVisibility(View.GONE);
        DialogUtils.showMessageAlertDialog(this, message);
    }

    @Override
    public void onSetUserImageSuccess() {
        viewHolder.pbLoading.setVisibility(View.GONE);
        // The user's cached icon is invalidated only once the server holds the new image.
        UserIconLoader.invalidateIcon(User.getUser().getId());
    }

    @Override
    public void onSetUserImageFail(String message) {
        viewHolder.pbLoading.setVisibility(View.GONE);
        // On failure the saved file and the shown photo stay as picked; only the message appears.
        DialogUtils.showMessageAlertDialog(this, message);
    }

    private class ViewHolder {
        private final ImageView ivPhoto = (ImageView) findViewById(R.id.aepr_iv_photo);
        private final Button bChangePhoto = (Button) findViewById(R.id.aepr_b_change_photo);
        private final EditText etName = (EditText) findViewById(R.id.aepr_et_name);
        private final EditText etPhoneNumber = (EditText) findViewById(R.id.aepr_et_phone_number);
        private final Button bSave = (Button) findViewById(R.id.aepr_b_save);
        private final ProgressBar pbLoading = (ProgressBar) findViewById(R.id.aepr_pb_loading);
    }
}

/*
 * The Profile tab: shows the logged-in user's photo, name and phone number, and opens
 * EditProfileActivity. The view is filled on every resume, so changes made there show on return.
 */
package com.caltara.ora.main.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltara.ora.R;
import com.caltara.ora.User;
import com.caltara.ora.utils.IconSize;
import com.caltara.ora.utils.PhoneUtils;
import com.caltara.ora.utils.usericon.UserIconLoader;

public class ProfileFragment extends Fragment {

    private ImageView ivPhoto;
    private TextView tvName;
    private TextView tvPhoneNumber;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are looked up once and kept here, because onResume fills them again each time
        // the tab shows.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        ivPhoto = (ImageView) view.findViewById(R.id.fp_iv_photo);
        tvName = (TextView) view.findViewById(R.id.fp_tv_name);
        tvPhoneNumber = (TextView) view.findViewById(R.id.fp_tv_phone_number);
        Button bEdit = (Button) view.findViewById(R.id.fp_b_edit);
        // Started without the onboarding extra, so saving there just finishes and returns to this
        // tab.
        bEdit.setOnClickListener(v -> startActivity(new Intent(getActivity(), EditProfileActivity.class)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads only the locally held User, with no server call, so edits show once
        // EditProfileActivity has updated it.
        User user = User.getUser();
        tvName.setText(user.getName());
        // Numbers are kept in server form and converted only for display.
        tvPhoneNumber.setText(PhoneUtils.formatServerNumberForUser(user.getPhoneNumber()));
        // Loaded on each resume, so the photo follows changes made while away.
        UserIconLoader.loadUserIcon(ivPhoto, IconSize.LARGE, user.getId());
    }
}

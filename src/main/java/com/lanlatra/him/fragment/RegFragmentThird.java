/*
 * Collects an avatar, nickname, gender and birthday for a new account, then registers it and logs
 * straight in. Four has* flags record which inputs are filled; each input handler sets its flag
 * and calls enableSubmit, which reveals the submit button once all four are true. The avatar comes
 * from the pick dialog, then onActivityResult for the album or camera, then a crop result that is
 * cached to mAvatarPath and decoded for display. onPause recycles that bitmap and onResume decodes
 * it again from the path. Submit checks the fields again before mRegChanger.sign, whose success
 * handler deletes the avatar file and then logs in.
 */
package com.lanlatra.him.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;
import com.lanlatra.him.activity.PagerActivity;
import com.lanlatra.him.constant.ActivityConstant;
import com.lanlatra.him.constant.CacheConstant;
import com.lanlatra.him.dao.User;
import com.lanlatra.him.event.UiEvent;
import com.lanlatra.him.net.changer.LoginChanger;
import com.lanlatra.him.net.changer.RegChanger;
import com.lanlatra.him.utils.BitmapUtils;
import com.lanlatra.him.widget.base.BaseToast;
import com.lanlatra.him.widget.custom.CircleBitmapView;
import com.lanlatra.him.wrapper.JHResponseHandler;
import com.lanlatra.him.wrapper.MMobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

public class RegFragmentThird extends BaseRegFragment {

    private RegChanger mRegChanger;
    /**
     * Gathers gender, birthday and avatar path as the user picks them; nickname, phone, password
     * and device fields are filled only at submit time.
     */
    private User mUser;

    private BitmapUtils mBitmapUtils;
    private GenderPickerDialog mGenderPicker;

    /**
     * Set to CacheConstant.AVATAR_PICTURE whenever the avatar is tapped, and used as the camera
     * target, the crop cache file and the decode source; it is the only value kept in the saved
     * instance state.
     */
    private String mAvatarPath;
    private Bitmap mAvatarBitmap;
    private CircleBitmapView mAvatar;
    private EditText mName;
    private Button mGender;
    private Button mBirthday;
    private ScrollView mSubmitSV;
    private Button mSubmit;

    /**
     * hasName follows the current text both ways, while the other three flags are only ever set to
     * true.
     */
    private boolean hasAvatar;
    private boolean hasName;
    private boolean hasGender;
    private boolean hasBirthday;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_reg_third, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh User is built each time the view is created, so gender and birthday choices on
        // it start empty again; only mAvatarPath is restored from savedInstanceState.
        mUser = new User();
        if (savedInstanceState != null) {
            mAvatarPath = savedInstanceState.getString("avatar_path");
        }
        mRegChanger = new RegChanger();
        mGenderPicker = new GenderPickerDialog(getRootActivity());
        mBitmapUtils = new BitmapUtils();

        mAvatar = (CircleBitmapView) view.findViewById(R.id.reg_avatar);
        mName = (EditText) view.findViewById(R.id.reg_name);
        mGender = (Button) view.findViewById(R.id.reg_gender);
        mBirthday = (Button) view.findViewById(R.id.reg_birthday);
        mSubmitSV = (ScrollView) view.findViewById(R.id.reg_user_submit_sv);
        mSubmit = (Button) view.findViewById(R.id.reg_submit);

        mAvatar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The path is reset before the pick dialog opens so that camera capture,
                        // crop caching and later decoding all use the same file.
                        mAvatarPath = CacheConstant.AVATAR_PICTURE;
                        mBitmapUtils.showPickDialog(RegFragmentThird.this, R.string.set_avatar,
                                ActivityConstant.AVATAR_FROM_ALBUM, ActivityConstant.AVATAR_FROM_PHOTOGRAPH, mAvatarPath);
                    }
                }
        );

        mName.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSubmitSV.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }
        );
        mName.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Clearing the name makes hasName false, but enableSubmit never hides the
                        // button, so the submit click's own empty-nickname check is what rejects
                        // that case.
                        hasName = (s.length() > 0);
                        enableSubmit();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                }
        );
        mGender.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback is replaced on every tap before the shared dialog is shown.
                        mGenderPicker.setGenderCallback(
                                new GenderPickerDialog.GenderCallback() {
                                    @Override
                                    public void checked(String gender) {
                                        hasGender = true;
                                        mGender.setTextColor(getResources().getColor(R.color.white));
                                        mGender.setText(gender);
                                        mUser.setGender(gender);
                                        // After each pick, an alert with the cant_change_gender
                                        // message and a button that only dismisses it is shown.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getRootActivity());
                                        builder.setMessage(R.string.cant_change_gender);
                                        builder.setNegativeButton(RegFragmentThird.this.getText(R.string.i_know), null);
                                        builder.show();
                                        enableSubmit();
                                    }
                                }
                        );
                        mGenderPicker.show();
                    }
                }
        );
        mBirthday.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mName.clearFocus();
                        DatePickerDialog datePickerDialog = new DatePickerDialog(getRootActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                hasBirthday = true;

                                mBirthday.setTextColor(getResources().getColor(R.color.white));
                                mBirthday.setText(String.format(
                                        getString(R.string.birthday_display), year, monthOfYear + 1, dayOfMonth));

                                Calendar calendar = Calendar.getInstance();
                                // Calendar.getInstance keeps the current time of day, so only
                                // year, month and day come from the picker; monthOfYear is
                                // zero-based, which is why the display adds 1.
                                calendar.set(year, monthOfYear, dayOfMonth);
                                // Milliseconds are divided by 1000, so the birthday is stored as
                                // whole seconds since the epoch.
                                mUser.setBirthday(calendar.getTimeInMillis() / 1000);
                                enableSubmit();
                            }
                        }, 1988, 7, 8);
                        datePickerDialog.show();
                    }
                }
        );

        mSubmit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MMobclickAgent.onEvent(getRootActivity(), "register_finish");
                        // The avatar path is copied onto mUser in onActivityResult, before the
                        // crop; here the file at that path must also exist on disk.
                        String avatar = mUser.getAvatarThumbUrl();
                        if (avatar == null || (!new File(avatar).exists())) {
                            BaseToast.showShortToast(getRootActivity(), R.string.error_format_avatar);
                        }
                        else {
                            String nickname = mName.getText().toString();
                            if (nickname.length() < 1) {
                                BaseToast.showShortToast(getRootActivity(), R.string.error_format_nickname);
                            }
                            else {
                                mUser.setUserName(nickname);
                                String gender = mUser.getGender();
                                // Gender must equal the first or second entry of gender_array,
                                // which should match the male and female strings sent by the
                                // picker.
                                if (gender.equals(getResources().getStringArray(R.array.gender_array)[0])
                                        || gender.equals(getResources().getStringArray(R.array.gender_array)[1])) {
                                    // The birthday is checked through the button's current text
                                    // rather than through mUser.
                                    String birthday = mBirthday.getText().toString();
                                    if (birthday.length() < 1) {
                                        BaseToast.showShortToast(getRootActivity(), R.string.error_format_birthday);
                                    }
                                    else {
                                        getProgressDialog().show();
                                        // Phone and password are read from the host activity's
                                        // intent extras "telPhone" and "password".
                                        mUser.setTelPhone(getRootActivity().getIntent().getStringExtra("telPhone"));
                                        mUser.setPassword(getRootActivity().getIntent().getStringExtra("password"));
                                        mUser.setAvatarThumbUrl(mAvatarPath);
                                        mUser.setDeviceToken(BaseApplication.mDeviceToken);
                                        mUser.setDevice("Android");
                                        // The progress dialog shown above is closed by the handler
                                        // on success or failure.
                                        mRegChanger.sign(mUser, getSignHandler());
                                    }
                                }
                                else {
                                    BaseToast.showShortToast(getRootActivity(), R.string.error_format_gender);
                                }
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        MMobclickAgent.onPageStart("RegUserFragment");
        // Re-decodes the avatar only when a crop has completed and onPause has released the
        // previous bitmap.
        if (hasAvatar && mAvatarBitmap == null) {
            mAvatarBitmap = BitmapFactory.decodeFile(mAvatarPath);
            mAvatar.setImageBitmap(mAvatarBitmap);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("avatar_path", mAvatarPath);
    }

    @Override
    public void onPause() {
        super.onPause();
        MMobclickAgent.onPageEnd("RegUserFragment");
        // The decoded avatar leaves the view and is recycled on every pause; onResume decodes it
        // again.
        if (mAvatarBitmap != null) {
            mAvatar.setImageBitmap(null);
            mAvatarBitmap.recycle();
            mAvatarBitmap = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album picks pass the returned content URI to the crop step; camera results need the
        // captured file to exist, otherwise the method returns without cropping.
        if (requestCode == ActivityConstant.AVATAR_FROM_ALBUM && data != null) {
            mUser.setAvatarThumbUrl(mAvatarPath);
            mBitmapUtils.startPhotoZoom(this, data.getData());
        }
        // The album branch relies on data being non-null, while the camera branch relies on
        // resultCode, since the camera writes straight to mAvatarPath.
        if (requestCode == ActivityConstant.AVATAR_FROM_PHOTOGRAPH && resultCode != Activity.RESULT_CANCELED) {
            File f = new File(mAvatarPath);
            if (!f.exists()) {
                return;
            }
            mUser.setAvatarThumbUrl(mAvatarPath);
            mBitmapUtils.startPhotoZoom(this, Uri.fromFile(f));
        }
        // The crop returns a Bitmap in the "data" extra; it is written to mAvatarPath and then
        // decoded back from that file for display.
        if (requestCode == ActivityConstant.AVATAR_CROP && data != null) {
            hasAvatar = true;

            Bitmap photo = data.getParcelableExtra("data");
            mBitmapUtils.cacheBitmap(photo, mAvatarPath);

            mAvatarBitmap = BitmapFactory.decodeFile(mAvatarPath);
            mAvatar.setImageBitmap(mAvatarBitmap);
            enableSubmit();
        }
    }

    /**
     * On success it closes the progress dialog, shows the success toast, deletes the cached avatar
     * file and calls loginSuccess only when that deletion returns true; on failure it only closes
     * the dialog.
     */
    private JHResponseHandler getSignHandler() {
        return new JHResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                getProgressDialog().cancel();
                BaseToast.showShortToast(getRootActivity(), R.string.reg_success_prompt);


                File file = new File(mAvatarPath);
                if (file.delete()) {
                    loginSuccess(response);
                }
            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                super.onFailure(errorResponse);
                cancelProgressDialog();
            }
        };
    }

    /**
     * Only reveals the button; no path here hides it again once it is visible.
     */
    private void enableSubmit() {
        if (hasAvatar && hasName && hasGender && hasBirthday) {
            mSubmit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a radio group of male and female; a change of choice passes the matching localized
     * string to the callback and closes the dialog. setGenderCallback must be called before a
     * choice is made. The dialog object is reused, so its group keeps the last checked button
     * between shows.
     */
    private static class GenderPickerDialog extends Dialog {
        private GenderCallback mGenderCallback;
        private RadioGroup mGroup;

        public void setGenderCallback(GenderCallback genderCallback) {
            mGenderCallback = genderCallback;
        }

        public GenderPickerDialog(Context context) {
            super(context);
            setTitle(context.getString(R.string.sel_gender));
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_gender_picker);
            mGroup = (RadioGroup) findViewById(R.id.gender_picker_group);
            mGroup.setOnCheckedChangeListener(
                    new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            if (checkedId == R.id.gender_picker_male) {
                                mGenderCallback.checked(getContext().getString(R.string.male));
                            }
                            else if (checkedId == R.id.gender_picker_female) {
                                mGenderCallback.checked(getContext().getString(R.string.female));
                            }

                            // The dialog closes after any change in the checked button.
                            cancel();
                        }
                    }
            );
        }

        public interface GenderCallback {
            void checked(String gender);
        }
    }

    /**
     * Stores the login response, opens PagerActivity, finishes the registration activity, then
     * posts UiEvent.LOGIN_FINISH.
     */
    private void loginSuccess(JSONObject jsonObject) {
        LoginChanger.getInstance().login(jsonObject);
        Intent intent = new Intent(getRootActivity(), PagerActivity.class);
        getRootActivity().startActivity(intent);
        getRootActivity().finish();

        EventBus.getDefault().post(new UiEvent(UiEvent.LOGIN_FINISH));
    }
}

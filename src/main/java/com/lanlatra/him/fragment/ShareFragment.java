/*
 * Camera tab of the pager: shows a live preview in a square container and offers three ways to
 * share. These are a captured photo handed to ShareFragmentPicture, an image picked through
 * Crop.pickImage, or ShareActivity for text, and each path first copies the adapter's checked
 * marks into GlobalConstant.mMarkBeans. The preview view is static and is built or rebuilt by
 * attachCamera, while the attach_camera, camera_flash and share_guide flags live in the "now"
 * preferences. The fragment registers on EventBus when its view is created and unregisters when
 * the view is destroyed. It reacts to mark check changes, to refresh requests that reload hot
 * marks, and to an event that jumps the pager to page 0.
 */
package com.lanlatra.him.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;
import com.lanlatra.him.activity.PagerActivity;
import com.lanlatra.him.activity.ShareActivity;
import com.lanlatra.him.adapter.MarkAdapterHot;
import com.lanlatra.him.adapter.bean.MarkBean;
import com.lanlatra.him.adapter.control.MarkManager;
import com.lanlatra.him.camera.CameraView;
import com.lanlatra.him.constant.GlobalConstant;
import com.lanlatra.him.event.ActivityCampEvent;
import com.lanlatra.him.event.EventEvent;
import com.lanlatra.him.event.MarkEvent;
import com.lanlatra.him.event.ShareEvent;
import com.lanlatra.him.net.changer.MarkChanger;
import com.lanlatra.him.utils.BitmapUtils;
import com.lanlatra.him.widget.base.BaseAlertDialogChoice;
import com.lanlatra.him.widget.custom.SquareRelativeLayout;
import com.lanlatra.him.wrapper.JHResponseHandler;
import com.lanlatra.him.wrapper.MMobclickAgent;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShareFragment extends BasePagerFragment {
    /**
     * Static, so the camera view is shared by all instances and readable from the static
     * isCameraBad. The container belongs to the instance's current layout, so the first
     * attachCamera of a new instance or of a rebuilt layout builds a new view.
     */
    public static CameraView mCameraView;
    private MarkChanger mMarkChanger;
    private MarkManager mMarkManager;
    private SharedPreferences mPreferences;
    /**
     * Set on a capture tap and cleared on any failure, or 2 s after a photo is handled, so
     * repeated taps in between are ignored.
     */
    private boolean isPhotographing;
    private SquareRelativeLayout mCameraContainer;
    private MarkAdapterHot mAdapter;
    private ImageView mGuide;
    private ImageView mFlash;
    protected HListView mHListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        initView(view);
        userGuide();
        EventBus.getDefault()
                .register(this);
    }

    /**
     * Must run before initView, which uses mPreferences and mAdapter.
     */
    private void init() {
        mPreferences = getRootActivity().getSharedPreferences("now", Context.MODE_PRIVATE);
        mAdapter = new MarkAdapterHot(getRootActivity(), new ArrayList<>());
        mMarkChanger = new MarkChanger();
        mMarkManager = new MarkManager();
    }

    private void initView(View view) {
        mHListView = (HListView) view.findViewById(R.id.share_h_list_view);
        mFlash = (ImageView) view.findViewById(R.id.share_flash);
        mGuide = (ImageView) view.findViewById(R.id.share_guide);
        ImageView photograph = (ImageView) view.findViewById(R.id.share_photograph);
        ImageView reverse = (ImageView) view.findViewById(R.id.share_reverse);

        mHListView.setAdapter(mAdapter);
        // Reset to true on every view build, so closing the camera through toggleCamera lasts only
        // until the view is rebuilt; attachCamera below reads this value.
        mPreferences.edit().putBoolean("attach_camera", true).apply();
        // Returning true consumes every touch on the control bar so it does not pass to views
        // behind it.
        view.findViewById(R.id.share_function_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(getRootActivity(), "btn_capture");
                // If the camera is unusable the choice dialog is offered, but takePicture still
                // runs at once; with no camera it only clears the flag, so a later tap can try
                // again.
                if (!isPhotographing) {
                    isPhotographing = true;
                    if (isCameraBad()) {
                        toggleCamera();
                    }
                    takePicture();
                }
            }
        });
        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(getRootActivity(), "camera_btn_switch_camera");
                if (!isCameraBad()) {
                    mCameraView.reverse();
                }
            }
        });
        mFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(getRootActivity(), "btn_flash");
                SharedPreferences.Editor editor = mPreferences.edit();
                // Flips the stored flag, which defaults to off, before toggleFlash reads it back
                // to update the icon and the camera.
                editor.putBoolean("camera_flash", !mPreferences.getBoolean("camera_flash", false));
                editor.apply();
                toggleFlash();
            }
        });
        view.findViewById(R.id.share_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked marks are saved globally before leaving, as in the text and photo paths.
                GlobalConstant.mMarkBeans = mAdapter.getCheckedMarks();
                Crop.pickImage(getRootActivity());
                MMobclickAgent.onEvent(getRootActivity(), "camera_btn_album");
            }
        });
        view.findViewById(R.id.share_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalConstant.mMarkBeans = mAdapter.getCheckedMarks();
                Intent intent = new Intent(getRootActivity(), ShareActivity.class);
                getRootActivity().startActivity(intent);
                MMobclickAgent.onEvent(getRootActivity(), "camera_btn_text");
            }
        });
        attachCamera();
    }

    private void attachCamera() {
        // Builds a camera view only when one is missing and the preference allows it. A view whose
        // camera failed to open tries again.
        if (((mCameraContainer == null) || (mCameraView == null)) && mPreferences.getBoolean("attach_camera", true)) {
            mCameraContainer = (SquareRelativeLayout) getView().findViewById(R.id.share_square_window);
            // Assigning the static field replaces any view left by another instance, and
            // isCameraBad and takePicture then use this one.
            mCameraView = new CameraView(getRootActivity());
            mCameraContainer.addView(mCameraView);

            mCameraView.setListener(new CameraView.OnCameraToggleListener() {
                @Override
                public void opened() {
                    // The saved flash mode is applied once the camera opens, posted to the view's
                    // queue rather than run inside the callback.
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            toggleFlash();
                        }
                    });
                }

                @Override
                public void closed() {
                }
            });
        } else if (mCameraView != null && mCameraView.getCamera() == null) {
            mCameraView.open();
        }
    }

    private void removeCamera() {
        // Acts only after the preference has been set to false and when both references exist.
        // Clearing the static view makes isCameraBad true, so capture and reverse stop using it.
        if (((mCameraContainer != null) || (mCameraView != null)) && !mPreferences.getBoolean("attach_camera", true)) {
            if (mCameraContainer != null && mCameraView != null) {
                mCameraContainer.removeView(mCameraView);
                mCameraContainer = null;
                mCameraView = null;
            }
        }
    }

    private void userGuide() {
        // The flag is cleared as soon as the guide is shown, so it appears once even if it is
        // never dismissed; any touch on it hides it.
        if (mPreferences.getBoolean("share_guide", true)) {
            mGuide.setVisibility(View.VISIBLE);
            mGuide.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mGuide.setVisibility(View.GONE);
                    return true;
                }
            });
            mPreferences.edit().putBoolean("share_guide", false).apply();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start is logged only when BaseApplication.mLogged is set.
        if (BaseApplication.mLogged) {
            MMobclickAgent.onPageStart("CameraFragment");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MMobclickAgent.onPageEnd("CameraFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The container goes with this view; a rebuilt view gets a camera view of its own.
        mCameraContainer = null;
    }

    private void toggleCamera() {
        // Button 1 saves attach_camera as false and removes the preview; button 2 saves it as true
        // and attaches the preview again, or reopens the camera if the view already exists.
        new BaseAlertDialogChoice(getRootActivity()).setTitle(true, R.string.toggle_camera, null)
                .setButton1(true, R.string.close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPreferences.edit().putBoolean("attach_camera", false).apply();
                        removeCamera();
                    }
                })
                .setButton2(true, R.string.open, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPreferences.edit().putBoolean("attach_camera", true).apply();
                        attachCamera();
                    }
                })
                .show();
    }

    private void toggleFlash() {
        // The icon follows the stored flag even without a camera; the camera gets 2 when the flag
        // is on and 1 when it is off.
        boolean mode = mPreferences.getBoolean("camera_flash", false);
        mFlash.setImageResource(mode ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
        if (!isCameraBad()) {
            mCameraView.setFlashMode(mode ? 2 : 1);
        }
    }

    /**
     * Type 0 passes the event content to the adapter's checkMark; other types are ignored.
     */
    public void onEvent(MarkEvent event) {
        switch (event.getEventType()) {
            case 0://状态改变
                mAdapter.checkMark(event.getContent());
                break;
            default:
                break;
        }
    }

    public void onEvent(ShareEvent event) {
        event.getEventType();
    }

    public void onEvent(EventEvent event) {
        switch (event.getEventType()) {
            case EventEvent.EVENT_REFRESH://查询活动标签
                queryMarks();
                break;
            default:
                break;
        }
    }

    public void onEvent(ActivityCampEvent event) {
        event.getEventType();
        // Any ActivityCampEvent switches the static pager to its first page.
        PagerActivity.mViewPager.setCurrentItem(0);
    }

    private void queryMarks() {
        // A successful result replaces both the global hot marks and the adapter's tags. Failures
        // are ignored, which leaves the current tags in place.
        mMarkChanger.queryMarks("", 1, new JHResponseHandler(this) {
            @Override
            public void onSuccess(JSONArray response) {
                super.onSuccess(response);
                List<MarkBean> marks = mMarkManager.getMarkBeans(response);
                GlobalConstant.mHotMarkBeans = marks;
                mAdapter.updateTags(marks);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }
        });
    }

    public static boolean isCameraBad() {
        // Static so that code outside an instance can check the shared preview; true when no view
        // exists or the view's camera is not open.
        return (mCameraView == null) || (mCameraView.getCamera() == null);
    }

    private void takePicture() {
        if (isCameraBad())
            isPhotographing = false;
        else {
            try {
                // Any exception from takePicture clears the flag; on success the flag stays set
                // until handlePhoto's delayed reset.
                mCameraView.getCamera().takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        handlePhoto(data);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                isPhotographing = false;
            }
        }
    }

    private void handlePhoto(byte[] data) {
        Drawable photo = BitmapUtils.getInstance().getPhoto(data);
        GlobalConstant.mMarkBeans = mAdapter.getCheckedMarks();
        ShareFragmentPicture shareFragmentPicture = new ShareFragmentPicture();
        shareFragmentPicture.setPhoto(photo);
        // Swaps the pager's content for the picture screen, carrying the decoded photo, while the
        // checked marks go through the global field.
        replaceFragment(R.id.fragment_pager, shareFragmentPicture);
        // The flag is cleared 2000 ms after the swap, so taps during the transition cannot start a
        // second capture.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isPhotographing = false;
            }
        }, 2000);
    }
}

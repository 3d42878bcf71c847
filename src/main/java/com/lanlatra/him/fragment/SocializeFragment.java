/*
 * Shows a share sheet as a dialog and, when a share target is tapped, logs an analytics event,
 * builds the share text and starts the matching share activity. The caller must supply arguments
 * with the keys parent_type, type, title, summary, count and url. init reads them once the view
 * exists, and only then does initView wire the buttons. parent_type picks which analytics event
 * name is sent, and type picks which string template wraps the summary for each target. Each of
 * the four target handlers, the cancel button and a tap on the root view dismiss the dialog.
 */
package com.lanlatra.him.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lanlatra.him.R;
import com.lanlatra.him.socialize.QQShareActivity;
import com.lanlatra.him.socialize.RRShareActivity;
import com.lanlatra.him.socialize.WBShareActivity;
import com.lanlatra.him.socialize.WXShareActivity;
import com.lanlatra.him.wrapper.MMobclickAgent;

/**
 * 分享
 */
public class SocializeFragment extends DialogFragment {

    /**
     * Content codes read from the type argument; they choose the text template each share target
     * applies to the summary, and any other value leaves the summary unformatted.
     */
    public static final int EVENT = 0;
    public static final int MARK = 1;
    public static final int ACTIVITY = 2;

    /**
     * Origin codes read from the parent_type argument; they choose only the analytics event name,
     * and a value outside 0 to 4 sends no event but still shares.
     */
    public static final int CK_EVENT = 0;
    public static final int CK_MARK = 1;
    public static final int CK_ACTIVITY = 2;
    public static final int CK_MARK_TITLE = 3;
    public static final int CK_ACTIVITY_TITLE = 4;

    /**
     * Filled from the arguments by init; mSummary and mTitle are also rewritten in place by the
     * share handlers before they are sent.
     */
    private int mParentType;
    private int mType;
    private int mCount;

    private String mTitle;
    private String mSummary;
    private String mUrl;

    /**
     * setStyle has to be called before the dialog is created, so it is done in the constructor,
     * ahead of onCreateDialog.
     */
    public SocializeFragment() {
        setStyle(R.style.BaseAlertDialog, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_social_share, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init must run before initView because the click handlers read the fields it fills;
        // getArguments() must return a bundle here, or the reads in init fail.
        init();
        initView(view);
    }

    private void init() {
        // A missing int key reads as 0, so an absent type or parent_type behaves as EVENT or
        // CK_EVENT; a missing string key reads as null.
        mParentType = getArguments().getInt("parent_type");
        mType = getArguments().getInt("type");
        mTitle = getArguments().getString("title");
        mSummary = getArguments().getString("summary");
        mCount = getArguments().getInt("count");
        mUrl = getArguments().getString("url");
    }

    private void initView(View view) {

        view.findViewById(R.id.social_share_wxcircle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends this target's event for the screen the sheet was opened from.
                switch (mParentType) {
                    case CK_EVENT:
                        MMobclickAgent.onEvent(getActivity(), "home_share_circle");
                        break;
                    case CK_MARK:
                        MMobclickAgent.onEvent(getActivity(), "tag_detail_cell_share_circle");
                        break;
                    case CK_ACTIVITY:
                        MMobclickAgent.onEvent(getActivity(), "event_detail_cell_share_circle");
                        break;
                    case CK_MARK_TITLE:
                        MMobclickAgent.onEvent(getActivity(), "tag_detail_share_circle");
                        break;
                    case CK_ACTIVITY_TITLE:
                        MMobclickAgent.onEvent(getActivity(), "event_detail_share_circle");
                        break;
                }

                // The formatted text replaces mSummary and is sent as the title extra. For
                // example, with type MARK, count 12 and summary S, the topic template gets 12 and
                // then S as its two format arguments; EVENT passes only the summary.
                switch (mType) {
                    case EVENT:
                        mSummary = String.format(getString(R.string.share_document_wx), mSummary);
                        break;
                    case MARK:
                        mSummary = String.format(getString(R.string.share_document_wx_topic), mCount, mSummary);
                        break;
                    case ACTIVITY:
                        mSummary = String.format(getString(R.string.share_document_wx_activity), mCount, mSummary);
                        break;
                }

                Intent intent = new Intent(getActivity(), WXShareActivity.class);
                intent.putExtra("title", mSummary);
                intent.putExtra("url", mUrl);
                startActivity(intent);

                // The sheet closes right after the share screen is started, so it does not stay
                // behind that screen.
                SocializeFragment.this.dismiss();
            }
        });

        view.findViewById(R.id.social_share_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (mParentType) {
                    case CK_EVENT:
                        MMobclickAgent.onEvent(getActivity(), "home_share_qzone");
                        break;
                    case CK_MARK:
                        MMobclickAgent.onEvent(getActivity(), "tag_detail_cell_share_qzone");
                        break;
                    case CK_ACTIVITY:
                        MMobclickAgent.onEvent(getActivity(), "event_detail_cell_share_qzone");
                        break;
                    case CK_MARK_TITLE:
                        MMobclickAgent.onEvent(getActivity(), "tag_detail_share_qzone");
                        break;
                    case CK_ACTIVITY_TITLE:
                        MMobclickAgent.onEvent(getActivity(), "event_detail_share_qzone");
                        break;
                }

                // Captures the raw summary before mSummary is overwritten below, so this target's
                // title keeps the unformatted text.
                String title = mSummary;

                switch (mType) {
                    case EVENT:
                        mSummary = String.format(getString(R.string.share_document_qzone_subtitle), mSummary);
                        break;
                    case MARK:
                        // Wraps the topic title in hash marks, so abc becomes #abc#.
                        title = "#".concat(title).concat("#");
                        // Here the topic and activity templates get the count and an empty string,
                        // so the summary text reaches this target only through the title extra.
                        mSummary = String.format(getString(R.string.share_document_qzone_topic), mCount, "");
                        break;
                    case ACTIVITY:
                        mSummary = String.format(getString(R.string.share_document_qzone_activity), mCount, "");
                        break;
                }
                Intent intent = new Intent(getActivity(), QQShareActivity.class);
                // Unlike the first and third targets, this one sends title and summary as separate
                // extras.
                intent.putExtra("title", title);
                intent.putExtra("summary", mSummary);
                intent.putExtra("url", mUrl);
                startActivity(intent);

                SocializeFragment.this.dismiss();
            }
        });

        view.findViewById(R.id.social_share_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (mParentType) {
                    case CK_EVENT:
                        MMobclickAgent.onEvent(getActivity(), "home_share_sina");
                        break;
                    case CK_MARK:
                        MMobclickAgent.onEvent(getActivity(), "tag_detail_cell_share_sina");
                        break;
                    case CK_ACTIVITY:
                        MMobclickAgent.onEvent(getActivity(), "event_detail_cell_share_sina");
                        break;
                    case CK_MARK_TITLE:
                        MMobclickAgent.onEvent(getActivity(), "tag_detail_share_sina");
                        break;
                    case CK_ACTIVITY_TITLE:
                        MMobclickAgent.onEvent(getActivity(), "event_detail_share_sina");
                        break;
                }

                // Same argument order as the first handler (count, then summary), but with this
                // target's templates.
                switch (mType) {
                    case EVENT:
                        mSummary = String.format(getString(R.string.share_document_sina), mSummary);
                        break;
                    case MARK:
                        mSummary = String.format(getString(R.string.share_document_sina_topic), mCount, mSummary);
                        break;
                    case ACTIVITY:
                        mSummary = String.format(getString(R.string.share_document_sina_activity), mCount, mSummary);
                        break;
                }

                Intent intent = new Intent(getActivity(), WBShareActivity.class);
                intent.putExtra("title", mSummary);
                intent.putExtra("url", mUrl);
                startActivity(intent);

                SocializeFragment.this.dismiss();
            }
        });

        view.findViewById(R.id.social_share_renn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (mParentType) {
                    case CK_EVENT:
                        MMobclickAgent.onEvent(getActivity(), "home_share_renren");
                        break;
                    case CK_MARK:
                        MMobclickAgent.onEvent(getActivity(), "tag_detail_cell_share_renren");
                        break;
                    case CK_ACTIVITY:
                        MMobclickAgent.onEvent(getActivity(), "event_detail_cell_share_renren");
                        break;
                    case CK_MARK_TITLE:
                        MMobclickAgent.onEvent(getActivity(), "tag_detail_share_renren");
                        break;
                    case CK_ACTIVITY_TITLE:
                        MMobclickAgent.onEvent(getActivity(), "event_detail_share_renren");
                        break;
                }

                // This target takes its title from mTitle rather than from the summary, and its
                // topic and activity templates get an empty string as the second argument.
                switch (mType) {
                    case EVENT:
                        mSummary = String.format(getString(R.string.share_document_renn), mSummary);
                        break;
                    case MARK:
                        mSummary = String.format(getString(R.string.share_document_renn_topic), mCount, "");
                        // The hash-wrapped title is stored back into mTitle before it is sent, so
                        // abc becomes #abc#.
                        mTitle = "#".concat(mTitle).concat("#");
                        break;
                    case ACTIVITY:
                        mSummary = String.format(getString(R.string.share_document_renn_activity), mCount, "");
                        break;
                }

                Intent intent = new Intent(getActivity(), RRShareActivity.class);
                intent.putExtra("title", mTitle);
                intent.putExtra("summary", mSummary);
                intent.putExtra("url", mUrl);
                startActivity(intent);

                SocializeFragment.this.dismiss();
            }
        });

        view.findViewById(R.id.social_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SocializeFragment.this.dismiss();
            }
        });

        // A tap on the root view, outside the buttons, also closes the sheet.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocializeFragment.this.dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps the default dialog and changes only its window animation to the Dialog_Fragment
        // style.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.Dialog_Fragment;
        return dialog;
    }
}

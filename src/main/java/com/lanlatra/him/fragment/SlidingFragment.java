/*
 * Shows the sliding picture full screen with an animated arrow and a save button. It shows the
 * temporary downloaded file when the application flag says it is ready, and switches to that file
 * when a download event arrives. The fragment stays registered with EventBus while its view
 * exists, so onEvent can receive SplashEvents. A user close sets the closed flag, after which the
 * six-second timer skips its slide-out and its DISMISS post.
 */
package com.lanlatra.him.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;
import com.lanlatra.him.constant.CacheConstant;
import com.lanlatra.him.event.SlidingEvent;
import com.lanlatra.him.event.SplashEvent;
import com.lanlatra.him.utils.FileUtils;
import com.lanlatra.him.widget.base.BaseToast;
import com.lanlatra.him.widget.custom.SlidingLayout;

import de.greenrobot.event.EventBus;

/**
 * Overlay showing the sliding picture. It leaves on its own after a delay or when the user closes
 * it, and either way posts SlidingEvent.DISMISS.
 */
public class SlidingFragment extends BasePagerFragment
{
	ImageView mPicture;
	SlidingLayout mSlidingLayout;
	ImageView mArrow;
	/**
	 * Only the layout's close callback sets this, and the delayed task reads it.
	 */
	boolean closed = false;
	@Override
	public View onCreateView(
			final LayoutInflater inflater, final ViewGroup container, 
			final Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(
				R.layout.fragment_sliding, container, false);
	}

	@Override
	public void onViewCreated(
			final View view, final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		// Registered here and unregistered in onDestroyView, so events reach the fragment only
		// while its views exist.
		EventBus.getDefault().register(this);

		// slide the picture out automatically unless the user already closed it
		getHandler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (!closed)
				{
					mSlidingLayout.slideOut();
					EventBus.getDefault().post(new SlidingEvent(SlidingEvent.DISMISS));
				}
			}
		}, 6 * 1000);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	private void initView(final View view)
	{
		mSlidingLayout = (SlidingLayout) view.findViewById(
				R.id.sliding_layout);
		mPicture = (ImageView) view.findViewById(
				R.id.sliding_picture);
		mArrow = (ImageView) view.findViewById(R.id.sliding_arrow);
		final Animation move = AnimationUtils.loadAnimation(getRootActivity(), R.anim.arrow_move_up);
		// Starts the arrow's upward movement animation as soon as the view is built.
		mArrow.startAnimation(move);
		mSlidingLayout.setOnStateListener(new SlidingLayout.OnStateListener() 
		{
			
			@Override
			public void onClosed() 
			{
				closed = true;
				// The fragment is removed before DISMISS is posted, so listeners hear of the
				// dismissal after the removal has been requested.
				removeFragment(SlidingFragment.this);
				EventBus.getDefault().post(new SlidingEvent(SlidingEvent.DISMISS));
			}
		});
		
		view.findViewById(R.id.sliding_save).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The file shown: the flag is set before the download event switches the picture.
				FileUtils.copyFile(((BaseApplication) getRootActivity().getApplication()).isSlidingDownloaded
						? CacheConstant.SLIDING_PICTURE_TEMP : CacheConstant.SLIDING_PICTURE, CacheConstant.genSavePicturePath());
				BaseToast.showShortToast(getRootActivity(), R.string.save_success);
			}
		});
		// Same flag as the save button reads: once it is set, SLIDING_PICTURE_TEMP is shown
		// instead of SLIDING_PICTURE.
		if (((BaseApplication) getRootActivity().getApplication()).isSlidingDownloaded)
		{
			mPicture.setImageDrawable(Drawable.createFromPath(CacheConstant.SLIDING_PICTURE_TEMP));
		}
		else
		{
			mPicture.setImageDrawable(Drawable.createFromPath(CacheConstant.SLIDING_PICTURE));
		}
	}
	
	/**
	 * EventBus calls this by its method name. SLIDING_PICTURE_DOWNLOADED fades in
	 * SLIDING_PICTURE_TEMP, and any other type is ignored.
	 */
	public void onEvent(final SplashEvent event)
	{
		switch (event.getEventType())
		{
		case SplashEvent.SLIDING_PICTURE_DOWNLOADED:
			// The fade animation is attached first, so it applies to the new drawable set on the
			// next line.
			mPicture.setAnimation(AnimationUtils.loadAnimation(getRootActivity(), R.anim.alpha_display));
			mPicture.setImageDrawable(Drawable.createFromPath(CacheConstant.SLIDING_PICTURE_TEMP));
			break;

		default:
			break;
		}
	}
}

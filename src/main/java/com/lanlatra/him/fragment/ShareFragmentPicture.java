/*
 * Shows a captured photo under a swipeable strip of sticker overlays and lets the user rotate the
 * photo and cycle or drag stickers. On the next step it flattens the current sticker onto the
 * photo into a JPEG and hands that file's path to ShareActivity. The caller supplies the drawable
 * through setPhoto before the view is built. onViewCreated then reads preferences, wires the
 * buttons, loads the photo, builds the sticker pages and shows a one-time guide. mMark and
 * mMarkIndex track the selected sticker page, and both the sticker button and page swipes update
 * them.
 */
package com.lanlatra.him.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlatra.him.R;
import com.lanlatra.him.activity.ShareActivity;
import com.lanlatra.him.constant.CacheConstant;
import com.lanlatra.him.utils.BitmapUtils;
import com.lanlatra.him.utils.WindowUtils;
import com.lanlatra.him.widget.base.BaseToast;
import com.lanlatra.him.widget.custom.MovableImageView;
import com.lanlatra.him.wrapper.MMobclickAgent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ShareFragmentPicture extends BasePagerFragment
{
	/**
	 * Set by setPhoto from outside. It must be assigned before onViewCreated, because initPhoto
	 * reads it only once, there.
	 */
	private Drawable mPhoto;
	private PhotoView mPhotoView;
	private ViewPager mViewPager;
	private ImageView mGuide;
	private String mPath;
	/**
	 * Sticker pages in pager order. Index 0 is tag_0, which gets no move listener, and indices 1
	 * to 7 each hold a draggable MovableImageView. The adapter hands these same View objects to
	 * the pager as its page keys.
	 */
	private List<View> mMarkViews;
	private String[] mMarkTitles;
	/**
	 * The currently selected sticker page. It starts as page 0, and saveMarkPhoto renders it onto
	 * the photo.
	 */
	private View mMark;
	private int mMarkIndex;
	/**
	 * Kept only as the parent for inflating sticker layouts so their layout params resolve; they
	 * are never attached to it.
	 */
	private ViewGroup mContainer;
	private SharedPreferences mPreferences;

	public void setPhoto(final Drawable photo)
	{
		mPhoto = photo;
	}

	@Override
	public View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container, 
			final Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container,
				savedInstanceState);
		mContainer = container;
		return inflater.inflate(
				R.layout.fragment_share_picture, container, false);
	}

	@Override
	public void onViewCreated(final View view, 
			final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		init();
		initView(view);
	}
	
	private void init()
	{
		// Private preferences file that holds the flag recording whether the guide was already
		// shown.
		mPreferences = getRootActivity().getSharedPreferences("now", 
				Context.MODE_PRIVATE);
		mMarkIndex = 0;
	}

	private void initView(final View view)
	{
		mViewPager = (ViewPager) view.findViewById(
				R.id.share_picture_tags);
		mPhotoView = (PhotoView) view.findViewById(
				R.id.share_picture_photo);
		mGuide = (ImageView) view.findViewById(
				R.id.share_picture_guide);

		view.findViewById(R.id.share_picture_x).
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				MMobclickAgent.onEvent(
						getRootActivity(), "camera_btn_retake");
				popBackStack();
			}
		});

		view.findViewById(R.id.share_picture_sticker).
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				MMobclickAgent.onEvent(
						getRootActivity(), "camera_btn_change_sticker");
				changeMark();
			}
		});

		view.findViewById(R.id.share_picture_rotate).
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				MMobclickAgent.onEvent(
						getRootActivity(), "camera_btn_rotate_picture");
				rotatePhoto();
			}
		});

		view.findViewById(R.id.share_picture_next).
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				MMobclickAgent.onEvent(
						getRootActivity(), "camera_btn_next_step");
				// Must run before the intent is built, since saveMarkPhoto is what assigns mPath.
				saveMarkPhoto();
				final Intent intent = new Intent(
						getRootActivity(), ShareActivity.class);
				intent.putExtra("photo_path", mPath);
				startActivity(intent);
				popBackStack();
			}
		});
		initPhoto();
		initMarks();
		userGuide();
	}
	
	@Override
    public void onResume()
    {
	    super.onResume();
	    MMobclickAgent.onPageStart("ShareFragment");
    }
	
	@Override
    public void onPause()
    {
	    super.onPause();
	    MMobclickAgent.onPageEnd("ShareFragment");
    }

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (!ShareFragment.isCameraBad())
		{
			// Restarts the preview on the camera held by ShareFragment's static camera view,
			// unless ShareFragment reports the camera as bad.
			ShareFragment.mCameraView.getCamera().startPreview();	
		}
	}

	private void rotatePhoto()
	{
		// Each press adds 90 degrees to the current rotation, so four presses turn the photo a
		// full circle.
		mPhotoView.setRotationBy(90);
	}

	private void changeMark()
	{
		final int size = mMarkViews.size();
		// Advances one page and wraps around: with 8 pages, index 6 becomes 7 and index 7 becomes
		// 0.
		mMarkIndex = mMarkIndex < size - 1 ? mMarkIndex + 1 : 0;
		// Arriving at the last page jumps there without a smooth scroll, while every other move,
		// including the wrap back to 0, animates. The page-change listener then updates mMark.
		if (mMarkIndex == size - 1)
		{
			mViewPager.setCurrentItem(mMarkIndex, false);
		}
		else
		{
			mViewPager.setCurrentItem(mMarkIndex);
		}
	}

	private void userGuide()
	{
		// Defaults to true, so the guide shows when the flag has never been written.
		final boolean guide = mPreferences.getBoolean(
				"share_picture_guide", true);
		if (guide)
		{
			mGuide.setVisibility(View.VISIBLE);
		}
		else
		{
			return;
		}
		mGuide.setOnTouchListener(new View.OnTouchListener() 
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Any touch hides the overlay, and returning true keeps that touch from reaching
				// the views below.
				mGuide .setVisibility(View.GONE);
				return true;
			}
		});
		// The flag is cleared as soon as the guide is shown, not when it is dismissed, so leaving
		// without touching it still stops it from appearing again.
		mPreferences.edit().putBoolean("share_picture_guide", 
				false).apply();
	}

	private void initPhoto()
	{

		// A null drawable leaves the photo view empty and only shows the no_space toast.
		if (mPhoto == null)
		{
			BaseToast.showShortToast(getRootActivity(),
					R.string.no_space);
		}
		else
		{
			mPhotoView.setImageDrawable(mPhoto);
		}
	}

	private void initMarks()
	{
		final LayoutInflater inflater = LayoutInflater.
				from(getRootActivity());
		mMarkViews = new ArrayList<View>();
		// getPageTitle indexes these titles by page position, so the tags array needs at least as
		// many entries as the 8 pages added below.
		mMarkTitles = getResources().
				getStringArray(R.array.tags);
		View view = 
				inflater.inflate(R.layout.tag_0, mContainer, false);
		mMarkViews.add(view);
		view = inflater.inflate(R.layout.tag_1, mContainer, false);
		setOnMoveListener(view, R.id.tag_1_image);
		mMarkViews.add(view);
		view = inflater.inflate(R.layout.tag_2, mContainer, false);
		setOnMoveListener(view, R.id.tag_2_image);
		mMarkViews.add(view);
		view = inflater.inflate(R.layout.tag_3, mContainer, false);
		setOnMoveListener(view, R.id.tag_3_image);
		mMarkViews.add(view);
		view = inflater.inflate(R.layout.tag_4, mContainer, false);
		setOnMoveListener(view, R.id.tag_4_image);
		mMarkViews.add(view);
		view = inflater.inflate(R.layout.tag_5, mContainer, false);
		setOnMoveListener(view, R.id.tag_5_image);
		mMarkViews.add(view);
		view = inflater.inflate(R.layout.tag_6, mContainer, false);
		setOnMoveListener(view, R.id.tag_6_image);
		mMarkViews.add(view);
		view = inflater.inflate(R.layout.tag_7, mContainer, false);
		setOnMoveListener(view, R.id.tag_7_image);
		mMarkViews.add(view);
		mViewPager.setAdapter(new TagsAdapter());
		// mMark starts on page 0, since the pager opens there.
		mMark = mMarkViews.get(0);
		// Both swipes and setCurrentItem calls end up here, keeping mMark and mMarkIndex aligned
		// with the visible page.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(final int pos)
			{
				mMark = mMarkViews.get(pos);
				mMarkIndex = pos;
			}

			@Override
			public void onPageScrolled(final int position,
					final float positionOffset, final int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(final int state) {}

		});

	}

	private void setOnMoveListener(final View view, 
			final int res)
	{
		((MovableImageView)view.findViewById(res)).
		setOnMoveListener(new MovableImageView.
				OnMoveListener()
		{

			@Override
			public void onStartMove()
			{
				// keep the pager from stealing the drag while a sticker moves
				mViewPager.requestDisallowInterceptTouchEvent(true);
			}

			@Override
			public void onStopMove()
			{
				// Hands touch interception back to the pager once the drag ends, so swiping
				// between stickers works again.
				mViewPager.requestDisallowInterceptTouchEvent(false);
			}

			@Override
			public void onMoving()
			{

			}

		});
	}

	private void saveMarkPhoto()
	{
		// Both layers are rendered as squares whose side is the screen width in pixels, for
		// example 1080 x 1080 on a 1080-pixel-wide display, so their sizes match for the merge.
		final int size = WindowUtils.
				getDisplayMetrics().widthPixels;
		final Bitmap tag = BitmapUtils.getInstance().
				getBitmapFromView(mMark, size, size);
		final Bitmap photo = BitmapUtils.getInstance().
				getBitmapFromView(mPhotoView, size, size);
		// Combines the photo and sticker bitmaps into the single bitmap that gets written out.
		final Bitmap markPhoto = BitmapUtils.getInstance().
				createWatermarkBitmap(photo, tag);
		try
		{
			// A new path is generated for each save, and it is this path that the next button
			// passes on as photo_path.
			mPath = CacheConstant.genEventPicturePath();
			final FileOutputStream out = new FileOutputStream(mPath);
			// JPEG at quality 100, the highest value the format accepts.
			markPhoto.compress(Bitmap.CompressFormat.JPEG, 
					100, 
					out);
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The merged bitmap is only needed for the write, so it is recycled whether or not the
			// write failed.
			markPhoto.recycle();
		}
	}

	private class TagsAdapter extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			return mMarkViews.size();
		}

		@Override
		public boolean isViewFromObject(final View v,
				final Object o)
		{
			// Pages are keyed by the view itself, so an object matches only its own view.
			return v == o;
		}

		@Override
		public void destroyItem(final ViewGroup container,
				final int pos, final Object o)
		{
			// Only detaches the view. It stays in mMarkViews, and instantiateItem re-adds it
			// unchanged.
			container.removeView(mMarkViews.get(pos));
		}

		@Override
		public Object instantiateItem(final ViewGroup container,
				final int pos)
		{
			container.addView(mMarkViews.get(pos));
			return mMarkViews.get(pos);
		}

		@Override
		public CharSequence getPageTitle(final int pos)
		{
			return mMarkTitles[pos];
		}

	}

}

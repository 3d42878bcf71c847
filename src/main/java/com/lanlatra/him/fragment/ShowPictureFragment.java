/*
 * Full-screen dialog that first displays a thumbnail URI, then swaps in the full image once it
 * loads, with pinch zoom, tap to close and a button to save the loaded image as a JPEG. set must
 * be called before the view is created, since onViewCreated reads the thumbnail and origin URIs
 * and the save toasts use the activity stored there. mImage links the loader callback to the
 * download button: it stays null until the full image finishes loading, and until then saving does
 * nothing.
 */
package com.lanlatra.him.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanlatra.him.R;
import com.lanlatra.him.constant.CacheConstant;
import com.lanlatra.him.widget.base.BaseToast;
import com.lanlatra.him.wrapper.MImageLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowPictureFragment extends DialogFragment
{
	private Bitmap mImage;
	private PhotoView mPhotoView;
	private String mThumb;
	private String mOrigin;
	private ProgressBar mProgress;
	private Activity mActivity;

	public ShowPictureFragment()
	{
		setStyle(android.R.style.Animation_Dialog, android.R.style.Theme_Translucent_NoTitleBar);
	}
	public void set(final Activity activity, 
			final String thumb, 
			final String centum,
			final String origin)
	{
		mActivity = activity;
		mThumb = thumb;
		mOrigin = origin;
	}
	
	@Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState)
    {
	    return inflater.inflate(R.layout.dialog_show_pic, container, false);
    }
	
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mPhotoView = (PhotoView) view.findViewById(
				R.id.show_picture_src);
		// Allows zooming up to ten times the base scale.
		mPhotoView.setMaximumScale(10);
		mPhotoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() 
		{
			
			@Override
			public void onViewTap(View view, float x, float y) 
			{
				dismiss();
			}
		});
		// Without a thumbnail, the view stays blank until the full image arrives, with only the
		// progress bar showing.
		if (mThumb != null)
		{
			MImageLoader.displayImage(mThumb, mPhotoView);
		}
		mProgress = (ProgressBar) view.findViewById(R.id.show_pic_progress);
		// The full image is loaded into memory rather than bound to a view. The callbacks
		// themselves place it into mPhotoView and show or hide the progress bar.
		ImageLoader.getInstance().loadImage(mOrigin, 
				new ImageLoadingListener() 
		{
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				mProgress.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				mProgress.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap image) {
				mImage = image;
				// Fits the full image to the view, replacing the thumbnail.
				mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				mPhotoView.setImageBitmap(image);
				mProgress.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				mProgress.setVisibility(View.GONE);
			}
		});
		
		view.findViewById(R.id.show_picture_close).
		setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(final View v)
			{
				dismiss();
			}
		});
		view.findViewById(R.id.show_picture_download).
		setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if (mImage != null)
				{
					final String path = CacheConstant.genSavePicturePath();
					try
					{
						final File file = new File(path);
						// For a missing file, the parent folders and an empty file are created
						// first; a file already at the path is overwritten by the stream.
						if (!file.exists())
						{
							file.getParentFile().mkdirs();
							file.createNewFile();
						}
						// Writes the in-memory full image at JPEG quality 100, then reports
						// success or failure to the activity passed to set.
						final FileOutputStream out = new FileOutputStream(file);
						mImage.compress(Bitmap.CompressFormat.JPEG, 100, 
								out);
						out.close();
						BaseToast.showShortToast(mActivity, R.string.download_success);
					}
					catch (final IOException e)
					{
						e.printStackTrace();
						BaseToast.showShortToast(mActivity, R.string.download_fail);
					}
				}
			}
		});
	}
	
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		final WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
		// Applies the Dialog_Fragment style's window animations to the dialog.
		wlp.windowAnimations = R.style.Dialog_Fragment;
		return dialog;
	}
}

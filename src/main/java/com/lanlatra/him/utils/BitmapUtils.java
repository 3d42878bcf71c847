/*
 * Gathers the app's picture steps under one shared instance that holds no state. A picture comes
 * in through showPickDialog, which sends an album or camera intent whose result reaches the
 * caller's onActivityResult. The caller can then crop it with startPhotoZoom, correct its turn
 * with getPhotoDegree and rotateBitmap, or shrink it for sending with scaleBitmap. The remaining
 * methods decode camera bytes and draw views or watermarks into new bitmaps.
 */
package com.lanlatra.him.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.constant.CacheConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片：选择、裁剪、缓存、旋转、缩放、合成
 */
public class BitmapUtils {

    /**
     * 裁剪结果的请求码
     */
    private static final int REQUEST_CROP = 5;

    /**
     * Longest side of a picture sent in a chat.
     */
    private static final int SCALE_MAX_SIDE = 1280;

    /**
     * The manifest's FileProvider, which hands the camera the path to write to
     */
    private static final String FILE_AUTHORITY = "com.lanlatra.him.files";

    /**
     * The order is relied on: index 0 opens the album, any other index the camera.
     */
    private static final String[] PICK_ITEMS = {"从相册选择", "拍照"};

    private static BitmapUtils instance;

    /**
     * Created on first use; the instance has no fields, so every call behaves the same whichever
     * instance runs it.
     */
    public static BitmapUtils getInstance() {
        if (instance == null) {
            instance = new BitmapUtils();
        }
        return instance;
    }

    /**
     * Asks for album or camera. The album result comes back under albumCode with the picked Uri;
     * the camera writes its picture to path and comes back under cameraCode.
     */
    public void showPickDialog(final Activity activity, int titleRes, final int albumCode,
                               final int cameraCode, final String path) {
        showPickDialog(activity, titleRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    activity.startActivityForResult(getAlbumIntent(), albumCode);
                } else {
                    activity.startActivityForResult(getCameraIntent(path), cameraCode);
                }
            }
        });
    }

    /**
     * Same as the Activity version, but the fragment starts the intents, so the result comes to
     * the fragment's onActivityResult.
     */
    public void showPickDialog(final Fragment fragment, int titleRes, final int albumCode,
                               final int cameraCode, final String path) {
        showPickDialog(fragment.getActivity(), titleRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    fragment.startActivityForResult(getAlbumIntent(), albumCode);
                } else {
                    fragment.startActivityForResult(getCameraIntent(path), cameraCode);
                }
            }
        });
    }

    /**
     * 裁剪为正方形，结果 Bitmap 放在 "data" 中，请求码 5
     */
    public void startPhotoZoom(Activity activity, Uri uri) {
        // The crop result arrives under request code 5 whatever the caller's own codes are, so
        // callers must not use 5 for anything else.
        activity.startActivityForResult(getCropIntent(uri), REQUEST_CROP);
    }

    public void startPhotoZoom(Fragment fragment, Uri uri) {
        fragment.startActivityForResult(getCropIntent(uri), REQUEST_CROP);
    }

    /**
     * 保存为 JPEG 文件
     */
    public void cacheBitmap(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            // Quality 100 keeps the most detail; the file at path is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 照片 EXIF 中的旋转角度：0、90、180 或 270
     */
    public int getPhotoDegree(String path) {
        // Stays 0 when the file can't be read or the tag holds any value besides the three
        // rotations.
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Rotates the picture clockwise and writes it back to the same file.
     */
    public void rotateBitmap(String path, int degree) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Bitmap rotated = rotate(bitmap, degree);
        cacheBitmap(rotated, path);
        // Both bitmaps are recycled once written, so neither can be used after this call.
        bitmap.recycle();
        rotated.recycle();
    }

    /**
     * Writes a copy no larger than SCALE_MAX_SIDE on its longest side to a new file and returns
     * that file's path.
     */
    public String scaleBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For example, 4000 x 3000 gives side 4000; the loop tries 1 and 2, then stops at 4 since
        // 4000 / 4 = 1000, so the copy decodes at 1000 x 750.
        int side = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubling keeps inSampleSize a power of two, so a larger original ends with its longest
        // side roughly between half of 1280 and 1280.
        while (side / options.inSampleSize > SCALE_MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Each call writes a new file and leaves the source untouched.
        String scaledPath = CacheConstant.genMessagePicturePath();
        try {
            FileOutputStream out = new FileOutputStream(scaledPath);
            // Quality 80 trades some detail for a smaller file to send.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap.recycle();
        return scaledPath;
    }

    /**
     * The camera's JPEG turned upright (the preview is shown rotated by 90 degrees) and cut to
     * the top square, which is the part the square preview window shows. Null when there is no
     * memory to decode it.
     */
    public Drawable getPhoto(byte[] data) {
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Bitmap upright = rotate(bitmap, 90);
            // For example, a 1920 x 1080 JPEG turns into 1080 x 1920, so size is 1080 and the kept
            // square is the top 1080 x 1080.
            int size = Math.min(upright.getWidth(), upright.getHeight());
            Bitmap square = Bitmap.createBitmap(upright, 0, 0, size, size);
            return new BitmapDrawable(BaseApplication.AppContext.getResources(), square);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the view scaled to width x height.
     */
    public Bitmap getBitmapFromView(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // For example, a 360 x 640 view drawn into 720 x 1280 gets scale 2 on both axes; unequal
        // ratios stretch the view.
        canvas.scale((float) width / view.getWidth(), (float) height / view.getHeight());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 在图片左上角叠加水印，返回新图片
     */
    public Bitmap createWatermarkBitmap(Bitmap src, Bitmap watermark) {
        // The result has src's size; the watermark is drawn unscaled at 0,0, and any part past
        // src's edges is cut off.
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(watermark, 0, 0, null);
        return bitmap;
    }

    /**
     * setItems makes the list the dialog's content, and a tap both calls the listener and closes
     * the dialog.
     */
    private void showPickDialog(Context context, int titleRes, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setItems(PICK_ITEMS, listener)
                .show();
    }

    private Intent getAlbumIntent() {
        // ACTION_PICK on the external image collection returns the picked image's content Uri in
        // the result's data.
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    private Intent getCameraIntent(String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera gets a FileProvider content Uri for path rather than the file itself; the
        // write grant lets it save there.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(BaseApplication.AppContext, FILE_AUTHORITY, new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    private Intent getCropIntent(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // The crop is 1:1 and scaled to 200 x 200; return-data asks for the bitmap in the result's
        // data extra instead of a file.
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        return intent;
    }

    private Bitmap rotate(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        // Rotation is about the origin and createBitmap recomputes the bounds, so 90 or 270 swaps
        // width and height; filter true smooths the result.
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

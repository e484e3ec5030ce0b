/*
 * Loads images into ImageViews with Glide, and also crops with UCrop, compresses with Luban, makes
 * files in the FileManager cache folder and maps a Uri to a File through MediaStore. get() builds
 * one Glide with custom memory, bitmap pool and disk caches on its first call, and most loaders
 * call it before Glide.with so that setup comes first; loadIntoUseFitWidth and loadRoundImgPer do
 * not call it. Output paths come from FileManager, so they depend on its static setup having found
 * external storage. Each loader returns silently on a null ImageView, except loadBitmap.
 */
package com.moe.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.moe.www.MOEApplication;
import com.moe.www.R;
import com.moe.www.activity.BaseActivity;
import com.moe.www.fragment.BaseFragment;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

public class ImageUtil {

    /**
     * The application context, taken when the class loads, so MOEApplication.application must be
     * set first; get() and the fragment crop start use it.
     */
    private static Context context = MOEApplication.application;
    /**
     * Null until get() first runs, then reused by every later call.
     */
    private static Glide glide;

    /**
     * The one Glide that every load uses, set up from this builder on the first call. Memory cache
     * is 1024 * 1024 * 10 = 10,485,760 bytes. Disk cache is 104,857,600 bytes, kept under
     * "GlideCache" in the app's internal cache directory.
     */
    public static Glide get() {
        if (glide != null) {
            return glide;
        }

        // 自定义内存缓存大小
        GlideBuilder builder = new GlideBuilder();

        int memoryCacheSize = 1024 * 1024 * 10; // 计算后我们自定义的缓存区大小
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));

// 自定义本地缓存大小
        int diskCacheSize = 1024 * 1024 * 100;
        // The bitmap pool also takes diskCacheSize, so it is sized at 104,857,600 bytes.
        builder.setBitmapPool(new LruBitmapPool(diskCacheSize));
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context,"GlideCache", diskCacheSize));

        // Glide.init has to run before Glide.get, or Glide.get would build an instance without
        // this builder's caches.
        Glide.init(context, builder);
        glide = Glide.get(context);
        return glide;
    }


    /**
     * Crops the image to a circle with CircleCrop; a null view returns before anything loads.
     */
    public static void loadRoundImg(String path, ImageView iv, int cornerRadius) {
        if (iv == null) {
            return;
        }
        HLog.d("ImageUtil", "url  == >>>" + path);

        get();
        Glide.with(MOEApplication.application).load(path)
                .apply(new RequestOptions()
                        .bitmapTransform(new CircleCrop()))
                .into(iv);
    }

    /**
     * Rounds the corners by cornerRadius pixels; RESOURCE caches the transformed result on disk,
     * so a repeat load skips the transform.
     */
    public static void loadRoundCornerImg(String path, ImageView iv, int cornerRadius) {

        if (iv == null) {
            return;
        }
        HLog.d("ImageUtil", "url  == >>>" + path);

        get();
        Glide.with(MOEApplication.application).load(path)
                .apply(new RequestOptions()
                        .bitmapTransform(new RoundedCorners(cornerRadius))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(iv);
    }

    /**
     * Shows the placeholder resource while loading, then applies centerCrop and RoundTransform
     * with the given radius.
     */
    public static void loadRoundImg(String url, ImageView iv, int defaultImgRes, int radius) {
        if (iv == null) {
            return;
        }
        Log.d("ImageUtil", "url  == >>>" + url);

        get();
        Glide.with(MOEApplication.application).load(url)

                .apply(new RequestOptions()
                        .placeholder(defaultImgRes)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .centerCrop()

                        .transform(new RoundTransform(MOEApplication.application, radius)))
                .into(iv);
    }

    /**
     * The second skipMemoryCache call overrides the first, so the memory cache stays in use;
     * placeholder and error drawables cover loading and failure, and dontAnimate drops the fade.
     */
    public static void load(Context context, String url, ImageView iv) {

        if (iv == null) {
            return;
        }
        Log.d("ImageUtil", "url  == >>>" + url);

        get();
        Glide.with(context).load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.img_loading_default)
                        .error(R.drawable.icon_load_error)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .skipMemoryCache(false))
                .into(iv);
    }
    /**
     * Same options as load, for a Bitmap already in memory; unlike the other loaders it has no
     * null check on the view.
     */
    public static void loadBitmap(Context context, Bitmap bitmap, ImageView iv) {

        get();
        Glide.with(context).load(bitmap)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.img_loading_default)
                        .error(R.drawable.icon_load_error)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .skipMemoryCache(false))
                .into(iv);
    }

    /**
     * 加载GIF、图片并填充满屏幕宽度
     *
     * @param ctx
     * @param url
     * @param imageView
     */
    public static void loadIntoUseFitWidth(final Context ctx, final String url, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        //windows宽度
        int realWidth = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = realWidth;
        imageView.setLayoutParams(lp);

        Glide.with(ctx).load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.img_loading_default)
                        .error(R.drawable.img_loading_default))
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // 判断imageView是否已经被回收，避免产生异常
                        if (imageView == null) {
                            return false;
                        }
                        // FIT_XY stretches the drawable to fill the box computed below, so the
                        // aspect ratio is kept by the height, not by the scale type.
                        if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        // Height follows the image's aspect ratio over the inner width. A
                        // 1080-wide view with 10 px padding each side and a 540x300 image gives vw
                        // 1060, scale about 1.963, height round(588.9) + 20 = 609. Before layout
                        // getWidth() is 0, so the height is only the padding.
                        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                        float scale = (float) vw / resource.getIntrinsicWidth();
                        int vh = Math.round(resource.getIntrinsicHeight() * scale) + imageView.getPaddingTop() + imageView.getPaddingBottom();
                        params.height = vh;
                        imageView.setLayoutParams(params);
                        // Returning false lets Glide go on and set the drawable on the view.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // False lets Glide show the error drawable as usual.
                        return false;
                    }
                }).into(imageView);
    }

    /**
     * Treats url as a local file path, loaded through new File(url), then center-crops and rounds
     * it with RoundTransform.
     */
    public static void loadRoundImgPer(Context context, String url, ImageView iv, int radius) {
        if (iv == null) {
            return;
        }
        Log.d("ImageUtil", "url  == >>>" + url);


        Glide.with(context).load(new File(url))


                .apply(new RequestOptions().placeholder(R.drawable.img_loading_default)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .centerCrop()
                        .transform(new RoundTransform(MOEApplication.application, radius)))
                .into(iv);
    }


    /**
     * 解码图片文件并生成同尺寸的位图副本
     *
     * @param mRootPath 源文件路径
     */
    public static Bitmap scaleBitmap(String mRootPath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888 and drops alpha, halving
        // memory.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap icon = BitmapFactory.decodeFile(mRootPath, opt);
        // decodeFile returns null for a missing or undecodable file, and that null is passed back.
        if (icon == null) {
            return null;
        }
        Bitmap bitmapResult = Bitmap.createScaledBitmap(icon,
                icon.getWidth(), icon.getHeight(), true);
        Log.i("ImageUtil", "mRootPath == " + mRootPath);
        return bitmapResult;
    }


    /**
     * The output goes to a new file in MOE_FILE_CACHE_DIR named by the current time in
     * milliseconds. The later withAspectRatio(1, 1) replaces the 200:200 one; both are square.
     * Started through the fragment, so the crop result returns to that fragment.
     */
    public static void startUCrop(BaseFragment baseFragment, Uri sourceUri) {
        UCrop.of(
                sourceUri,
                Uri.fromFile(new File(FileManager.MOE_FILE_CACHE_DIR + "/" + System.currentTimeMillis() + ".jpg"))
        )
                .withAspectRatio(200, 200)
                .withAspectRatio(1, 1)
                .start(context, baseFragment);
    }

    /**
     * Same crop setup, with the result returned to the given activity.
     */
    public static void startUCrop(BaseActivity baseActivity, Uri sourceUri) {
        UCrop.of(
                sourceUri,
                Uri.fromFile(new File(FileManager.MOE_FILE_CACHE_DIR + "/" + System.currentTimeMillis() + ".jpg"))
        )
                .withAspectRatio(200, 200)
                .withAspectRatio(1, 1)
                .start(baseActivity);
    }

    /**
     * Hands back an empty file of that name in MOE_FILE_CACHE_DIR: an existing file is deleted and
     * recreated. Errors are swallowed or printed, so the File returned may not exist.
     */
    public static File makeFile(String fileName) {

        File fileDir = new File(FileManager.MOE_FILE_CACHE_DIR);
        if (!fileDir.exists()) {
            try {
                // mkdir creates only the last path segment; its parent must already exist.
                fileDir.mkdir();
            } catch (Exception e) {
            }
        }

        File file = new File(fileDir, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            try {
                file.delete();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }



    /**
     * Creates both cache folders first, since Luban writes into MOE_IMG_CACHE_DIR.
     */
    public static void lubanScaleImg(File file, OnCompressListener listener) {
        File fileDir = new File(FileManager.MOE_FILE_CACHE_DIR);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        fileDir = new File(FileManager.MOE_IMG_CACHE_DIR);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        // The lowercase check lets "x.GIF" through as well; a GIF goes to onSuccess at once, on
        // the calling thread, and is never compressed.
        if (file.getName().toLowerCase().endsWith("gif")) {
            listener.onSuccess(file);
            return;
        }
        // Luban compresses into MOE_IMG_CACHE_DIR and reports through the listener; ignoreBy(50)
        // leaves files of 50 KB or less uncompressed.
        Luban.with(MOEApplication.application)
                .load(file)
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        // A fixed name, so each compressed output lands on the same path and
                        // replaces the one before.
                        return "36548ru79860ty69g473.jpg";
                    }
                })
                .ignoreBy(50)
                .setTargetDir(FileManager.MOE_IMG_CACHE_DIR)

                .setCompressListener(listener)
                .launch();
    }

    /*
     * 根据Uri 获取图片的绝对路径*/
    public static File getFileByUri(Uri uri, Context context) {
        // Handles only file and content schemes; any other scheme, or a content query with no row,
        // gives null.
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                // For a file Uri the decoded path is checked against MediaStore's image rows; the
                // result is the same path either way, and the row id only feeds the printed
                // content Uri.
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                // Builds the selection "(_data=?)", with the path bound as the argument instead of
                // spliced into the text.
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=")
                        .append("?")
                        .append(")");
                Cursor cur = cr.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID,
                                MediaStore.Images.ImageColumns.DATA},
                        buff.toString(), new String[]{path}, null);
                int index = 0;
                // Walks every matching row, so the last one's id and path win. An empty cursor
                // leaves index at 0 and path unchanged.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    path = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                }
                cur.close();
                if (index != 0) {
                    Uri u = Uri
                            .parse("content://media/external/images/media/"
                                    + index);
                    System.out.println("temp uri is :" + u);
                }
            }
            if (path != null) {
                return new File(path);
            }
        } else if ("content".equals(uri.getScheme())) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            // Only the first row is read; with no row path stays null and the method returns null.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(columnIndex);
            }
            cursor.close();
            if (path != null) {
                return new File(path);
            }
        }

        return null;
    }
}

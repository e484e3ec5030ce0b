package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for Luban (image compression, not served by any registry). launch() compresses the
 * loaded file off the main thread: files up to ignoreBy KB are handed back as they are, others are
 * decoded with a power-of-two inSampleSize (longer side at most MAX_SIDE) and written as JPEG of
 * QUALITY into the target dir, under the name the rename listener gives. onStart, onSuccess and
 * onError are reported on the main thread.
 */
public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private File mFile;
    private OnRenameListener mRenameListener;
    private int mIgnoreKb;
    private String mTargetDir;
    private OnCompressListener mListener;

    public static Luban with(Context context) {
        return new Luban();
    }

    public Luban load(File file) {
        mFile = file;
        return this;
    }

    public Luban setRenameListener(OnRenameListener listener) {
        mRenameListener = listener;
        return this;
    }

    public Luban ignoreBy(int kb) {
        mIgnoreKb = kb;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        mTargetDir = targetDir;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    public void launch() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            mHandler.post(mListener::onStart);
            try {
                File result = compress();
                mHandler.post(() -> mListener.onSuccess(result));
            } catch (Exception e) {
                mHandler.post(() -> mListener.onError(e));
            }
        });
    }

    private File compress() throws IOException {
        if (mFile.length() <= mIgnoreKb * 1024L) {
            return mFile;
        }
        String path = mFile.getAbsolutePath();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int side = Math.max(opts.outWidth, opts.outHeight);
        opts.inSampleSize = 1;
        while (side / opts.inSampleSize > MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            throw new IOException("cannot decode image " + path);
        }
        File out = new File(mTargetDir, mRenameListener.rename(path));
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}

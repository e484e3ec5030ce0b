/*
 * Shows the videos of one album in a five-column grid and returns the tapped video's path as the
 * activity result. onCreate first loads the album's paths into videosList through getVideos, then
 * builds MediaAdapter over that same list, so the grid and the click handler index the same
 * entries. A tap checks the file's size on disk and either finishes with the path under the extra
 * "video" or shows an error toast and stays open.
 */
package medialib;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.moe.core.utils.ToastUtil;
import com.moe.www.R;
import com.moe.www.activity.BaseActivity;
import com.moe.www.fragment.BaseFragment;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class SelectVideoActivity extends BaseActivity {

    /**
     * This variant uses startActivity, so no result reaches the caller; the fragment variant below
     * starts it for a result.
     */
    public static void open(Context context, String albumName) {
        Intent intent = new Intent(context, SelectVideoActivity.class);
        intent.putExtra("album_name", albumName);
        context.startActivity(intent);
    }

    public static void open(BaseFragment fragment, int requestCode, String albumName) {
        Intent intent = new Intent(fragment.getContext(), SelectVideoActivity.class);
        intent.putExtra("album_name", albumName);
        fragment.startActivityForResult(intent, requestCode);
    }

    private RecyclerView mRvMediaSelectRecyclerView;
    private MediaAdapter mAdapter;


    /**
     * Index 1, the file path column, is what getVideos reads for each row.
     */
    private final String[] projection = new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA};
    /**
     * Filled once by getVideos and handed to MediaAdapter by reference, so grid position i is
     * videosList entry i.
     */
    private ArrayList<String> videosList = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String albumName = getIntent().getStringExtra("album_name");
        // Must run before the adapter is built below, because the adapter takes this list as its
        // data.
        getVideos(albumName);


        setTitleText("选择视频");
        initTitleWithNoMoreBtn();


        mRvMediaSelectRecyclerView = findViewById(R.id.rv_select_media);
        mAdapter = new MediaAdapter(videosList, getApplicationContext());
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 5);
        mRvMediaSelectRecyclerView.setLayoutManager(mLayoutManager);
        // A zero change duration makes item changes appear at once, with no change animation.
        mRvMediaSelectRecyclerView.getItemAnimator().setChangeDuration(0);
        mRvMediaSelectRecyclerView.setAdapter(mAdapter);
        mRvMediaSelectRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, mRvMediaSelectRecyclerView, new IMediaClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent intent = new Intent();
                String videoPath = videosList.get(position);
                // The size in bytes is read from the file itself, not from the media store.
                BigInteger fileSize = FileUtils.sizeOfAsBigInteger(new File(videoPath));
                System.out.println("视频 文件大小 - " + fileSize.longValue());
                // The limit is 20 * 1000 * 1024 = 20,480,000 bytes; a 20,000,000-byte file passes,
                // and a 25,000,000-byte file is refused with a toast.
                if (fileSize.longValue() <= 20 * 1000 * 1024) {
                    System.out.println("视频 文件 - 小于20M" + fileSize.longValue());
                    intent.putExtra("video", videoPath);
                    // The caller reads the chosen path from the "video" extra of this result.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    System.out.println("视频 文件 - 大于20M" + fileSize.longValue());
                    ToastUtil.showErrorToast("文件太大，不允许超过20M");
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_media;
    }

    @Override
    protected void moreClick(View view) {
        super.moreClick(view);
        // Finishes with RESULT_OK but no data Intent, so no path is returned.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Holds the list it was given rather than a copy, so its item count is always the current size
     * of videosList.
     */
    class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        private List<String> videoPaths;
        private Context context;


        public MediaAdapter(List<String> videoPaths, Context context) {
            this.videoPaths = videoPaths;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.video_item, parent, false);

            return new VideoViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


            // onCreateViewHolder only ever creates VideoViewHolder, so this cast holds for every
            // cell. Glide then decodes a frame of the local video, sized to 153 by 160,
            // centre-cropped and left out of the memory cache.
            VideoViewHolder mVideoViewHolder = (VideoViewHolder) holder;

            // load image into imageview using glide
            Glide.with(context)
                    .load("file://" + videoPaths.get(position))
                    .apply(new RequestOptions()
                            .override(153, 160)
                            .centerCrop()
                            .dontAnimate()
                            .skipMemoryCache(true))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(mVideoViewHolder.thumbnail);

        }

        @Override
        public int getItemCount() {
            return videoPaths.size();
        }

        /**
         * Holds the thumbnail and check image views, found once when the cell is inflated.
         */
        public class VideoViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail, check;

            public VideoViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.image);
                check = view.findViewById(R.id.image2);
            }
        }

    }


    /**
     * Finds videos whose bucket name equals albumName, ordered by DATE_ADDED ascending. Walking
     * from the last row gives newest first. Rows whose file is gone are skipped, and repeated
     * paths keep only their first, newest occurrence.
     */
    public void getVideos(String albumName) {
        // The selection argument binds albumName to the bucket name, so only that album's rows
        // come back.
        Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "bucket_display_name =?", new String[]{albumName}, MediaStore.Video.Media.DATE_ADDED);
        // Sized to the row count, which is the most paths the loop can add.
        ArrayList<String> tmpVideosList = new ArrayList<>(cursor.getCount());
        HashSet<String> seenPaths = new HashSet<>();
        File file;
        // An empty result makes moveToLast return false, so the list stays empty.
        if (cursor.moveToLast()) {
            do {
                // An interrupted thread stops the walk early, and videosList gains nothing.
                if (Thread.interrupted()) {
                    return;
                }
                String path = cursor.getString(cursor.getColumnIndex(projection[1]));
                file = new File(path);
                if (file.exists()) {
                    if (!seenPaths.contains(path)) {
                        tmpVideosList.add(path);
                        seenPaths.add(path);
                    }
                }
            } while (cursor.moveToPrevious());
        }
        cursor.close();

        // The list is appended in one step after the walk, so videosList only ever receives the
        // complete, deduplicated list.
        videosList.addAll(tmpVideosList);

    }


}

/*
 * Lists the video albums on external storage, one row per album, with that album's newest
 * still-existing video as its thumbnail. onCreate fills albumNames and thumbnailPaths through
 * getVideoAlbums before any view exists, and onViewCreated hands both lists to AlbumAdapter.
 * Tapping an album opens SelectVideoActivity for that album under request code 1013, and an OK
 * result is forwarded as the host activity's result before the host closes.
 */
package medialib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.moe.www.R;
import com.moe.www.fragment.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import medialib.adapter.AlbumAdapter;

public class VideoFragment extends BaseFragment {

    private RecyclerView mRvMediaSelectRecyclerView;
    private AlbumAdapter mAdapter;


    /**
     * Static, so it is shared by every instance; onCreate clears it each time a fragment is
     * created.
     */
    public static List<String> videosList = new ArrayList<>();
    public static List<Boolean> selected = new ArrayList<>();


    private final String[] projectionFolder = new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA};

    /**
     * getVideoAlbums keeps this list index-aligned with thumbnailPaths.
     */
    private List<String> albumNames = new ArrayList<>();

    private List<String> thumbnailPaths = new ArrayList<>();

    public VideoFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        albumNames.clear();
        thumbnailPaths.clear();
        videosList.clear();
        // Runs in onCreate, while the fragment is attached, so getContext() can supply the
        // resolver for the query.
        getVideoAlbums();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // albumNames and thumbnailPaths are parallel: entry i of each describes the same album.
        mAdapter = new AlbumAdapter(albumNames, thumbnailPaths, getContext());
        mRvMediaSelectRecyclerView = view.findViewById(R.id.rv_select_media);
        // A span count of 1 lays the albums out as a single column.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
        mRvMediaSelectRecyclerView.setLayoutManager(mLayoutManager);
        mRvMediaSelectRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRvMediaSelectRecyclerView.setAdapter(mAdapter);
        mRvMediaSelectRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), mRvMediaSelectRecyclerView, new IMediaClickListener() {
            @Override
            public void onClick(View view, int position) {
                // albumNames.get(position) relies on the adapter showing albums in the same order
                // as this list.
                SelectVideoActivity.open(VideoFragment.this, 1013, albumNames.get(position));
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        mAdapter.notifyDataSetChanged();
    }

    public void getVideoAlbums() {
        // Rows are sorted by DATE_ADDED ascending and read from the last row back, so they are
        // seen newest first.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectionFolder, null, null, MediaStore.Video.Media.DATE_ADDED);
        ArrayList<String> tmpAlbumNames = new ArrayList<>(cursor.getCount());
        ArrayList<String> tmpThumbnailPaths = new ArrayList<>(cursor.getCount());
        HashSet<String> albumSet = new HashSet<>();
        File file;
        if (cursor.moveToLast()) {
            do {
                if (Thread.interrupted()) {
                    return;
                }
                String album = cursor.getString(cursor.getColumnIndex(projectionFolder[0]));
                String path = cursor.getString(cursor.getColumnIndex(projectionFolder[1]));
                file = new File(path);
                if (file.exists()) {
                    // Only the first existing row for each album is kept, which makes each
                    // thumbnail that album's newest existing video. For example, rows (A, old),
                    // (B, mid), (A, new) give albums [A, B] with thumbnails [A new, B mid].
                    if (!albumSet.contains(album)) {
                        tmpAlbumNames.add(album);
                        tmpThumbnailPaths.add(path);
                        albumSet.add(album);
                    }
                }
            } while (cursor.moveToPrevious());
        }
        cursor.close();

        // Both lists are replaced together, so they stay the same length.
        albumNames.clear();
        thumbnailPaths.clear();
        albumNames.addAll(tmpAlbumNames);
        thumbnailPaths.addAll(tmpThumbnailPaths);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_media;
    }

    @Override
    protected void titleMoreClick(View view) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the chosen video's Intent up as the host activity's result, then closes the host.
        if (resultCode == Activity.RESULT_OK && requestCode == 1013) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }
}

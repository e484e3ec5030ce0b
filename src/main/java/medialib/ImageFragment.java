package medialib;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.moe.www.R;
import com.moe.www.fragment.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import medialib.adapter.AlbumAdapter;

/**
 * Lists one row per image album, each with its newest existing image, as VideoFragment does for
 * videos.
 */
public class ImageFragment extends BaseFragment {

    private final String[] projection = new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};

    private List<String> albumNames = new ArrayList<>();
    private List<String> imageList = new ArrayList<>();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getImageAlbums();
        RecyclerView recyclerView = view.findViewById(R.id.rv_select_media);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new AlbumAdapter(albumNames, imageList, getContext()));
    }

    private void getImageAlbums() {
        albumNames.clear();
        imageList.clear();
        HashSet<String> albumSet = new HashSet<>();
        // Newest first, so the first image seen for an album is its newest.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        while (cursor.moveToNext()) {
            String album = cursor.getString(cursor.getColumnIndex(projection[0]));
            String image = cursor.getString(cursor.getColumnIndex(projection[1]));
            if (new File(image).exists() && albumSet.add(album)) {
                albumNames.add(album);
                imageList.add(image);
            }
        }
        cursor.close();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_media;
    }

    @Override
    protected void titleMoreClick(View view) {

    }
}

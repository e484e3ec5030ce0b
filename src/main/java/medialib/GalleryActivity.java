/*
 * Hosts the media picker: the media_type extra chooses an image or video fragment for the content
 * area, and any other value closes the screen at once. A successful result that comes back with
 * request code 1013 is passed on to whoever opened this screen.
 */
package medialib;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.moe.www.R;
import com.moe.www.activity.BaseActivity;
import com.moe.www.fragment.BaseFragment;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity {

    /**
     * Both open variants start this screen for a result, so the caller receives what the picker
     * returns under its own requestCode.
     */
    public static void open(BaseActivity activity, int requestCode, String type) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("media_type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void open(BaseFragment fragment, int requestCode, String type) {
        Intent intent = new Intent(fragment.getContext(), GalleryActivity.class);
        intent.putExtra("media_type", type);
        fragment.startActivityForResult(intent, requestCode);
    }

    private ArrayList<Object> imagePathList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        initTitleWithNoMoreBtn();

        String type = getIntent().getStringExtra("media_type");
        // TextUtils.equals accepts a null extra, and a missing media_type falls through to
        // finish().
        if (TextUtils.equals(type, OnFileSelectListener.MEDIA_TYPE_IMAGE)) {
            imagePathList = new ArrayList<>();

            // The list starts empty, so the title first shows a count of 0.
            setTitleText("选择图片 (" + imagePathList.size() + ")");

            ImageFragment mImageFragment = BaseFragment.newInstance(ImageFragment.class);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_media_content_root, mImageFragment).commit();

            addTitleButton("完成");
        } else if (TextUtils.equals(type, OnFileSelectListener.MEDIA_TYPE_VIDEO)) {

            setTitleText("视频选择");

            VideoFragment mVideoFragment = BaseFragment.newInstance(VideoFragment.class);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_media_content_root, mVideoFragment).commit();
        } else {
            // The media_type is missing or not one of the two known values, so there is nothing to
            // show.
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_gallery;
    }

    @Override
    public void titleMoreClick(View view) {
        super.titleMoreClick(view);

        System.out.println(" media list size : " + imagePathList.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result with code 1013 is relayed with its data, and then this screen closes,
        // handing the selection back up the chain.
        if (resultCode == RESULT_OK && requestCode == 1013) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

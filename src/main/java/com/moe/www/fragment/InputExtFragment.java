/*
 * Provides the chat input's extension panel, where the camera, gallery and video buttons each
 * check one shared permission set and then launch an activity with its own request code (11, 10 or
 * 1013). onActivityResult dispatches on that code: videos and GIFs are uploaded directly, while
 * other images go through Luban compression and MyCompressListener uploads the result. A
 * successful upload turns the returned server path into an image or video message for the current
 * room through MessageSendProvider. Upload failures are posted on the "media_upload_error" bus
 * channel, and the observer set up in onViewCreated shows them as a toast. The camera flow depends
 * on cameraSavePath and uri being assigned before the capture activity returns.
 */
package com.moe.www.fragment;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.db.model.MUser;
import com.db.model.MessageType;
import com.db.service.MUserService;
import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.FileManager;
import com.moe.core.utils.ImageUtil;
import com.moe.core.utils.ToastUtil;
import com.moe.core.utils.Uri2PathUtil;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.HttpHelper;
import com.moe.network.bean.FileUploadBean;
import com.moe.network.utils.Command;
import com.moe.widget.UIKits;
import com.moe.www.MOEApplication;
import com.moe.www.R;
import com.moe.www.dao.MoeRoomDao;
import com.evsarix.MessageSendProvider;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.concurrent.TimeUnit;

import medialib.GalleryActivity;

import pub.devrel.easypermissions.EasyPermissions;

import top.zibin.luban.OnCompressListener;

public class InputExtFragment extends BaseFragment {

    private ImageView mIvSelectCamera;

    private ImageView mIvSelectImg;

    private ImageView mIvSelectVideo;

    private ImageView mIvSelectRedPackage;

    /**
     * Target file for the camera app's output; it is assigned on each camera click, before the
     * capture intent starts, and read back when request 11 returns.
     */
    private File cameraSavePath;//拍照照片路径

    /**
     * The same target as a URI: a FileProvider content URI on Android N and above, or a file URI
     * below N. Below N its encoded path is the one that gets compressed.
     */
    private Uri uri;

    private MUser user;

    private SharedPreferences sharedPreferences;

    /**
     * Camera plus external storage read and write. Every button here needs all three before it
     * launches anything, and missing ones are requested with request code 101.
     */
    private static final String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_img_pannel;
    }

    @Override
    protected void titleMoreClick(View view) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the "EmotionKeyboard" preferences; the stored soft_input_height falls back to 500
        // when nothing has been saved.
        sharedPreferences = MOEApplication.application.getSharedPreferences("EmotionKeyboard", Context.MODE_PRIVATE);
        int softInputHeight = sharedPreferences.getInt("soft_input_height", 500);  //先使用500作为默认值
        LinearLayout mLl_input_ext_root = view.findViewById(R.id.ll_input_ext_root);
        ViewGroup.LayoutParams layoutParams1 = mLl_input_ext_root.getLayoutParams();

        user = MUserService.getInstance().find();

        int screenWidthPx = UIKits.getScreenWidth(getContext());

        mIvSelectCamera = view.findViewById(R.id.iv_select_camera);
        mIvSelectImg = view.findViewById(R.id.iv_select_img);
        mIvSelectVideo = view.findViewById(R.id.iv_select_video);
        mIvSelectRedPackage = view.findViewById(R.id.iv_select_red_package);
        // One LayoutParams instance with 10dp left, right and top margins is shared by all four
        // icons, so changing it changes every icon.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.leftMargin = UIKits.dip2Px(getContext(), 10);
        linearLayoutParams.rightMargin = UIKits.dip2Px(getContext(), 10);
        linearLayoutParams.topMargin = UIKits.dip2Px(getContext(), 10);

        mIvSelectCamera.setLayoutParams(linearLayoutParams);
        mIvSelectImg.setLayoutParams(linearLayoutParams);
        mIvSelectVideo.setLayoutParams(linearLayoutParams);
        mIvSelectRedPackage.setLayoutParams(linearLayoutParams);
        // throttleFirst drops any further clicks within one second of the first, so a double tap
        // cannot start two capture activities.
        RxView.clicks(mIvSelectCamera)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    if (!EasyPermissions.hasPermissions(getContext(), permissions)) {
                        EasyPermissions.requestPermissions(this, "请允许应用获取权限", 101, permissions);
                    } else {
                        File file = new File(FileManager.MOE_IMG_CACHE_DIR);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The name is the current time in milliseconds, so each capture gets a new
                        // file in the image cache directory, which was created just above if
                        // missing.
                        cameraSavePath = new File(FileManager.MOE_IMG_CACHE_DIR + "/" + System.currentTimeMillis() + ".jpg");
                        Intent imgCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        //判断安卓版本，进行切换
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // From Android N, passing a file URI to another app is rejected, so
                            // the file is exposed through FileProvider and the camera app is
                            // granted access to it.
                            uri = FileProvider.getUriForFile(getContext(), "com.wusa.www.WF.SJ005.hxd.pictest.fileprovider", cameraSavePath);
                            imgCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(cameraSavePath);

                        }
                        imgCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        // Request code 11 routes the result to the camera branch of
                        // onActivityResult.
                        startActivityForResult(imgCameraIntent, 11);

                        Log.i("img-camera", "   open ==========      " + uri);
                    }
                });

        RxView.clicks(mIvSelectImg)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    if (!EasyPermissions.hasPermissions(MOEApplication.application, permissions)) {
                        EasyPermissions.requestPermissions(this, "请允许应用获取权限", 101, permissions);
                    } else {
                        Intent intent1 = new Intent();
                        /*开启Pictures画面Type设定为image*/
                        intent1.setAction(Intent.ACTION_PICK);
                        intent1.setType("image/*");
                        // Request code 10 selects the gallery branch, where the chosen image
                        // arrives as data.getData() and is resolved to a file path.
                        startActivityForResult(intent1, 10);
                    }
                });
        RxView.clicks(mIvSelectVideo)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    if (!EasyPermissions.hasPermissions(MOEApplication.application, permissions)) {
                        EasyPermissions.requestPermissions(this, "请允许应用获取权限", 101, permissions);
                    } else {
                        // Request code 1013 selects the video branch, which reads the chosen file
                        // path from the "video" extra.
                        GalleryActivity.open(
                                this,
                                1013,
                                "MEDIA_TYPE_VIDEO"
                        );
                    }
                });

        // Upload callbacks report failures through this channel instead of touching views
        // themselves. The observer is bound to the host activity's lifecycle, not the fragment's.
        LiveDataBus.get().with("media_upload_error", String.class).observe(getActivity(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                ToastUtil.showErrorToast(s);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 is logged. The original action is not retried, so the user has to
        // tap the button again once the permissions are granted.
        if (requestCode == 101) {
            Log.e("imgCrop", "requestCode  = " + requestCode + "  permissions  =   " + permissions.toString() + " grantResults" + grantResults.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results skip every branch below and only reach the UCrop error
        // check.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1013) {

                String path = data.getStringExtra("video");
                System.out.println(" video url == " + path);
                uploadVideoFile(MoeRoomDao.getCurrentRoomID(), MoeRoomDao.getCurrentRoomType(), new File(path));

            } else if (requestCode == 10) {
                String galleryStr = Uri2PathUtil.getRealPathFromUri(MOEApplication.application, data.getData());
                File file = new File(galleryStr);

                // GIFs skip compression and are uploaded unchanged; any other image is compressed
                // first and then uploaded by MyCompressListener.
                if (galleryStr.toLowerCase().endsWith("gif")) {
                    uploadFile(MoeRoomDao.getCurrentRoomID(), MoeRoomDao.getCurrentRoomType(), file);
                } else {
                    ImageUtil.lubanScaleImg(file, new MyCompressListener());
                }
            } else if (requestCode == 11) {
                String cameraPath = "";
                // On N and above uri is a content URI whose path is not a file path, so the saved
                // File is used instead. Below N, the file URI's encoded path names that same file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cameraPath = String.valueOf(cameraSavePath);
                } else {
                    cameraPath = uri.getEncodedPath();

                }
                Uri select = Uri.fromFile(new File(String.valueOf(cameraSavePath)));
                Log.i("img-camera", "   scal ==========      " + select);
                ImageUtil.lubanScaleImg(new File(cameraPath), new MyCompressListener());

                Log.d("img-camera", cameraPath);

            }
        } else if (requestCode == UCrop.RESULT_ERROR) {

            // Reached only when resultCode is not RESULT_OK and requestCode equals
            // UCrop.RESULT_ERROR.
            Log.e("imgCrop", "cropError" + UCrop.getError(data).toString());
        }
    }


    /**
     * Posts the file with type "c". On success it decodes the local file to read its size and
     * sends the server path with a "?width,height" suffix as an IMAGE message; for example, a
     * 1080x1920 image becomes path + "?1080,1920". If decoding returns null, both values stay 0
     * and the suffix is "?0,0". On failure the message is forwarded to "media_upload_error".
     */
    private void uploadFile(String roomid, int roomType, File file) {

        try {
            HttpHelper.getInstance(getContext())
                    .postV2(file.getAbsolutePath(), "c", new HttpHelper.PostRequestListener() {
                        @Override
                        public void onSuccess(Command command) {

                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            int width = 0;
                            int height = 0;
                            if (bitmap != null) {
                                width = bitmap.getWidth();
                                height = bitmap.getHeight();
                            }
                            StringBuffer stringBuffer = new StringBuffer();
                            stringBuffer.append("?")
                                    .append(width)
                                    .append(",")
                                    .append(height);

                            FileUploadBean fileUploadBean = command.getParam("upload", FileUploadBean.class);
                            String path1 = fileUploadBean.getPath();
                            sendMessage(roomid, roomType, path1 + stringBuffer.toString(), MessageType.IMAGE);
                            // After sending, this removes the image cache directory entry;
                            // File.delete on a directory succeeds only when the directory is
                            // empty.
                            File file1 = new File(FileManager.MOE_IMG_CACHE_DIR);
                            if (file1.exists()) {
                                file1.delete();
                            }
                        }

                        @Override
                        public void onFailer(String msg) {
                            LiveDataBus.get().with("media_upload_error").postValue(msg);

                        }

                        @Override
                        public void onCompleate() {

                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building or starting the request are only printed, so no
            // error toast appears for them.
            e.printStackTrace();
        }

    }


    /**
     * Makes sure the video cache directory exists, then posts the file with type "v". On success
     * the returned server path is sent unchanged as a VIDEO message, with no size suffix as images
     * have.
     */
    private void uploadVideoFile(String roomid, int roomType, File file) {
        File file1 = new File(FileManager.MOE_VIDEO_CACHE_DIR);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        try {
            HttpHelper.getInstance(getContext())
                    .postV2(file.getAbsolutePath(), "v", new HttpHelper.PostRequestListener() {
                        @Override
                        public void onSuccess(Command command) {
                            FileUploadBean fileUploadBean = command.getParam("upload", FileUploadBean.class);
                            String path = fileUploadBean.getPath();
                            InputExtFragment.this.sendMessage(roomid, roomType, path, MessageType.VIDEO);
                        }

                        @Override
                        public void onFailer(String msg) {
                            LiveDataBus.get().with("media_upload_error").postValue(msg);

                        }

                        @Override
                        public void onCompleate() {

                        }
                    });
        } catch (

                Exception e) {
            e.printStackTrace();
        }

    }

    private void sendMessage(String roomId, int roomType, String content, int msgType) {
        // Null or empty content is dropped. Image content is never empty here, because it always
        // carries the size suffix.
        if (TextUtils.isEmpty(content)) return;

        MessageSendProvider.sendMessage(roomId, roomType, content, msgType);
    }

    /**
     * The room ID and type are captured when the listener is constructed, as compression starts.
     * The upload therefore goes to the room that was open at that moment, even if the current room
     * changes before compression finishes.
     */
    class MyCompressListener implements OnCompressListener {

        private String roomID = MoeRoomDao.getCurrentRoomID();
        private int roomType = MoeRoomDao.getCurrentRoomType();

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(File file) {
            uploadFile(roomID, roomType, file);
        }

        /**
         * Compression errors are ignored: nothing is uploaded and no toast is shown.
         */
        @Override
        public void onError(Throwable e) {

        }
    }
}

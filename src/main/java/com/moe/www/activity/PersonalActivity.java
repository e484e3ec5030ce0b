/*
 * Shows the stored user's nickname and avatar, and lets the user replace the avatar. Tapping the
 * avatar opens a bottom list. Its camera entry writes a photo to cameraSavePath (request 11), and
 * its gallery entry picks an image (request 10). onActivityResult hands either image to UCrop. The
 * crop result is shown at once, compressed with Luban, then passed to uploadFile. uploadFile
 * stores the returned path in the local user and sends it to the server. cameraSavePath and uri
 * survive recreation through the instance state. A value on M_ME_UPDATE closes the loading dialog
 * and reloads the profile.
 */
package com.moe.www.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.db.model.MUser;
import com.db.service.MUserService;
import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.FileManager;
import com.moe.core.utils.ImageUtil;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.ClientService;
import com.moe.network.HttpHelper;
import com.moe.network.MConstant;
import com.moe.network.bean.FileUploadBean;
import com.moe.network.utils.Command;
import com.moe.widget.view.BottomListDialog;
import com.moe.www.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;
import kotlin.Unit;

import pub.devrel.easypermissions.EasyPermissions;

import top.zibin.luban.OnCompressListener;

public class PersonalActivity extends BaseActivity {

    private ImageView mIvHeadImg;
    private TextView mTvName;
    private MUser me;
    /**
     * Checked with EasyPermissions before the camera is opened and again after a gallery pick.
     */
    static final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};



    /**
     * Started for a result with request code 1002, so the calling activity gets this screen's
     * result in its own onActivityResult.
     */
    public static void open(BaseActivity firstActivity) {
        Intent intent = new Intent(firstActivity, PersonalActivity.class);
        firstActivity.startActivityForResult(intent, 1002);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleWithNoMoreBtn();
        setTitleText("个人信息");
        // Restored first so that a camera result delivered to a recreated screen can still reach
        // the photo file.
        if (savedInstanceState != null) {
            cameraSavePath = (File) savedInstanceState.getSerializable("cameraSavePath");
            uri = savedInstanceState.getParcelable("uri");
        }

        me = MUserService.getInstance().find();

        // With no stored user there is nothing to show, so the screen closes before any views are
        // bound.
        if(me == null){
            finish();
            return;
        }

        // loadProfile also assigns mIvHeadImg. It must run before RxView.clicks(mIvHeadImg) below,
        // which needs a non-null view.
        loadProfile();

        PersonalActivity that = this;

        // throttleFirst passes only the first tap in each 1000 ms window, so quick repeated taps
        // open one dialog, not several.
        RxView.clicks(mIvHeadImg)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit o) throws Exception {
                        dialog = new BottomListDialog(that);
                        ArrayList<String> list = new ArrayList<>();
                        list.add("照相");
                        list.add("相册");
                        dialog.setList(list);
                        dialog.setOnClickBottomListListener(new BottomListDialog.OnClickBottomListListener() {
                            @Override
                            public void onClickItem(String s, int pos) {
                                // The choice is matched by its label text. Any entry other than
                                // the camera label opens the gallery.
                                if (TextUtils.equals(s, "照相")) {
                                    // Without all three permissions the camera is not started. The
                                    // user has to tap again after granting them.
                                    if (!EasyPermissions.hasPermissions(that, permissions)) {
                                        //没有相关权限
                                        EasyPermissions.requestPermissions(that, "请允许应用获取权限", 101, permissions);
                                    } else {
                                        File dir = new File(FileManager.MOE_IMG_CACHE_DIR);
                                        if (!dir.exists()) {
                                            dir.mkdirs();
                                        }
                                        cameraSavePath = new File(FileManager.MOE_IMG_CACHE_DIR + "/" + System.currentTimeMillis() + ".jpg");

                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            uri = FileProvider.getUriForFile(
                                                    that
                                                    , "com.wusa.www.WF.SJ005.hxd.pictest.fileprovider"
                                                    , cameraSavePath);
                                            //文件读写权限
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        } else {
                                            uri = Uri.fromFile(cameraSavePath);
                                        }
                                        // The camera app writes the full-size photo into
                                        // cameraSavePath. The result comes back with request code
                                        // 11.
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                        startActivityForResult(intent, 11);

                                        Log.i("img-camera", "   open ==========      " + uri + " dir exist ==> " + dir.exists());

                                    }
                                } else {
                                    // Picks any image type. The chosen URI comes back with request
                                    // code 10.
                                    Intent intent = new Intent();
                                    /* 开启Pictures画面Type设定为image */
                                    intent.setType("image/*");
                                    /* 使用Intent.ACTION_PICK这个Action */
                                    intent.setAction(Intent.ACTION_PICK);
                                    /* 取得相片后返回本画面 */
                                    startActivityForResult(intent, 10);
                                }
                            }

                            @Override
                            public void onClickBottom() {
                                dialog.disMiss();
                            }
                        });
                        dialog.show();
                    }
                });

        // Opens the barcode screen, with the same one-tap-per-second throttle as the avatar.
        RxView.clicks(findViewById(R.id.rl_barcode))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(o -> BarCodeActivity.open(that));

        // 多页面间，互相调用
        LiveDataBus.get()
                .with(ELiveDataBusKey.M_ME_UPDATE.name(), String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String state) {

                        // The loading dialog shown during cropping closes here. The user is then
                        // reread from the store so that a new nickname or avatar shows.
                        dismissDialog();
                        me = MUserService.getInstance().find();
                        loadProfile();
                    }
                });
    }


    /**
     * Looks the views up again on each call, then binds the nickname and the avatar URL that
     * MConstant.getUserHeadUrl builds from the stored avatar value.
     */
    private void loadProfile() {
        mTvName = findViewById(R.id.tv_name_personal);
        mIvHeadImg = findViewById(R.id.iv_head_img);
        mTvName.setText(me.getNickname());
        ImageUtil.load(this, MConstant.getUserHeadUrl(me.getAvatar()), mIvHeadImg);
    }



    public void editSign(View view) {

    }

    /**
     * A later result with request code 1003 reloads the profile in onActivityResult.
     */
    public void updateNickName(View view) {
        UpdateNickNameActivity.open(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results close the loading dialog (shown while a picked image is
        // cropped) and return here, skipping the LiveDataBus post at the end.
        if (Activity.RESULT_OK != resultCode) {
            dismissDialog();
            return;
        }

        // Rereads the stored user so that a changed nickname or avatar is shown.
        if(requestCode == 1003){
            me = MUserService.getInstance().find();
            loadProfile();
        }
        // 相册返回
        else if (requestCode == 10) {

            // Creates the image cache directory if it is missing.
            File dir = new File(FileManager.MOE_IMG_CACHE_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            Uri mUri = data.getData();
            // The resolved absolute path is only printed. Cropping works from the picked content
            // URI.
            String filePath = com.moe.media.zxing.decode.ImageUtil.getImageAbsolutePath(this, mUri);
            System.out.println("选择图片返回 img path === " + filePath);

            // The permission request does not wait for an answer; cropping starts right after it.
            if (!EasyPermissions.hasPermissions(this, permissions)) {
                //没有相关权限
                EasyPermissions.requestPermissions(this, "请允许应用获取权限", 1, permissions);
            }

            ImageUtil.startUCrop(this, data.getData());
            // The loading dialog stays up until a non-OK result, a value on M_ME_UPDATE, or the
            // end of the upload closes it.
            showLoadingDialog(this);

        }
        // 相机返回
        else if (requestCode == 11) {

            // path is only logged.
            String path;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                path = String.valueOf(cameraSavePath);
            } else {
                path = uri.getEncodedPath();
            }

            // The crop source is built from cameraSavePath itself, not from uri. It is therefore a
            // file URI on every API level, including where uri is a content URI.
            Uri pUri = Uri.fromFile(new File(String.valueOf(cameraSavePath)));
            ImageUtil.startUCrop(this, pUri);

            Log.i("img-camera", "   scal ==========      " + pUri);
            Log.d("img-camera", path);
        } else if (requestCode == UCrop.REQUEST_CROP) {

            // UCrop returns the URI of the cropped image it wrote.
            Uri uri = UCrop.getOutput(data);

            File file = ImageUtil.getFileByUri(uri, this);

            // 显示到ui
            mIvHeadImg.setImageURI(uri);

            // 压缩后上传
            ImageUtil.lubanScaleImg(file, new OnCompressListener() {
                @Override
                public void onStart() {
                    Log.i("img-camera", "   onStart ==========      lubanScaleImg open");
                }

                @Override
                public void onSuccess(File file) {

                    Log.i("img-camera", "  onSuccess   lubanScaleImg size  == " + file.length() + "   path " + file.getAbsoluteFile());

                    uploadFile(file);

                }

                @Override
                public void onError(Throwable e) {
                    Log.i("img-camera", "   onError  lubanScaleImg size  == " + e.toString());
                    e.printStackTrace();
                }
            });
        }
        // Reached only by OK results of any request code. An empty string is posted on the
        // "userInfo" key for observers of that key.
        LiveDataBus.get().with("userInfo").postValue("");

    }

    /**
     * The camera file and its URI are kept in the instance state, so a photo taken while this
     * screen was recreated still finds them.
     */
    File cameraSavePath;//拍照照片路径
    Uri uri;//照片URI
    BottomListDialog dialog;

    /**
     * Keeps the pending camera file and its URI so they survive recreation between opening the
     * camera and its result.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cameraSavePath", cameraSavePath);
        outState.putParcelable("uri", uri);
    }


    /**
     * Uploads the file with type "u". On success it takes the server path from the "upload"
     * parameter and writes it onto a freshly read user, so fields changed elsewhere since onCreate
     * are kept. It then saves the user and sends only that path to the server, with 0 as the
     * second argument. Failure and completion both close the loading dialog.
     */
    private void uploadFile(File file) {

        try {
            HttpHelper.getInstance(this)
                    .postV2(file.getAbsolutePath(), "u", new HttpHelper.PostRequestListener() {
                        @Override
                        public void onSuccess(Command command) {
                            // 上传成功
                            FileUploadBean data = command.getParam("upload", FileUploadBean.class);
                            String path = data.getPath();

                            // Reread before the avatar is set, rather than reusing the field
                            // loaded earlier.
                            PersonalActivity.this.me = MUserService.getInstance().find();
                            PersonalActivity.this.me.setAvatar(path);
                            MUserService.getInstance().save(PersonalActivity.this.me);

                            // Only the avatar field carries a value. The second argument is 0,
                            // where the mute switch sends 1 or -1.
                            ClientService.updateUserInfo(null, 0, path, null, null);
                        }

                        @Override
                        public void onFailer(String e) {
                            dismissDialog();
                        }

                        @Override
                        public void onCompleate() {
                            dismissDialog();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal;
    }
}

/*
 * Registers an account without SMS. The user takes or picks a head image, which is cropped with
 * UCrop and uploaded to get a server path. Phone, nickname, MD5 password and that path are then
 * posted as a register request. A successful reply posts the new id on the register channel, whose
 * observer returns it as uid with RESULT_OK and finishes. The camera file and its Uri survive
 * recreation through the saved instance state.
 */
package com.moe.www.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;

import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.FileManager;
import com.moe.core.utils.HLog;
import com.moe.core.utils.ImageUtil;
import com.moe.core.utils.ToastUtil;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.HttpHelper;
import com.moe.network.MConstant;
import com.moe.network.bean.FileUploadBean;
import com.moe.network.utils.Command;
import com.moe.network.utils.Md5;
import com.moe.widget.view.BottomListDialog;
import com.moe.www.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

@SuppressLint("CheckResult")
public class NoSMSRegisterActivity extends BaseActivity {

    private EditText mEditPhone;
    private EditText mEditName;
    private EditText mEditPw;
    private ImageView mIvAddHeadImg;
    /**
     * Bottom chooser rebuilt on each head-image click; its bottom action dismisses it.
     */
    BottomListDialog dialog;
    /**
     * Target file for the camera shot. It is saved in onSaveInstanceState so it survives
     * recreation while the camera app is in front, and request 11 reads it back.
     */
    File cameraSavePath;
    /**
     * Uri given to the camera as EXTRA_OUTPUT: a FileProvider content Uri on API 24 and up, a
     * plain file Uri below.
     */
    Uri uri;
    /**
     * Server path from the upload reply; sendRegist will not send without it.
     */
    private String headImgPath;

    /**
     * Starts for result with code 1000, the code LoginActivity.onActivityResult checks.
     */
    public static void open(BaseActivity activity){
        Intent intent = new Intent(activity,NoSMSRegisterActivity.class);
        activity.startActivityForResult(intent,1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_no_sms;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEditPhone = findViewById(R.id.edit_register_phone);
        mEditName = findViewById(R.id.edit_register_nickname);
        mEditPw = findViewById(R.id.edit_register_password);
        mIvAddHeadImg = findViewById(R.id.icon_add_head_img);
        // Restores the camera target after recreation so request 11 can still find the photo.
        if (savedInstanceState != null) {
            cameraSavePath = (File) savedInstanceState.getSerializable("cameraSavePath");
            uri = savedInstanceState.getParcelable("uri");
        }
        initTitleWithNoMoreBtn();
        setTitleText("注册账号");
        // Turns the id posted by sendRegist's success callback into the activity result and closes
        // the screen.
        LiveDataBus.get().with("register",String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                Intent intent = new Intent();
                intent.putExtra("uid",s);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
        NoSMSRegisterActivity activity = this;
        // throttleFirst keeps only the first click in each 1000 ms window, so a quick double tap
        // opens one dialog.
        RxView.clicks(mIvAddHeadImg)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(o -> {
                    // Without all of MConstant.permissions, the click only requests them with code
                    // 101, and the user must tap again after granting.
                    if (!EasyPermissions.hasPermissions(activity, MConstant.permissions)) {
                        //没有权限，申请权限
                        EasyPermissions.requestPermissions(activity, "请允许应用获取权限", 101, MConstant.permissions);
                    } else {
                        // Creates the cache directory if needed, then names the photo file by the
                        // current time in milliseconds.
                        File cameraSavePathDir = new File(FileManager.MOE_IMG_CACHE_DIR);
                        if(!cameraSavePathDir.exists()){
                            cameraSavePathDir.mkdirs();
                        }
                        cameraSavePath = new File(FileManager.MOE_IMG_CACHE_DIR+"/" + System.currentTimeMillis() + ".jpg");
                        dialog = new BottomListDialog(activity);
                        List<String> list = new ArrayList<>();
                        list.add("照相");
                        list.add("相册");
                        dialog.setList(list);
                        dialog.setOnClickBottomListListener(new BottomListDialog.OnClickBottomListListener() {
                            @Override
                            public void onClickItem(String s, int position) {
                                // The choice is made by comparing the item text with the first
                                // label; any other item opens the gallery picker with request 10.
                                if(TextUtils.equals(s,"照相")){
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // 指定图片的保存地址
                                    //对uri兼容适配
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        uri = FileProvider.getUriForFile(activity, "com.wusa.www.WF.SJ005.hxd.pictest.fileprovider",cameraSavePath);
                                        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }else{
                                        uri = Uri.fromFile(cameraSavePath);
                                    }
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    startActivityForResult(cameraIntent, 11);
                                }else {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_PICK);
                                    intent.setType("image/*");
                                    startActivityForResult(intent ,10);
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
        // The register button is throttled the same way, so a double tap sends one request.
        RxView.clicks(findViewById(R.id.tv_btn_register))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(o -> {
                    sendRegist();
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cameraSavePath", cameraSavePath);
        outState.putParcelable("uri", uri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the permission request with code 101, the camera target points at the external
        // storage root. The next head-image click replaces it again with a cache-directory file.
        if (requestCode == 101) {
            // 在这里创建用来展示图片的file对象
            cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both sources end in UCrop. The gallery result (10) crops the picked Uri, and the camera
        // result (11) crops a file Uri built from cameraSavePath. The crop result is shown in the
        // image view and uploaded.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 10){
                ImageUtil.startUCrop(this,data.getData());
            }else if (requestCode == 11){
                // desPath is only written to the log.
                String desPath;
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                    desPath = String.valueOf(cameraSavePath);
                }else {
                    desPath = uri.getEncodedPath();
                }
                Uri fromFile = Uri.fromFile(new File(String.valueOf(cameraSavePath)));
                ImageUtil.startUCrop(this,fromFile);
                Log.d("img-camera:",desPath);
            }else if(requestCode == UCrop.REQUEST_CROP){
                Uri output = UCrop.getOutput(data);
                File file = ImageUtil.getFileByUri(output,this);
                mIvAddHeadImg.setImageURI(output);
                // Upload happens only when the crop returns RESULT_OK, so a cancelled crop leaves
                // headImgPath unchanged.
                uploadFile(file.getAbsolutePath());
            }
        }
    }

    /**
     * Posts the file through HttpHelper.postV2 with type u under a loading dialog. onSuccess
     * stores the upload bean's path, onFailer and onCompleate close the dialog, and exceptions
     * raised while starting the request are printed.
     */
    private void uploadFile(String filePath) {
        try {
            showLoadingDialog(this);
            HttpHelper.getInstance(this).postV2(filePath, "u", new HttpHelper.PostRequestListener() {
                @Override
                public void onSuccess(Command command) {
                    FileUploadBean param = command.getParam("upload", FileUploadBean.class);
                    headImgPath = param.getPath();

                }

                @Override
                public void onFailer(String message) {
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

    /**
     * Checks run in the order phone, head image, password, nickname, and only the first failure is
     * shown as a toast. The phone must be 11 digits: a 1, then 3 to 9, then nine more digits. So
     * 13812345678 passes, while 12812345678 and 1381234567 fail.
     */
    private void sendRegist() {
        String phone = mEditPhone.getText().toString().trim();
        String nickname = mEditName.getText().toString().trim();
        String password = mEditPw.getText().toString().trim();
        if(phone.matches("^1[3-9]\\d{9}$")){
            if(!TextUtils.isEmpty(headImgPath)){
                if(!TextUtils.isEmpty(password)){
                    if(!TextUtils.isEmpty(nickname)){
                        Command command = new Command();
                        command.setParam("nickname", nickname);
                        command.setParam("phone", phone);
                        // The password is sent as its MD5, the same form LoginActivity sends for
                        // password login.
                        command.setParam("password", Md5.md5(password));
                        command.setParam("headimg",headImgPath);
                        showLoadingDialog(this);
                        HttpHelper.with(this).setAction("register")
                                .setDefaultHttpUrl().setPostRequestListener(new HttpHelper.PostRequestListener() {
                            @Override
                            public void onSuccess(Command command) {
                                dismissDialog();
                                HLog.i("msg-recv","  on http success");
                                // The id is posted on the register channel rather than set as the
                                // result here; the observer in onCreate builds the result Intent.
                                String id = command.getStringParam("id");
                                LiveDataBus.get().with("register").postValue(id);
                            }

                            @Override
                            public void onFailer(String message) {
                                dismissDialog();
                                // Error messages are posted on the regist_error channel.
                                LiveDataBus.get().with("regist_error").postValue(message);
                            }

                            @Override
                            public void onCompleate() {
                                dismissDialog();
                            }
                        }).request(command);
                    }else {
                        ToastUtil.showErrorToast("请填写昵称");
                    }
                }else {
                    ToastUtil.showErrorToast("请填写密码");
                }
            }else {
                ToastUtil.showErrorToast("需要上传头像");
            }
        }else {
            ToastUtil.showErrorToast("请输入合法手机号");
        }


    }
}

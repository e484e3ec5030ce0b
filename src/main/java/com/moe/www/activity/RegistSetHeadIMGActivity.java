/*
 * Second registration step: takes the phone number passed in the intent, lets the user take or
 * pick an avatar photo, crops it with UCrop, uploads it, and then sends nickname, phone, MD5
 * password and the uploaded avatar path as a "register" request. Shared fields link the steps:
 * cameraSavePath and uri are set before the camera starts and read when its result arrives, and
 * headImgPath is set only by a successful upload and read by the register button. Registration
 * results come back over LiveDataBus: a uid on "register" sets RESULT_OK with it and closes the
 * screen, while "regist_error" shows a toast.
 */
package com.moe.www.activity;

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
import android.widget.TextView;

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
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

public class RegistSetHeadIMGActivity extends BaseActivity {
    //用户手机号
    private String mStrPhone;
    //设置头像
    private ImageView mIvAddHeadImg;
    //请输入昵称
    private EditText mEditNickName;
    //请输入密码
    private EditText mEditPassWord;
    //注册
    private TextView mTvBtnRegist;

    private String headImgPath;

    /**
     * Starts this screen for a result with request code 1000, passing the phone under the "phone"
     * extra that onCreate reads back.
     */
    public static void open(String phone, RegisterActivity activity) {
        Intent intent = new Intent(activity, RegistSetHeadIMGActivity.class);
        intent.putExtra("phone", phone);
        activity.startActivityForResult(intent, 1000);
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_regist_set_head_img;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStrPhone = getIntent().getStringExtra("phone");

        mIvAddHeadImg = findViewById(R.id.icon_add_head_img);
        //请输入昵称
        mEditNickName = findViewById(R.id.edit_register_nickname);
        //请输入密码
        mEditPassWord = findViewById(R.id.edit_register_password);
        mTvBtnRegist = findViewById(R.id.tv_btn_register);

        // throttleFirst keeps only the first tap in each 1000 ms window, so a double tap opens one
        // dialog. Without permissions it only asks for them (request code 101) and shows no dialog
        // on that tap.
        RxView.clicks(mIvAddHeadImg).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(v -> {
            if (!EasyPermissions.hasPermissions(this, MConstant.permissions)) {
                EasyPermissions.requestPermissions(this, "请允许应用获取权限", 101, MConstant.permissions);
            } else {
                File dir = new File(FileManager.MOE_IMG_CACHE_DIR);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // A new file name is built from the current millis on every tap, such as
                // <millis>.jpg in the cache dir, so each photo gets its own file.
                cameraSavePath = new File(FileManager.MOE_IMG_CACHE_DIR + "/" + System.currentTimeMillis() + ".jpg");
                dialog = new BottomListDialog(RegistSetHeadIMGActivity.this);
                ArrayList<String> list = new ArrayList<>();
                list.add("照相");
                list.add("相册");
                dialog.setList(list);
                dialog.setOnClickBottomListListener(new BottomListDialog.OnClickBottomListListener() {
                    @Override public void onClickItem(String str, int position) {
                        if (TextUtils.equals(str, "照相")) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(
                                        RegistSetHeadIMGActivity.this,
                                        "com.wusa.www.WF.SJ005.hxd.pictest.fileprovider",
                                        cameraSavePath);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.fromFile(cameraSavePath);
                            }
                            // With EXTRA_OUTPUT the camera writes the full image to
                            // cameraSavePath, so the result for code 11 reads that file rather
                            // than the returned intent data.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            startActivityForResult(intent, 11);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent, 10);
                        }
                    }

                    // The bottom button only closes the dialog; choosing an item does not close it
                    // here.
                    @Override public void onClickBottom() {
                        dialog.disMiss();
                    }
                });
                dialog.show();
            }
        });

        // headImgPath stays null until an upload succeeds, and sendRegist then returns without a
        // request.
        RxView.clicks(mTvBtnRegist).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(v -> {
            sendRegist(mStrPhone, headImgPath);
        });

        // Posted by sendRegist's success callback; the uid goes back to the caller under the "uid"
        // extra.
        LiveDataBus.get().with("register", String.class).observe(this, new Observer<String>() {
            @Override public void onChanged(@Nullable String uid) {
                Intent intent = new Intent();
                intent.putExtra("uid", uid);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        LiveDataBus.get().with("regist_error", String.class).observe(this, new Observer<String>() {
            @Override public void onChanged(@Nullable String error_msg) {
                ToastUtil.showErrorToast(error_msg);
            }
        });
    }

    /**
     * Set only when the camera is chosen; onActivityResult reads it below API 24, and only to
     * build a log path.
     */
    Uri uri;
    File cameraSavePath;//拍照时，存放图片的位置

    /***
     * 权限回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for request code 101 whatever the grant results are, and moves the photo path to
        // the external storage root.
        if (requestCode == 101) {
            //权限回调后，重新设置拍照存放路径
            cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {//相册选择
                ImageUtil.startUCrop(this, data.getData());
            } else if (requestCode == 11) {//照相机选择
                String tempPath;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // tempPath only feeds the log line; cropping below always uses cameraSavePath.
                    tempPath = cameraSavePath + "";
                } else {
                    tempPath = uri.getEncodedPath();
                }
                // Both the camera and the gallery path lead to UCrop, whose result returns under
                // UCrop.REQUEST_CROP.
                ImageUtil.startUCrop(this, Uri.fromFile(new File(cameraSavePath + "")));
                Log.d("img-camera:", tempPath);
            } else if (requestCode == UCrop.REQUEST_CROP) {//图片裁剪完成后的回调
                // UCrop.getOutput reads the cropped image's URI from the result intent.
                final Uri resultUri = UCrop.getOutput(data);
                File file = ImageUtil.getFileByUri(resultUri, this);
                mIvAddHeadImg.setImageURI(resultUri);
                // The preview shows the crop at once, but headImgPath changes only after the
                // upload reports success.
                uploadFile(file.getAbsolutePath());
            }
        }
    }

    BottomListDialog dialog;

    /***
     * 实现上传
     * @param file
     */
    private void uploadFile(String file) {
        try {
            showLoadingDialog(this);
            // onSuccess stores the server path but does not close the loading dialog itself;
            // onFailer and onCompleate do.
            HttpHelper.getInstance(this).postV2(file, "u", new HttpHelper.PostRequestListener() {
                @Override public void onSuccess(Command popCmd) {
                    FileUploadBean upload = popCmd.getParam("upload", FileUploadBean.class);
                    headImgPath = upload.getPath();
                }

                @Override public void onFailer(String failerMsg) {
                    dismissDialog();
                }

                @Override public void onCompleate() {
                    dismissDialog();
                }
            });
        } catch (Exception e) {
            // An exception while starting the upload is only printed; headImgPath keeps its last
            // value.
            e.printStackTrace();
        }
    }

    /*** 注册方法*
     * @param strPhone
     */
    public void sendRegist(String strPhone, String headImgPath) {
        String nickName = mEditNickName.getText().toString().trim();
        String passWord = mEditPassWord.getText().toString().trim();

        // Any empty field ends the method silently with no message, so a nickname and password
        // without an uploaded avatar send nothing.
        if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(passWord) || TextUtils.isEmpty(strPhone) || TextUtils.isEmpty(headImgPath)) {
            return;
        }
        Command cmd = new Command();
        cmd.setParam("nickname", nickName);
        cmd.setParam("phone", strPhone);
        // Only the MD5 hash of the trimmed password is sent, never the plain text.
        cmd.setParam("password", Md5.md5(passWord));
        cmd.setParam("headimg", headImgPath);
        showLoadingDialog(this);
        HttpHelper.with(this).setAction("register").setDefaultHttpUrl().setPostRequestListener(new HttpHelper.PostRequestListener() {
            @Override public void onSuccess(Command popCmd) {
                dismissDialog();
                HLog.i("msg-recv", "  on http success");
                //返回uid-id
                String uid = popCmd.getStringParam("id");
                // The uid is posted on the bus instead of finishing here, and the "register"
                // observer set up in onCreate sets the result and closes the screen.
                LiveDataBus.get().with("register").postValue(uid);
            }

            @Override public void onFailer(String failerMsg) {
                dismissDialog();
                LiveDataBus.get().with("regist_error").postValue(failerMsg);

            }

            @Override public void onCompleate() {
                dismissDialog();
            }
        }).request(cmd);
    }
}

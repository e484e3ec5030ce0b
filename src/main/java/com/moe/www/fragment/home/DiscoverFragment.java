/*
 * Discover tab with three rows. The first opens the moments screen, the second opens the QR
 * scanner once the CAMERA and VIBRATE permissions are held, and the third opens a web view. The
 * base class inflates the layout from getLayoutId, and onCreateView then routes all three clicks
 * to this fragment's onClick.
 */
package com.moe.www.fragment.home;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.moe.media.zxing.android.CaptureActivity;
import com.moe.www.R;
import com.moe.www.activity.BaseActivity;
import com.moe.www.activity.MomentActivity;
import com.moe.www.activity.WebViewActivity;
import com.moe.www.fragment.BaseFragment;

import pub.devrel.easypermissions.EasyPermissions;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener {

    private View mTvMomentItem;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base implementation inflates the layout from getLayoutId, so the rows looked up
        // below must exist in that layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mTvMomentItem = view.findViewById(R.id.tv_moment_item);
        mTvMomentItem.setOnClickListener(this);
        view.findViewById(R.id.tv_scan_item).setOnClickListener(this);
        view.findViewById(R.id.tv_shack_item).setOnClickListener(this);
        // Sets up the title bar without a back button.
        initTitleNoBack();
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_descover;
    }

    @Override
    protected void titleMoreClick(View v) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_moment_item:
                MomentActivity.start(getContext());
                break;
            case R.id.tv_scan_item:
                // Unlike the other tabs, this one requests through the fragment with code 1, so
                // the permission result comes back to this fragment. The scanner opens only on a
                // later tap, once permission is granted.
                if (!EasyPermissions.hasPermissions(getContext(), Manifest.permission.CAMERA,Manifest.permission.VIBRATE)) {
                    EasyPermissions.requestPermissions(this, "请允许应用获取权限", 1, Manifest.permission.CAMERA,Manifest.permission.VIBRATE);
                } else {
                    CaptureActivity.open((BaseActivity) getActivity());
                }
                break;
            case R.id.tv_shack_item:
                WebViewActivity.open(getContext());
                break;
            default:
                break;
        }
    }
}

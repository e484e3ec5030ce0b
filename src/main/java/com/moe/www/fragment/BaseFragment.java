/*
 * Base for the app's fragments: each subclass gives a layout id, and onCreateView inflates it and
 * wires two optional title-bar views found by fixed ids, a back button and a "more" button.
 * newInstance builds a fragment by reflection and tags its arguments with its simple class name,
 * and onCreate copies the arguments into args for subclasses. toast posts its value to the
 * LiveDataBus channel named by its key.
 */
package com.moe.www.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jakewharton.rxbinding3.view.RxView;
import com.moe.livedatabus.LiveDataBus;
import com.moe.www.R;

import java.util.concurrent.TimeUnit;

/**
 * Fragment基类
 */

public abstract class BaseFragment extends Fragment {

    private ImageView mIvBack;
    public static final String KEY_FRAGMENT_NAME = "key_fragment_name";
    protected Bundle args;

    //创建fragment 携带参数
    public static <T extends BaseFragment> T newInstance(Class<T> clazz) {
        T fragment = null;
        try {
            // clazz.newInstance needs an accessible no-argument constructor; if creation fails,
            // the stack trace is printed and null is returned.
            fragment = clazz.newInstance();
            Bundle args = new Bundle();
            args.putString(KEY_FRAGMENT_NAME, fragment.getClass().getSimpleName());
            fragment.setArguments(args);
            return fragment;
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
    }

    @SuppressLint("CheckResult")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(getLayoutId(), container, false);

        mIvBack = rootView.findViewById(R.id.iv_btn_back);

        View ivTitleMore = rootView.findViewById(R.id.iv_title_more);
        // Layouts without a "more" view skip this; taps are throttled to one per second before
        // titleMoreClick runs.
        if (ivTitleMore != null) {
            RxView.clicks(ivTitleMore).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
                titleMoreClick(ivTitleMore);
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void toast(String key, String value) {
        LiveDataBus.get().with(key).postValue(value);
    }

    /**
     * Only hides the back button; layouts without one are left unchanged.
     */
    protected void initTitleNoBack() {
        if (mIvBack != null) {
            mIvBack.setVisibility(View.GONE);
            return;
        }
    }

    protected abstract void titleMoreClick(View titlemore);

    protected abstract int getLayoutId();
}

/*
 * A lazily created single factory whose getFragment builds a new EmotionComplateFragment through
 * BaseFragment.newInstance on every call, whatever the emotionType.
 */
package com.moe.www.fragment;

/**
 * 按表情类型创建表情页面
 */
public class FragmentFactory {

    private static FragmentFactory factory;

    public static FragmentFactory getSingleFactoryInstance() {
        if (factory == null) {
            factory = new FragmentFactory();
        }
        return factory;
    }

    /**
     * 每次返回新的页面，每个聊天界面各用各的；只有经典表情(1)一种
     */
    public BaseFragment getFragment(int emotionType) {
        return BaseFragment.newInstance(EmotionComplateFragment.class);
    }
}

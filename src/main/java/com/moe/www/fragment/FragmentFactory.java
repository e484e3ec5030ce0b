package com.moe.www.fragment;

/**
 * 按表情类型创建表情页面
 */
public class FragmentFactory {

    /**
     * 经典表情
     */
    public static final int EMOTION_CLASSIC_TYPE = 1;

    private static FragmentFactory factory;

    public static FragmentFactory getSingleFactoryInstance() {
        if (factory == null) {
            factory = new FragmentFactory();
        }
        return factory;
    }

    /**
     * 每次返回新的页面，每个聊天界面各用各的；只有经典表情一种
     */
    public BaseFragment getFragment(int emotionType) {
        if (emotionType == EMOTION_CLASSIC_TYPE) {
            return BaseFragment.newInstance(EmotiomComplateFragment.class);
        }
        return null;
    }
}

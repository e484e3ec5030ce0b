package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for JPush's TagAliasCallback: the answer to setAlias / setTags, code 0 for success.
 */
public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}

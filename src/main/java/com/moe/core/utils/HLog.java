/*
 * Forwards to android.util.Log at four levels, each gated by a compile-time constant. When
 * ONLY_TAG is true, a message is written only if its tag was added to the tags set; with ONLY_TAG
 * false, as set here, every call reaches Log whatever the tag.
 */
package com.moe.core.utils;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class HLog{

    /**
     * Master switch; INFO, ERROR and WARN copy it, so setting it false silences every method here.
     */
    public static final boolean DEBUG = true;
    public static final boolean INFO = DEBUG;
    public static final boolean ERROR = DEBUG;
    public static final boolean WARN = DEBUG;

    public static final boolean ALL = true;
    public static final boolean ONLY_TAG = false;

    /**
     * A HashSet, so adding a tag twice has no effect; it is read only when ONLY_TAG is true.
     */
    private static Set<String> tags = new HashSet<>();

    public static void addTag(String tag){
        tags.add(tag);
    }


    static{
        // Seeds the filter with a fixed set of tags; more can be added at run time through addTag.
        addTag("msg-recv");
        addTag("LocalSaveMsgHandler");
        addTag("room");
        addTag("send");
        addTag("list-new-friend");
        addTag("ImageUtil");
        addTag("sync");
        addTag("HanziToPinyin");
        addTag("chatl2");
        addTag("app-life");
        addTag("scorll");
        addTag("room-manager");
    }

    public static void d(String tag,String msg){
        if(DEBUG){
            // ONLY_TAG is a constant false, so this branch is skipped and every tag is logged; the
            // other methods share this shape.
            if(ONLY_TAG){
                if(tags.contains(tag)){
                    Log.d(tag,msg);
                }
            }else{
                Log.d(tag,msg);
            }
        }
    }

    public static void i(String tag,String msg){
        if(INFO){
            if(ONLY_TAG){
                if(tags.contains(tag)){
                    Log.i(tag,msg);
                }
            }else{
                Log.i(tag,msg);
            }
        }
    }

    public static void w(String tag,String msg){
        if(WARN){
            if(ONLY_TAG){
                if(tags.contains(tag)){
                    Log.w(tag,msg);
                }
            }else{
                Log.w(tag,msg);
            }
        }
    }

    public static void e(String tag,String msg){
        if(ERROR){
            if(ONLY_TAG){
                if(tags.contains(tag)){
                    Log.e(tag,msg);
                }
            }else{
                Log.e(tag,msg);
            }
        }

    }

    /**
     * Same gating as e(tag, msg), but passes the throwable so Log prints its stack trace.
     */
    public static void e(String tag,String msg,Throwable throwable){
        if(ERROR){
            if(ONLY_TAG){
                if(tags.contains(tag)){
                    Log.e(tag,msg,throwable);
                }
            }else{
                Log.e(tag,msg,throwable);
            }
        }
    }

}

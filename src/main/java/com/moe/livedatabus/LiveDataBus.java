/*
 * Keyed event bus over LiveData. with(key) creates one BusLiveData per key under a lock on first
 * use and returns that same object on later calls, whatever type was requested. BusLiveData counts
 * every setValue and wraps each lifecycle observer in SkipOldObserver. That wrapper records the
 * count at subscription and forwards values only after the count has grown, so the value already
 * held at observe time is dropped while later ones pass through.
 */
package com.moe.livedatabus;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * 按 key 分发事件. 事件只发给发出时已在观察的观察者, 之后才开始观察的不会收到之前的事件.
 */
public class LiveDataBus {

    private static final LiveDataBus instance = new LiveDataBus();

    private final Map<String, BusLiveData<Object>> bus = new HashMap<>();

    public static LiveDataBus get() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        BusLiveData<Object> liveData = bus.get(key);
        if (liveData == null) {
            liveData = new BusLiveData<>();
            bus.put(key, liveData);
        }
        // Unchecked cast: every key holds a BusLiveData<Object>, so callers using different types
        // on one key share one instance.
        return (MutableLiveData<T>) liveData;
    }

    public MutableLiveData<Object> with(String key) {
        return with(key, Object.class);
    }

    private static class BusLiveData<T> extends MutableLiveData<T> {

        // 每次 setValue(postValue 最终也走 setValue) 加一
        private int version;

        @Override
        public void setValue(T value) {
            version++;
            super.setValue(value);
        }

        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer) {
            super.observe(owner, new SkipOldObserver<>(this, observer));
        }
    }

    /**
     * 跳过 observe() 时已存在的那一个值.
     */
    private static class SkipOldObserver<T> implements Observer<T> {

        private final BusLiveData<T> liveData;
        private final Observer<T> observer;
        private final int startVersion;

        SkipOldObserver(BusLiveData<T> liveData, Observer<T> observer) {
            this.liveData = liveData;
            this.observer = observer;
            this.startVersion = liveData.version;
        }

        @Override
        public void onChanged(@Nullable T t) {
            // Subscribing at version 3 skips the replay of value 3; the next setValue raises it to
            // 4 and is delivered.
            if (liveData.version > startVersion) {
                observer.onChanged(t);
            }
        }
    }
}

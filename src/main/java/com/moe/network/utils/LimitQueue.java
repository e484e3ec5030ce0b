package com.moe.network.utils;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 定长阻塞队列, 满时丢弃最早的元素.
 */
public class LimitQueue<T> {

    private final int limit;
    private final LinkedBlockingDeque<T> queue = new LinkedBlockingDeque<>();

    public LimitQueue(int limit) {
        this.limit = limit;
    }

    public synchronized void offer(T t) {
        while (queue.size() >= limit) {
            queue.pollFirst();
        }
        queue.offerLast(t);
    }

    /**
     * 取出队首, 队列为空时阻塞; 线程被中断时返回 null.
     */
    public T takeFirst() {
        try {
            return queue.takeFirst();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}

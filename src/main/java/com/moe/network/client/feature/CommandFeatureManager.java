/*
 * Process-wide registry pairing sent requests with their responses by packID. A request's
 * CommandFeature is stored here, and an arriving Command carrying the same packID is attached to
 * it as its response.
 */
package com.moe.network.client.feature;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;
import com.googlecode.concurrentlinkedhashmap.Weighers;
import com.moe.network.utils.Command;

/**
 * The static map holds at most 1000 features, each weighing 1. The least recently used are
 * evicted, so entries are never removed explicitly.
 */
public class CommandFeatureManager
{

    /*
     * 使用LRUMap实现最近最少使用,大多数收到的请求,收到了就没用了
     */
    private static ConcurrentLinkedHashMap<String, CommandFeature> lruMap = new ConcurrentLinkedHashMap.Builder<String, CommandFeature>().maximumWeightedCapacity(1000).weigher(Weighers.singleton())
            .build();

    public static CommandFeature getCommandFeature(String reqID)
    {
        return lruMap.get(reqID);
    }

    /**
     * 添加一个请求
     *
     * @param c CommandFeature
     */
    public static CommandFeature addCommandFeature(CommandFeature c)
    {
        if (c.getPackID() == null)
        {
            return null;
        }

        lruMap.put(c.getPackID(), c);
        return getCommandFeature(c.getPackID());
    }

    public static CommandFeature addCommandFeatureResponse(Command c)
    {
        String reqID = c.getStringParam("packID");
        if (reqID == null)
        {
            return null;
        }
        CommandFeature feature = getCommandFeature(reqID);
        if (feature != null)
        {
            feature.setResponse(c);
        }
        // Returns null when no request is registered under this packID, so an unmatched response
        // is dropped here.
        return getCommandFeature(reqID);
    }
}

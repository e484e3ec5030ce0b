/*
 * Wraps an MRoom, or a search-button placeholder, as a Serializable list entry that sorts by the
 * room's time.
 */
package com.moe.www.fragment.home.model;

import com.db.model.MRoom;

import java.io.Serializable;

public class RoomMoedl implements Comparable<RoomMoedl>, Serializable {

    public static int model_search = 1;
    public static int model_room = 2;

    MRoom room;
    int type;//1挂载的是一个搜索按钮，2挂载的是会话列表
    public String sessionId;

    public static RoomMoedl buildSearchModel() {
        RoomMoedl m = new RoomMoedl();
        m.type = model_search;
        return m;
    }

    /**
     * Returns null for a null room. type is not set here, so it stays 0 rather than model_room.
     */
    public static RoomMoedl build(MRoom r) {
        if(r == null) return null;
        RoomMoedl m = new RoomMoedl();
        m.setRoom(r);
        m.sessionId = r.getRid();
        return m;
    }

    public MRoom getRoom() {
        return room;
    }

    public void setRoom(MRoom room) {
        this.room = room;
    }

    /**
     * Sorts ascending by getTime; Long.compare avoids the overflow that subtraction could cause.
     * Both entries need a room, so comparing a search entry throws NullPointerException.
     */
    @Override
    public int compareTo(RoomMoedl o) {

        return Long.compare(this.getRoom().getTime(), o.getRoom().getTime());
    }
}

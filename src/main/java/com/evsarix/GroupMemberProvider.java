/*
 * Loads every member of a group from the server page by page and stores the collected list in the
 * local database. LoadGroupMemberAsync only hands the work to a ThreadUtils worker, while
 * LoadGroupMember runs the paging loop on the calling thread and saves once, after all pages are
 * fetched.
 */
package com.evsarix;

import com.db.model.MGroup;
import com.db.model.MGroupMember;
import com.db.service.MGroupMemberService;
import com.moe.core.utils.ThreadUtils;
import com.moe.network.ClientService;
import com.moe.network.client.feature.CommandFeature;
import com.moe.network.utils.Command;
import com.moe.network.utils.MapUtils;
import com.moe.www.MOEApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupMemberProvider {
    /**
     * Page size sent to the server and also the step the cursor advances by, so a change here
     * changes both together.
     */
    public static int GET_MEMBER_PAGE_LIMIT = 1000;

    /**
     * Runs the paged load on a ThreadUtils worker. The callSite value only appears in the log lines.
     */
    public static void LoadGroupMemberAsync(MGroup group, int callSite) {
        ThreadUtils.execute(() -> {
            LoadGroupMember(group, callSite);
        });
    }

    public static void LoadGroupMember(MGroup group, int callSite) {
        long t;
        int totalCount = group.getTotalCount();
        int beginWith = 0; // 开始游标
        List<MGroupMember> groupMembers = new ArrayList<>();

        while (true) {
            System.out.println(
        "网络获取并填充群成员信息，调用区：" + callSite + ", 群号: "
         + group.getGid() + ", 开始游标: " + beginWith
         + ", 群成员总数: " + totalCount);
            // The stop test is strictly greater, so for totalCount 2500 pages start at 0, 1000 and
            // 2000, and the loop ends at 3000; for totalCount 1000 a page at 1000 is still
            // requested.
            if (beginWith > totalCount) break;
            try {
                CommandFeature resp = ClientService.getGroupMembersProfileV2(group.getGid(), beginWith, GET_MEMBER_PAGE_LIMIT, ClientService.TIME_OUT);
                if (resp.hasResponse()) {
                    Command response = resp.getResponse();
                    if (response.getBooleanParam("result")) {
                        // Members are tagged with the group id reported in the response rather
                        // than the one passed in.
                        String gid = response.getStringParam("groupid");
                        List<Map> list = response.getParam("members", List.class);

                        for (Map item : list) {
                            MGroupMember model = new MGroupMember();
                            model.setAvatar(MapUtils.getString(item, "head"));
                            model.setName(MapUtils.getString(item, "name"));
                            model.setMid(MapUtils.getString(item, "mid"));
                            model.setGrade(MapUtils.getIntValue(item, "grade"));
                            model.setMute(MapUtils.getIntValue(item, "mute"));
                            model.setGid(gid);
                            model.setLoginUserId(MOEApplication.userInfo.getId());
                            groupMembers.add(model);
                        }
                    }
                    // The cursor moves on whenever any response arrives, even when result is false
                    // and nothing is added; with no response the same offset is requested again on
                    // the next pass.
                    beginWith += GET_MEMBER_PAGE_LIMIT;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // After an exception the cursor is unchanged, so the same page is retried after a
                // one-second pause.
                ThreadUtils.sleep(1000L);
            }
        }

        System.out.println(" - 请求结束 网络获取并填充群成员信息，调用区：" + callSite + ", 群号: "
         + group.getGid() + ", 开始游标: " + beginWith
         + ", 群成员总数: " + totalCount);
        // 保存到数据库
        t = System.currentTimeMillis();
        // A single save for the whole group happens only after the loop ends, so a partial list is
        // never written midway.
        MGroupMemberService.getInstance().saveAll(group.getGid(), groupMembers);
        System.out.println("ceshigroup gid: " + group.getGid() + ", " + (System.currentTimeMillis() - t));
    }
}

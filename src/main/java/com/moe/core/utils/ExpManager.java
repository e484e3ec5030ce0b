/*
 * Mirrors a server-side list of entries, each an id and a path, in one static list that every
 * method here reads or changes. requestExpList pages through the server on a ThreadUtils worker,
 * and parse turns each returned map into an ExpModel appended to the list. addExp and removeExp
 * call the server on the calling thread and change the list only after the response reports
 * success. The list is shared state: the paging worker clears and fills it while callers may read
 * it through getExpModelList.
 */
package com.moe.core.utils;

import android.content.Context;

import com.moe.network.ClientService;
import com.moe.network.client.feature.CommandFeature;
import com.moe.network.utils.Command;
import com.moe.network.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExpManager {

    /**
     * Serves both as the page size sent to the server and as the count below which a page is taken
     * as the last one.
     */
    public static int EXP_LIMIT = 500;

    /**
     * Filled only through parse; setExpModelList swaps the reference, so later pages and additions
     * go into the list passed there.
     */
    private static ArrayList<ExpModel> expModelList = new ArrayList<>();

    private ExpManager instance = new ExpManager();

    private ExpManager() {
    }

    public static void requestExpList() {

        // Runs on a worker, so the method returns before any page arrives and the list may be
        // empty or partly filled meanwhile.
        ThreadUtils.execute(() -> {
            int offset = 0;
            while (true) {
                // offset counts pages, so the start index steps by EXP_LIMIT: page 0 starts at 0,
                // page 1 at 500. Without a response offset is unchanged and the same page is asked
                // for again.
                CommandFeature commandFeature = ClientService.getExpList(offset * EXP_LIMIT, EXP_LIMIT);
                if (commandFeature.hasResponse()) {
                    // Only the first page replaces the old list; later pages append to it.
                    if (offset == 0) {
                        expModelList.clear();
                    }
                    Command command = commandFeature.getResponse();
                    System.out.println("exp---- > command : " + command);
                    List<Map<String, Object>> res = command.getParam("list", List.class);
                    for (Map<String, Object> map : res) {
                        parse(map);
                    }
                    // A full page of EXP_LIMIT entries asks for the next page.
                    if (res.size() < EXP_LIMIT) {
                        break;
                    }
                    // With 1200 entries, pages start at 0, 500 and 1000; the third returns 200
                    // entries, under the limit, and ends the loop.
                    offset++;
                }
            }

        });
    }

    public ExpManager getInstance() {
        return instance;
    }

    public static void setExpModelList(ArrayList<ExpModel> expModelList) {
        ExpManager.expModelList = expModelList;
    }


    public static ArrayList<ExpModel> getExpModelList() {
        return expModelList;
    }

    /**
     * A path already in the list returns true after an error toast, with no server call. Otherwise
     * true needs both a response and a true "result".
     */
    public static boolean addExp(Context context, String path) {
        System.out.println("exp---- > add path : " + path);
        for (ExpModel expModel : expModelList) {
            if (expModel.path.equals(path)) {
                ToastUtil.showErrorToast("表情已存在");
                return true;
            }
        }
        CommandFeature commandFeature = ClientService.addExp(path);
        if (commandFeature.hasResponse()) {
            Command command = commandFeature.getResponse();
            if (command.getBooleanParam("result")) {
                // The server's "exp" map becomes the new local entry, so the list holds what the
                // server returned rather than the path passed in.
                parse(command.getParam("exp", Map.class));
                ToastUtil.showSuccessToast("表情添加成功");
                return true;
            } else {
                ToastUtil.showErrorToast("表情添加失败");
                return false;
            }
        } else {
            ToastUtil.showErrorToast("表情添加失败");
            return false;
        }
    }

    public static boolean removeExp(int id) {
        System.out.println("exp---- > remove id  : " + id);

        CommandFeature commandFeature = ClientService.removeExp(id);
        if (commandFeature.hasResponse()) {
            Command command = commandFeature.getResponse();
            if (command.getBooleanParam("result")) {
                // Reached only after the server reports success; false from here means no local
                // entry had that id.
                for (ExpModel expModel : expModelList) {
                    if (expModel.id == id) {
                        // Returning right after remove ends the for-each before its iterator
                        // touches the changed list again, which may otherwise throw
                        // ConcurrentModificationException.
                        expModelList.remove(expModel);
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * Fields are set only by ExpManager.parse, which as the enclosing class can write these
     * private fields; callers read them through the getters.
     */
    public static class ExpModel {
        private int id;
        private String path;

        public int getId() {
            return id;
        }

        public String getPath() {
            return path;
        }
    }


    /**
     * Reads "id" and "p" from the map, appends the new model to the shared list and returns it; no
     * duplicate check happens here.
     */
    private static ExpModel parse(Map<String, Object> map) {
        ExpModel expModel = new ExpModel();
        expModel.id = MapUtils.getIntValue(map, "id");
        expModel.path = MapUtils.getString(map, "p");
        expModelList.add(expModel);
        return expModel;
    }
}

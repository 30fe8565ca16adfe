/*
 * Process-wide singleton holding the landmark list received from the server, its last-update text,
 * a display flag, and a list of selection flags matched to the landmarks by index. The list
 * adapters read the landmarks from here, and the edit adapter reads and toggles the selection
 * flags.
 */
package com.oblaro.customized.yjgps3gplus.common;

import com.oblaro.customized.yjgps3gplus.network.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CustomLocationMarkStruct {
    private static CustomLocationMarkStruct instance = new CustomLocationMarkStruct();
    private List<JsonObject.Landmark> serverLandmarkList = new ArrayList<>();
    private String serverLASTUPDATE;
    private boolean DisplayLandmark = false;
    private List<Boolean> selectList;

    public static CustomLocationMarkStruct getInstance(){
        return instance;
    }
    public List<JsonObject.Landmark> getServerLandmarkList() {
        return serverLandmarkList;
    }

    /**
     * Null is stored as an empty list, so getServerLandmarkList never returns null.
     */
    public void setServerLandmarkList(List<JsonObject.Landmark> serverLandmarkList) {
        if (serverLandmarkList == null) {
            this.serverLandmarkList = new ArrayList<>();
        } else
            this.serverLandmarkList = serverLandmarkList;

    }

    public String getServerLASTUPDATE() {
        return serverLASTUPDATE;
    }

    public void setServerLASTUPDATE(String serverLASTUPDATE) {
        this.serverLASTUPDATE = serverLASTUPDATE;
    }

    public boolean isDisplayLandmark() {
        return DisplayLandmark;
    }

    public void setDisplayLandmark(boolean displayLandmark) {
        DisplayLandmark = displayLandmark;
    }

    public List<Boolean> getSelectList() {
        return selectList;
    }

    public void setSelectList(List<Boolean> selectList) {
        this.selectList = selectList;
    }

    /**
     * Must run after the landmark list is set and before the edit list is drawn, because the edit
     * adapter indexes selection flags by landmark position. For example, three landmarks and
     * select false give [false, false, false]. Always returns true.
     */
    public boolean initSelection(boolean select) {
        //if selectList != null 把註記都清掉重新初始化
        if (selectList != null) {
            selectList = null;
        }
        selectList = new ArrayList<>();
        for (JsonObject.Landmark itemJson : CustomLocationMarkStruct.getInstance().getServerLandmarkList()) {
            selectList.add(select);
        }
        return true;
    }
}

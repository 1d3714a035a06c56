/*
 * A two-level picker dialog over a list of AreaMap entries. The top level lists "all" plus each
 * map name; tapping a map name swaps the items for that map's areas, led by a back entry and an
 * "all" entry. Tapping a leaf or a sentinel entry dismisses the dialog and reports an id and
 * display name to the host activity through AreaSelectCallback. The list must be supplied through
 * show() before the dialog is built, and it is carried across recreation through the saved state.
 */
package com.velvirex.buyer.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velvirex.buyer.entity.AreaMap;
import com.velvirex.buyer.entity.Areas;

import java.io.Serializable;
import java.util.List;

public class AreaSelectorDialog extends DialogFragment implements MaterialDialog.ListCallback {
    private AreaSelectCallback mCallback;
    private List<AreaMap> mAreaMap;
    /**
     * These labels are both shown as items and passed as sentinel map names to callBackAreaId.
     */
    public static final String ALL_ARE_MAP = "全部商圈";
    public static final String OTHER_ARE_MAP = "其它商圈";
    /**
     * The map whose areas are currently listed; it is set on drill-down and used to resolve leaf
     * and "全部" picks.
     */
    private String mSelectAreaMapName;

    public interface AreaSelectCallback {
        void onAreaSelection(String areaId,String areaName);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Made again after a rotation or a restore, the list comes back from the saved state.
        if (savedInstanceState != null) {
            mAreaMap = (List<AreaMap>) savedInstanceState.getSerializable("area_map");
        }
        return new MaterialDialog.Builder(getActivity())
                .title("商圈列表")
                .items(getAreaMapArr())
                .itemsCallback(this)
                .autoDismiss(false)
                .build();
    }

    @Override
    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // A pick of "all" carries no area, so getAreaId returns null for it.
        if (ALL_ARE_MAP.equals(text)) {
            callBackAreaId(ALL_ARE_MAP,null);
            return;
        }
        if (OTHER_ARE_MAP.equals(text)) {
            callBackAreaId(OTHER_ARE_MAP,null);
            return;
        }
        MaterialDialog mDialog = (MaterialDialog) getDialog();
        if ("返回上一级".equals(text)) {
            mDialog.setTitle("商圈列表");
            mDialog.setItems(getAreaMapArr());
        } else {
            // `text + ""` turns the CharSequence into a String so it can be matched against map
            // names.
            if (isAreaMap(text + "")) {
                mDialog.setTitle(text);
                mDialog.setItems(getAreaArr(text + ""));
                mSelectAreaMapName = text + "";
            } else {
                // "全部" inside a map picks the whole map: selectArea is null, so getAreaId returns
                // the map's own id.
                if ("全部".equals(text + ""))
                    callBackAreaId(mSelectAreaMapName,null);
                else
                    callBackAreaId(mSelectAreaMapName,text+"");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("area_map", (Serializable) mAreaMap);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement AreaSelectCallback, or this cast throws
        // ClassCastException.
        mCallback = (AreaSelectCallback) activity;
    }

    /**
     * Use this rather than the plain show(), so that mAreaMap is set before onCreateDialog calls
     * getAreaMapArr.
     */
    public void show(AppCompatActivity appCompatActivity,List<AreaMap> areaMap) {
        this.mAreaMap = areaMap;
        show(appCompatActivity.getSupportFragmentManager(), "AREA_SELECTOR");
    }

    /**
     * For maps named A and B, the result is ["全部商圈", "A", "B"].
     */
    public String[] getAreaMapArr() {
        String[] areaMapArr = new String[mAreaMap.size() + 1];
        areaMapArr[0] = ALL_ARE_MAP;
        for (int i = 0; i < mAreaMap.size(); i++) {
            areaMapArr[i + 1] = mAreaMap.get(i).getName();
        }
        return areaMapArr;
    }

    /**
     * For a map with areas x and y, the result is ["返回上一级", "全部", "x", "y"]; it is null when no
     * map has that name.
     */
    public String[] getAreaArr(String areaMapName) {
        String[] areaArr =  null;
        for (int i = 0; i < mAreaMap.size(); i++) {
            AreaMap areaMap = mAreaMap.get(i);
            String amName = areaMap.getName();
            if (amName.equals(areaMapName)){
                areaArr = new String[areaMap.getAreas().size() + 2];
                areaArr[0] = "返回上一级";
                areaArr[1] = "全部";
                for (int j = 0; j < areaMap.getAreas().size(); j++) {
                    areaArr[j + 2] = areaMap.getAreas().get(j).getName();
                }
                break;
            }
        }
        return areaArr;
    }

    public boolean isAreaMap(String areaName){
        boolean status = false;
        for (int i = 0; i < mAreaMap.size(); i++) {
            String areaMapName = mAreaMap.get(i).getName();
            if (areaMapName.equals(areaName)){
                status = true;
                break;
            }
        }
        return status;
    }

    /**
     * Returns null for "all". With no area, it returns the id of the first map with a matching
     * name. With an area, it returns the id of the first same-named area inside a matching map.
     * Otherwise it returns null, which also covers "其它商圈" unless a map is named that.
     */
    public String getAreaId(String selectAreaMap,String selectArea){
        String areaId = null;
        if (ALL_ARE_MAP.equals(selectAreaMap)) return null;

        for (int i = 0; i < mAreaMap.size(); i++) {
            AreaMap areaMap = mAreaMap.get(i);
            String amName = areaMap.getName();
            if (selectAreaMap.equals(amName) && selectArea == null) {
                areaId = areaMap.getId();
                break;
            } else if (selectAreaMap != null && selectArea != null){
                if (selectAreaMap.equals(amName)){
                    List<Areas> areaList = areaMap.getAreas();
                    for (int j = 0; j < areaList.size(); j++) {
                        Areas areaObj = areaList.get(j);
                        String areaName = areaObj.getName();
                        if(areaName.equals(selectArea)){
                            return areaObj.getId();
                        }
                    }
                }
            }
        }
        return areaId;
    }

    /**
     * The area name wins when present; for example, ("A", "x") shows "x" and ("A", null) shows
     * "A".
     */
    public String getAreaDisplayName(String selectAreaMap,String selectArea){
        if (selectArea != null)
            return selectArea;
        return selectAreaMap;
    }

    public void callBackAreaId(String selectAreaMap,String selectArea) {
        dismiss();
        // With no map list, every pick is reported as "all" with a null id.
        if (mAreaMap == null || mAreaMap.size() == 0)
            mCallback.onAreaSelection(null,AreaSelectorDialog.ALL_ARE_MAP);
        else
            mCallback.onAreaSelection(getAreaId(selectAreaMap, selectArea),getAreaDisplayName(selectAreaMap, selectArea));
    }
}

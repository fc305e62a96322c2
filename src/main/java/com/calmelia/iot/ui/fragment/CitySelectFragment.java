/*
 * Shows a searchable list of cities grouped under province headers and reports the city the user
 * picks. It reads the stored location once in onCreate. It builds the row list from parallel
 * string-array resources, indexed through CityConst, in onResume or when a search is closed.
 * mCityList backs the adapter, and mProvinceList marks which of its rows are non-clickable
 * headers. A click looks up the city's province, area id and pm id, sends a LocationPo to the
 * hosting activity and the target fragment, and then closes the fragment.
 */
package com.calmelia.iot.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseFragment;
import com.calmelia.iotsdk.consts.CityConst;
import com.calmelia.iotsdk.entity.po.LocationPo;
import com.calmelia.iotsdk.persist.SPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * **********************************************
 * 文件名称: CitySelectFragment
 * 内容摘要: 城市选择器
 * *********************************************
 */
public class CitySelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Serves as the transaction tag when the fragment is added, and as the key show() uses to
     * refuse adding a second copy.
     */
    public static final String TAG_FRAG = CitySelectFragment.class.getSimpleName();

    private ViewGroup mVgNocontent;        //搜索无结果界面
    private ListView mCityLv;            //城市列表
    private EditText mEdtSearch;        //搜索输入框
    private Button mBtnSearch;            //搜索按钮
    private Button mBtnBack;            //返回按钮
    /**
     * Shared by reference with CityListAdapter, so every method here clears and refills this same
     * list instead of replacing it.
     */
    private List<String> mCityList;        //城市列表
    /**
     * Header rows. Each entry is also present in mCityList, and the adapter greys these rows out
     * and disables them.
     */
    private List<String> mProvinceList;
    private CityListAdapter mCityAdapter;        //城市列表适配器
    private String[] mProvinceResArr;            //省份名称资源数组
    /**
     * Scratch array reloaded for each province while a list is built. It holds no state between
     * calls.
     */
    private String[] mCityNameList;            //城市名称资源数组
    private LocationPo mLocPo;                    //当前地址定位

    /**
     * Assigned in show(). The transaction is committed asynchronously, so the value is already set
     * when onCreateView reads it.
     */
    private boolean mAddBackStack;                //是否加入回退栈（决定是否显示返回按钮）


    public static CitySelectFragment newInstance() {
        CitySelectFragment fragment = new CitySelectFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCityList = new ArrayList<>();
        mProvinceList = new ArrayList<>();

        // Read once per fragment instance. It is null when nothing is stored, which makes the
        // second row show the cannot-locate text.
        mLocPo = SPHelper.doRead(getActivity(), LocationPo.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_choosecity, container, false);

        mCityLv = (ListView) rootView.findViewById(R.id.lv_city_choose);
        mBtnSearch = (Button) rootView.findViewById(R.id.btn_city_search);
        mEdtSearch = (EditText) rootView.findViewById(R.id.edt_city_search);
        mVgNocontent = (ViewGroup) rootView.findViewById(R.id.vg_city_nocontent);
        mBtnBack = (Button) rootView.findViewById(R.id.btn_toolbar_back);

        if (mAddBackStack) {
            mBtnBack.setVisibility(View.VISIBLE);
        } else {
            mBtnBack.setVisibility(View.GONE);
        }

        // The button's tag is the search-mode state: "search" means the full list is shown,
        // "close" means a filtered result is shown. onResume also reads this tag.
        mBtnSearch.setTag("search");
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchStr = mEdtSearch.getText().toString().trim();

                // An empty or blank query is ignored and the button stays in search mode. Closing
                // a search rebuilds the full list rather than restoring the earlier one.
                if (mBtnSearch.getTag().equals("search")) {
                    if (!searchStr.equals("")) {
                        mBtnSearch.setTag("close");
                        mBtnSearch.setBackgroundResource(R.drawable.search_close);
                        searchData(searchStr);
                        mCityAdapter.notifyDataSetChanged();
                    }
                } else if (mBtnSearch.getTag().equals("close")) {
                    mBtnSearch.setTag("search");
                    mBtnSearch.setBackgroundResource(R.drawable.search);
                    getCityListData();
                    mCityAdapter.notifyDataSetChanged();
                }
            }
        });

        mVgNocontent.setVisibility(View.GONE);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Index i of this array must match index i of CityConst.city_id_list, areaid_list and
        // areapm_list, because every loop below walks them in parallel.
        mProvinceResArr = getResources().getStringArray(R.array.area_list);

        // Created after onCreateView and before onResume, so onResume and the search button can
        // assume both the adapter and mProvinceResArr exist.
        mCityAdapter = new CityListAdapter(getActivity());
        mCityLv.setAdapter(mCityAdapter);
        mCityLv.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The full list is rebuilt on resume unless a search result is shown.
        if (mBtnSearch.getTag().equals("search")) {
            getCityListData();
        }
        mCityAdapter.notifyDataSetChanged();
    }

    public void show(int rootAttach, FragmentManager fm) {
        show(rootAttach, fm, null);
    }

    public void show(int rootAttach, FragmentManager fm, Fragment target) {
        show(rootAttach, fm, target, true);
    }

    public void show(int rootAttach, FragmentManager fm, Fragment target, boolean hasAnimation) {
        show(rootAttach, fm, target, hasAnimation, true);
    }

    /**
     * Does nothing if fm is null or a fragment with TAG_FRAG is already attached. The custom
     * animation slides in from the bottom on enter and slides out to the bottom on pop.
     */
    public void show(int rootAttach, FragmentManager fm, Fragment target, boolean hasAnimation, boolean addBackStack) {
        if (fm != null && fm.findFragmentByTag(TAG_FRAG) == null) {
            if (target != null) {
                setTargetFragment(target, 0);
            }
            FragmentTransaction ft = fm.beginTransaction();
            if (hasAnimation) {
                ft.setCustomAnimations(R.anim.skysdk_slide_in_bottom, 0, 0, R.anim.skysdk_slide_out_bottom);
            }
            ft.add(rootAttach, this, TAG_FRAG);
            if (addBackStack) {
                ft.addToBackStack(null);
            }
            // commitAllowingStateLoss returns the back-stack entry id when addToBackStack was
            // called, and a negative number otherwise. close() relies on this to choose how to
            // leave.
            mBackId = ft.commitAllowingStateLoss();
            mAddBackStack = addBackStack;
            mRootAttach = rootAttach;
        }
    }


    /**
     * With a back-stack id, this pops that entry inclusively, which also pops anything added above
     * it. Without one, it removes only this fragment.
     */
    public void close() {
        if (mBackId > -1) {
            getFragmentManager().popBackStack(mBackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
        }
    }

    /**
     * Example: with a stored city X and provinces P1 (cities a, b) and P2 (city c), the list
     * becomes [loc-now, X, P1, a, b, P2, c]. mProvinceList becomes [loc-now, P1, P2].
     */
    public void getCityListData() {
        mProvinceList.clear();
        mCityList.clear();

        mProvinceList.add(getString(R.string.city_loc_now));
        mCityList.add(getString(R.string.city_loc_now));

        if (mLocPo != null) {
            mCityList.add(mLocPo.city);
        } else {
            mCityList.add(getString(R.string.city_loc_cannot));
        }

        for (int i = 0; i < mProvinceResArr.length; i++) {
            mCityList.add(mProvinceResArr[i]);
            mProvinceList.add(mProvinceResArr[i]);
            mCityNameList = getResources().getStringArray(CityConst.city_id_list[i]);
            for (int j = 0; j < mCityNameList.length; j++) {
                mCityList.add(mCityNameList[j]);
            }
        }
    }

    /**
     * Fills mCityList with the cities whose name starts with searchStr, in resource order. It adds
     * no headers and leaves mProvinceList empty, so every result row is enabled and white.
     */
    public void searchData(String searchStr) {

        mProvinceList.clear();
        mCityList.clear();

        for (int i = 0; i < mProvinceResArr.length; i++) {
            mCityNameList = getResources().getStringArray(CityConst.city_id_list[i]);
            for (int j = 0; j < mCityNameList.length; j++) {
                // This length check keeps substring in bounds. A query longer than the name can
                // never match.
                if (searchStr.length() <= mCityNameList[j].length()) {
                    String cityStr = mCityNameList[j].substring(0, searchStr.length());
                    if (searchStr.equals(cityStr)) {
                        boolean found = false;
                        // The same city name can sit in more than one group's array, so a name
                        // already in the results is not added a second time.
                        for (int k = 0; k < mCityList.size(); k++) {
                            if (mCityList.get(k).equals(mCityNameList[j])) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            mCityList.add(mCityNameList[j]);
                        }
                    }
                }
            }
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //选择所点击城市
        String curCityName = mCityAdapter.getItem(position).trim();

        // Header rows and the cannot-locate row carry no city data, so clicks on them are ignored.
        if (mProvinceList.contains(curCityName) || curCityName.equals(getString(R.string.city_loc_cannot))) {
            return;
        }
        String chooseProvince = null, chooseAreaId = null, choosePmId = null;
        // Stops at the first group whose city array contains the name. From that group it takes
        // the province name and the area id and pm id at the same index.
        for (int i = 0; i < mProvinceResArr.length; i++) {
            boolean found = false;
            String[] cityNameResArr = getResources().getStringArray(CityConst.city_id_list[i]);
            String[] cityCodeResArr = getResources().getStringArray(CityConst.areaid_list[i]);
            String[] cityPmResArr = getResources().getStringArray(CityConst.areapm_list[i]);
            for (int j = 0; j < cityNameResArr.length; j++) {
                if (cityNameResArr[j].equals(curCityName)) {
                    found = true;
                    chooseProvince = mProvinceResArr[i];
                    chooseAreaId = cityCodeResArr[j];
                    choosePmId = cityPmResArr[j];
                    break;
                }
            }
            if (found) {
                break;
            }
        }
        // chooseProvince stays null if the clicked name is in no city array, for example a located
        // city absent from the resources.
        if ("热门".equals(chooseProvince)) {
            // When the match comes from the group named 热门, the city name itself is used as the
            // province, so the result does not carry that group label as its province.
            chooseProvince = curCityName;
        }

        // Row 1 of the full list is the located city. When it is clicked, the stored location
        // keeps its province, district and address and only gains the looked-up ids. Any other row
        // gets a fresh LocationPo built from the lookup.
        LocationPo locPo;
        // 第二项为当前定位城市（搜索结果列表中不存在该项）
        if (position == 1 && mLocPo != null && curCityName.equals(mLocPo.city)) {
            // This is the same object read in onCreate, so setting the ids here also changes
            // mLocPo for later clicks.
            locPo = mLocPo;
            locPo.areaId = chooseAreaId;
            locPo.pmId = choosePmId;
        } else {
            locPo = new LocationPo();
            locPo.province = chooseProvince;
            locPo.city = curCityName;
            locPo.district = "";
            locPo.address = chooseProvince + curCityName;
            locPo.pmId = choosePmId;
            locPo.areaId = chooseAreaId;
        }
        // The activity and the target fragment are checked independently. If both implement the
        // listener, both receive the same LocationPo.
        if (getActivity() instanceof OnCityChooseListener) {
            ((OnCityChooseListener) getActivity()).cityChooseResult(locPo);
        }
        if (getTargetFragment() instanceof OnCityChooseListener) {
            ((OnCityChooseListener) getTargetFragment()).cityChooseResult(locPo);
        }
        // The fragment closes after the listeners return, so listener code still runs while the
        // fragment is attached.
        close();
    }

    /**
     * Implemented by whoever wants the result, either the hosting activity or a fragment passed as
     * target to show().
     */
    public interface OnCityChooseListener {
        public void cityChooseResult(LocationPo locPo);
    }

    /**
     * Inner class that reads mProvinceList directly. Resource id 0 is never inflated because
     * getView supplies its own layout.
     */
    public class CityListAdapter extends ArrayAdapter<String> {

        public CityListAdapter(Context context) {
            super(context, 0, mCityList);

        }

        @Override
        public boolean isEnabled(int position) {
            // A header row is disabled, so the list gives it no click feedback. onItemClick still
            // checks for headers on its own.
            return !mProvinceList.contains(getItem(position)) && super.isEnabled(position);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            // Recycled rows reuse the TextView stored in their tag, which avoids a findViewById
            // call on every bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_choosecity,
                        parent, false);
                holder.tvCityName = (TextView) convertView
                        .findViewById(R.id.tv_city_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String curCityName = getItem(position).trim();
            holder.tvCityName.setText(curCityName);

            // The background is set on both branches because a recycled view may come from a row
            // of the other kind.
            if (mProvinceList.contains(getItem(position))) {
                convertView.setBackgroundResource(R.color.bg_gray);

            } else {
                convertView.setBackgroundResource(android.R.color.white);
            }

            return convertView;

        }

        class ViewHolder {
            TextView tvCityName;        //城市名称
        }

    }
}

/*
 * Device management screen that swaps fragments inside one content frame: first a device list,
 * then an edit page or a share-management page chosen from it. mCurPage tracks which page is
 * showing so the toolbar title can return to the list title on back or after a saved edit. Edits
 * go to the server. Once the server accepts one, confirming the success dialog pops the edit page;
 * a failure shows the server's message.
 */
package com.calmelia.iot.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iot.ui.fragment.EditDevDetailFragment;
import com.calmelia.iot.ui.fragment.ManageDevListFragment;
import com.calmelia.iot.ui.fragment.ManageShareListFragment;
import com.calmelia.iot.ui.widget.CustomToolbar;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.util.DialogUtils;

/**
 * 设备管理activity
 */
public class ManageDevicesActivity extends BaseActivity implements ManageDevListFragment.Listener, EditDevDetailFragment.Listener {

    public static final String INDEX_PAGE_LIST = "page.list";
    public static final String INDEX_PAGE_EDIT = "page.edit";
    public static final String INDEX_PAGE_SHARE = "page.share";
    /**
     * Page key behind the toolbar title. It is set when a page is shown and reset to the list on
     * back or after a successful save.
     */
    private String mCurPage = INDEX_PAGE_LIST;

    @Bind(R.id.vg_dev_content)
    FrameLayout vgDevContent;
    @Bind(R.id.root_dev_manage)
    LinearLayout rootDevManage;
    @Bind(R.id.toolbar)
    CustomToolbar toolbar;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_dev_manage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is added only on a fresh start. After recreation, the fragment manager restores
        // the fragments already present, and adding again would put a second list on top.
        if (savedInstanceState == null) {
            ManageDevListFragment fragment = new ManageDevListFragment();
            fragment.show(R.id.vg_dev_content, getSupportFragmentManager());
        }
    }

    // 失去焦点时隐藏软键盘
    public void setFocusChange(EditText etTemp) {
        // A final copy so the anonymous listener can refer to the field.
        final EditText etFlag = etTemp;
        etFlag.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    etFlag.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard using the field's window token once focus leaves the
                    // field.
                    imm.hideSoftInputFromWindow(etFlag.getWindowToken(), 0);
                }
            }
        });
    }


    @Override
    public void onDevSelectToEdit(DevJo jo) {
        EditDevDetailFragment fragment = EditDevDetailFragment.newInstance(jo);
        fragment.show(R.id.vg_dev_content, getSupportFragmentManager());
        // The page key and title change right after the fragment is shown; back or a successful
        // save reverts them.
        mCurPage = INDEX_PAGE_EDIT;
        toolbar.setTitle("设备编辑");

    }

    @Override
    public void onDevSelectToManageShare(String id) {
        ManageShareListFragment fragment = ManageShareListFragment.newInstance(id);
        fragment.show(R.id.vg_dev_content, getSupportFragmentManager());
        mCurPage = INDEX_PAGE_SHARE;
        toolbar.setTitle("共享管理");
    }

    @Override
    public void onSubmitNewDevInfo(DevJo dev) {
        // Sends the edited device while showing the loading text. The list page comes back only
        // inside the success dialog's callback, so a failure keeps the edit page open.
        HttpAgent.updateDevInfo(this, dev, R.string.loading_text, new HttpResp.HttpRespListener() {
            @Override
            public void onGotResp(HttpResp resp) {
                if(resp.success){
                    DialogUtils.showDialog(ManageDevicesActivity.this, "修改设备成功", true, new Runnable() {
                        @Override
                        public void run() {
                            // After a successful save, the dialog callback pops the edit page and
                            // returns to the list, with its title.
                            getSupportFragmentManager().popBackStack();
                            mCurPage = INDEX_PAGE_LIST;
                            toolbar.setTitle("设备管理");
                        }
                    });
                }
                else{
                    DialogUtils.showDialog(ManageDevicesActivity.this, resp.errMsg, false);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super does the actual pop or finish. The title reset below runs only when an edit or
        // share page was showing.
        super.onBackPressed();

        if (mCurPage.equals(INDEX_PAGE_EDIT) || mCurPage.equals(INDEX_PAGE_SHARE)) {
            mCurPage = INDEX_PAGE_LIST;
            toolbar.setTitle("设备管理");
        }
    }

}

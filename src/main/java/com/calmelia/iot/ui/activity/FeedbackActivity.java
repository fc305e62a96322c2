/*
 * Collects a feedback title and body from two text fields. Both must be non-empty before anything
 * is sent. A valid pair goes to HttpAgent.submitFeedback. On success the page shows a confirmation
 * and closes itself shortly after; on failure it shows the server's error message. The cancel
 * button just behaves like the back key.
 */
package com.calmelia.iot.ui.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iot.ui.widget.CustomToolbar;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.util.DialogUtils;

// 意见反馈页
public class FeedbackActivity extends BaseActivity {

    @Bind(R.id.toolbar) CustomToolbar toolbar;
    @Bind(R.id.edt_feedback_title) EditText edtFeedbackTitle;
    @Bind(R.id.edt_feedback_content) EditText edtFeedbackContent;
    @Bind(R.id.btn_commit) Button btnCommit;
    @Bind(R.id.btn_cancel) Button btnCancel;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feedback;
    }

    @OnClick(R.id.btn_commit)
    void onCommitClick() {
        // Both fields are read as plain strings with no trimming, so a title of only spaces passes
        // the empty check.
        final String title = edtFeedbackTitle.getText().toString();
        final String content = edtFeedbackContent.getText().toString();

        // The title is checked first, so when both fields are empty only the title message
        // appears.
        if (TextUtils.isEmpty(title)) {
            DialogUtils.showDialog(this, "反馈标题不能为空", false);
        }
        else if (TextUtils.isEmpty(content)) {
            DialogUtils.showDialog(this, "反馈内容不能为空", false);
        }
        else {
            // The fourth argument is passed as 0, and the response is handled in the listener
            // below rather than returned.
            HttpAgent.submitFeedback(this, title, content, 0, new HttpResp.HttpRespListener() {
                @Override
                public void onGotResp(HttpResp resp) {
                    if (resp.isSuccess()) {
                        DialogUtils.showDialog(FeedbackActivity.this, "提交成功", true);
                        // 提示显示片刻后关闭页面
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 1500 ms after the success dialog is shown, closing the
                                // page.
                                finish();
                            }
                        }, 1500L);
                    } else {
                        // Any failed response shows its own error text, and the page stays open
                        // for another try.
                        DialogUtils.showDialog(FeedbackActivity.this, resp.getErrMsg(), false);
                    }
                }
            });
        }
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        // Cancel reuses the back-key path instead of calling finish directly.
        onBackPressed();
    }
}

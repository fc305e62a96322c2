/*
 * Binds the feedback screen's views into a FeedbackActivity. Each view is looked up by id in the
 * source, cast, and stored in the matching field. The commit and cancel buttons also get debounced
 * click listeners that call the activity's handlers. unbind clears the same five fields, so bind
 * must run before any of them are read.
 */
package com.calmelia.iot.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmelia.iot.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent, and the quoted description is what the
        // failure message names.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.edt_feedback_title, "field 'edtFeedbackTitle'");
        target.edtFeedbackTitle = finder.castView(view, R.id.edt_feedback_title, "field 'edtFeedbackTitle'");
        view = finder.findRequiredView(source, R.id.edt_feedback_content, "field 'edtFeedbackContent'");
        target.edtFeedbackContent = finder.castView(view, R.id.edt_feedback_content, "field 'edtFeedbackContent'");
        // One lookup serves both the field and the click handler, so the description names both.
        view = finder.findRequiredView(source, R.id.btn_commit, "field 'btnCommit' and method 'onCommitClick'");
        // The cast field and the listener share this single view instance.
        target.btnCommit = finder.castView(view, R.id.btn_commit, "field 'btnCommit'");
        ((View) view).setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onCommitClick();
                }
            });
        view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onCancelClick'");
        target.btnCancel = finder.castView(view, R.id.btn_cancel, "field 'btnCancel'");
        ((View) view).setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onCancelClick();
                }
            });
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields lets the activity stop holding the views after unbinding.
        target.toolbar = null;
        target.edtFeedbackTitle = null;
        target.edtFeedbackContent = null;
        target.btnCommit = null;
        target.btnCancel = null;
    }
}

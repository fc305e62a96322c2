/*
 * A title bar built on LinearLayout that inflates its own layout, binds the child views and reads
 * style, title and right-hand text from XML attributes. setStyle picks which buttons and center
 * image are visible from a small set of style codes. setTitle and setTxtRight update a text view
 * only for non-empty strings and remember the last value. The back button calls onBackPressed on
 * the hosting Activity. The bound views must exist before any setter runs, which the constructor
 * ensures by binding first.
 */
package com.calmelia.iot.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calmelia.iot.R;

/**
 * 公用标题栏
 * 
 */
public class CustomToolbar extends LinearLayout {

    /**
     * Style code 5: like STYLE_MENU (4) it shows the add and menu buttons and hides back and
     * share, but it also hides the center image.
     */
    private static final int KEFENG = 5;
    /**
     * STYLE_MAIN (1) has no case in setStyle, so passing it only stores the value and leaves every
     * view's visibility unchanged.
     */
    private static final int STYLE_MAIN = 1;
    private static final int STYLE_SHARE = 2;
    private static final int STYLE_BACK = 3;
    private static final int STYLE_MENU = 4;

    @Bind(R.id.iv_toolbar_center)       ImageView ivToolbarCenter;
    @Bind(R.id.tv_toolbar_title)        TextView tvToolbarTitle;
    @Bind(R.id.btn_toolbar_back)        Button btnToolbarBack;
    @Bind(R.id.btn_toolbar_menu)        Button btnToolbarMenu;
    @Bind(R.id.btn_toolbar_add)         Button btnToolbarAdd;
    @Bind(R.id.btn_toolbar_share)       Button btnToolbarShare;
    @Bind(R.id.tv_toolbar_right)        TextView tvToolbarRight;

    /**
     * Style 3 shows only the back button; the constructor uses it whenever the XML attribute is
     * absent.
     */
    private int style = STYLE_BACK;
    private String title;
    private String txtRight;

    public CustomToolbar(Context context) {
        this(context, null);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attachToRoot true adds the toolbar_comm children directly under this layout, which is
        // where ButterKnife.bind(this) then looks for them.
        LayoutInflater.from(context).inflate(R.layout.toolbar_comm, this, true);
        // Binding has to come before setStyle, setTitle and setTxtRight below, since all three use
        // the bound fields and would hit null otherwise.
        ButterKnife.bind(this);
        // styleable indices: 0 = title, 1 = style, 2 = right text
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomToolbar);
        setStyle(typedArray.getInt(1, STYLE_BACK));
        setTitle(typedArray.getString(0));
        setTxtRight(typedArray.getString(2));
        // Recycling returns the TypedArray to the system pool, so it must follow the last read.
        typedArray.recycle();
    }

    @OnClick(R.id.btn_toolbar_back)
    void onBackClick() {
        // If the toolbar sits in a non-Activity context, such as a context wrapper, a back click
        // does nothing.
        if (getContext() != null && getContext() instanceof Activity) {
            ((Activity) getContext()).onBackPressed();
        }
    }

    /**
     * 设置标题栏
     *
     * @param style
     */
    public void setStyle(int style) {
        this.style = style;
        // Each case sets the same five views and leaves the title and right text untouched; for
        // example style 2 yields back and share visible, and center image, add and menu gone.
        switch (style) {
            case STYLE_BACK:
                ivToolbarCenter.setVisibility(GONE);
                btnToolbarAdd.setVisibility(GONE);
                btnToolbarMenu.setVisibility(GONE);
                btnToolbarShare.setVisibility(GONE);
                btnToolbarBack.setVisibility(VISIBLE);
                break;
            case STYLE_SHARE:
                ivToolbarCenter.setVisibility(GONE);
                btnToolbarAdd.setVisibility(GONE);
                btnToolbarMenu.setVisibility(GONE);
                btnToolbarShare.setVisibility(VISIBLE);
                btnToolbarBack.setVisibility(VISIBLE);
                break;
            case STYLE_MENU:
                ivToolbarCenter.setVisibility(VISIBLE);
                btnToolbarAdd.setVisibility(VISIBLE);
                btnToolbarMenu.setVisibility(VISIBLE);
                btnToolbarShare.setVisibility(GONE);
                btnToolbarBack.setVisibility(GONE);
                break;
            case KEFENG:
                ivToolbarCenter.setVisibility(GONE);
                btnToolbarAdd.setVisibility(VISIBLE);
                btnToolbarMenu.setVisibility(VISIBLE);
                btnToolbarShare.setVisibility(GONE);
                btnToolbarBack.setVisibility(GONE);
                break;
        }
    }

    public int getStyle() { return style; }

    public void setTitle(String title) {
        // Null or "" is ignored, so the previous title stays on screen and in the field; this
        // method cannot clear the title.
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
            tvToolbarTitle.setText(title);
            // bringToFront moves the title view to the end of its parent's child order so it draws
            // above overlapping siblings.
            tvToolbarTitle.bringToFront();
        }
    }

    /*
    * 设置右边TextView文字
    * */
    public void setTxtRight(String txtRight) {
        // Same rule as setTitle: an empty value keeps the earlier right-hand text.
        if (!TextUtils.isEmpty(txtRight)) {
            this.txtRight = txtRight;
            tvToolbarRight.setText(txtRight);
            tvToolbarRight.bringToFront();
        }
    }

    public void setRightTxtOnClick(OnClickListener listener){
        // Replaces any listener set earlier on the right text view; passing null removes it.
        tvToolbarRight.setOnClickListener(listener);
    }

    /**
     * Returns the last non-empty title given to setTitle, or null if none was ever set.
     */
    public String getTitle() {
        return title;
    }
}

/*
 * A configurable confirmation dialog. Callers chain setters for the title, content, button labels
 * and visibility flags, then call show(). The first show() runs onCreate, which inflates the
 * layout and copies that stored state into the views once, in initView. Cancel and submit report
 * false or true to OnCloseListener and then dismiss. When the agreement row is on, its two links
 * open WebViewActivity, and its checkbox enables or disables the submit button. Setters called
 * after the dialog has been created do not change the views already set up.
 */
package com.company.project.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.project.CommConstants;
import com.company.project.R;
import com.company.project.activity.WebViewActivity;

public class OrdinaryDialog extends Dialog implements View.OnClickListener {

    private TextView contentTxt, titleTxt, submitTxt, cancelTxt;
    private ImageView imgClose;
    /**
     * Kept so the agreement links can start WebViewActivity.
     */
    private Context mContext;
    private String content, positiveName, negativeName, title;
    private OnCloseListener listener;
    /**
     * showSure starts true, so submit is visible unless it is hidden. showCancel and showTitle
     * start false, so the cancel button and the title stay hidden unless they are turned on.
     */
    private boolean showCancel, showSure = true, showTitle;
    private TextView tipText, shiyongXieYi, yinsiXieYi;
    private LinearLayout tipContainer, xieyiContainer;
    /**
     * isShowTipContainer chooses between the tip box and the plain content text, and isShowXieYi
     * shows or hides the agreement row. Both are read only in initView.
     */
    private boolean isShowTipContainer = false,isShowXieYi=false,isNegtiveAgree=false;
    private CheckBox chkAgree;

    /**
     * This constructor, and the protected one below, leave listener null, so cancel and submit
     * only dismiss.
     */
    public OrdinaryDialog(Context context) {
        super(context);
        mContext = context;
    }

    public OrdinaryDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        mContext = context;
        this.content = content;
    }

    public OrdinaryDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        mContext = context;
        this.content = content;
        this.listener = listener;
    }

    /**
     * Uses the MyDialogStyle theme. content stays null until setContent is called, so the text
     * views show nothing.
     */
    public OrdinaryDialog(Context context, OnCloseListener listener) {
        super(context, R.style.MyDialogStyle);
        mContext = context;
        this.listener = listener;
    }


    protected OrdinaryDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    /**
     * Returns this so setters can be chained. The value is applied only if it is set before the
     * first show(), because initView reads it in onCreate.
     */
    public OrdinaryDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public OrdinaryDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public OrdinaryDialog setPositiveButton(String confirm) {
        positiveName = confirm;
        return this;
    }

    public OrdinaryDialog setNegativeButton(String cancel) {
        negativeName = cancel;
        return this;
    }

    public OrdinaryDialog setShowCancel(boolean show) {
        showCancel = show;
        return this;
    }

    public OrdinaryDialog setShowSure(boolean show) {
        showSure = show;
        return this;
    }

    public OrdinaryDialog setShowTitle(boolean show) {
        showTitle = show;
        return this;
    }

    /**
     * True puts the content into tipText inside the tip box and hides the plain content view.
     */
    public OrdinaryDialog setTipContainerSure(boolean show) {
        isShowTipContainer = show;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ordinary);
        // A transparent window background leaves only the layout's own background visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // An outside touch dismisses without calling the listener, the same as the close icon.
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        contentTxt = findViewById(R.id.content);
        titleTxt = findViewById(R.id.title);
        submitTxt = findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);
        imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(this);
        tipText = findViewById(R.id.tip_content);
        tipContainer = findViewById(R.id.tip_container);
        xieyiContainer = findViewById(R.id.xieyi_container);
        shiyongXieYi=findViewById(R.id.shiyongxieyi);
        yinsiXieYi=findViewById(R.id.yinsixieyi);
        chkAgree=findViewById(R.id.ckb_agree);
        shiyongXieYi.setOnClickListener(this);
        yinsiXieYi.setOnClickListener(this);
        chkAgree.setOnClickListener(this);
        // Content is written to both views, and the visibility branch below decides which one is
        // seen.
        contentTxt.setText(content);
        tipText.setText(content);
        // A null or empty label keeps the text the layout already defines.
        if (!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        }

        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
        if (showTitle) {
            titleTxt.setVisibility(View.VISIBLE);
        } else {
            titleTxt.setVisibility(View.GONE);
        }
        if (showCancel) {
            cancelTxt.setVisibility(View.VISIBLE);
        } else {
            cancelTxt.setVisibility(View.GONE);
        }
        if (showSure) {
            submitTxt.setVisibility(View.VISIBLE);
        } else {
            submitTxt.setVisibility(View.GONE);
        }
        if (isShowTipContainer) {
            tipContainer.setVisibility(View.VISIBLE);
            contentTxt.setVisibility(View.GONE);
        } else {
            tipContainer.setVisibility(View.GONE);
            contentTxt.setVisibility(View.VISIBLE);
        }
        if(isShowXieYi){
            xieyiContainer.setVisibility(View.VISIBLE);
        }else{
            xieyiContainer.setVisibility(View.GONE);
        }
        // The label is read back from the view, so the layout's default text is checked as well.
        // If it equals the literal, submit starts disabled with the cancel background until the
        // checkbox is ticked.
        String submitTxtContent=submitTxt.getText().toString();
        if(submitTxtContent.equals("同意")){
            Resources res=getContext().getResources();
            Drawable btnBg=res.getDrawable(R.drawable.bg_btn_cancel);
            submitTxt.setBackground(btnBg);
            submitTxt.setEnabled(false);
        }
    }

    /**
     * Unlike the other setters, this returns void and can't be chained. It must still be called
     * before the first show().
     */
    public void setShowXieYi(boolean isShowXieYi){
        this.isShowXieYi=isShowXieYi;
    }

    @Override
    public void onClick(View v) {
        // Only the checkbox branch uses these resources.
        Resources res=getContext().getResources();
        Drawable btnBg=null;
        switch (v.getId()) {
            case R.id.cancel:
                // The listener runs before dismiss(), so it still receives the open dialog.
                if (listener != null) {
                    listener.onClick(OrdinaryDialog.this, false);
                }
                dismiss();
                break;
            case R.id.submit:
                if (listener != null) {
                    listener.onClick(OrdinaryDialog.this, true);
                }
                dismiss();
                break;
            // Dismisses with no callback, so the listener cannot tell this apart from an outside
            // touch.
            case R.id.img_close:
                dismiss();
                break;
            // Passes a title and the page address under CommConstants.WEB_URL. The dialog stays
            // open behind the new activity.
            case R.id.shiyongxieyi://查看使用协议
                Intent intentUse=new Intent(mContext, WebViewActivity.class);
                intentUse.putExtra("title","使用协议");
                intentUse.putExtra(CommConstants.WEB_URL, "http://www.vendor-site.example/LocationService/sysfiles/agreement.html");
                mContext.startActivity(intentUse);
                break;
            case R.id.yinsixieyi://查看隐私协议
                Intent intentPrivate=new Intent(mContext, WebViewActivity.class);
                intentPrivate.putExtra("title","隐私协议");
                intentPrivate.putExtra(CommConstants.WEB_URL, "http://www.vendor-site.example/LocationService/sysfiles/jmpolicy.htm");
                mContext.startActivity(intentPrivate);
                break;
            // isChecked already holds the state after the tap. Checked restores the active
            // background and enables submit; unchecked repeats the disabled look set in initView.
            case R.id.ckb_agree://是否同意使用条款和隐私协议
                boolean isChecked=chkAgree.isChecked();
                if(isChecked){
                    btnBg=res.getDrawable(R.drawable.bg_lushu_btn);
                    submitTxt.setBackground(btnBg);
                    submitTxt.setEnabled(true);
                }else{
                    btnBg=res.getDrawable(R.drawable.bg_btn_cancel);
                    submitTxt.setBackground(btnBg);
                    submitTxt.setEnabled(false);
                }
                break;
        }
    }


    @Override
    public void show() {
        super.show();
        // The animation is set after super.show(), once the window has been created.
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    public interface OnCloseListener {
        /**
         * confirm is true from the submit button and false from cancel.
         */
        void onClick(Dialog dialog, boolean confirm);
    }
}

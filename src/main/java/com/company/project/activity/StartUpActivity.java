/*
 * Shows a launch image that fades from half to full opacity over two seconds, then either opens
 * the main screen or reveals a three-page guide pager with a dot indicator and a consent dialog.
 * The guide path is taken on the first launch of a version name, or whenever consent is missing.
 * Consent and the last seen version name both live in the private "config" preferences. Consent is
 * keyed by version name, so a new version name needs a fresh agreement. Skip and start refuse to
 * leave without consent and reopen the dialog.
 */
package com.company.project.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.project.R;
import com.company.project.adapter.GuidePageAdapter;
import com.company.project.base.BaseActivity;
import com.company.project.global.ProjectApplication;
import com.company.project.utils.AppUtils;
import com.company.project.utils.OrdinaryDialog;
import com.company.project.view.NToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页，引导页
 */
public class StartUpActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private AlphaAnimation mHideAnimation;
    private ImageView img_skip;
    private ViewPager viewPager;
    private LinearLayout idotLayout;
    // 图片展示的id数组
    int[] resIds = new int[]{
            R.mipmap.yindaoye1,
            R.mipmap.yindaoye2,
            R.mipmap.yindaoye3
    };
    private ImageView img_start;

    // 轮播view的个数
    private int pageCount;
    // 轮播的view集合
    private List<View> mPagerList;
    // 轮播当前选中的图片下标id
    private int curIndex = 0;
    GuidePageAdapter mAdapter;

    private ImageView btn_start;
    private RelativeLayout rl_guide;
    private TextView textShiYongXieYi;
    private TextView textYinSiXieYi;
    private SharedPreferences sp;
    private OrdinaryDialog toolTipDialog;

    @Override
    protected boolean isShowToolbar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);

        // Read and written by isFirst, isAgree and setAgree; the same file holds the stored
        // version name and the per-version consent flag.
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);

        initView();
        // The launch decision lives in this animation's end callback, so the guide and the dialog
        // can appear only after the 2000 ms fade.
        setHideAnimation(img_start, 2000);

        // The dialog is only built here and shown later. Confirming stores consent for the current
        // version name and runs initSetting; refusing closes the activity.
        toolTipDialog = new OrdinaryDialog(this, (dialog, confirm) -> {
            if (confirm) {
                setAgree(true);
                ProjectApplication.initSetting();
            } else {
                finish();
            }
        });
        toolTipDialog.setContent("请您阅读隐私协议与使用协议，\n点击阅读并同意该协议方可使\n用App服务。");
        toolTipDialog.setShowCancel(true);
        toolTipDialog.setShowXieYi(true);
        toolTipDialog.setNegativeButton("拒绝");
        toolTipDialog.setPositiveButton("同意");
    }

    private void initView() {
        viewPager = findViewById(R.id.viewpager);
        textShiYongXieYi = findViewById(R.id.text_shiyong_xieyi);
        textYinSiXieYi = findViewById(R.id.text_yin_si_xieyi);
        idotLayout = findViewById(R.id.ll_dot);
        btn_start = findViewById(R.id.btn_start);
        img_skip = findViewById(R.id.img_skip);
        img_start = findViewById(R.id.img_start);
        rl_guide = findViewById(R.id.rl_guide);

        // The launch image stays on top and the guide stays hidden until onAnimationEnd switches
        // them.
        img_start.setVisibility(View.VISIBLE);
        rl_guide.setVisibility(View.GONE);

        img_skip.setOnClickListener(this);
        btn_start.setOnClickListener(this);
        textShiYongXieYi.setOnClickListener(this);
        textYinSiXieYi.setOnClickListener(this);
    }

    /**
     * Builds one full-size ImageView per resource id. setOvalLayout runs before the adapter and
     * listener are attached, so the dots exist before onPageSelected indexes into them.
     */
    private void initValues() {
        pageCount = resIds.length;
        mPagerList = new ArrayList<>();
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < pageCount; i++) {
            ImageView mImageView = new ImageView(this);
            mImageView.setLayoutParams(mParams);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageView.setImageResource(resIds[i]);
            mPagerList.add(mImageView);
        }
        mAdapter = new GuidePageAdapter(mPagerList);
        setOvalLayout();
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Appends one dot per page and marks dot 0 as selected, relying on pageCount set by
     * initValues. Calling it again appends a second set of dots. With an empty resIds,
     * getChildAt(0) would be null.
     */
    public void setOvalLayout() {
        for (int i = 0; i < pageCount; i++) {
            // 循环加入点点
            idotLayout.addView(LayoutInflater.from(mContext).inflate(R.layout.view_dot,
                    null));
        }
        // 设置当前页面的圆点选中
        idotLayout.getChildAt(0).findViewById(R.id.img_dot).setBackgroundResource(
                R.mipmap.lunbodian1);
    }


    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }


    /**
     * curIndex still holds the previous page here, so its dot is cleared before the new one is
     * marked. Example: moving from page 1 to page 2 clears dot 1 and selects dot 2. Since 2 equals
     * resIds.length - 1, the start button then shows and the dots hide.
     */
    public void onPageSelected(int position) {
        // 上一个下标图片设为未选中
        idotLayout.getChildAt(curIndex).findViewById(R.id.img_dot).setBackgroundResource(
                R.mipmap.lunbodian2);
        // 更新当前页下标
        curIndex = position;
        // 新的下标图片设为选中
        idotLayout.getChildAt(curIndex).findViewById(R.id.img_dot).setBackgroundResource(
                R.mipmap.lunbodian1);

        if (curIndex == resIds.length - 1) {
            btn_start.setVisibility(View.VISIBLE);
            idotLayout.setVisibility(View.GONE);
        } else {
            btn_start.setVisibility(View.GONE);
            idotLayout.setVisibility(View.VISIBLE);
        }

    }


    public void onPageScrollStateChanged(int state) {
    }

    /**
     * A null view or negative duration does nothing. Any earlier animation is cancelled before its
     * replacement starts. Alpha goes from 0.5 to 1.0 and, with fill-after, stays fully opaque at
     * the end.
     */
    public void setHideAnimation(View view, int duration) {
        if (null == view || duration < 0) {
            return;
        }
        if (null != mHideAnimation) {
            mHideAnimation.cancel();
        }
        mHideAnimation = new AlphaAnimation(0.5f, 1.0f);
        mHideAnimation.setDuration(duration);
        // 保持动画结束后的状态
        mHideAnimation.setFillAfter(true);
        // 设置动画监听
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // isFirst also writes the current version name, so it must be called only at this
                // point in the flow.
                if (isFirst()) {
                    img_start.setVisibility(View.GONE);
                    rl_guide.setVisibility(View.VISIBLE);
                    initValues();
                    // The dialog opens only on the guide path; a returning user who has already
                    // agreed goes straight to toMain.
                    if (!isAgree()) {
                        toolTipDialog.show();
                    }
                } else {
                    toMain();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(mHideAnimation);
    }

    @Override
    public void onClick(View v) {
        try {
            // Skip and start behave the same way. The two agreement text views are registered as
            // listeners but match neither id, so clicks on them do nothing here.
            if (v.getId() == R.id.img_skip || v.getId() == R.id.btn_start) {
                if (!isAgree()) {
                    NToast.shortToast(this, "请同意协议才可进入App");
                    toolTipDialog.show();
                    return;
                }
                toMain();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts the main screen, then runs initSetting and finishes, so this activity leaves the back
     * stack.
     */
    private void toMain() {
        startActivity(new Intent(mContext, MainActivity.class));
        ProjectApplication.initSetting();
        finish();
    }


    /**
     * 判断是否是当前版本第一次启动或尚未同意协议
     */
    private boolean isFirst() {

        // When nothing is stored, "0.0001" is used instead. Every true result overwrites the
        // stored version. Example: stored "1.0" and current "1.1" returns true and stores "1.1".
        // The next launch returns false only if consent was given, and stays true as long as
        // consent is missing.
        String versionName = AppUtils.getVersionName(this);

        String oldVersion = sp.getString("versionname", "0.0001");
        if (versionName.equals(oldVersion) && isAgree()) {
            return false;
        } else {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("versionname", versionName);
            editor.commit();
            return true;
        }
    }

    private boolean isAgree() {
        // The key is the version name plus "showPrivacy", for example "1.1showPrivacy". The
        // default false means a missing key counts as no consent.
        String consentKey = AppUtils.getVersionName(this) + "showPrivacy";
        return sp.getBoolean(consentKey, false);
    }

    private void setAgree(boolean isAgree) {
        String consentKey = AppUtils.getVersionName(this) + "showPrivacy";
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(consentKey, isAgree);
        // commit writes synchronously, so the flag is on disk before initSetting runs in the
        // dialog callback.
        editor.commit();
    }
}

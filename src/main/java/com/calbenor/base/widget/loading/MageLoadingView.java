/*
 * Loading indicator built around one ImageLottieView child, which is either a looping refresh
 * animation or a progress animation driven by percentages. Construction reads the mode, background
 * style and size from code or XML attributes. initLottie then picks the animation asset, and
 * applyLayoutParams sizes it and, for background style 2, adds a tips label and a hidden cancel
 * button. Refresh mode plays and stops with the view's visibility, while progress mode advances
 * only through setCurProgress and startProgressAnimation. switchMode replaces the lottie child
 * when the mode changes at runtime.
 */
package com.calbenor.base.widget.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calbenor.base.R;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.ImageLottieView;

public class MageLoadingView extends FrameLayout {

    private boolean progressMode; //是否进度条
    private int backgroundStyle; //背景样式
    private int progressStyle; //进度条样式
    private int lottieSize; //lottie 图大小（正方形边长 单位dp）
    /**
     * Text resource for the style-2 tips label; 0 means the default loading text.
     */
    private int tipsResId;

    private boolean autoInit; //是否自动配置，配置好属性集后是否需要初始化

    private ValueAnimator progressAnimator;
    private ImageLottieView lottieView;
    private TextView tipsView;
    private TextView cancelView;
    /**
     * True while startProgressAnimation's animator runs, which blocks a second, overlapping start.
     */
    private boolean animating;
    /**
     * Last progress shown, as a fraction from 0 to 1.
     */
    private float progress;

    /**
     * progressStyle and tipsResId keep their field defaults of 0 here, so progress mode uses the
     * thin animation and style 2 shows the default tips.
     */
    public MageLoadingView(Context context, boolean progressMode, int backgroundStyle, int lottieSize){
        super(context);
        autoInit = true;//手动调用构造方法，一定需要初始化
        this.progressMode = progressMode;
        this.backgroundStyle = backgroundStyle;
        this.lottieSize = lottieSize;
        initLottie(context); //入口 init方法
    }

    public MageLoadingView(Context context, AttributeSet attr){
        super(context,attr);
        readAttributes(context, attr);
        // With autoInit false, no child views exist until switchMode runs initLottie, and until
        // then the lottie calls below leave the missing lottie view alone.
        if(autoInit){
            initLottie(context);//入口 init方法
        }
    }

    /**
     * 读取属性集中的属性，对于基础属性，可为其指定默认值，方便布局编写
     */
    private void readAttributes(Context context,AttributeSet attr){
        // Defaults are refresh mode, background style 0, thin progress style, a 32 dp lottie, the
        // default tips text and automatic init. The TypedArray is recycled once all values are
        // read.
        TypedArray array = context.obtainStyledAttributes(attr, R.styleable.MageLoadingView);
        progressMode = array.getBoolean(R.styleable.MageLoadingView_isProgress,false);
        backgroundStyle = array.getInt(R.styleable.MageLoadingView_backGroundStyle,0);
        progressStyle = array.getInt(R.styleable.MageLoadingView_progressStyle,0);
        lottieSize = array.getInteger(R.styleable.MageLoadingView_lottieSize, 32);
        tipsResId = array.getResourceId(R.styleable.MageLoadingView_backGroundTips,0);
        autoInit = array.getBoolean(R.styleable.MageLoadingView_autoInit,true);
        array.recycle();
    }

    /**
     * 切换普通加载和进度条
     * @param progressMode 是：进度条模式
     */
    public void switchMode(Context context,boolean progressMode){
        // The lottie view of the old mode is stopped and replaced, not left beside the new one.
        if(lottieView != null){
            // Stopping happens before progressMode changes, because stopLottie checks the old
            // mode. The tips and cancel views from style 2 stay and are reused.
            stopLottie();
            removeView(lottieView);
        }
        this.progressMode = progressMode;
        initLottie(context);
    }

    /**
     * 根据属性集中的信息，添加到父容器（视图本身）中
     */
    private void initLottie(Context context){
        // Each call creates and adds a new lottie view, which is why switchMode removes the old
        // one first.
        if(!progressMode){
            //刷新动画
            lottieView = new ImageLottieView(context, "mage_loading.json", R.drawable.mg_refresh_loading_lazy_img);
        }else{
            //进度动画
            switch (progressStyle){
                case 1:
                    //粗图进度
                    lottieView = new ImageLottieView(context, "loading_thick.json", R.drawable.mg_progress_loading_lazy_thick_img);
                    break;
                default:
                    //细图进度
                    lottieView = new ImageLottieView(context, "loading_thin.json", R.drawable.mg_progress_loading_lazy_thin_img);
                    break;
            }
        }
        // Layout params are set before addView, so the child is added with its final size. In
        // style 2 this step also adds the tips and cancel views before the lottie.
        applyLayoutParams();
        addView(lottieView);
    }

    /**
     * 根据背景样式，适配不同的页面（位置，比例 等信息）
     */
    private void applyLayoutParams(){
        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (backgroundStyle){
            case 2:
                //正方形布局
                setBackgroundResource(R.drawable.mage_loading_view_square_bg);
                // The lottie sits 16 dp from the top with 30 dp side margins, the tips label at 70
                // dp and the cancel button at 100 dp, which stacks the three vertically inside the
                // FrameLayout.
                params.width = ScreenUtils.dpToPx(40.0F);
                params.height = ScreenUtils.dpToPx(40.0F);
                params.topMargin = ScreenUtils.dpToPx(16.0F);
                params.leftMargin = ScreenUtils.dpToPx(30.0F);
                params.rightMargin = ScreenUtils.dpToPx(30.0F);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                lottieView.setLayoutParams(params);
                addTipsView();
                addCancelButton();//添加取消按钮(gone)
                // Refresh mode starts looping here without waiting for setVisibility.
                if(!progressMode){
                    playLottie();
                }
                break;
            case 0:
                //默认（透明背景、边长为 lottieSize）
                params.width = ScreenUtils.dpToPx(lottieSize);
                params.height = ScreenUtils.dpToPx(lottieSize);
                lottieView.setLayoutParams(params);
                break;
            case 1:
                //带背景色，尺寸适配
                setBackgroundResource(R.drawable.refresh_loading_bg);
                // A 30 dp animation plus 9 dp margins on each side makes a 48 dp square
                // background.
                int padding = ScreenUtils.dpToPx(9.0F);
                params.width = ScreenUtils.dpToPx(30.0F);
                params.height = ScreenUtils.dpToPx(30.0F);
                params.setMargins(padding,padding,padding,padding);
                lottieView.setLayoutParams(params);
                break;
            default:
                // Other style values leave the lottie's layout params and the background
                // untouched.
                break;
        }
    }

    private void addTipsView(){
        // This guard keeps switchMode from adding a second tips label.
        if(tipsView != null){
            return;
        }
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsView = new TextView(getContext());
        if(tipsResId == 0){
            tipsView.setText(R.string.pull_refresh_loading);
        }else{
            tipsView.setText(tipsResId);
        }
        tipsView.setMinWidth(ScreenUtils.dpToPx(70.0F));
        tipsView.setTextColor(Color.WHITE);
        tipsView.setTextSize(12.0F);

        params.topMargin = ScreenUtils.dpToPx(70.0F);
        params.bottomMargin = ScreenUtils.dpToPx(15.0F);
        params.leftMargin = ScreenUtils.dpToPx(16.0F);
        params.rightMargin = ScreenUtils.dpToPx(16.0F);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        tipsView.setGravity(Gravity.CENTER_HORIZONTAL);

        tipsView.setLayoutParams(params);
        addView(tipsView);
    }

    /**
     * 设置取消按钮
     */
    private void addCancelButton(){
        if(cancelView == null){
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cancelView = new TextView(getContext());
            cancelView.setText(R.string.g_cancel);
            cancelView.setTextColor(Color.WHITE);
            cancelView.setAllCaps(false);
            cancelView.setBackgroundResource(R.drawable.bg_loading_btn);
            params.topMargin = ScreenUtils.dpToPx(100.0F);
            params.bottomMargin = ScreenUtils.dpToPx(16.0F);
            params.width = ScreenUtils.dpToPx(68.0F);
            params.height = ScreenUtils.dpToPx(26.0F);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            cancelView.setGravity(Gravity.CENTER);
            cancelView.setLayoutParams(params);
            // Stays hidden until setCancelListener shows it.
            cancelView.setVisibility(GONE);
            addView(cancelView);
        }
    }

    /**
     * 设置取消点击事件
     */
    public void setCancelListener(OnClickListener listener){
        // Only style 2 creates the cancel button, so for other styles this call does nothing. It
        // also widens the tips label's minimum width from 70 dp to 120 dp.
        if(cancelView != null) {
            tipsView.setMinWidth(ScreenUtils.dpToPx(120.0F));
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(listener);
        }
    }

    public void playLottie(){
        // Progress mode never loops; its frame is set through setProgress instead.
        if(!progressMode && lottieView != null){
            lottieView.playLooped(true);
        }
    }

    public void stopLottie(){
        if(!progressMode && lottieView != null){
            lottieView.stopAnimation();
        }
    }

    public void resetProgress(){
        progress = 0;
        if(lottieView != null){
            lottieView.setProgress(0.0F);
        }
    }

    public void startProgressAnimation(){
        // The reset runs on every call, even while an earlier animation is still running.
        resetProgress();
        if(progressMode && !animating){
            animating = true;
            // Animates integers 0 to 15 over one second, so progress climbs to 15 percent unless
            // setCurProgress is fed higher values.
            progressAnimator = ValueAnimator.ofInt(0, 15);
            progressAnimator.addUpdateListener(animation -> {
                int value = (Integer) animation.getAnimatedValue();
                // Clearing the flag at the final value lets a later call start a new run.
                if(value == 15){
                    animating = false;
                }

                // Zero is skipped; after a reset it would not pass the forward-only check in
                // setCurProgress anyway.
                if(value != 0){
                    setCurProgress(value);
                }
            });
            progressAnimator.setDuration(1000L);
            progressAnimator.start();
        }
    }

    public void setCurProgress(int progressInt){
        if (progressMode && lottieView != null){
            // progress only moves forward
            float progressFloat = progressInt / 100.0f;
            if(progressFloat > progress){
                progress = progressFloat;
                lottieView.setProgress(progress);
            }
        }
    }

    public void setBackGroundTips(int tipsResId){
        // Only style 2 creates the tips label, so other styles ignore this call.
        if(tipsView != null){
            tipsView.setText(tipsResId);
        }
    }

    @Override
    public void setVisibility(int visibility){
        super.setVisibility(visibility);
        // Ties the refresh loop to visibility: INVISIBLE and GONE both stop it, and VISIBLE
        // restarts it.
        if(visibility == View.VISIBLE){
            playLottie();
        }else{
            stopLottie();
        }
    }
}

/*
 * Shows the splash screen, with a welcome line, a background banner, a skip control and a token
 * text, all filled in by a presenter through the IView callbacks. onCreate builds the presenter
 * and asks it, in order, for the background, the timer and handling of the launching intent.
 * Navigation leaves in one of two ways, and each finishes the splash: the skip click opens
 * SplashPasswordActivity, and a banner tap opens BrowserActivity with the banner's URL.
 */
package cn.welvalor.lightmusic.activity.SplashActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.SplashPasswordActivity.SplashPasswordActivity;
import cn.welvalor.lightmusic.control.SplashBanner;
import cn.welvalor.lightmusic.tool.ApkVersionCodeUtils;
import cn.welvalor.lightmusic.tool.ScreenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

@ViewReference(layout = R.layout.activity_splash)
public class SplashActivity extends BaseActivity implements SplashActivityContract.IView{
    @BindView(R.id.skip)
    TextView skip;
    @BindView(R.id.banner)
    SplashBanner banner;
    @BindView(R.id.splash_text)
    TextView splashText;
    @BindView(R.id.token_text)
    TextView tokenText;

    SplashActivityContract.IPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTransparentNotificationBar(); // 当前界面沉浸通知栏
        // The bound views are used straight after super.onCreate, so binding must be done by then;
        // the welcome string is formatted with the app name.
        splashText.setText(String.format(getString(R.string.str_welcome), ApkVersionCodeUtils.getAppName(this)));
        initPresenter();
    }

    private void initPresenter(){
        // The presenter receives this activity as its IView, and the three calls below run in this
        // order on every creation.
        mPresenter = new splashActivityPresenter(this);
        mPresenter.getBackground();
        mPresenter.initTimer();
        mPresenter.initUriStart(getIntent());
    }

    /**
     * implement StartActivity
     * @param cls
     */
    @Override
    public void mStartActivity(Class<?> cls) {
        // Starts an explicit intent for cls from this activity.
        startActivity(new Intent(this, cls));
    }

    @Override
    public void rewriteSetText(String text){
        skip.setText(text);
    }

    @Override
    public void rewritePerformClick(){
        // Runs whatever listener skip holds, such as the one installed by
        // setRewriteOnClickListener.
        skip.performClick();
    }

    @Override
    public void setSplashText(String text){
        splashText.setText(text);
    }

    @Override
    public void finish(){
        // Meets IView.finish by handing straight to Activity.finish.
        super.finish();
    }

    @Override
    public void mStartActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public String getLanguage(int strId) {
        return getString(strId);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name) {
        // The one-argument form that IView requires opens the named preferences file in private
        // mode.
        return getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences.Editor getSharedPreferencesEditor(String name) {
        return getSharedPreferences(name, android.content.Context.MODE_PRIVATE).edit();
    }

    @Override
    public void setNewAndroidTokenText(String str) { tokenText.setText(str); }

    @Override
    public void setRewriteOnClickListener(){
        // A click goes to the password screen, closes the splash, then tells the presenter to
        // finish.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SplashActivity.this, SplashPasswordActivity.class));
                finish();
                mPresenter.finish();
            }
        });
    }

    @Override
    public void setBackground(String backgroundPath){
        // Loads the image at its original size rather than the view's size, so the bitmap's true
        // width and height set the banner's size.
        Glide.with(getApplicationContext()).load(backgroundPath).asBitmap().into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // Scales the height to keep the aspect ratio at screen width, multiplying before
                // dividing to keep integer precision: a 1080x1920 bitmap on a 720-pixel-wide
                // screen gives 720*1920/1080 = 1280.
                int t_height = ScreenUtils.getScreenWidth(SplashActivity.this) * height / width;

                ViewGroup.LayoutParams lp = banner.getLayoutParams();
                lp.height = t_height;
                lp.width = ScreenUtils.getScreenWidth(SplashActivity.this);

                banner.setImageDrawable(bd);
                // FIT_XY fills the banner, which now has the image's aspect ratio, so the stretch
                // changes nothing beyond rounding.
                banner.setScaleType(ImageView.ScaleType.FIT_XY);

                // The cast requires the banner's parent to be a FrameLayout. The height stays the
                // scaled t_height, not the one from the last layout pass.
                FrameLayout.LayoutParams bannerParams = (FrameLayout.LayoutParams) banner.getLayoutParams();
                bannerParams.height = t_height;
                banner.setLayoutParams(bannerParams);
            }
        });
    }

    @Override
    public void setBackgroundOnclickListener(final String backgroundURL){
        // A tap on the banner opens the browser on backgroundURL, marks it as coming from the
        // splash, and closes the splash.
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SplashActivity.this, BrowserActivity.class);
                intent.putExtra("url", backgroundURL);
                intent.putExtra("from_splash", true);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public Activity getActivity(){
        // Gives the presenter the activity itself wherever it needs an Activity instance.
        return this;
    }
}

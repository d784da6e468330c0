/*
 * Shows the QQ avatar and nickname passed in the launching intent and offers two routes: bind the
 * QQ identity to an existing account, or create a new one. onCreate reads the four extras into
 * fields. onClick later forwards only the open id and union id to QqBindLocalActivity or
 * QqBindCreateActivity, which make the server request.
 */
package cn.welvalor.lightmusic.activity.QQBindActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.control.GlideCircleTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * qq登录第一次的处理，显示qq头像和绑定、未注册qq，需要自己创建
 */
@ViewReference(layout = R.layout.activity_qq_bind)
public class QqBindActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These views are read in onCreate right after super.onCreate, so they must be bound by then.
     */
    @BindView(R.id.title_text)      TextView titleText;
    @BindView(R.id.logo)            ImageView logoView;
    @BindView(R.id.nickname)        TextView nickname;
    @BindView(R.id.bind_local_account)      Button bindLocalAccount;
    @BindView(R.id.create_account)          Button createAccount;
    //userInfo
    private String qqImage;
    private String qqNickname;
    private String qqOpenId;
    private String qqUnionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(getString(R.string.str_qq_title));

        //手机qq返回值
        Intent intent = getIntent();
        // getStringExtra returns null for a key that was not put, so any of these fields can be
        // null.
        qqImage = intent.getStringExtra("qq_image");
        qqNickname = intent.getStringExtra("qq_nickname");
        qqOpenId = intent.getStringExtra("qq_open_id");
        qqUnionId = intent.getStringExtra("qq_union_id");

        // CenterCrop runs before the circle transform, so the avatar is squared off and then
        // clipped round; ALL caches both the source and the transformed image on disk.
        Glide.with(this)
                .load(qqImage)
                .transform(new CenterCrop(this), new GlideCircleTransform(this))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(logoView);

        nickname.setText(qqNickname);

        //绑定事件
        bindLocalAccount.setOnClickListener(this);
        createAccount.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_local_account: {
                //跳转到绑定本地
                Intent intent = new Intent(QqBindActivity.this, QqBindLocalActivity.class);
                // Only the two ids travel on; image and nickname stay here. Both branches put the
                // same extra keys that the target activities read.
                intent.putExtra("qq_open_id", qqOpenId);
                intent.putExtra("qq_union_id", qqUnionId);
                startActivity(intent);
                break;
            }
            case R.id.create_account: {
                Intent intent = new Intent(QqBindActivity.this, QqBindCreateActivity.class);
                intent.putExtra("qq_open_id", qqOpenId);
                intent.putExtra("qq_union_id", qqUnionId);
                startActivity(intent);
                break;
            }
        }
    }
}

/*
 * Runs a feedback form. After each edit, a counter shows how many of 200 characters remain, and
 * submit passes the text to the presenter only when it has at least 15 characters. The activity is
 * also the presenter's view, supplying string lookups, private preferences and itself as the
 * Activity.
 */
package cn.welvalor.lightmusic.activity.FeedbackActivity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;

@ViewReference(layout = R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity implements FeedbackActivityContract.IView, View.OnClickListener {
    @BindView(R.id.title_text)
    TextView titleText;
    @BindView(R.id.content)
    EditText content;
    @BindView(R.id.cue)
    TextView cue;
    @BindView(R.id.submit)
    TextView submit;

    FeedbackActivityContract.IPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(getString(R.string.str_feedback));
        // The presenter is built and initialised before the submit listener is attached, so a
        // click cannot reach sendFeedback before initPresenter has loaded the preferences.
        initPresenter();
        addTextChangedListener();
        submit.setOnClickListener(this);
    }

    private void initPresenter() {
        mPresenter = new FeedbackActivityPresenter(this);
        mPresenter.initPresenter();
    }

    private void addTextChangedListener() {
        content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With 12 characters typed, the number passed to the format is 200 - 12 = 188.
                cue.setText(String.format(getString(R.string.str_you_can_enter_characters), 200 - editable.length()));
            }
        });
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // The local name shadows the EditText field, which is why the field is reached
                // through this.content. Length is taken untrimmed, so spaces count: 14 characters
                // show a toast naming 15, while 15 or more go to the presenter.
                String content = this.content.getText().toString();
                if (content.length() >= 15) {
                    mPresenter.sendFeedback(content);
                } else {
                    Toast.makeText(this,String.format(getString(R.string.str_less_then_characters), 15),Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getLanguage(int id) {
        return getString(id);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name) {
        // Delegates to Context's two-argument overload, so any preference file the presenter asks
        // for is opened in private mode.
        return getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}

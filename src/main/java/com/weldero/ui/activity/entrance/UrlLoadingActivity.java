/*
 * Takes a classroom URL from the launching intent, checks its syntax, then asks LivePlayHelp for
 * auth info while a progress bar shows. The returned AuthInfoBean picks the next step. A 1v1
 * course gets a dialog. A live class opens LivePlayActivity, and a playback-ready class opens
 * OnlinePlaybackActivity. The other known states show the LoginUI overlay or a toast. The nickname
 * is cut from the URL's query before the request and goes to the next activity along with the URL.
 */
package com.weldero.ui.activity.entrance;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldero.bean.AuthInfoBean;
import com.weldero.callback.AuthInfoCallback;
import com.weldero.ui.UIExecuter;
import com.weldero.ui.activity.LivePlayActivity;
import com.weldero.ui.activity.OnlinePlaybackActivity;
import com.weldero.ui.module.UserInfoModle;
import com.weldero.utils.LivePlayHelp;
import com.weldero.utils.ResourcesUtils;
import com.weldero.utils.ToastUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlLoadingActivity extends AppCompatActivity implements View.OnClickListener {
    private ProgressBar progress_bar;
    private String url;
    protected int getId(String name){
        return ResourcesUtils.getId(getApplicationContext(), name);
    }

    /**
     * Overlay for room-state messages; it stays hidden until a not-begun, nobody-joined or
     * failed-playback state arrives, and is dismissed by a tap on the root view or by the back
     * key.
     */
    private LoginUI loginUI;
    /**
     * Set from the URL just before the auth request, so it is ready when the success callback
     * starts the next activity.
     */
    private String mNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtils.getLayoutId(this,"activity_url_loading"));
        findViewById(getId("rl_root_view")).setOnClickListener(this);
        progress_bar = findViewById(getId("progress_bar"));
        // Kept in a field because classLiving and classCanPlayback pass it on under the "cose_url"
        // key.
        url = getIntent().getStringExtra("url");

        loginUI = findViewById(getId("login_ui"));
        loginUI.setVisibility(View.GONE);
        findViewById(getId("rl_ease_btn")).setOnClickListener(this);
        // Runs last, after the progress bar and overlay are bound, because the request and its
        // callbacks touch both.
        enterRoomByUrl(url);
    }

    @Override
    public void onClick(View view) {
       int id =  view.getId();
        if(id==getId("rl_ease_btn")) {
            this.finish();
        }else if(id==getId("rl_root_view")){
            // A tap on the background only dismisses the overlay and does nothing when the overlay
            // is already gone.
            if(loginUI.getVisibility()==View.VISIBLE) {
                loginUI.setVisibility(View.GONE);
            }
        }
    }

    // 检测参数是否合法
    private boolean checkURL(String url) {
        // java.net.URL only parses the string and needs a protocol it knows, such as http or
        // https; there is no network access, so a well-formed but wrong address passes here and is
        // reported later through getAuthInfoFail.
        try {
            new URL(url);
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void enterRoomByUrl(String url) {
        progress_bar.setVisibility(View.VISIBLE);
        // On a syntax error the bar is hidden again and no request is made.
        if (!checkURL(url)) {
            ToastUtils.showShortToast(getApplicationContext(), "请监测url是否正确输入");
            progress_bar.setVisibility(View.GONE);
            return;
        }
        mNickName = getNickName(url);
        LivePlayHelp.getAuthinfo(url, new AuthInfoCallback() {
            @Override
            public void getAuthInfoSuccess(AuthInfoBean authInfoBean) {
                progress_bar.setVisibility(View.GONE);
                // A null bean leaves the screen with only the bar hidden; otherwise the bean is
                // stored in UserInfoModle after realDeal has acted on it.
                if(authInfoBean!=null) {
                    realDeal(authInfoBean);
                    UserInfoModle.getModleInstance().setUserInfoBean(authInfoBean);
                }
            }

            @Override
            public void getAuthInfoFail() {
                // The failure path posts its view changes as a runnable through UIExecuter.
                UIExecuter.getInstance().postRunable(new Runnable() {
                    @Override
                    public void run() {
                        progress_bar.setVisibility(View.GONE);
                        ToastUtils.showShortToast(getApplicationContext(), "url 输入错误");
                    }
                });
            }
        });
    }

    private String getNickName(String url) {
        String nickName;
        String tmp = "";
        String[] parts = url.split("nickname=");
        if (parts != null && parts.length >= 2) {
            tmp = parts[1];
            try {
                // If the text after the key is only ampersands, split returns an empty array and
                // the index throws, which the catch turns into an empty name.
                tmp = tmp.split("&")[0];
                nickName = tmp;
            } catch (Exception e) {
                e.printStackTrace();
                nickName = "";
            }

        } else {
            nickName = "";
        }

        return nickName;
    }
    private void realDeal(AuthInfoBean authInfoBean) {
        // Course type "1" is refused before the status is read, so a 1v1 course never reaches the
        // switch, whatever its status.
        if ("1".equals(authInfoBean.getCourseType())) {
            deal1v1Course("该版本不支持1v1教室");
            return;
        }
        int roomStatus = authInfoBean.getStatus();
        // Status 1 goes to classNotBegin, 2 to classLiving, 3 to classCanPlayback, 4 to
        // classNoBodyJoin, 5 to classTransPlaybackFailed, and 6 shows a toast; any other value
        // does nothing, and the progress bar is already hidden.
        switch (roomStatus) {
            case 1:
                classNotBegin(authInfoBean);
                break;
            case 2:
                classLiving(authInfoBean);
                break;
            case 3:
                // Playback needs the room id from the auth info, so a missing auth info stops here
                // without any message.
                if(authInfoBean.getAuthInfo()==null)
                    return;
                classCanPlayback(authInfoBean);
                break;
            case 4:
                classNoBodyJoin(authInfoBean);
                break;
            case 5: //课堂转值播放失败
                classTransPlaybackFailed(authInfoBean);
                break;
            case 6:  //课堂转值中
                ToastUtils.showToast(Gravity.CENTER,0,0,"活动回放转换中，请稍后查看",getApplicationContext());
                break;
        }
    }
    /**
     * The dialog can be closed by back or by a touch outside it, and this activity stays open
     * beneath it.
     */
    private void deal1v1Course(String tisp) {
        Dialog dialog = new Dialog(this);
        View contentView  = LayoutInflater.from(this).inflate(ResourcesUtils.getLayoutId(this, "unsupport_1v1_layout"),null);
        TextView textView = contentView.findViewById(getId("tv_text"));
        textView.setText(tisp);
        dialog.setContentView(contentView);
        dialog.getWindow().setAttributes(dialog.getWindow().getAttributes());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shows the overlay without its background and hands the bean to LoginUI to draw this state;
     * classNoBodyJoin and classTransPlaybackFailed follow the same three steps.
     */
    public void classNotBegin(AuthInfoBean authInfoBean) {
        loginUI.setVisibility(View.VISIBLE);
        loginUI.hideBg();
        loginUI.classNotBegin(authInfoBean);
    }
    public void unsupportType(){
        ToastUtils.showLongToast(this, "暂时不支持移动端直播老师上视频");
    }
    public void classLiving(AuthInfoBean authInfoBean) {
        loginUI.classLiving();
       // User role "1" is kept out of the live room: a long toast shows and the activity stays
       // open.
       if("1".equals(authInfoBean.getAuthInfo().getUserRole())) {
           unsupportType();
           return;
       }
        // The URL, video flag and nickname go to LivePlayActivity, and finish() removes this
        // screen so back does not return to it.
        Intent intent = new Intent(this, LivePlayActivity.class);
        intent.putExtra("cose_url", url);
        intent.putExtra("nickname", loginUI.getNickName());
        intent.putExtra("video", authInfoBean.getAuthInfo().isRoomVideo());
        intent.putExtra("nickname", mNickName);
        startActivity(intent);
        finish();
    }

    public void classCanPlayback(AuthInfoBean authInfoBean) {
        loginUI.classCanPlayback();
        // Same hand-off as classLiving plus the room id; realDeal's case 3 has already checked
        // that the auth info exists.
        Intent intent = new Intent(this, OnlinePlaybackActivity.class);
        intent.putExtra("cose_url", url);
        intent.putExtra("roomId", authInfoBean.getAuthInfo().getRoomId());
        intent.putExtra("video", authInfoBean.getAuthInfo().isRoomVideo());
        intent.putExtra("nickname", mNickName);
        startActivity(intent);
        finish();
    }

    public void classNoBodyJoin(AuthInfoBean authInfoBean) {
        loginUI.setVisibility(View.VISIBLE);
        loginUI.hideBg();
        loginUI.classNoBodyJoin(authInfoBean);
    }

    public void classTransPlaybackFailed(AuthInfoBean authInfoBean) {
        loginUI.setVisibility(View.VISIBLE);
        loginUI.hideBg();
        loginUI.classTransPlaybackFailed(authInfoBean);
    }

    public void classTraningPlayback(AuthInfoBean authInfoBean) {
        loginUI.setVisibility(View.VISIBLE);
        loginUI.hideBg();
        ToastUtils.showToast(Gravity.CENTER,0,0,"活动回放转换中，请稍后查看",getApplicationContext());
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a visible overlay and consumes the key; only a second press reaches
        // the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
              if (loginUI.getVisibility() == View.VISIBLE) {
                  loginUI.setVisibility(View.GONE);
                  return true;
              }
          }
        return super.onKeyDown(keyCode, event);
    }
}

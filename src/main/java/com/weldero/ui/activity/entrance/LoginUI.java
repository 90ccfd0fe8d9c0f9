/*
 * Compound view for joining a room: it inflates its layout into itself and holds an input panel
 * with invite code and nickname fields, plus a state panel that shows course details and a status
 * line. Clicks are debounced; the enter click validates and caches the trimmed inputs before
 * calling the EnterRoom listener, and back clicks ask the listener to leave. The class* and error
 * methods are driven by the contract view after a lookup and switch from the input panel to the
 * state panel or reveal the error row. Height changes of the view are read as the soft keyboard
 * opening or closing, which compacts the header.
 */
package com.weldero.ui.activity.entrance;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanberio.util.ScreentUtils;
import com.weldero.bean.AuthInfoBean;
import com.weldero.ui.UIExecuter;
import com.weldero.utils.DateUtils;
import com.weldero.utils.ResourcesUtils;
import com.weldero.utils.ToastUtils;

public class LoginUI extends RelativeLayout implements View.OnClickListener, TextWatcher {

    //默认参数
    private static final String DEFAULT_INIVITE_CODE = "";
    private static final String DEFAULT_NICK_NAME = "duobei_client";

    private Context context;
    private EnterRoom ienterRoom;
    private View fr_root;
    private ProgressBar progess_bar;

    private ViewGroup inputUIViewContainer;
    private ViewGroup stateUIViewContainer;


    //输入邀请码界面控件
    private EditText et_invite_code;
    private EditText et_nickname;
    private TextView tv_enter;

    //上课状态界面
    private TextView tv_room_name;
    private TextView tv_livetime;
    private TextView tv_orginize;
    private TextView tv_state_info;

    private TextView tv_error_msg;

    private View view_ui_state_bg;
    private View ll_error_code;
    private ImageView iv_back;
    private View tv_take_up_top;
    private View rootView;
    private View iv_top;

    /**
     * Elapsed-realtime millisecond stamp of the last click, accepted or dropped; -1 lets the first
     * click through once uptime exceeds 1499 ms.
     */
    private long dealEventStart = -1;

    public void setIenterRoom(EnterRoom ienterRoom) {
        this.ienterRoom = ienterRoom;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        changeEnterBg();
    }

    public LoginUI(Context context) {
        this(context, null);

    }

    public LoginUI(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        //初始化界面
        initUI();
    }

    protected int getId(String id) {
        return ResourcesUtils.getId(context, id);
    }


    private void initUI() {
        int layoutId = ResourcesUtils.getLayoutId(context, "login_ui");
        // Inflating with this view as root attaches the layout to it, so rootView is this LoginUI
        // itself and hiding it hides the whole widget.
        rootView = LayoutInflater.from(context).inflate(layoutId,
                this);
        fr_root = findViewById(getId("fr_root"));
        ll_error_code = findViewById(getId("ll_error_code"));
        view_ui_state_bg = findViewById(getId("view_ui_state_bg"));
        progess_bar = rootView.findViewById(getId("progess_bar"));

        inputUIViewContainer = rootView.findViewById(getId("rl_inputui"));
        stateUIViewContainer = rootView.findViewById(getId("rl_state_ui"));

        et_invite_code = rootView.findViewById(getId("et_invite_code"));
        et_nickname = rootView.findViewById(getId("et_nickname"));
        tv_enter = rootView.findViewById(getId("tv_enter"));

        tv_room_name = rootView.findViewById(getId("tv_room_name"));
        tv_livetime = rootView.findViewById(getId("tv_livetime"));
        tv_orginize = rootView.findViewById(getId("tv_orginize"));
        tv_state_info = rootView.findViewById(getId("tv_state_info"));

        tv_take_up_top = rootView.findViewById(getId("tv_take_up_top"));
        iv_back = rootView.findViewById(getId("iv_back"));
        iv_top = rootView.findViewById(getId("iv_top"));

        tv_enter.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        rootView.findViewById(getId("iv_back_1")).setOnClickListener(this);

        // Watchers are added before the default texts are set, so those setText calls already run
        // changeEnterBg and give the enter button its first background.
        et_invite_code.addTextChangedListener(this);
        et_nickname.addTextChangedListener(this);

        et_invite_code.setText(DEFAULT_INIVITE_CODE);
        et_nickname.setText(DEFAULT_NICK_NAME);

        tv_error_msg = rootView.findViewById(getId("tv_error_msg"));
    }

    protected int getDrawableId(String name) {
        return ResourcesUtils.getDrawableId(context, name);
    }

    private void changeEnterBg() {
        // Looks at the raw text, while checkParams trims: a field holding only spaces turns the
        // button on yet still fails validation.
        if (!TextUtils.isEmpty(et_nickname.getText().toString()) && !TextUtils.isEmpty(et_invite_code.getText().toString())) {
            tv_enter.setBackgroundResource(getDrawableId("btn_room_on"));
        } else {
            tv_enter.setBackgroundResource(getDrawableId("btn_room_off"));
        }
    }

    @Override
    public void onClick(View view) {
        long currentTime = SystemClock.elapsedRealtime();// 开机耗时毫秒数
        // Every click within 1500 ms of the previous one is dropped and also restarts the window.
        // Example: with clicks at 10000, 11000 and 12600 ms, the second is dropped (1000 ms gap)
        // and the third passes (1600 ms after the second).
        if (Math.abs(currentTime - dealEventStart) <= 1500) {// 防止重复点击
            dealEventStart = currentTime;
            return;
        }
        dealEventStart = currentTime;
        int id = view.getId();
        //点击进入
        if (id == getId("tv_enter")) {
            // The bar stays visible if no listener is set.
            progess_bar.setVisibility(VISIBLE);
            if (checkParams()) {
                hideSoftKeyBoard();
                if (ienterRoom != null) {
                    ienterRoom.enterRoom();
                    // The bar is hidden as soon as enterRoom returns, not when the lookup's result
                    // reaches the view.
                    progess_bar.setVisibility(GONE);
                }
            } else {
                progess_bar.setVisibility(GONE);
            }
            //点击返回键
        } else if (id == getId("iv_back") || id == getId("iv_back_1")) {
            if (ienterRoom != null) {
                ienterRoom.logoutRoom();
            }
        }
    }

    private boolean checkParams() {
        // inviteCode is updated even when the nickname check then fails; nickName stays null until
        // a check first gets past the invite code.
        inviteCode = et_invite_code.getText().toString().trim();
        if (TextUtils.isEmpty(inviteCode)) {
            ToastUtils.showLongToast(context, "邀请码不能为空");
            return false;
        }
        nickName = et_nickname.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtils.showLongToast(context, "昵称不能为空");
            return false;
        }
        return true;
    }

    /**
     * Cached by checkParams only; they do not follow the fields as the user types.
     */
    private String inviteCode;
    private String nickName;


    public String getInviteCode() {
        return inviteCode;
    }

    public String getNickName() {
        return nickName;
    }

    public void connectSuccess() {
        hideLoginUI(true);
    }

    public void connectFail() {
        hideLoginUI(false);
    }


    /**
     * 隐藏登陆界面
     */
    private void hideLoginUI(boolean isHide) {
        // rootView is this view, so this shows or hides the entire widget.
        rootView.setVisibility(isHide ? GONE : VISIBLE);
    }


    private void hideInputUI(boolean isHide) {
        inputUIViewContainer.setVisibility(isHide ? GONE : VISIBLE);
    }


    private void hideStateUI(boolean isHide) {
        stateUIViewContainer.setVisibility(isHide ? GONE : VISIBLE);
    }

    private void dealNotBegin() {
        hideInputUI(true);
        hideStateUI(false);
        updateStateInfo("直播还未开始，请安排好您的时间");
    }

    private void dealPlaybackConversion() {//活动回放转换中
        hideInputUI(true);
        hideStateUI(false);
        updateStateInfo("活动回放转换中，请稍后查看");
    }

    private void updateStateInfo(String stateInfo) {
        if(TextUtils.isEmpty(stateInfo))return;
        tv_state_info.setText(stateInfo);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout reports an old height of 0 and is ignored.
        if (oldh == 0) return;
        // 根据高度变化判断软键盘是否弹出
        int dif = h - oldh;
        // A shrink of more than 100 px is read as the keyboard appearing, and a growth of more
        // than 100 px as it leaving; smaller changes do nothing. Example: going from 1800 to 1100
        // gives dif -700, so the keyboard counts as shown.
        if (dif < -100) {
            onSoftInput(true, 0);
        } else if (dif > 100) {
            onSoftInput(false, 0);
        }

    }

    public void onSoftInput(final boolean softInputShow, int delayTime) {

        // The layout changes are posted through UIExecuter rather than made during the size-change
        // callback.
        UIExecuter.getInstance().postRunable(new Runnable() {
            @Override
            public void run() {

                //上方view
                tv_take_up_top.setVisibility(softInputShow ? View.GONE : View.VISIBLE);

                //调节头部图标的位置
                RelativeLayout.LayoutParams top_params = (LayoutParams) iv_top.getLayoutParams();
                // The header icon's top margin drops from 67 dp to 5 dp while the keyboard is up,
                // converted to pixels for the current screen.
                top_params.topMargin = (softInputShow ? ScreentUtils.dip2px(getContext().getApplicationContext(), 5)
                        : ScreentUtils.dip2px(getContext().getApplicationContext(), 67));
                iv_top.setLayoutParams(top_params);

            }
        });
    }


    public void classNotBegin(AuthInfoBean bean) {
        updateInfo(bean);
        // The color is set first; dealNotBegin then swaps the panels and writes the status text.
        tv_state_info.setTextColor(Color.parseColor("#2782d7"));
        dealNotBegin();
    }

    public void updateInfo(AuthInfoBean bean) {
        if (bean != null) {
            if (bean.getCourse() != null) {
                // Start and end times must be numeric strings, passed to DateUtils as longs;
                // Long.parseLong throws NumberFormatException otherwise. Title and merchant name
                // arrive Base64 encoded and are decoded to text with the platform default charset.
                String start_time = DateUtils.getTime2Date("yyyy-MM-dd HH:mm", Long.parseLong(bean.getCourse().getCourseStartTime()));
                String end_time = DateUtils.getTime2Date("yyyy-MM-dd HH:mm", Long.parseLong(bean.getCourse().getCourseEndTime()));
                tv_livetime.setText(start_time + "~" + end_time);
                tv_room_name.setText(new String(Base64.decode(bean.getCourse().getCourseTitle(), Base64.DEFAULT)));
                // An empty merchant name leaves the organiser text as it was.
                if (!TextUtils.isEmpty(bean.getCourse().getMerchantName())) {
                    tv_orginize.setText(new String(Base64.decode(bean.getCourse().getMerchantName(), Base64.DEFAULT)));
                }
            }

        }
    }



    public void classNoBodyJoin(AuthInfoBean bean) {
        //直播状态无人进入状态
        updateInfo(bean);
        tv_state_info.setTextColor(Color.parseColor("#e83e33"));
        tv_state_info.setText("Oops，小伙伴们都缺席了");
        hideInputUI(true);
        hideStateUI(false);
    }

    public void classCanPlayback() {
        //直播可回放状态

    }

    public void classTransPlaybackFailed(AuthInfoBean bean) {
        //转化失败
        updateInfo(bean);
        tv_state_info.setTextColor(Color.parseColor("#e83e33"));
        tv_state_info.setText("活动转换失败！");
        hideInputUI(true);
        hideStateUI(false);
    }

    public void classTraningPlayback(AuthInfoBean bean) {
        //转化中
        updateInfo(bean);
        // The green status color pairs with the conversion text written by dealPlaybackConversion.
        tv_state_info.setTextColor(Color.parseColor("#62bd15"));
        dealPlaybackConversion();
    }


    public void classLiving() {
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) et_invite_code.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_invite_code.getWindowToken(), 0);
    }

    public interface EnterRoom {
        void enterRoom();

        void logoutRoom();
    }

    /**
     * Drops the back icon and the root background and shows the separate state background view
     * instead.
     */
    public void hideBg() {
        iv_back.setVisibility(View.GONE);
        fr_root.setBackground(null);
        view_ui_state_bg.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the error row without hiding either panel, so it appears alongside whichever panel is
     * currently visible.
     */
    public void showErrorCodeView() {
        tv_error_msg.setText("邀请码有误");
        ll_error_code.setVisibility(View.VISIBLE);
    }
    public void showErrorCodeView(String errorMsg) {
        tv_error_msg.setText(errorMsg);
        ll_error_code.setVisibility(View.VISIBLE);
    }

    public void deal1v1Course() {
        tv_error_msg.setText("该版本不支持1v1教室");
        ll_error_code.setVisibility(View.VISIBLE);
    }

    public void setInviteCode(String invateCode) {
        // Null or empty codes are ignored; a real code also fires the watcher and refreshes the
        // enter button.
        if(!TextUtils.isEmpty(invateCode)){
            et_invite_code.setText(invateCode);
        }
    }

}

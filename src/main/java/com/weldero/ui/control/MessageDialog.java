/*
 * A chat input dialog with a portrait row and a landscape row, switched by setOrientation. The
 * orientation flag decides which EditText drives sending, keyboard handling and button
 * highlighting. Length is measured in GB18030 bytes against a 128 limit, and both counter labels
 * are refreshed from any edit. A send trims the text, checks the count, and passes it to
 * SendMessageCallback. It then clears the field and dismisses the dialog. show opens the soft
 * keyboard after a short delay, and dismiss hides it before closing.
 */
package com.weldero.ui.control;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.weldero.ui.UIExecuter;
import com.weldero.utils.ResourcesUtils;
import com.weldero.utils.ToastUtils;

import java.io.UnsupportedEncodingException;

public class MessageDialog extends Dialog implements View.OnClickListener,TextWatcher {
    /**
     * Length counts bytes in this charset: ASCII letters take 1 byte and common Chinese characters
     * take 2, so "hi你好" counts 6.
     */
    private static final String CHARSET_NAME = "gb18030";
    private static final int COUNT_LIMITS= 128;
    private Context mContext;

    private EditText mInputMessage,mInputMessageL;
    private TextView mSendMessg,mSendMessgL;
    private TextView mCancel,mCancelL;
    private TextView tv_content_limits,tv_content_limits_l;

    private View rl_input_portrait,rl_input_landscape;

    /**
     * Until setOrientation is called this is false, so sending, keyboard handling and highlighting
     * use the portrait field.
     */
    private boolean orientationLand;

    /**
     * Must run after the constructor, because it uses the rows that the constructor found.
     */
    public void setOrientation(boolean orientationLand) {
        this.orientationLand = orientationLand;
        if (!orientationLand){
            this.rl_input_portrait.setVisibility(View.VISIBLE);
            this.rl_input_landscape.setVisibility(View.GONE);
        }else {
            this.rl_input_portrait.setVisibility(View.GONE);
            this.rl_input_landscape.setVisibility(View.VISIBLE);
        }
    }

    public void setCallback(SendMessageCallback callback) {
        this.callback = callback;
    }

    private SendMessageCallback callback;
    private InputMethodManager    imm;


    protected int getId(String name) {
        return ResourcesUtils.getId(this.mContext, name);
    }

    public MessageDialog(@NonNull Context context) {
        super(context, ResourcesUtils.getStyleId(context, "inputdialog"));
        this.mContext = context;
        setContentView(ResourcesUtils.getLayoutId(this.mContext,"message_input_layout"));
        this.rl_input_portrait = findViewById(getId("rl_input_portrait"));
        this.rl_input_landscape = findViewById(getId("rl_input_landscape"));
        this.mInputMessage  = findViewById(getId("inputMsg"));
        this.mSendMessg     = findViewById(getId("sendMsg"));
        this.mCancel        = findViewById(getId("cancel"));
        this.mInputMessageL = findViewById(getId("inputMsg_l"));
        this.mSendMessgL    = findViewById(getId("sendMsg_l"));
        this.mCancelL       = findViewById(getId("cancel_l"));
        this.tv_content_limits   = findViewById(getId("tv_content_limits"));
        this.tv_content_limits_l = findViewById(getId("tv_content_limits_l"));
        this.imm = (InputMethodManager) this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        this.mSendMessg.setOnClickListener(this);
        this.mSendMessgL.setOnClickListener(this);
        this.mCancel.setOnClickListener(this);
        this.mCancelL.setOnClickListener(this);
        // Both fields share this dialog as their TextWatcher, so edits in either field update both
        // counters.
        this.mInputMessage.addTextChangedListener(this);
        this.mInputMessageL.addTextChangedListener(this);
    }

    public interface SendMessageCallback {
        //发送消息
        void sendMessage(String msg);
    }

    /**
     * Without a callback, the message is dropped. The caller counts the bytes of the trimmed text,
     * so text of spaces only counts as empty and is not sent.
     */
    private void sendText(String content) {
        if (null != callback) {
            if (TextUtils.isEmpty(content)){
                return;
            }else {
                callback.sendMessage(content.trim());
                return;
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs 200 ms after the dialog is shown. orientationLand is read when the task runs, so
        // the field chosen is the one current at that moment.
        UIExecuter.getInstance().postDelay(200,new Runnable() {
            @Override
            public void run() {
                if (!orientationLand){
                    InputMethodManager imm = (InputMethodManager) mInputMessage.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mInputMessage,0);
                }else {
                    InputMethodManager imm = (InputMethodManager)  mInputMessageL.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mInputMessageL, 0);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden using the token of the field for the current orientation, before
        // the window is dismissed.
        if (!orientationLand){
            if (null != imm) {
                imm.hideSoftInputFromWindow(mInputMessage.getWindowToken(), 0); //强制隐藏键盘
            }
        }else {
            if (null != imm) {
                imm.hideSoftInputFromWindow(mInputMessageL.getWindowToken(), 0); //强制隐藏键盘
            }
        }
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == getId("sendMsg") || id == getId("sendMsg_l")) { //发送
            dealSendMessage();
        } else if (id == getId("cancel") || id == getId("cancel_l")) {
            dismiss();
        }
    }

    private void dealSendMessage() {
        boolean canSend = false;
        // The trimmed text is counted, so input made only of spaces counts as 0 and falls through
        // to the empty-input toast.
        if (!orientationLand){
            String content = mInputMessage.getText().toString();
            int contentCount = getContentCount(content.trim());
            if (contentCount>0){
                // Example: 129 bytes shows the over-limit toast and returns, leaving the text in
                // place and the dialog open.
                if (contentCount>COUNT_LIMITS){
                    toast("已经超出最大字数限制了呦");
                    return;
                }
                canSend = true;
                // The untrimmed text is passed here; sendText trims it before handing it on.
                sendText(content);
                mInputMessage.setText("");
                if (imm!=null) {
                    imm.showSoftInput(mInputMessage, InputMethodManager.SHOW_FORCED);// 显示键盘
                }
            }
        }else {
            String content = mInputMessageL.getText().toString();
            int contentCount = getContentCount(content.trim());
            if (contentCount>0){
                if (contentCount>COUNT_LIMITS){
                    toast("已经超出最大字数限制了呦");
                    return;
                }
                canSend = true;
                sendText(content);
                mInputMessageL.setText("");
                if (imm!=null) {
                    imm.showSoftInput(mInputMessageL, InputMethodManager.SHOW_FORCED);// 显示键盘
                }
            }
        }
        // Only a successful send closes the dialog; empty input leaves it open with a toast.
        if (canSend){
            dismiss();
        }else {
            toast("输入的内容不能为空!");
        }
    }

    protected void toast(String msg){
        ToastUtils.showToast(Gravity.CENTER, 0, 0, msg,mContext.getApplicationContext());
    }

    private int getDrawableId(String name) {
        return ResourcesUtils.getDrawableId(this.mContext, name);
    }

    /**
     * The send button is chosen by orientation, not by which field fired, and its background
     * reflects only whether the text is empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!orientationLand){
            if (s.length() == 0) {
                mSendMessg.setBackgroundResource(getDrawableId("message_send_btn_default"));
            } else {
                mSendMessg.setBackgroundResource(getDrawableId("message_send_btn_choose"));
            }
        }else {
            if (s.length() == 0) {
                mSendMessgL.setBackgroundResource(getDrawableId("message_send_btn_default"));
            } else {
                mSendMessgL.setBackgroundResource(getDrawableId("message_send_btn_choose"));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The untrimmed text is counted here, so "  ab" shows 4/128 while a send would count 2.
        String s = String.format("%d/%d", getContentCount(editable.toString()), COUNT_LIMITS);
        tv_content_limits.setText(s);
        tv_content_limits_l.setText(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    /**
     * Returns 0 for null or empty text. It also returns 0 if the charset is unsupported, and
     * dealSendMessage then treats that text as empty.
     */
    private int getContentCount(String content){
        if (TextUtils.isEmpty(content)){
            return 0;
        }else {
            try {
                return content.getBytes(CHARSET_NAME).length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }
}

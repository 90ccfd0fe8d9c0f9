/*
 * Adapter that draws each chat message into one TextView as coloured spannable text. Teacher (role
 * 1) and assistant (role 4) messages get a coloured title, a small point drawable and a grey name.
 * Other messages get only the name coloured: blue when the message is the viewer's own, grey
 * otherwise. Layouts, ids and drawables are looked up by name through ResourcesUtils with the
 * static context, which the static holder and helpers can reach.
 */
package com.weldero.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanberio.bean.ChatBean;
import com.weldero.ui.control.CenterAlignImageSpan;
import com.weldero.ui.module.UserInfoModle;
import com.weldero.utils.ResourcesUtils;

import java.util.ArrayList;

/**
 *  聊天消息适配器
 */
public class RecylerChatAdapter extends RecyclerView.Adapter<RecylerChatAdapter.ChatViewHolder> {
   /**
    * Holds the caller's list by reference, not a copy; may be null, which getItemCount treats as
    * empty.
    */
   private ArrayList<ChatBean> chatBeans;
   /**
    * context is static and holds the application context, so it keeps no screen reachable.
    * The static ChatViewHolder relies on it through getId.
    */
   private static  Context context;
    /**
     * Colours are parsed once into statics shared by every adapter instance.
     */
    private static  int USERNAME_COLOR=  Color.parseColor("#9b9b9b");
    private static int CHAT_CONTENT_COLOR =Color.parseColor("#4a4a4a");
    private static  int TEACHER_TITLE_COLOR = Color.parseColor("#f5862d");
    private static int ASSIANT_TITLE_COLOR = Color.parseColor("#1aad19");
    private static int SELF_NAME_COLOR= Color.parseColor("#2782d7");
    protected static int getId(String name){
        return ResourcesUtils.getId(context, name);
    }
    public RecylerChatAdapter(Context context,ArrayList<ChatBean> chatBeans) {
        this.chatBeans = chatBeans;
        RecylerChatAdapter.context = context.getApplicationContext();
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(ResourcesUtils.getLayoutId(context, "chat_item"), null);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder viewHolder, int position) {
        // Every branch below sets info's text, so a recycled holder never keeps the previous row's
        // message.
        ChatBean chatBean = chatBeans.get(position);
        String username = chatBean.getUsername();
        String message = chatBean.getMessage();
        //注意chat冒号后面有空格
        int chatLength = ": ".length();
        if(chatBean.getRole()==1) { //老师
             String title = "老师 t ";
             String userContent =username+": "+message;
             String content = title + userContent;
             // For username "Ann" the content is "老师 t Ann: hi". The title span covers indices 0–2
             // ("老师 "). nameEnd is 3+3+2 = 8, so the grey span covers indices 3–7: the "t", a
             // space and "Ann". ": hi" keeps the default colour.
             SpannableStringBuilder spannableStringBuilder = getColorStringBySetSpanForRole(TEACHER_TITLE_COLOR,content,0,3,username.length()+3+chatLength);
             // The title must keep its placeholder at index 3, since setDividerPoint swaps exactly
             // that character for the drawable.
             setDividerPoint(viewHolder, spannableStringBuilder, 1);
        }else if(chatBean.getRole() ==4) { //助教
            String title = "助教 t ";
            String userContent =username+": "+message;
            String content = title + userContent;
            SpannableStringBuilder spannableStringBuilder = getColorStringBySetSpanForRole(ASSIANT_TITLE_COLOR,content,0,3,username.length()+3+chatLength);
            setDividerPoint(viewHolder, spannableStringBuilder, 4);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(username).append(": ").append(message);
            String uid = chatBean.getUid();
            // A message counts as the viewer's own either by its flag or by a non-empty uid equal
            // to the current user id in UserInfoModle; both give the same blue name.
            if(chatBean.isMyself()){
                // For "Bob: yo" the length is 3+2 = 5, so "Bob: " is coloured and "yo" keeps the
                // row's default colour.
                SpannableStringBuilder spannableStringBuilder = getColorStringBySetSpan(SELF_NAME_COLOR,sb.toString(),username.length()+chatLength);
                viewHolder.info.setText(spannableStringBuilder);
            }else if(!TextUtils.isEmpty(uid)&&uid.equals(UserInfoModle.getModleInstance().getUserID())){
                SpannableStringBuilder spannableStringBuilder = getColorStringBySetSpan(SELF_NAME_COLOR,sb.toString(),username.length()+chatLength);
                viewHolder.info.setText(spannableStringBuilder);
            }else{
                SpannableStringBuilder spannableStringBuilder = getColorStringBySetSpan(USERNAME_COLOR,sb.toString(),username.length()+chatLength);
                viewHolder.info.setText(spannableStringBuilder);
            }
        }
    }
    /**
     * Wraps the coloured text and replaces index 3, the "t" placeholder, with the role's point
     * drawable; any role other than 1 gets the assistant drawable.
     */
    private void setDividerPoint(ChatViewHolder viewHolder,SpannableStringBuilder spannableStringBuilder,int role){
        SpannableString spannableString = new SpannableString(spannableStringBuilder);
        int drawableId;
        if(role ==1) //老师
            drawableId = getDrawableId("teacher_point");
        else //助教
            drawableId = getDrawableId("assient_point");
        // Bounds must be set before the span can measure the drawable; its minimum size keeps the
        // point at its natural size next to the text.
        Drawable drawable= context.getResources().getDrawable(drawableId);
        //调整drawable与文本的对齐
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        CenterAlignImageSpan span = new CenterAlignImageSpan(drawable);
        spannableString.setSpan(span, 3, 4, 1);
        viewHolder.info.setText(spannableString);
    }

    private int getDrawableId(String name) {
        return ResourcesUtils.getDrawableId(context, name);
    }

    @Override
    public int getItemCount() {
        if (chatBeans!=null) {
            return chatBeans.size();
        }
        return 0;
    }

    /**
     * Only swaps the reference; nothing here notifies the RecyclerView, so the caller must do so
     * for the new list to be drawn.
     */
    public void updateDatas(ArrayList<ChatBean> chatBeans) {
        this.chatBeans = chatBeans;
    }

    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView info;
        public ChatViewHolder(View itemView) {
            super(itemView);
            info= itemView.findViewById(getId("info"));
        }
    }
    /**
     * Every item gets the spacing on its left, right and bottom, and only the first item also on
     * top, so neighbouring items are one space apart, not two.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        public SpacesItemDecoration (int space){
            this.space=space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left=space;
            outRect.right=space;
            outRect.bottom = space;
            if (parent.getChildPosition(view)==0) { //当前视图条目位置为0，所以显示首部
                outRect.top=space;
            }
        }
    }

    /**
     * Clears the list object itself, which the caller may still hold; getItemCount then returns 0.
     */
    public void release() {
        chatBeans.clear();
    }
    /**
     * Colours [start, titleEnd) with the role colour and [titleEnd, nameEnd) grey; the exclusive
     * flags keep text inserted at either edge out of the spans.
     */
    private static SpannableStringBuilder getColorStringBySetSpanForRole(int color,String content, int start , int titleEnd, int nameEnd){
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // ForgroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan titleSpan = new ForegroundColorSpan(color);
        builder.setSpan(titleSpan, start, titleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan nameSpan  = new ForegroundColorSpan(USERNAME_COLOR);
        builder.setSpan(nameSpan, titleEnd, nameEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
    /**
     * Colours only the first nameLength characters, starting at index 0.
     */
    private static  SpannableStringBuilder getColorStringBySetSpan(int color,String content,int nameLength){
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // ForgroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan nameSpan  = new ForegroundColorSpan(color); //普通名字
        builder.setSpan(nameSpan, 0, nameLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;

    }
    public void setLandscape(boolean isLandscape) {

    }
}

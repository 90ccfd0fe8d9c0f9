/*
 * Chat list panel: inflates "chat_system", shows a header with room status and head count, and a
 * RecyclerView of ChatBean messages. Every accepted message goes into mAllChatBeans, and those
 * with role 1 or 4 also go into mTeacherChatBeans, while a HashSet rejects beans already stored.
 * The switch points the single adapter at one list or the other. Both addChat forms append, notify
 * the adapter and scroll. The batch form can first clear all stored data for a recall. release
 * empties and nulls the collections and adapter, so methods that touch them must not run
 * afterwards.
 */
package com.weldero.ui.control;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lanberio.bean.ChatBean;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.ScreentUtils;
import com.weldero.ui.adapter.RecylerChatAdapter;
import com.weldero.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 聊天主界面
 */

public class ChatSystemUI extends RelativeLayout {
    private TextView tv_people_counts;     //当前房间人数
    private TextView tv_video_state;               //当前教室状态
    private Switch chatSwitch;
    private RecyclerView rv_chat_view;           //聊天界面
    private View ll_top_container;
    private View ll_empty_container;
    private View rl_view_root;
    private Context context;
    private LinearLayoutManager mChatLayoutManager;
    /**
     * When stored plus incoming messages reach this count, batch addChat calls resetChatSize.
     */
    private static final int MAX_CHAT_COUNT = 1000;
    /**
     * Duplicate detection relies on ChatBean's equals and hashCode; a bean equal to a stored one
     * is dropped from both lists.
     */
    private HashSet<ChatBean> mClearRepeatDatas;
    private ArrayList<ChatBean> mAllChatBeans;
    private ArrayList<ChatBean> mTeacherChatBeans;
    private RecylerChatAdapter mChatAdapter;
    private ImageView iv_state_tips;
    private ImageView iv_people_counts;
    /**
     * Holds the last positive height given to resetAdapterHeight.
     */
    private int recyleViewPortraitHeight=0;
    public ChatSystemUI(Context context) {
        this(context, null);
    }

    public ChatSystemUI(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatSystemUI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * 根据属性名称返回Id
     *
     * @param key
     * @return
     */
    protected  int getId(String key) {
       return ResourcesUtils.getId(context,key);
    }

    private void init() {
        LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutId(context, "chat_system"), this);
        rl_view_root = findViewById(getId("rl_view_root"));
        tv_people_counts = findViewById(getId("tv_people_counts"));
        chatSwitch = findViewById(getId("chatSwitch"));
        rv_chat_view = findViewById(getId("rv_chat_view"));
        ll_top_container = findViewById(getId("ll_top_container"));
        ll_empty_container =  findViewById(getId("ll_empty_container"));
        tv_video_state = findViewById(getId("tv_video_state"));
        iv_state_tips = findViewById(getId("iv_state_tips"));
        iv_people_counts = findViewById(getId("iv_people_counts"));
        initChatView();
        initSwitch();
    }

    private void initSwitch() {
        chatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows only teacher-role messages and unchecked restores the full list,
                // swapping data on the same adapter.
                if (buttonView.isChecked()) {
                    showTeacherChat();
                } else {
                    showAllChat();
                }
            }
        });
    }
    private void showAllChat() {
        mChatAdapter.updateDatas(mAllChatBeans);
        mChatAdapter.notifyDataSetChanged();
        // Scrolls to the last index; a list of size 0 or 1 scrolls to position 0.
        rv_chat_view.scrollToPosition(mAllChatBeans.size() > 1 ? mAllChatBeans.size() - 1 : 0);
    }


    private void showTeacherChat() {
        mChatAdapter.updateDatas(mTeacherChatBeans);
        mChatAdapter.notifyDataSetChanged();
        rv_chat_view.scrollToPosition(mTeacherChatBeans.size() > 1 ? mTeacherChatBeans .size()-1 : 0);
    }
    /**
     * setHasFixedSize lets the RecyclerView skip re-measuring itself when items change. The
     * adapter starts on mAllChatBeans, so the full list shows until the switch is turned on.
     */
    private void initChatView() {
        rv_chat_view.setHasFixedSize(true);
        mChatLayoutManager = new LinearLayoutManager(context);
        rv_chat_view.setLayoutManager(mChatLayoutManager);
        mAllChatBeans = new ArrayList<>();
        mTeacherChatBeans=new ArrayList<>();
        mClearRepeatDatas = new HashSet<>();
        mChatAdapter = new RecylerChatAdapter(context, mAllChatBeans);
        // Adds 7dp of spacing between chat items.
        rv_chat_view.addItemDecoration(new RecylerChatAdapter.SpacesItemDecoration(ScreentUtils.dip2px(getContext(),7)));
        rv_chat_view.setAdapter(mChatAdapter);
        mChatAdapter.notifyDataSetChanged();
    }

    /**
     * 添加聊天信息
     */
    public void addChat(ChatBean chatBean) {
        // The empty-state view is hidden even if the bean turns out to be a duplicate.
        hideChatContentEmptyTips();
        if (resetChatSize(1)) {
            mChatAdapter.notifyDataSetChanged();
        }
        // add returns false for a duplicate, so a repeated bean changes no list and causes no
        // scroll.
        if (mClearRepeatDatas.add(chatBean)) {
            // Roles 1 and 4 also go into the teacher list, so the same object sits in both lists.
            if (chatBean.getRole() == 1||chatBean.getRole()==4) {
                mTeacherChatBeans.add(chatBean);
            }
            mAllChatBeans.add(chatBean);
            mChatAdapter.notifyDataSetChanged();
            rv_chat_view.scrollToPosition(mAllChatBeans.size() > 1 ? mAllChatBeans.size() - 1 : 0);
        }
    }
    /**
     * 隐藏聊天为空提示
     */
    public void hideChatContentEmptyTips(){
        if(ll_empty_container.getVisibility()==VISIBLE){
            ll_empty_container.setVisibility(GONE);
        }
    }
    /**
     *  添加聊天信息
     */
    public void addChat(ArrayList<ChatBean> chatBeenList,boolean addToHeader){
        addChat(chatBeenList,addToHeader,false);
    }
    /**
     * 添加聊天信息
     */
    public void addChat(ArrayList<ChatBean> chatBeens,boolean addToHeader,boolean isRecall) {
        hideChatContentEmptyTips();
        // Both branches append at the end of the lists; addToHeader only picks which size check
        // runs.
        if (addToHeader) {
            if (resetChatSize(chatBeens.size())) {
                mChatAdapter.notifyDataSetChanged();
            }
        }else {
            if((mAllChatBeans.size()+chatBeens.size())>=MAX_CHAT_COUNT){
                resetChatSize(mAllChatBeans.size());
            }
            // A recall batch of more than one bean replaces the history: the set and both lists
            // are cleared, so the beans are re-added even if seen before. For example, 50 stored
            // plus a recall of 30 leaves 30. A one-bean recall is appended normally.
            if(chatBeens.size()> 1 && isRecall){
                mClearRepeatDatas.clear();
                mAllChatBeans.clear();
                mTeacherChatBeans.clear();
            }
        }
        // Filters the batch through the set, keeping order and dropping both stored beans and
        // repeats within the batch, e.g. [a, b, a] with a already stored gives [b].
        ArrayList<ChatBean> added = new ArrayList<>();
        for (ChatBean bean : chatBeens) if (mClearRepeatDatas.add(bean)) added.add(bean);
        chatBeens = added;
        // Runs only when the set accepted at least one bean from the batch; only those are listed.
        if (!chatBeens.isEmpty()) {
            for (int i = 0; i < chatBeens.size(); i++) {
                ChatBean chatBean = chatBeens.get(i);
                if (chatBean.getRole() == 1||chatBean.getRole()==4) {
                    mTeacherChatBeans.add(chatBean);
                }
            }
            mAllChatBeans.addAll(chatBeens);
            mChatAdapter.notifyDataSetChanged();
            rv_chat_view.scrollToPosition(mAllChatBeans.size() > 1 ? mAllChatBeans.size() - 1 : 0);
        }
    }

    /**
     * 更新房间学生数量
     * @param roomStudentCounts
     */
    public void setRoomStudentCounts(int roomStudentCounts){
        // Concatenating with "" passes text; setText with a bare int would be read as a string
        // resource id.
        tv_people_counts.setText(roomStudentCounts+"");
    }
    /**
     * After this, getAllChatSize, the switch and addChat would hit null collections or a null
     * adapter.
     */
    public void release(){
        if(mChatAdapter!=null){
            mChatAdapter.release();
            mChatAdapter = null;
        }
        if(mAllChatBeans!=null){
            mAllChatBeans.clear();
            mAllChatBeans= null;
        }
        if(mTeacherChatBeans!=null){
            mTeacherChatBeans.clear();
            mTeacherChatBeans = null;
        }
        if(mClearRepeatDatas!=null){
            mClearRepeatDatas.clear();
            mClearRepeatDatas = null;
        }
        if(context!=null){
            context = null;
        }
    }
    /**
     * 调整聊天列表高度
     *
     * @param height
     * @param landHeight
     */
    public void resetAdapterHeight(int height,int landHeight){
        // Only positive heights are applied to the list and remembered; zero or negative leaves
        // the layout unchanged.
        if(height>0){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rv_chat_view.getLayoutParams();
            layoutParams.height =   height;
            this.recyleViewPortraitHeight = height;
            rv_chat_view.setLayoutParams(layoutParams);
        }
    }
    private boolean resetChatSize(int increaseSize){
        return false;
    }
    /**
     * 根据屏幕旋转情况更新聊天UI
     *
     * @param isLandscape
     * @param isVideoRoom
     */
    public void updateUiByrientation(boolean isLandscape, boolean isVideoRoom) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rv_chat_view.getLayoutParams();
        // Both orientations place the list below the top bar with a 10dp top margin and no bottom
        // margin; addRule with 0 removes the ALIGN_PARENT_BOTTOM rule.
        layoutParams.addRule(RelativeLayout.BELOW, getId("ll_top_container"));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        layoutParams.topMargin = CommonUtils.dp2px(context, 10);
        rl_view_root.setBackgroundColor(Color.parseColor("#eeeef2"));
        layoutParams.bottomMargin = 0;
        // Landscape hides the status dot and status text.
        if(isLandscape){
            iv_state_tips.setVisibility(GONE);
            tv_video_state.setVisibility(GONE);
        }else{
            iv_state_tips.setVisibility(VISIBLE);
            tv_video_state.setVisibility(VISIBLE);
        }
        rv_chat_view.setLayoutParams(layoutParams);
        // The adapter is told the orientation, then rebinds every row so item layouts follow it.
        mChatAdapter.setLandscape(isLandscape);
        mChatAdapter.notifyDataSetChanged();
    }
    private int getDrawableId(String name){
        return ResourcesUtils.getDrawableId(context,name);
    }
    /**
     * Live shows a red dot, the "live" text and the head count; replay shows a blue dot and hides
     * the count.
     */
    public void updateUiByRoomType(boolean isLive,boolean canShow) {
        if(isLive){
            iv_state_tips.setBackgroundResource(getDrawableId("chat_red_point"));
            tv_video_state.setText("正在直播");
            tv_people_counts.setVisibility(VISIBLE);
            iv_people_counts.setVisibility(VISIBLE);
            tv_video_state.setTextColor(Color.parseColor("#ef5821"));
        }else{
            iv_state_tips.setBackgroundResource(getDrawableId("chat_blue_point"));
            tv_video_state.setText("在线回放");
            tv_video_state.setTextColor(Color.parseColor("#00a2ff"));
            tv_people_counts.setVisibility(GONE);
            iv_people_counts.setVisibility(GONE);
        }
    }
    /**
     * Overwrites the status text until the next updateUiByRoomType call.
     */
    public void updateText(String text){
        tv_video_state.setText(text);
    }
    /**
     * Counts the full list, whichever filter the switch has selected.
     */
    public int getAllChatSize(){
        return mAllChatBeans.size();
    }
}

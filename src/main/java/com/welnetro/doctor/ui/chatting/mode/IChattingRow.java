/*
 * Contract for a chat row type: report its view type, create or reuse its row view, and bind one
 * message into a holder at a list position.
 */
package com.welnetro.doctor.ui.chatting.mode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welnetro.doctor.ui.chatting.holder.BaseHolder;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * 描述:会话界面
 */
public interface IChattingRow {

    public abstract int getChatViewType();

    public abstract void buildChattingBaseData(Context context,
            BaseHolder baseHolder, ECMessage detail, int position, boolean showCole);

    public abstract View buildChatView(LayoutInflater inflater, View convertView);
}

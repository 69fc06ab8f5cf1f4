/*
 * Shows a chat conversation as a list, one row per ChatModel, inflated from item_chats. Each row
 * is aligned by isOwnMessage (1 sends it to the right, 0 to the left) and styled by message_typ:
 * type 1 hides the message text and leaves only the time, while any other type shows the text in a
 * coloured bubble. Binding reads the shared data list by position, and getItemCount uses the same
 * list.
 */
package com.solrorex.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.object.ChatModel;

import java.util.ArrayList;

public class ChatAdapter  extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {
    Context context;
    /**
     * The caller's list is held by reference, so later changes to it appear only after the caller
     * notifies the adapter.
     */
    ArrayList<ChatModel> data;
    String uid;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView message, time;
        /**
         * llMain is the row block that gets aligned inside its parent, and llMessage is the inner
         * bubble that gets padding and a background.
         */
        LinearLayout llMain, llMessage;
        public ViewHolder(View view) {
            super(view);
            message = view.findViewById(R.id.tv_message);
            time = view.findViewById(R.id.tv_time);
            llMain = view.findViewById(R.id.ll_Main);
            llMessage = view.findViewById(R.id.ll_message);
        }
    }

    public ChatAdapter(Context context, ArrayList<ChatModel> data, String uid) {
        this.context = context;
        this.data = data;
        this.uid=uid;
    }

    @Override
    public ChatAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; passing
        // the parent still lets the layout's root params resolve.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chats, parent, false);
        return new ChatAdapter.ViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(ChatAdapter.ViewHolder holder, final int position) {
        // Any exception while binding is printed, and the row keeps whatever a recycled view last
        // showed.
        try {
            final ChatModel chatModel = data.get(position);


            // Only the values 1 and 0 are handled; any other value sets nothing, so a recycled row
            // keeps its previous alignment and text.
            if (chatModel.isOwnMessage == 1) {
                // For type 1 the message text is set but hidden with GONE, so only the time takes
                // up space in the row.
                if(chatModel.message_typ==1){
                    LinearLayout.LayoutParams params;
                    // Fresh params are built on every bind so that alignment from a recycled row
                    // never carries over.
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.RIGHT;
                    params.setMargins(5, 5, 5, 5);
                    // setMargins and setPadding take raw pixels, not dp, so these spacings change
                    // size with screen density.
                    holder.llMessage.setPadding(20,16 ,12,16);
                    holder.llMain.setLayoutParams(params);
                    holder.message.setVisibility(View.GONE);
                    holder.message.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.time.setText(chatModel.datetime);
                    holder.message.setText(chatModel.message);
                }else{
                    LinearLayout.LayoutParams params;
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.RIGHT;
                    params.setMargins(5, 5, 5, 5);
                    holder.llMessage.setPadding(20,16 ,12,16);
                    holder.llMain.setLayoutParams(params);
                    // Own text messages get this bubble with white text, and the other side gets
                    // the white bubble with black text.
                    holder.llMessage.setBackgroundResource(R.drawable.round_corner_button);
                    holder.message.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setText(chatModel.message);
                    holder.time.setText(chatModel.datetime);
                }

            } else if (chatModel.isOwnMessage == 0) {
                if(chatModel.message_typ==1){
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.LEFT;
                    params.setMargins(5, 5, 5, 5);
                    holder.llMessage.setPadding(20,16 ,12,16);
                    holder.llMain.setLayoutParams(params);
                    holder.message.setVisibility(View.GONE);
                    holder.message.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.time.setText(chatModel.datetime);
                    holder.message.setText(chatModel.message);
                }
                else{
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.LEFT;
                    params.setMargins(5, 5, 5, 5);
                    holder.llMessage.setPadding(20,16 ,12,16);
                    holder.llMain.setLayoutParams(params);
                    holder.llMessage.setBackgroundResource(R.drawable.round_corner_button_white);
                    holder.message.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setText(chatModel.message);
                    holder.time.setText(chatModel.datetime);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // The row count always matches the current size of the shared list.
        return data.size();
    }
}

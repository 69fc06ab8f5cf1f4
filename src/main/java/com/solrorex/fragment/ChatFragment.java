/*
 * Shows the message thread of one support ticket and lets the user add to it. manageIntents parses
 * the ticket from the arguments, and onCreateView reads the sender identity and role from
 * preferences. onViewCreated binds the views, wires the send button and loads the thread with
 * getMessages. The shared messages list backs the ChatAdapter: getMessages replaces its contents,
 * while sendMessage and the broadcast receiver (registered between onResume and onPause) each
 * append one message through addMessage. Both server calls read an ack flag before using the
 * result.
 */
package com.solrorex.fragment;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.adapter.ChatAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.ChatModel;
import com.solrorex.object.SupportModel;
import com.solrorex.utils.LogUtils;
import com.solrorex.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Message thread of one support ticket (argument "chatModel", a SupportModel as JSON). Loads and
 * sends messages as the logged-in customer (uid) or employee (eid), and appends chat pushes for
 * this ticket while shown.
 */
public class ChatFragment extends BaseFragment {

    /**
     * Role strings sent to the server with each call, telling it whether senderId is a customer
     * uid or an employee eid.
     */
    private static final String ETYPE_CUSTOMER = "customer";
    private static final String ETYPE_EMPLOYEE = "employee";

    private MyPreferences myPreferences;
    private RecyclerView rvChat;
    private ProgressBar progressBar;
    private TextView tvSubject;
    private EditText etMessage;
    private Button btnSend;
    private ChatAdapter chatAdapter;
    private SupportModel supportModel;
    private String senderId, etype;
    private BroadcastReceiver receiver;
    /**
     * Handed to ChatAdapter once and then only changed in place, each change followed by a notify
     * call so the adapter stays in step.
     */
    private ArrayList<ChatModel> messages = new ArrayList<>();
    /**
     * Captures List<ChatModel> for Gson, which cannot recover the element type from a raw List.
     */
    private Type chatType = new TypeToken<List<ChatModel>>() {
    }.getType();

    public static ChatFragment getInstance() {
        return new ChatFragment();
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
        if (getArguments() != null) {
            // supportModel stays null when there are no arguments. initViews, the receiver and
            // both requests all dereference it.
            supportModel = new Gson().fromJson(getArguments().getString("chatModel"), SupportModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        myPreferences = new MyPreferences(getActivity());
        // An employee id takes priority: if eid is set the fragment speaks as employee. Otherwise
        // it falls back to uid as customer, even when uid is empty too.
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))) {
            senderId = myPreferences.getPreferences(MyPreferences.eid);
            etype = ETYPE_EMPLOYEE;
        } else {
            senderId = myPreferences.getPreferences(MyPreferences.uid);
            etype = ETYPE_CUSTOMER;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListeners();
        if (GlobalElements.isConnectingToInternet(getActivity())) {
            getMessages();
        } else {
            GlobalElements.showDialog(getActivity());
        }
    }

    private void initViews(View view) {
        rvChat = view.findViewById(R.id.rvChat);
        progressBar = view.findViewById(R.id.pbLoading);
        tvSubject = view.findViewById(R.id.tvSubject);
        etMessage = view.findViewById(R.id.etMessage);
        btnSend = view.findViewById(R.id.btnSend);

        // Requires supportModel to have been set from the arguments before the view is created.
        tvSubject.setText(supportModel.subject);

        chatAdapter = new ChatAdapter(getActivity(), messages, senderId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Stacking from the end keeps a short thread at the bottom of the screen and matches the
        // scrollToPosition calls that follow each update.
        layoutManager.setStackFromEnd(true);
        rvChat.setLayoutManager(layoutManager);
        rvChat.setAdapter(chatAdapter);
    }

    private void setListeners() {
        btnSend.setOnClickListener(view -> {
            String message = etMessage.getText().toString().trim();
            // The text is trimmed first, so a message of only spaces counts as empty and gets an
            // inline error instead of being sent.
            if (Validation.isNullOrEmpty(message)) {
                etMessage.setError("Please enter message");
            } else if (GlobalElements.isConnectingToInternet(getActivity())) {
                sendMessage(message);
            } else {
                GlobalElements.showDialog(getActivity());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created on each resume and dropped on each pause, so pushes reach the
        // thread only while the fragment is in the foreground.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The broadcast action is shared by all tickets, and extras for any other
                    // ticket id are ignored. A missing id extra makes equals return false, so it
                    // also ends here.
                    if (!supportModel.id.equals(intent.getStringExtra("support_ticket_id")))
                        return;
                    ChatModel chatModel = new ChatModel();
                    // These extras arrive as strings and are parsed to int. A missing or
                    // non-numeric value throws, the catch below swallows it, and the message is
                    // not added.
                    chatModel.id = Integer.parseInt(intent.getStringExtra("id"));
                    chatModel.isOwnMessage = Integer.parseInt(intent.getStringExtra("isOwnMessage"));
                    chatModel.message_typ = Integer.parseInt(intent.getStringExtra("message_type"));
                    chatModel.message = intent.getStringExtra("message");
                    chatModel.datetime = intent.getStringExtra("datetime");
                    // Taken from the local ticket rather than the extra; the check above has
                    // already shown the two are equal.
                    chatModel.support_ticket_id = supportModel.id;
                    addMessage(chatModel);

                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Removes the system notification for this push, since its message is now on
                    // screen; a missing extra gives id 0.
                    nm.cancel(intent.getIntExtra("notificationId", 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.solrorex.Firebase");
        // From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
        // limits it to broadcasts sent from inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onPause() {
        // The null check stops a pause without a matching resume from unregistering a receiver
        // that is not registered, which would throw.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onPause();
    }

    private void addMessage(ChatModel chatModel) {
        messages.add(chatModel);
        // Notifying a single insertion at the new last index rebinds only the added row instead of
        // the whole list.
        chatAdapter.notifyItemInserted(messages.size() - 1);
        rvChat.scrollToPosition(messages.size() - 1);
    }

    private void getMessages() {
        try {
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> {
                    progressBar.setVisibility(View.VISIBLE);
                    rvChat.setVisibility(View.GONE);
                });

            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            // Arguments go in sender, ticket, role order; senderId and etype come from
            // onCreateView.
            Call<ResponseBody> call = request.getMessage(senderId, supportModel.id, etype);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                rvChat.setVisibility(View.VISIBLE);
                            });
                        String jsonResponse = response.body().string();
                        JSONObject json = new JSONObject(jsonResponse);
                        LogUtils.e(jsonResponse);
                        // Cleared before the ack check, so a reply with an ack other than 1 shows
                        // an empty thread rather than stale messages.
                        messages.clear();
                        if (json.getInt("ack") == 1) {
                            messages.addAll(new Gson().fromJson(json.getJSONArray("result").toString(), chatType));
                        }
                        chatAdapter.notifyDataSetChanged();
                        // Skipped for an empty list, where size minus one would be -1.
                        if (!messages.isEmpty())
                            rvChat.scrollToPosition(messages.size() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            // On failure the list stays hidden rather than showing earlier
                            // messages.
                            rvChat.setVisibility(View.GONE);
                        });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendMessage(String message) {
        try {
            // Not cancelable, so the user cannot send again until this request ends; both
            // callbacks dismiss it.
            final ProgressDialog pd = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            pd.setTitle("Please Wait");
            pd.setMessage("Sending");
            pd.setCancelable(false);
            pd.show();
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.sendMessage(senderId, message, etype, supportModel.id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        pd.dismiss();
                        String jsonResponse = response.body().string();
                        JSONObject json = new JSONObject(jsonResponse);
                        LogUtils.e(jsonResponse);
                        if (json.getInt("ack") == 1) {
                            etMessage.setText("");
                            GlobalElements.hideKeyboard(getActivity(), etMessage);
                            // Appends the message the server returns in result rather than the
                            // local text, so the row carries whatever fields the server fills in.
                            addMessage(new Gson().fromJson(json.getJSONObject("result").toString(), ChatModel.class));
                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    pd.dismiss();
                    if (getActivity() != null)
                        ToastUtils.makeToast(getActivity(), "Message not sent");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

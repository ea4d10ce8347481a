/*
 * Shows one dialog in two modes, chosen by loginTime. In connect mode the typed Snapchat id is
 * handed to the caller's callback and no request is made here. In remove mode the dialog is
 * retitled, the input is hidden, and removeSocial posts type "snapchat" to the server. On success,
 * the local login is cleared and the icon and counter label passed in by the caller are updated.
 * Tapping the dimmed backdrop closes the dialog; tapping the card does not.
 */
package com.jalrera.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrera.asyncTask.AsyncTaskCallback;
import com.jalrera.asyncTask.PostDataAsyncTask;
import com.jalrera.fragment.HomeFragment;
import com.jalrera.helper.PreferenceHelper;
import com.jalrera.model.ResultEntity;
import com.lens.add.R;

import org.json.JSONException;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class DialogSnapChat extends Dialog {
    private LinearLayout parentLayout;
    private LinearLayout childLayout;
    EditText etSnapChatId;
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvConnect;

    Context context;
    private boolean loginTime;
    private AsyncTaskCallback<String> callback;
    private ImageView ivSnapChat;
    private TextView tvConnected;
    public DialogSnapChat(@NonNull Context context,boolean loginTime,ImageView ivSnapChat,TextView tvConnected,AsyncTaskCallback<String> callback) {
        super(context);
        this.context=context;
        this.callback=callback;
        this.loginTime=loginTime;
        this.ivSnapChat=ivSnapChat;
        this.tvConnected=tvConnected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_snapchat);
        setCanceledOnTouchOutside(true);
        getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        init();
    }

    private void init() {
       parentLayout=findViewById(R.id.parentLayout);
        childLayout=findViewById(R.id.childLayout);
        etSnapChatId=findViewById(R.id.tvSnapChatId);
        tvTitle=findViewById(R.id.tvTitle);
        tvMessage=findViewById(R.id.tvMessage);
        tvConnect=findViewById(R.id.tvConnect);

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The empty listener makes the card consume its own taps, so they never reach
        // parentLayout's dismiss.
        childLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // When loginTime is true, the layout's default connect texts are kept and the button
        // submits the typed id. Otherwise every text is switched to removal.
        if(loginTime){
            tvConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSnapChatID();
                }
            });
        }else{
            childLayout.requestLayout();
            tvTitle.setText("Remove Snapchat");
            tvConnect.setText("REMOVE");
            tvMessage.setText("Do you wish to disconnect your Snapchat account?");
            // Remove mode needs no id, so the input is removed from the layout.
            etSnapChatId.setVisibility(View.GONE);
            tvConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSocial("snapchat");
                }
            });
        }
    }


    private void updateSnapChatID() {
        String snapChatID=etSnapChatId.getText().toString();
        // An empty id only shows a toast and keeps the dialog open. A non-empty id goes to the
        // callback first, and the dialog is dismissed after the callback returns.
        if(snapChatID!=null&&!snapChatID.equalsIgnoreCase("")){
            callback.execute(snapChatID);
            dismiss();
        }else{
            Toast.makeText(context,"Enter your snapchat id",Toast.LENGTH_LONG).show();
        }
    }

    private void removeSocial(String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only the service type is sent; the server is left to identify which account to
            // unlink.
            jsonObject.put("type", type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint comes from the removeSocial string resource and is posted with the JSON
        // body by PostDataAsyncTask.
        String url = context.getResources().getString(R.string.removeSocial);

        PostDataAsyncTask postDataAsyncTask = new PostDataAsyncTask(context, false, url, jsonObject, new AsyncTaskCallback<ResultEntity>() {
            @Override
            public void execute(ResultEntity data) {
                // A "success" answer clears the local Snapchat login and greys the icon; any other
                // keeps them, as the server keeps the link. Either closes the dialog. With
                // HomeFragment.count at 3 the label reads "2 accounts connected", and the shared
                // counter is not changed.
                if(data!=null&&data.getStatus().equals("success")){
                    PreferenceHelper.logoutSnapChat(context);
                    ivSnapChat.setImageResource(R.drawable.snapchat_grey_icon);
                    int count=HomeFragment.count-1;
                    tvConnected.setText(count+" accounts connected");
                }
                dismiss();
            }
        });
        postDataAsyncTask.execute();
    }

}

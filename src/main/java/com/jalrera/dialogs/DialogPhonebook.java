/*
 * Lets the user save a mobile number and an email for the phone book link, and shows whether that
 * link is on. init fills both fields from PreferenceHelper, and the update button joins the two
 * values into one socialId that updateUserProfile posts with type "phoneBook". On a "success"
 * answer the returned profile is saved. isConnected is checked before and after that save, and the
 * counter label and icon passed in by the caller are then updated from HomeFragment.count. Tapping
 * the dimmed area around the card closes the dialog.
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

public class DialogPhonebook extends Dialog {

    private LinearLayout parentLayout;
    private LinearLayout childLayout;
    private EditText etPhoneNumber;
    private EditText etEmail;
    private TextView tvUpdate;

    private Context context;
    private ImageView ivPhoneBook;
    private TextView tvConnected;

    public DialogPhonebook(@NonNull Context context, ImageView ivPhoneBook, TextView tvConnected) {
        super(context);
        this.context = context;
        this.ivPhoneBook=ivPhoneBook;
        this.tvConnected=tvConnected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The animation is set on the window attributes before the content is built. The no-title
        // feature is requested before setContentView, which Android requires for
        // requestWindowFeature.
        getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_phonebook);
        // At full-screen size with a transparent background, parentLayout covers the whole window
        // as the backdrop. Nothing lies outside the window, so closing on an outside tap is
        // switched off and parentLayout's listener dismisses instead.
        getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);
        init();
    }

private void init(){
    parentLayout=findViewById(R.id.parentLayout);
    childLayout=findViewById(R.id.childLayout);
    etPhoneNumber=findViewById(R.id.etPhoneNumber);
    etEmail=findViewById(R.id.etEmail);
    tvUpdate=findViewById(R.id.tvUpdate);
    // The secondary email wins when it is saved and non-empty; otherwise the primary email is
    // shown.
    if(PreferenceHelper.getSecondaryEmail(context)!=null&&!PreferenceHelper.getSecondaryEmail(context).equals("")){
        etEmail.setText(PreferenceHelper.getSecondaryEmail(context));
    }else{
        etEmail.setText(PreferenceHelper.getEmail(context));
    }
    // "0" marks a missing number, so in that case the field is left empty.
    if(PreferenceHelper.getMobileNo(context)!=null&&!PreferenceHelper.getMobileNo(context).equals("0")){
        etPhoneNumber.setText(PreferenceHelper.getMobileNo(context));
    }

    tvUpdate.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Empty fields are sent as "0", the same marker used for a missing number. With only
            // the email x filled in, userID is "x,0".
            String emailId="0";
            if(etEmail.getText().toString()!=null&&!etEmail.getText().toString().equals("")){
                emailId=etEmail.getText().toString();
            }
            String mobileNo="0";
            if(etPhoneNumber.getText().toString()!=null&&!etPhoneNumber.getText().toString().equals("")){
                mobileNo=etPhoneNumber.getText().toString();
            }
            String userID=emailId+","+mobileNo;
            updateUserProfile(userID,"phoneBook");

        }
    });

    parentLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    });

    // The empty listener makes the card clickable, so the card consumes its own taps and they
    // never reach parentLayout, which would dismiss the dialog.
    childLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    });
}

    /**
     * The phone book counts as connected only when both a mobile number other than "0" and a
     * secondary email are saved.
     */
    public static boolean isConnected(Context context){
        return PreferenceHelper.getMobileNo(context)!=null&&!PreferenceHelper.getMobileNo(context).equalsIgnoreCase("0")&&PreferenceHelper.getSecondaryEmail(context)!=null&&!PreferenceHelper.getSecondaryEmail(context).equalsIgnoreCase("");
    }

    private void updateUserProfile(String socialID,String type) {
        // socialId carries the joined email and number. A JSONException here is only logged, and
        // the request is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("socialId", socialID);
            jsonObject.put("type",type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = context.getResources().getString(R.string.socialLoginApi);

        PostDataAsyncTask postDataAsyncTask = new PostDataAsyncTask(context, false, url, jsonObject, new AsyncTaskCallback<ResultEntity>() {
            @Override
            public void execute(ResultEntity data) {
                // The server's message is toasted for every answer. Only a "success" status saves
                // data, updates the label and closes the dialog, so after a failure the fields
                // stay open for another try.
                Toast.makeText(context, data.getMessage(),Toast.LENGTH_LONG).show();
                if (data.getStatus().equals("success")) {
                    // Whether HomeFragment.count holds the phone book already, read before the save.
                    boolean counted=isConnected(context);
                    PreferenceHelper.saveProfileData(context, data.getUserData());
                    // This reads the preferences that saveProfileData just wrote, so that call has
                    // to come first.
                    if(isConnected(context)){
                        // With HomeFragment.count at 3 and the phone book not counted yet, the
                        // label reads "4 accounts connected"; the else branch takes one off only
                        // when it was counted. HomeFragment.count itself is not changed here.
                        int count=HomeFragment.count;
                        if(!counted) count=count+1;
                        tvConnected.setText(count+" accounts connected");
                        ivPhoneBook.setImageResource(R.drawable.phonebook);
                    }else{
                        int count=counted?HomeFragment.count-1:HomeFragment.count;
                        tvConnected.setText(count+" accounts connected");
                        ivPhoneBook.setImageResource(R.drawable.phonebook_grey);
                    }

                    dismiss();
                }
            }
        });
        postDataAsyncTask.execute();
    }
}

/*
 * Full-screen confirmation dialog that reports true to its callback when the confirm view is
 * tapped, and otherwise just closes. Taps on the outer layout dismiss it, while taps on the inner
 * card are consumed and do nothing.
 */
package com.jalrera.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrera.asyncTask.AsyncTaskCallback;
import com.lens.add.R;

public class DialogDeleteFriend extends Dialog {

    Context context;
    private LinearLayout parentLayout, childLayout;
    private TextView tvConnect;
    private AsyncTaskCallback<Boolean> callback;

    public DialogDeleteFriend(@NonNull Context context, AsyncTaskCallback<Boolean> callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        // Must run before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delete_friend);
        setCanceledOnTouchOutside(true);
        // The window fills the screen with a transparent background, so parentLayout is the
        // tappable area outside the card.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        init();

    }

    private void init() {
        parentLayout = findViewById(R.id.parentLayout);
        childLayout = findViewById(R.id.childLayout);
        tvConnect = findViewById(R.id.tvConnect);
        tvConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback only ever receives true; closing by any other path never calls it.
                callback.execute(true);
                dismiss();
            }
        });

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The empty listener consumes taps on the card so they do not reach parentLayout.
        childLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}

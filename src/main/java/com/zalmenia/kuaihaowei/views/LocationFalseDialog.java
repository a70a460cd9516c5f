/*
 * Builds a wrap-content dialog from the dialog_locationfalse layout. Clicking its
 * tv_shoudongdingwei view starts MyLocationActivity for a result from the given activity. The
 * dialog stays cancelable by default. Clicking does not dismiss it, so the caller must do that.
 */
package com.zalmenia.kuaihaowei.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.activity.MyLocationActivity;

public class LocationFalseDialog {

    public static Dialog getDialog(final Activity activity) {
        // The layout is inflated with the application context, while the dialog itself is built
        // with the activity.
        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        View v = inflater.inflate(R.layout.dialog_locationfalse, null);// 得到加载view
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.layout_locationdialog);// 加载布局
        TextView textView= (TextView) v.findViewById(R.id.tv_shoudongdingwei);
        textView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(activity,MyLocationActivity.class);
                // The result reaches the given activity's onActivityResult with request code 123,
                // which it must check for.
                activity.startActivityForResult(intent,123);
            }
        });
        Dialog dialog=new Dialog(activity, R.style.MyDialogStyle);
        dialog.setContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        return dialog;
    }


}

/*
 * Runs the profile page, which decides from the "phone" value in the "user" preferences whether to
 * show a login button or the stored phone number. The address and voucher entries open their
 * screens only when a phone is stored; otherwise they open LoginActivity for a result. initViews
 * runs on create, on every resume and after a RESULT_OK return, so it re-reads preferences and
 * re-binds listeners each time. The service row opens a call dialog.
 */
package com.zalmenia.kuaihaowei.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.util.DensityUtil;

/**
 * 个人主页
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvMyJuan,tvMyAddress,tvMyComment,tvUserhead;
    private RelativeLayout tvCall;
    private Button btnSet,btnLogin;
    /**
     * One request code is shared by the settings and login launches, so onActivityResult cannot
     * tell which screen returned.
     */
    private int REQUESTCODE = 1; 
    private SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        initViews();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Re-running initViews here picks up a phone stored while another screen was in front.
        initViews();
    }
    
    private void initViews() {
    	
    	Button btnBack = (Button) findViewById(R.id.btn_back);
    	btnBack.setOnClickListener(this);
		
    	btnSet = (Button) findViewById(R.id.btn_set);
    	btnLogin = (Button) findViewById(R.id.btn_login);
    	
		tvUserhead = (TextView) findViewById(R.id.tv_userhead);
		// Index 1 is the top drawable, so the layout must give this view one; it is resized to 80
		// dp square.
		Drawable d = tvUserhead.getCompoundDrawables()[1];
		// setCompoundDrawables draws using the drawable's own bounds, so those bounds must be set
		// first or the icon has no size.
		d.setBounds(0,0,DensityUtil.dip2px(getApplicationContext(), 80),DensityUtil.dip2px(getApplicationContext(), 80));
		tvUserhead.setCompoundDrawablePadding(10);
		tvUserhead.setCompoundDrawables(null, d,null,null);
		
		tvMyAddress = (TextView) findViewById(R.id.tv_myaddress);
		handleImage(tvMyAddress);
		
		tvMyJuan = (TextView) findViewById(R.id.tv_myjuan);
		handleImage(tvMyJuan);
		
		tvMyComment = (TextView) findViewById(R.id.tv_mycomment);
		tvCall = (RelativeLayout) findViewById(R.id.tv_call);
		
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		String phone = preferences.getString("phone", null);
		// A missing or empty phone means logged out: the login button is shown and the user header
		// is hidden.
		if(TextUtils.isEmpty(phone)){
		    btnLogin.setVisibility(View.VISIBLE);
		    tvUserhead.setVisibility(View.GONE);
		}else{
		    btnLogin.setVisibility(View.GONE);
		    tvUserhead.setVisibility(View.VISIBLE);
		    tvUserhead.setText(phone);
		}
		btnSet.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		tvCall.setOnClickListener(this);
		tvMyJuan.setOnClickListener(this);
		tvMyAddress.setOnClickListener(this);
		tvMyComment.setOnClickListener(this);
	}
    
    /**
     * Resizes the left (index 0) and right (index 2) drawables to 20 dp squares and drops top and
     * bottom, so both side drawables must exist in the layout.
     */
    private void handleImage(TextView v){
    	Drawable left = v.getCompoundDrawables()[0];
		Drawable right = v.getCompoundDrawables()[2];
		left.setBounds(0,0,DensityUtil.dip2px(getApplicationContext(), 20),DensityUtil.dip2px(getApplicationContext(), 20));
		right.setBounds(0,0,DensityUtil.dip2px(getApplicationContext(), 20),DensityUtil.dip2px(getApplicationContext(), 20));
		v.setCompoundDrawables(left, null, right, null);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.btn_set:
            // Settings is started for a result too; the page refreshes only if it returns
            // RESULT_OK.
            startActivityForResult(new Intent(this, SetActivity.class),REQUESTCODE);
            break;
        case R.id.btn_back:
    		finish();
    		break;
        case R.id.btn_login:
            startActivityForResult(new Intent(this, LoginActivity.class),REQUESTCODE);
            break;
		case R.id.tv_myaddress:
			SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
			String phone = preferences.getString("phone", null);
            // Login gate: with no stored phone, the user goes to login first and the page
            // refreshes after a successful return; the address screen is not opened automatically.
            if(TextUtils.isEmpty(phone)){
                startActivityForResult(new Intent(this, LoginActivity.class),REQUESTCODE);
            }else{
                startActivity(new Intent(this, MyAddressActivity.class));
            }
			break;
        case R.id.tv_myjuan:
            SharedPreferences preferences1 = getSharedPreferences("user", Context.MODE_PRIVATE);
            String phone1 = preferences1.getString("phone", null);
            if(TextUtils.isEmpty(phone1)){
                startActivityForResult(new Intent(this, LoginActivity.class),REQUESTCODE);
            }else{
                startActivity(new Intent(this, MyVoucherActivity.class));
            }
            break;
        case R.id.tv_call:
			showPhoneDialog();
			break;
        default:
            break;
		}
	}
	
	private void showPhoneDialog() {
		new AlertDialog.Builder(this)
			.setTitle("客服电话")
			.setMessage("400-000-0000")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_CALL dials at once instead of opening the dialer, which on Android
					// needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ "4000000000"));
                    startActivity(intent);
				}
			})
			.show();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes only on RESULT_OK with this request code, which LoginActivity sets after a
		// reply with code "0".
		if(resultCode == RESULT_OK && requestCode==REQUESTCODE){
			initViews();
		}
	}
   
    
}

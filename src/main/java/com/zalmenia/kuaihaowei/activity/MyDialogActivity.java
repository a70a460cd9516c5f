/*
 * Shows a single-choice list passed in by the caller and returns the chosen row's index. The
 * caller sends extras position (the initial selection), tag (which key of each row map to display)
 * and list (a serializable list of maps). CustomAdapter holds the selection: row taps update it,
 * and submit reads it. Submit with a selection of -1 shows a toast; otherwise the index goes back
 * with RESULT_OK.
 */
package com.zalmenia.kuaihaowei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.adapter.CustomAdapter;

import java.util.List;
import java.util.Map;

/**
 * 自定义Dialog
 */
public class MyDialogActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button btnCancel,btnSubmit;
    private ListView listView;
    private CustomAdapter adapter;
    private List<Map<String, String>> dataList;     // 数据
    private int tag;                                // 标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_menu);

        /**
         * 传值
         */
        Bundle bundle = getIntent().getExtras();

        // The caller must send extras. getInt returns 0 for an absent key, so a missing position
        // preselects row 0, and a missing tag matches no case in getNamed.
        int selectPosition  = bundle.getInt("position");        // 初始选择
        tag         = bundle.getInt("tag");               // 标识
        dataList    = (List<Map<String, String>>) bundle.getSerializable("list");   // 数据

        initViews();

        // 自定义adapter
        adapter = new CustomAdapter(dataList, this, selectPosition, getNamed());
        listView.setAdapter(adapter);

    }

    /**
     * 获取命名
     * @return 列表项中要显示的键名
     */
    private String getNamed() {
        // Maps tag to a display key: 1 gives name; 3 and 10 give date; 5 gives districtname; 6
        // gives zitiname. For 2 and 4 the key is name when servicetype is 1 and showtime
        // otherwise. Any other tag returns null.
        String named = null;
        switch(tag) {
            case 1:
                named = "name";
                break;
            case 2:
                if (servicetype == 1) {
					named = "name";
				}else {				
					named = "showtime";
				}
                break;
            case 3:
                named = "date";
                break;
            case 4:
            	if (servicetype == 1) {
					named = "name";
				}else {				
					named = "showtime";
				}
                break;
            case 5:
                named = "districtname";
                break;
            case 6:
                named = "zitiname";
                break;
            case 10:
            	named = "date";
                break;
        }
        return named;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_menu);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_submit:
            	// A selection of -1 counts as nothing chosen, so the dialog stays open.
            	if (adapter.getSelectPosition() == -1) {
					Toast toast = Toast.makeText(MyDialogActivity.this, "请选择", Toast.LENGTH_SHORT);
					toast.show();
				}else {
					setResult(RESULT_OK, new Intent(this,PlaceOrderActivity.class)
					.putExtra("position", adapter.getSelectPosition()));
	                finish();
				}
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only records the choice; nothing is returned until submit is pressed.
        adapter.setSelectPosition(position);
    }
}

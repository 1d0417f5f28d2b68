/*
 * Lets the user add or edit one daily reminder, made of an hour, a minute and a non-empty remark,
 * and hands the edited entity back to the caller. The intent supplies the entity under
 * CurDailyReminders and an Operate flag, 1 for adding and any other value for editing. Setup reads
 * the flag before building the toolbar, whose title depends on it. The toolbar's stock buttons are
 * replaced by Save and Cancel text views: save checks the remark, writes the wheel positions into
 * the entity and returns it with the flag as RESULT_OK, and cancel returns RESULT_CANCELED.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.entity.SHX520Alarmclock;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;

import java.util.Arrays;

/**
 * 添加\修改日常提醒的窗口
 */

public class EditDailyRemindersActivity extends BaseActivity {

	private SHX520Alarmclock.SHX520AlarmClockEntity alarmEntity;//定时闹钟实体
	private int operateType;//操作方式，0代表修改,1代表增加,默认为0
	private TextView saveButton;//右上角保存按钮
	private TextView cancelButton;//左上角取消按钮
	private WheelPicker hourPicker,minutePicker;//选择时间的滚轮
	private EditText remarkEdit;//编辑备注
	@Override
	protected void initToolbar2() {
		super.initToolbar2();
		toolbarTitle.setText(operateType==1?
				R.string.add_daily_reminders:R.string.edit_daily_reminders);
		// The stock buttons are removed from their parents, and the text views are added to those
		// same parents at the end of this method.
		ViewGroup leftParent = (ViewGroup) leftButton.getParent();
		ViewGroup rightParent = (ViewGroup) rightButton.getParent();
		leftParent.removeView(leftButton);
		rightParent.removeView(rightButton);
		saveButton = new TextView(this);
		saveButton.setText(R.string.save);
		saveButton.setTextSize(16);
		saveButton.setTextColor(Color.WHITE);
		saveButton.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		saveButton.setLayoutParams(lp);
		saveButton.setClickable(true);
		// The save handler sits on rightRipple, the container, not on saveButton itself.
		rightRipple.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String remark = remarkEdit.getText().toString().trim();
				if(TextUtils.isEmpty(remark)){
					ToastUtils.showShortToastRes(activity, R.string.tips_daily_reminders_not_be_null);
					return;
				}
				alarmEntity.setRemork(remark);
				// Both wheel lists start at 0, so a position equals its hour or minute: position 7
				// shows "07" and stores 7. The minute goes into the S field.
				alarmEntity.setH(hourPicker.getCurrentItemPosition());
				alarmEntity.setS(minutePicker.getCurrentItemPosition());
				Intent intent = new Intent(activity,DailyRemindersActivity.class);
				intent.putExtra("CurDailyReminders", alarmEntity);
				intent.putExtra("Operate", operateType);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		cancelButton = new TextView(this);
		cancelButton.setText(R.string.cancel);
		cancelButton.setTextSize(16);
		cancelButton.setTextColor(Color.WHITE);
		cancelButton.setGravity(Gravity.CENTER);
		lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cancelButton.setLayoutParams(lp);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		rightParent.addView(saveButton);
		leftParent.addView(cancelButton);
	}

	@Override
	protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_daily_reminders);
		// read before the toolbar, whose title tells adding from editing
		operateType = getIntent().getIntExtra("Operate", 0);
		initToolbar2();
		setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));
		immersionBar.keyboardEnable(true).init();
		hourPicker = ViewUtils.findView(this, R.id.hour);
		minutePicker  = ViewUtils.findView(this, R.id.min);
		remarkEdit = ViewUtils.findView(this, R.id.et_remark);
		Intent intent = getIntent();
		// The caller must pass an entity; its H and S values select the wheel positions.
		alarmEntity = (SHX520Alarmclock.SHX520AlarmClockEntity) intent.getSerializableExtra("CurDailyReminders");

		hourPicker.setData(Arrays.asList(buildTimeRange(0, 23)));
		minutePicker.setData(Arrays.asList(buildTimeRange(0, 59)));
		hourPicker.setSelectedItemPosition(alarmEntity.getH());
		minutePicker.setSelectedItemPosition(alarmEntity.getS());
		remarkEdit.setText(alarmEntity.getRemork());
	}
	/**
	 * 创建时间选择列表
	 */
	private String[] buildTimeRange(int start,int end){
		// The array has end-start+1 entries, so (0, 59) gives 60.
		String[] strs = new String[end-start+1];
		String curstr = null;
		int index = 0;
		for(int i=start;i<=end;i++){
			// Values below ten are zero-padded: 5 becomes "05", and (0, 3) yields "00", "01",
			// "02", "03".
			if(i<10){
				curstr = "0"+i;
			}else if(i >= 10){
				curstr = String.valueOf(i);
			}
			strs[index] = curstr;
			index++;
		}
		return strs;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}

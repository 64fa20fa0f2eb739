/*
 * Edits one custom on/off schedule. It receives a DeviceTimeModel under "time" and shows its start
 * and end times in 12-hour form with AM/PM boxes, its grade and its seven repeat-day boxes. Time
 * changes go through SetWorkTimeActivity and come back in onActivityResult. The grade buttons and
 * save both read and write the same timeModel. Saving checks the input, stores the model with
 * writeData and returns it to the caller under "backTime".
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义定时
 */
public class SetWorkActivity2 extends AppCompatActivity implements View.OnClickListener {
	
	private ImageView ivBack;
	//开始时间1
	private TextView tvFrom;
	//开始时间2
	private CheckBox amCheck, pmCheck;
	//结束时间1
	private TextView tvUntil;
	//结束时间2
	private CheckBox amCheck2, pmCheck2;
	
	/**
	 * Day boxes in the order of the repeat string's characters. Index 0 is sat_check and index 6
	 * is sun_check, so reordering the adds changes which character each box reads and writes.
	 */
	private final List<CheckBox> checkBoxList = new ArrayList<>();
	
	private Button gradeSubButton, gradeAddButton;
	private TextView gradeNumberText;
	
	private TextView tvScheduleSave;
	
	private DeviceTimeModel timeModel;
	
	/**
	 * Mirror of timeModel.grade, kept between 1 and deviceInfo.maxGrade by the plus and minus
	 * buttons.
	 */
	private int grade;
	
	protected DeviceInfoModel deviceInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_work2);
		ivBack = findViewById(R.id.iv_back);
		tvFrom = findViewById(R.id.tv_from);
		amCheck = findViewById(R.id.am_check);
		pmCheck = findViewById(R.id.pm_check);
		
		tvUntil = findViewById(R.id.tv_until);
		amCheck2 = findViewById(R.id.am_check2);
		pmCheck2 = findViewById(R.id.pm_check2);
		gradeSubButton = findViewById(R.id.grade_sub_button);
		gradeNumberText = findViewById(R.id.grade_number_text);
		
		gradeAddButton = findViewById(R.id.grade_add_button);
		
		tvScheduleSave = findViewById(R.id.tv_schedule_save);
		
		TextView tvTitle = findViewById(R.id.tv_title);
		Typeface typeface = Typeface.createFromAsset(this.getAssets(), "text_bold.ttf");
		tvTitle.setTypeface(typeface);
		
		checkBoxList.add(findViewById(R.id.sat_check));
		checkBoxList.add(findViewById(R.id.fri_check));
		checkBoxList.add(findViewById(R.id.thur_check));
		checkBoxList.add(findViewById(R.id.wed_check));
		checkBoxList.add(findViewById(R.id.tue_check));
		checkBoxList.add(findViewById(R.id.mon_check));
		checkBoxList.add(findViewById(R.id.sun_check));
		
		tvFrom.setOnClickListener(this);
		tvUntil.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		gradeAddButton.setOnClickListener(this);
		gradeSubButton.setOnClickListener(this);
		tvScheduleSave.setOnClickListener(this);
		
		init();
	}
	
	private void init() {
		deviceInfo = DeviceInfoModel.getInstance();
		
		// The caller must pass a non-null model whose repeat string has at least seven characters,
		// or the loop below throws.
		timeModel = (DeviceTimeModel) getIntent().getSerializableExtra("time");
		grade = timeModel.grade;
		gradeNumberText.setText(String.valueOf(timeModel.grade));
		setTime(timeModel.hourOn, timeModel.minuteOn, tvFrom, 0);
		setTime(timeModel.hourOff, timeModel.minuteOff, tvUntil, 1);
		for (int i = 0; i < checkBoxList.size(); ++i) {
			checkBoxList.get(i).setChecked(timeModel.repeat.charAt(i) == '1');
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// Both time labels open the same picker with the whole model, so start and end are edited
		// together. 10086 only has to match the check in onActivityResult.
		if (v == tvFrom || v == tvUntil) {
			Intent intent = new Intent(SetWorkActivity2.this, SetWorkTimeActivity.class);
			intent.putExtra("timeModel", timeModel);
			startActivityForResult(intent, 10086);
		}
		
		if (v == ivBack) {
			finish();
		}
		if (v == gradeAddButton) {
			// Increments stop at maxGrade and decrements stop at 1. For example, with maxGrade 5
			// and grade 5, further plus clicks change nothing.
			if (grade < deviceInfo.maxGrade) {
				++grade;
				timeModel.grade = grade;
				gradeNumberText.setText(String.valueOf(timeModel.grade));
			}
		}
		if (v == gradeSubButton) {
			if (grade > 1) {
				--grade;
				timeModel.grade = grade;
				gradeNumberText.setText(String.valueOf(timeModel.grade));
			}
		}
		if (v == tvScheduleSave) {
			// Rejects only when both times are 00:00. A schedule with just one side at midnight,
			// such as 00:00 to 08:30, passes.
			if (timeModel.hourOn <= 0 && timeModel.minuteOn <= 0 && timeModel.hourOff <= 0 && timeModel.minuteOff <= 0) {
				Toast.makeText(this, R.string.selectTime, Toast.LENGTH_LONG).show();
				return;
			}
			StringBuilder sb = new StringBuilder();
			
			// Builds the repeat string in checkBoxList order, one '1' or '0' per box. All seven
			// unchecked gives "0000000", which is rejected.
			for (CheckBox box : checkBoxList) {
				sb.append(box.isChecked() ? "1" : "0");
			}
			if (sb.toString().equals("0000000")) {
				Toast.makeText(SetWorkActivity2.this, R.string.selectDay, Toast.LENGTH_LONG).show();
				return;
			}
			
			timeModel.repeat = sb.toString();
			// Marks the schedule as enabled and shown before writeData, so the saved and returned
			// model carry both flags.
			timeModel.timeOnOff = true;
			timeModel.show = true;
			timeModel.writeData();
			Intent intent = new Intent();
			intent.putExtra("backTime", this.timeModel);
			setResult(RESULT_OK, intent);
			finish();
			
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Keys must match those SetWorkTimeActivity puts, and a missing key falls back to 0. A
		// cancelled picker leaves the model untouched.
		if (requestCode == 10086 && resultCode == RESULT_OK) {
			if (data != null) {
				timeModel.hourOn = data.getIntExtra("startHour", 0);
				timeModel.minuteOn = data.getIntExtra("startMin", 0);
				timeModel.hourOff = data.getIntExtra("entHour", 0);
				timeModel.minuteOff = data.getIntExtra("entMin", 0);
				setTime(timeModel.hourOn, timeModel.minuteOn, tvFrom, 0);
				setTime(timeModel.hourOff, timeModel.minuteOff, tvUntil, 1);
			}
		}
	}
	
	
	/**
	 * Renders a 24-hour value as h:mm and ticks the AM or PM pair chosen by type (0 for start,
	 * anything else for end). For example, 13:05 gives "1:05" with PM, 12:00 gives "12:00" with
	 * PM, and 0:07 gives "12:07" with AM.
	 */
	private void setTime(int hour, int minute, TextView textView, int type) {
		if (hour >= 12) {
			if (hour > 12) {
				hour = hour - 12;
			}
			if (type == 0) {
				amCheck.setChecked(false);
				pmCheck.setChecked(true);
			} else {
				amCheck2.setChecked(false);
				pmCheck2.setChecked(true);
			}
		} else {
			if (type == 0) {
				amCheck.setChecked(true);
				pmCheck.setChecked(false);
			} else {
				amCheck2.setChecked(true);
				pmCheck2.setChecked(false);
			}
		}
		StringBuilder sb = new StringBuilder();
		if (hour == 0) {
			hour = 12;
		}
		sb.append(hour);
		sb.append(":");
		if (minute < 10) {
			sb.append("0");
		}
		sb.append(minute);
		textView.setText(sb);
	}
}

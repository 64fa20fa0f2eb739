/*
 * Picks a start and end time with 12-hour hour, minute and AM/PM wheels. onCreate converts the
 * passed model's 24-hour hours into wheel values. The save listener converts them back and returns
 * them as startHour, startMin, entHour and entMin with RESULT_OK.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.R;

public class SetWorkTimeActivity extends AppCompatActivity {
	
	private ImageView ivTimeBack;
	
	private NumberPicker npHourStart, npMinStart, npAmPmStart, npHourEnd, npMinEnd, npAmPmEnd;
	private TextView tvTimeSave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_work_time);
		// The caller must pass a DeviceTimeModel under "timeModel". Its hours and minutes are read here.
		DeviceTimeModel timeModel = (DeviceTimeModel) getIntent().getSerializableExtra("timeModel");
		ivTimeBack = findViewById(R.id.iv_time_back);
		npHourStart = findViewById(R.id.np_hour_start);
		npMinStart = findViewById(R.id.np_min_start);
		npAmPmStart = findViewById(R.id.np_am_pm_start);
		npHourEnd = findViewById(R.id.np_hour_end);
		npMinEnd = findViewById(R.id.np_min_end);
		npAmPmEnd = findViewById(R.id.np_am_pm_end);
		tvTimeSave = findViewById(R.id.tv_time_save);
		
		TextView tvTitle = findViewById(R.id.tv_title);
		Typeface typeface = Typeface.createFromAsset(this.getAssets(), "text_bold.ttf");
		tvTitle.setTypeface(typeface);
		
		// Hour wheels run from 1 to 12 and minute wheels from 0 to 59, so model minutes outside 0
		// to 59 cannot be shown as given.
		npHourStart.setMaxValue(12);
		npHourStart.setMinValue(1);
		npMinStart.setMaxValue(59);
		npMinStart.setMinValue(0);
		npHourEnd.setMaxValue(12);
		npHourEnd.setMinValue(1);
		npMinEnd.setMaxValue(59);
		npMinEnd.setMinValue(0);
		
		// Wheel value 0 shows AM and 1 shows PM.
		String[] NUMBER_AMPM = {"AM", "PM"};
		npAmPmStart.setDisplayedValues(NUMBER_AMPM);
		npAmPmStart.setMinValue(0);
		npAmPmStart.setMaxValue(1);
		npAmPmEnd.setDisplayedValues(NUMBER_AMPM);
		npAmPmEnd.setMinValue(0);
		npAmPmEnd.setMaxValue(1);
		
		int hourStart = timeModel.hourOn;
		// Converts 24-hour to 12-hour: 15 becomes 3 PM, 12 stays 12 PM, and 0 becomes 12 AM. The
		// AM case never sets the AM/PM wheel.
		if (hourStart >= 12) {
			if (hourStart > 12) {
				hourStart = hourStart - 12;
			}
			npAmPmStart.setValue(1);
		} else {
			if (hourStart == 0) {
				hourStart = 12;
			}
		}
		npHourStart.setValue(hourStart);
		npMinStart.setValue(timeModel.minuteOn);
		int hourEnd = timeModel.hourOff;
		if (hourEnd >= 12) {
			if (hourEnd > 12) {
				hourEnd = hourEnd - 12;
			}
			npAmPmEnd.setValue(1);
		} else {
			if (hourEnd == 0) {
				hourEnd = 12;
			}
		}
		
		npHourEnd.setValue(hourEnd);
		npMinEnd.setValue(timeModel.minuteOff);
		
		// Back finishes without setting a result, so the caller's RESULT_OK check skips it and the
		// old times stay.
		ivTimeBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvTimeSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int startHour = npHourStart.getValue();
				int startAmPm = npAmPmStart.getValue();
				// Converts 12-hour back to 24-hour: 12 AM becomes 0, 3 PM becomes 15, and 12 PM
				// stays 12. The end wheels below follow the same rule.
				if (startAmPm == 0) {
					if (startHour == 12) {
						startHour = 0;
					}
				} else {
					if (startHour < 12) {
						startHour = startHour + 12;
					}
				}
				int endHour = npHourEnd.getValue();
				int endAmPm = npAmPmEnd.getValue();
				if (endAmPm == 0) {
					if (endHour == 12) {
						endHour = 0;
					}
				} else {
					if (endHour < 12) {
						endHour = endHour + 12;
					}
				}
				Intent intent = new Intent();
				intent.putExtra("startHour", startHour);
				intent.putExtra("startMin", npMinStart.getValue());
				// The end keys are spelled "entHour" and "entMin". SetWorkActivity2 reads the same
				// spelling, so both sides must change together.
				intent.putExtra("entHour", endHour);
				intent.putExtra("entMin", npMinEnd.getValue());
				setResult(RESULT_OK, intent);
				finish();
			}
			
		});
		
	}
}

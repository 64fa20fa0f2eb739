/*
 * Edits one timer entry passed in as the "time" extra: on/off times, a weekday repeat mask, and
 * either a strength grade or custom work/stop values. The edited entry is returned as "backTime".
 * Picker and button listeners write straight into the shared timeModel. The save button validates
 * the entry, builds the repeat mask from the checkboxes, calls writeData on the model and finishes
 * with RESULT_OK. deviceInfo bounds the grade and custom ranges, and decides whether custom mode
 * is offered.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;

public class SetWorkActivity extends BaseActivity implements View.OnClickListener {
    private ImageView gradeImageView;
    private ImageView customImageView;
    private TextView gradeTextView;

    private DeviceTimeModel timeModel;
    /**
     * Index 0 is Saturday down to index 6 Sunday; this order maps to the characters of the repeat
     * string both when loading and when saving.
     */
    private final List<CheckBox> checkBoxList = new ArrayList<>();
    private NumberPicker customWorkPicker;
    private NumberPicker customStopPicker;
    private TimePicker startTimePicker;
    private TimePicker endTimePicker;
    private Button gradeAddButton;
    private Button gradeSubButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_work);
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        startTimePicker = findViewById(R.id.start_time_picker);
        endTimePicker = findViewById(R.id.end_time_picker);
        gradeImageView = findViewById(R.id.grade_image_view);
        customImageView = findViewById(R.id.custom_image_view);
        gradeTextView = findViewById(R.id.grade_number_text);
        customWorkPicker = findViewById(R.id.custom_work_picker);
        customStopPicker = findViewById(R.id.custom_stop_picker);
        gradeAddButton = findViewById(R.id.grade_add_button);
        gradeSubButton = findViewById(R.id.grade_sub_button);

        checkBoxList.add(findViewById(R.id.sat_check));
        checkBoxList.add(findViewById(R.id.fri_check));
        checkBoxList.add(findViewById(R.id.thur_check));
        checkBoxList.add(findViewById(R.id.wed_check));
        checkBoxList.add(findViewById(R.id.tue_check));
        checkBoxList.add(findViewById(R.id.mon_check));
        checkBoxList.add(findViewById(R.id.sun_check));

        gradeAddButton.setOnClickListener(this);
        gradeSubButton.setOnClickListener(this);
        findViewById(R.id.grade_select).setOnClickListener(this);
        findViewById(R.id.custom_select).setOnClickListener(this);
    }

    private void initializeDataSource() {
        titleView.setRightButtonText(R.string.save);
        // Edits go into this model, and the caller receives them only through the "backTime"
        // result.
        timeModel = (DeviceTimeModel) getIntent().getSerializableExtra("time");
        startTimePicker.setIs24HourView(true);
        startTimePicker.setHour(timeModel.hourOn);
        startTimePicker.setMinute(timeModel.minuteOn);
        endTimePicker.setIs24HourView(true);
        endTimePicker.setHour(timeModel.hourOff);
        endTimePicker.setMinute(timeModel.minuteOff);

        // A stored grade of 0 or below is displayed as 1, but timeModel.grade is not changed until
        // a plus or minus click writes the displayed value back.
        gradeTextView.setText(String.valueOf(Math.max(timeModel.grade, 1)));
        // The selected state marks which button can still move the grade; for example, grade 1
        // with maxGrade 5 leaves minus unselected and plus selected.
        gradeSubButton.setSelected(timeModel.grade > 1);
        gradeAddButton.setSelected(timeModel.grade < deviceInfo.maxGrade);
        // Without custom support, the grade option is preselected and then hidden along with the
        // custom block, so only grade editing remains.
        if (deviceInfo.custom) {
            gradeImageView.setSelected(!timeModel.customGrade);
            customImageView.setSelected(timeModel.customGrade);
            customWorkPicker.setMinValue(deviceInfo.customOnMin);
            customWorkPicker.setMaxValue(deviceInfo.customOnMax);
            // The pickers are bounded by deviceInfo's custom ranges before their values are set.
            customWorkPicker.setValue(timeModel.customWork);
            customStopPicker.setMinValue(deviceInfo.customOffMin);
            customStopPicker.setMaxValue(deviceInfo.customOffMax);
            customStopPicker.setValue(timeModel.customStop);
            customWorkPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    timeModel.customWork = newVal;
                }
            });
            customStopPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    timeModel.customStop = newVal;
                }
            });
        } else {
            gradeImageView.setVisibility(View.GONE);
            gradeImageView.setSelected(true);
            findViewById(R.id.custom_layout).setVisibility(View.GONE);
        }

        for (int i = 0; i < checkBoxList.size(); i++) {
            // Repeat character i maps to checkbox i: '1' checks it and anything else unchecks it,
            // so repeat needs at least seven characters.
            checkBoxList.get(i).setChecked(timeModel.repeat.charAt(i) == '1');
        }

        startTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                timeModel.hourOn = hourOfDay;
                timeModel.minuteOn = minute;
            }
        });
        endTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                timeModel.hourOff = hourOfDay;
                timeModel.minuteOff = minute;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.grade_add_button || v.getId() == R.id.grade_sub_button) {
            // Plus and minus act only while grade mode is selected; in custom mode these clicks
            // are ignored.
            if (gradeImageView.isSelected()) {
                // Reads the grade from the displayed text and steps it by one within 1..maxGrade,
                // then stores and redisplays it. For example, 3 with maxGrade 3 stays 3 on plus.
                int grade = Integer.parseInt(gradeTextView.getText().toString());
                if (v.getId() == R.id.grade_add_button && grade < deviceInfo.maxGrade) {
                    grade++;
                } else if (v.getId() == R.id.grade_sub_button && grade > 1) {
                    grade--;
                }

                timeModel.grade = grade;
                gradeTextView.setText(String.valueOf(grade));

                gradeSubButton.setSelected(timeModel.grade > 1);
                gradeAddButton.setSelected(timeModel.grade < deviceInfo.maxGrade);
            }
        } else if (v.getId() == R.id.grade_select) {
            timeModel.customGrade = false;
            customImageView.setSelected(false);
            gradeImageView.setSelected(true);
        } else if (v.getId() == R.id.custom_select) {
            timeModel.customGrade = true;
            customImageView.setSelected(true);
            gradeImageView.setSelected(false);
        }
    }

    @Override
    public void rightButtonClick() {
        // Saving is refused only when all four time fields are zero (00:00 to 00:00); any non-zero
        // hour or minute passes.
        if (timeModel.hourOn <= 0 && timeModel.minuteOn <= 0 && timeModel.hourOff <= 0 && timeModel.minuteOff <= 0) {
            Toast.makeText(this, R.string.selectTime, Toast.LENGTH_LONG).show();
            return;
        }

        StringBuilder builder = new StringBuilder();
        // Builds the mask in checkBoxList order; for example, only Monday and Sunday checked gives
        // "0000011".
        for (CheckBox checkBox : checkBoxList) {
            builder.append(checkBox.isChecked() ? "1" : "0");
        }
        if (builder.toString().equals("0000000")) {
            Toast.makeText(this, R.string.selectDay, Toast.LENGTH_LONG).show();
            return;
        }

        timeModel.repeat = builder.toString();
        // Marks the entry as enabled and shown before sending it through the model's writeData and
        // returning it to the caller.
        timeModel.timeOnOff = true;
        timeModel.show = true;

        timeModel.writeData();

        Intent intent = new Intent();
        intent.putExtra("backTime", timeModel);
        setResult(RESULT_OK, intent);
        finish();
    }
}

/*
 * Robolectric tests of the control screen against a simulated Diffuser, run for protocol versions
 * 2 and 3 through shared helpers that take the version and its byte offsets. Each test logs in
 * through AppTestBase.login and drives the screen, the timer editor SetWorkActivity2 and the time
 * picker SetWorkTimeActivity. It then checks both the shown texts and the bytes left in the
 * diffuser's slots, where slots[n] holds slot n+1. Host.open follows a started screen,
 * Host.giveBack returns its result, and Host.run advances time so queued writes and replies land.
 */
package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.VALREVIO.ChengHao.BlueVersion.Activity.ControlActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.SetWorkActivity2;
import com.VALREVIO.ChengHao.BlueVersion.Activity.SetWorkTimeActivity;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.OilModel;
import com.VALREVIO.ChengHao.BlueVersion.Fragments.SetFragment;
import com.VALREVIO.ChengHao.host.Diffuser;
import com.VALREVIO.ChengHao.host.Host;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 to 8: the control screen of a v2 and a v3 diffuser */
public class ControlTest extends AppTestBase {
    /**
     * Address of every diffuser here; nameAndLabel also expects the label to be cached in MMKV
     * under this key.
     */
    static final String ADDRESS = "00:00:00:00:00:01";

    /**
     * Rows of the timer list from child 1 on, each as time range, intensity, days and on/off
     * joined by "|". Because rowTexts runs the host for 50 ms first, calling this also lets
     * pending list updates finish.
     */
    static List<String> timers(ControlActivity control) {
        return rowTexts(control.findViewById(R.id.time_list), 1, R.id.time_text, R.id.grade_text, R.id.repeat_text, R.id.time_on_off);
    }

    /**
     * Finds the SetFragment among the control screen's fragments by type, failing the test with an
     * AssertionError when none is attached.
     */
    static SetFragment setFragment(ControlActivity control) {
        for (Fragment fragment : control.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SetFragment) return (SetFragment) fragment;
        }
        throw new AssertionError("no SetFragment");
    }

    @SuppressWarnings("unchecked")
    static List<OilModel> oils(ControlActivity control) throws Exception {
        Field field = SetFragment.class.getDeclaredField("oilModelList");
        field.setAccessible(true);
        return (List<OilModel>) field.get(setFragment(control));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicking the about tab must move the pager to page 1, and moving the pager back to page 0
     * must check set_button, so tabs and pages follow each other both ways.
     */
    @Test
    public void tabsAndPagerStayInStep() {
        ControlActivity control = login(new Diffuser("SA_AroMini BT", ADDRESS, 2));
        ViewPager pager = control.findViewById(R.id.view_pager);

        control.findViewById(R.id.about_button).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) control.findViewById(R.id.set_button)).isChecked());
    }

    @Test
    public void v2TimerList() {
        timerList(2, 1, 2);
    }

    @Test
    public void v3TimerList() {
        timerList(3, 6, 7);
    }

    /** onByte and hourByte: where the slot's on flag and start hour stand in the version's frame */
    private void timerList(int version, int onByte, int hourByte) {
        // Slot 2 is set off, 13:05 to 00:10, grade 2. The expected second row shows the 12-hour
        // conversion: hour 13 becomes 01 PM and hour 0 becomes 12 AM. The first row comes from
        // slot 1, which this test does not set.
        Diffuser diffuser = new Diffuser("SA_AroMini BT", ADDRESS, version);
        diffuser.setTimer(2, false, 13, 5, 0, 10, "0000011", 2);
        ControlActivity control = login(diffuser);
        // A one-byte 0x81 frame is expected among the writes exactly when the version is 2, and
        // never for version 3.
        assertEquals(version == 2, diffuser.written.stream().anyMatch(f -> f.length == 1 && f[0] == (byte) 0x81));
        assertEquals(Arrays.asList("08:00 AM - 08:30 PM|Intensity: 3|Every day|ON",
                "01:05 PM - 12:10 AM|Intensity: 2|Sun Mon |OFF"), timers(control));

        ListView list = control.findViewById(R.id.time_list);
        // Child 2 is the second timer row, which is slot 2 in slots[1]. Its switch must set the on
        // flag, tested with mask 0x10 at onByte for v2 and mask 2 for v3.
        list.getChildAt(2).findViewById(R.id.time_on_off).performClick();
        assertTrue((diffuser.slots[1][onByte] & (version == 2 ? 0x10 : 2)) != 0);

        // The long press is fired through the list's listener directly. The timers call after it
        // only lets the list redraw, so the delete button's visibility can be read.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 0);
        timers(control);
        View delete = list.getChildAt(2).findViewById(R.id.delete_button);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // After deleting, one row is left and slot 2's start-hour byte is zeroed on the diffuser.
        assertEquals(1, timers(control).size());
        assertEquals(0, diffuser.slots[1][hourByte]);

        // With slot 2 freed, adding must open the editor on a DeviceTimeModel whose index is 2,
        // the free slot.
        control.findViewById(R.id.add_button).performClick();
        Intent editor = shadowOf(control).getNextStartedActivity();
        assertEquals(SetWorkActivity2.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, ((DeviceTimeModel) editor.getSerializableExtra("time")).index);

        // The screen's own save button is expected to answer with a "Saved" toast.
        control.findViewById(R.id.tv_save).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fiveTimersLeaveNoFreeSlot() {
        Diffuser diffuser = new Diffuser("SA_A313", ADDRESS, 3);
        // Slots 2 to 5 each get a one-hour timer starting at hour i; together with slot 1, which
        // the diffuser already holds, all five slots are taken.
        for (int i = 2; i <= 5; i++) diffuser.setTimer(i, true, i, 0, i + 1, 0, "1000000", 1);
        ControlActivity control = login(diffuser);
        assertEquals(5, timers(control).size());
        // With no free slot the add button is hidden. performClick still reaches its listener,
        // which must refuse with a toast and start no editor.
        assertEquals(View.GONE, control.findViewById(R.id.add_button).getVisibility());

        control.findViewById(R.id.add_button).performClick();
        assertEquals("At most 5 schedules can be set", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(control).getNextStartedActivity());
    }

    @Test
    public void v2NameAndLabel() {
        nameAndLabel(2);
    }

    @Test
    public void v3NameAndLabel() {
        nameAndLabel(3);
    }

    private void nameAndLabel(int version) {
        // The name must show as the model word SB-400 BT. The diffuser's own label is shown and
        // also cached in MMKV under its address.
        Diffuser diffuser = new Diffuser("SE_AE103 Kitchen", ADDRESS, version);
        diffuser.label = "Reading corner by the window";
        ControlActivity control = login(diffuser);
        assertEquals("SB-400 BT", text(control, R.id.name_text));
        assertEquals("Reading corner by the window", text(control, R.id.label_text));
        assertEquals("Reading corner by the window", MMKV.defaultMMKV().decodeString(ADDRESS, ""));

        // One button toggles between Edit and save. The first click reveals label_edit, and the
        // second sends the text. After 600 ms the diffuser, the screen and main's device-list row
        // must all carry the new label.
        TextView save = control.findViewById(R.id.save_label);
        assertEquals("Edit", save.getText());
        save.performClick();
        assertEquals(View.VISIBLE, control.findViewById(R.id.label_edit).getVisibility());
        ((EditText) control.findViewById(R.id.label_edit)).setText("Upstairs hall, north side");
        save.performClick();
        Host.run(600);
        assertEquals("Upstairs hall, north side", diffuser.label);
        assertEquals("Upstairs hall, north side", text(control, R.id.label_text));
        assertEquals("Edit", save.getText());
        assertEquals(Arrays.asList("SB-400 BT|Upstairs hall, north side"), rows(main));

        save.performClick();
        ((EditText) control.findViewById(R.id.label_edit)).setText(new String(new char[128]).replace('\0', 'x'));
        save.performClick();
        Host.run(300);
        assertEquals("The label is too long", ShadowToast.getTextOfLatestToast());
        assertEquals("Upstairs hall, north side", diffuser.label);
    }

    @Test
    public void v2OilAndLimits() throws Exception {
        Diffuser diffuser = new Diffuser("SA_AroMini BT", ADDRESS, 2);
        // custom and maxGrade are expected to reach DeviceInfoModel at login, where assertLimits
        // checks them with custom on.
        diffuser.custom = true;
        diffuser.maxGrade = 4;
        ControlActivity control = login(diffuser);
        List<OilModel> oils = oils(control);
        assertEquals(1, oils.size());
        // v2 lists a single oil, expected as remainder 320, total 500 and battery 80.
        assertEquals("320/500/80", oils.get(0).remainder + "/" + oils.get(0).total + "/" + oils.get(0).battery);
        assertLimits(4, true);

        OilModel changed = new OilModel();
        changed.remainder = 100;
        changed.battery = 70;
        // An amount passed to writeOilAmount must update the first entry of the fragment's same
        // list within 50 ms. Remainder 100 and battery 70 are taken over, while the total stays
        // 500.
        OilModel.writeOilAmount(Collections.singletonList(changed));
        Host.run(50);
        assertEquals("100/500/70", oils.get(0).remainder + "/" + oils.get(0).total + "/" + oils.get(0).battery);
    }

    @Test
    public void v3OilAndLimits() throws Exception {
        Diffuser diffuser = new Diffuser("SA_AroMini BT", ADDRESS, 3);
        diffuser.maxGrade = 7;
        // v3 lists two named oils, and the first must carry the name set here on the diffuser.
        diffuser.oilNames.set(0, "Sweet Lavender");
        ControlActivity control = login(diffuser);
        List<OilModel> oils = oils(control);
        assertEquals(2, oils.size());
        assertEquals("Sweet Lavender 320/500/80", oils.get(0).name + " " + oils.get(0).remainder + "/" + oils.get(0).total + "/" + oils.get(0).battery);
        assertEquals("Citrus 120/500", oils.get(1).name + " " + oils.get(1).remainder + "/" + oils.get(1).total);
        assertLimits(7, false);
    }

    /**
     * Shared checks on the DeviceInfoModel singleton after login. maxGrade and custom follow the
     * diffuser, and the custom on and off ranges are expected as 10 to 300 and 30 to 600 for both
     * versions.
     */
    private static void assertLimits(int maxGrade, boolean custom) {
        DeviceInfoModel info = DeviceInfoModel.getInstance();
        assertEquals(maxGrade, info.maxGrade);
        assertEquals(custom, info.custom);
        assertEquals("10-300 30-600", info.customOnMin + "-" + info.customOnMax + " " + info.customOffMin + "-" + info.customOffMax);
    }

    @Test
    public void v2EditTimer() {
        editTimer(2, 2);
    }

    @Test
    public void v3EditTimer() {
        editTimer(3, 7);
    }

    /** at: where the start hour stands in the version's timer frame */
    private void editTimer(int version, int at) {
        Diffuser diffuser = new Diffuser("SA_AroMini BT", ADDRESS, version);
        diffuser.maxGrade = 4;
        // Slot 1 is set on, 13:20 to 18:55, every day, grade 3, with maxGrade 4 capping the grade
        // buttons.
        diffuser.setTimer(1, true, 13, 20, 18, 55, "1111111", 3);
        ControlActivity control = login(diffuser);
        ListView list = control.findViewById(R.id.time_list);
        // Clicking row 1, the first timer, opens SetWorkActivity2 for it. After a real touch on
        // am_check, the start reads 1:20 with AM unchecked and the end 6:55 with PM checked.
        list.performItemClick(list.getChildAt(1), 1, 0);
        SetWorkActivity2 editor = Host.open(control);
        tap(editor.findViewById(R.id.am_check));
        assertEquals("1:20 false 6:55 true", text(editor, R.id.tv_from) + " " + checked(editor, R.id.am_check)
                + " " + text(editor, R.id.tv_until) + " " + checked(editor, R.id.pm_check2));

        // Grade steps stay between 1 and maxGrade: from 3, three raises stop at 4, and five lowers
        // stop at 1.
        for (int i = 0; i < 3; i++) editor.findViewById(R.id.grade_add_button).performClick();
        assertEquals("4", text(editor, R.id.grade_number_text));
        for (int i = 0; i < 5; i++) editor.findViewById(R.id.grade_sub_button).performClick();
        assertEquals("1", text(editor, R.id.grade_number_text));

        editor.findViewById(R.id.tv_from).performClick();
        SetWorkTimeActivity times = Host.open(editor);
        // The picker opens on the editor's values: hour 1, minute 20 and AM/PM index 1 for both
        // ends. The test then sets the start to 12 with index 0 and the end hour to 9.
        assertEquals("1:20 1 6:55 1", picker(times, R.id.np_hour_start) + ":" + picker(times, R.id.np_min_start)
                + " " + picker(times, R.id.np_am_pm_start) + " " + picker(times, R.id.np_hour_end) + ":"
                + picker(times, R.id.np_min_end) + " " + picker(times, R.id.np_am_pm_end));
        ((NumberPicker) times.findViewById(R.id.np_hour_start)).setValue(12);
        ((NumberPicker) times.findViewById(R.id.np_am_pm_start)).setValue(0);
        ((NumberPicker) times.findViewById(R.id.np_hour_end)).setValue(9);
        times.findViewById(R.id.tv_time_save).performClick();
        // giveBack delivers the picker's result to the editor, which must then show 12:20 with AM
        // checked and 9:55 with PM checked.
        Host.giveBack(editor, times);
        assertEquals("12:20 true 9:55 true", text(editor, R.id.tv_from) + " " + checked(editor, R.id.am_check)
                + " " + text(editor, R.id.tv_until) + " " + checked(editor, R.id.pm_check2));

        for (int id : new int[]{R.id.sun_check, R.id.mon_check, R.id.tue_check, R.id.wed_check,
                R.id.thur_check, R.id.fri_check, R.id.sat_check}) {
            ((CheckBox) editor.findViewById(id)).setChecked(false);
        }
        // With every day cleared, save must refuse with a toast; once Monday is checked, save
        // finishes the editor.
        editor.findViewById(R.id.tv_schedule_save).performClick();
        assertEquals("Choose at least one day", ShadowToast.getTextOfLatestToast());
        ((CheckBox) editor.findViewById(R.id.mon_check)).setChecked(true);
        editor.findViewById(R.id.tv_schedule_save).performClick();
        assertTrue(editor.isFinishing());
        // The five bytes from the start hour must read 0 20 21 55 2. 12:20 AM is stored as hour 0
        // and 9:55 PM as hour 21, each followed by its minutes.
        assertEquals("0 20 21 55 2", diffuser.slots[0][at] + " " + diffuser.slots[0][at + 1] + " "
                + diffuser.slots[0][at + 2] + " " + diffuser.slots[0][at + 3] + " " + diffuser.slots[0][at + 4]);
        Host.giveBack(control, editor);
        // Back on the control screen, the row must show the edited times, intensity 1 from the
        // lowered grade, and Monday only.
        assertEquals("12:20 AM - 09:55 PM|Intensity: 1|Mon |ON", timers(control).get(0));

        control.findViewById(R.id.add_button).performClick();
        SetWorkActivity2 empty = Host.open(control);
        // A new editor with no time chosen must refuse to save with a toast and stay open.
        empty.findViewById(R.id.tv_schedule_save).performClick();
        assertEquals("Choose a time", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
    }

    @Test
    public void v2FirstTimer() {
        firstTimer(2, 2);
    }

    @Test
    public void v3FirstTimer() {
        firstTimer(3, 7);
    }

    /** A diffuser whose five slots are all empty gets its first timer in slot 1; at as in editTimer */
    private void firstTimer(int version, int at) {
        Diffuser diffuser = new Diffuser("SA_AroMini BT", ADDRESS, version);
        // Slot 1 is cleared, and no row is expected, so no slot holds a timer before the add.
        diffuser.setTimer(1, false, 0, 0, 0, 0, "0000000", 1);
        ControlActivity control = login(diffuser);
        assertEquals(0, timers(control).size());

        control.findViewById(R.id.add_button).performClick();
        SetWorkActivity2 editor = Host.open(control);
        // The link must stay up while the editor is open.
        assertTrue(diffuser.connected());
        editor.findViewById(R.id.tv_from).performClick();
        SetWorkTimeActivity times = Host.open(editor);
        ((NumberPicker) times.findViewById(R.id.np_hour_start)).setValue(7);
        times.findViewById(R.id.tv_time_save).performClick();
        Host.giveBack(editor, times);
        ((CheckBox) editor.findViewById(R.id.mon_check)).setChecked(true);
        editor.findViewById(R.id.tv_schedule_save).performClick();
        Host.run(50);
        assertEquals(7, diffuser.slots[0][at]);
        Host.giveBack(control, editor);
        assertEquals(Arrays.asList("07:00 AM - 12:00 AM|Intensity: 1|Mon |ON"), timers(control));
    }

    /** A finger's tap: down and up on the view, as a touch screen delivers it */
    private static void tap(View view) {
        // dispatchTouchEvent, unlike performClick, also reaches any OnTouchListener on the view.
        // The 50 ms run afterwards lets posted work finish.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.run(50);
    }

    /**
     * Whether the checkbox with this id on the given screen is checked.
     */
    private static boolean checked(android.app.Activity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    /**
     * Current value of the NumberPicker with this id on the given screen.
     */
    private static int picker(android.app.Activity activity, int id) {
        return ((NumberPicker) activity.findViewById(id)).getValue();
    }
}

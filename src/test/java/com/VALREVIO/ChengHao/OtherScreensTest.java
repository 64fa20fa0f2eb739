package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.VALREVIO.ChengHao.BlueVersion.Activity.ChangePasswordActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.CheckPasswordActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.ControlActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.SetWorkActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceNameModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.OilModel;
import com.VALREVIO.ChengHao.CustomView.OilEditorDialog;
import com.VALREVIO.ChengHao.host.Diffuser;
import com.VALREVIO.ChengHao.host.Host;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 to 14: about tab, picker editor, password screens, oil editor, protocol calls */
public class OtherScreensTest extends AppTestBase {
    static final String ADDRESS = "00:00:00:00:00:01";

    static List<String> about(ControlActivity control) {
        return rowTexts(control.findViewById(R.id.about_list), 0, R.id.about_item_title, R.id.about_item_text);
    }

    @Test
    public void v2AboutFollowsVersionChain() {
        ControlActivity control = login(new Diffuser("SA_AroMini BT", ADDRESS, 2));
        assertEquals(Arrays.asList("PCB version|PCB-1.2", "Device version|FW-3.4", "App version|2.0.5"), about(control));
    }

    @Test
    public void v3AboutSplitsVersionFrame() {
        Diffuser diffuser = new Diffuser("SA_AroMini BT", ADDRESS, 3);
        diffuser.pcbVersion = "PCB-2024-REV-B01";
        ControlActivity control = login(diffuser);
        assertEquals(Arrays.asList("PCB version|PCB-2024-REV-B01", "Device version|FW-3.4", "App version|2.0.5"), about(control));
    }

    @Test
    public void hidAboutShowsAppVersionOnly() {
        Diffuser diffuser = new Diffuser("SA_AroMini", ADDRESS, 2);
        diffuser.hid = true;
        ControlActivity control = login(diffuser);
        assertTrue(DeviceInfoModel.getInstance().hidVersion);
        assertEquals(Arrays.asList("App version|2.0.5"), about(control));

        // A HID device that does answer the version query the app sends after slot 5
        diffuser.hid = false;
        BluetoothManager.getInstance().writeData(new byte[]{-0x7a});
        Host.run(100);
        assertEquals(Arrays.asList("App version|2.0.5"), about(control));
    }

    @Test
    public void pickerEditorSavesFromTitleBar() {
        Diffuser diffuser = new Diffuser("SA_AroMini BT", ADDRESS, 3);
        diffuser.custom = true;
        diffuser.maxGrade = 4;
        ControlActivity control = login(diffuser);
        List<DeviceTimeModel> timers = ControlTest.setFragment(control).timeAdapter.getTimeList();

        SetWorkActivity editor = editor(control, timers.get(0));
        assertEquals("Save", ((TextView) editor.titleView.findViewById(R.id.text_right)).getText());
        NumberPicker work = editor.findViewById(R.id.custom_work_picker);
        NumberPicker stop = editor.findViewById(R.id.custom_stop_picker);
        assertEquals("10-300 30-600", work.getMinValue() + "-" + work.getMaxValue() + " " + stop.getMinValue() + "-" + stop.getMaxValue());
        for (int i = 0; i < 3; i++) editor.findViewById(R.id.grade_add_button).performClick();
        assertEquals("4", ((TextView) editor.findViewById(R.id.grade_number_text)).getText());
        editor.findViewById(R.id.custom_select).performClick();
        editor.findViewById(R.id.grade_sub_button).performClick();
        assertEquals("4", ((TextView) editor.findViewById(R.id.grade_number_text)).getText());
        ((TimePicker) editor.findViewById(R.id.start_time_picker)).setHour(9);

        ((CheckBox) editor.findViewById(R.id.sun_check)).setChecked(false);
        ((CheckBox) editor.findViewById(R.id.mon_check)).setChecked(false);
        for (int id : new int[]{R.id.tue_check, R.id.wed_check, R.id.thur_check, R.id.fri_check, R.id.sat_check}) {
            ((CheckBox) editor.findViewById(id)).setChecked(false);
        }
        editor.titleView.findViewById(R.id.btn_right).performClick();
        assertEquals("Choose at least one day", ShadowToast.getTextOfLatestToast());
        ((CheckBox) editor.findViewById(R.id.sun_check)).setChecked(true);
        editor.titleView.findViewById(R.id.btn_right).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("9 1 1 4", diffuser.slots[0][7] + " " + diffuser.slots[0][11] + " " + diffuser.slots[0][12] + " " + diffuser.slots[0][13]);
        DeviceTimeModel back = (DeviceTimeModel) shadowOf(editor).getResultIntent().getSerializableExtra("backTime");
        assertTrue(back.customGrade && back.hourOn == 9);

        SetWorkActivity empty = editor(control, timers.get(1));
        empty.titleView.findViewById(R.id.btn_right).performClick();
        assertEquals("Choose a time", ShadowToast.getTextOfLatestToast());

        DeviceInfoModel.getInstance().custom = false;
        SetWorkActivity plain = editor(control, timers.get(0));
        assertEquals(View.GONE, plain.findViewById(R.id.custom_layout).getVisibility());
    }

    private static SetWorkActivity editor(Context context, DeviceTimeModel time) {
        return Robolectric.buildActivity(SetWorkActivity.class,
                new Intent(context, SetWorkActivity.class).putExtra("time", time)).setup().get();
    }

    @Test
    public void passwordLoginChecksLengthAndReply() {
        grantAll();
        Diffuser diffuser = new Diffuser("SA_A313", ADDRESS, 3);
        diffuser.password = "4321";
        app.getSharedPreferences("passwordData", Context.MODE_PRIVATE).edit().putString("password", "1111").commit();
        startMain();

        CheckPasswordActivity wrong = passwordScreen(diffuser);
        EditText password = wrong.findViewById(R.id.password_text);
        assertEquals("1111", password.getText().toString());
        assertTrue(wrong.findViewById(R.id.remember_image_view).isSelected());
        password.setText("12");
        wrong.findViewById(R.id.confirm_button).performClick();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(diffuser.written.isEmpty());
        password.setText("9999");
        diffuser.silent = true;
        wrong.findViewById(R.id.confirm_button).performClick();
        Host.run(2500);
        assertTrue(wrong.findViewById(R.id.confirm_button).isEnabled());
        assertEquals(View.GONE, wrong.findViewById(R.id.check_load).getVisibility());
        diffuser.silent = false;
        wrong.findViewById(R.id.confirm_button).performClick();
        Host.run(500);
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(wrong).getNextStartedActivity());

        Host.run(1500);
        CheckPasswordActivity right = passwordScreen(diffuser);
        ((EditText) right.findViewById(R.id.password_text)).setText("4321");
        right.findViewById(R.id.remember_button).performClick();
        right.findViewById(R.id.confirm_button).performClick();
        Host.run(2000);
        assertEquals("4321OK01", new String(diffuser.written.get(diffuser.written.size() - 2), 1, 8, StandardCharsets.UTF_8));
        assertEquals(ControlActivity.class.getName(), shadowOf(right).getNextStartedActivity().getComponent().getClassName());
        assertTrue(right.isFinishing());
        assertEquals("", app.getSharedPreferences("passwordData", Context.MODE_PRIVATE).getString("password", null));
    }

    private CheckPasswordActivity passwordScreen(Diffuser diffuser) {
        return Robolectric.buildActivity(CheckPasswordActivity.class,
                new Intent(app, CheckPasswordActivity.class).putExtra("device", diffuser.device)).setup().get();
    }

    @Test
    public void changePasswordSendsItWithPairCode() {
        Diffuser diffuser = new Diffuser("SA_A313", ADDRESS, 3);
        login(diffuser);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        EditText password = change.findViewById(R.id.password_text);
        EditText confirm = change.findViewById(R.id.confirm_password);

        password.setText("123");
        change.findViewById(R.id.confirm_button).performClick();
        assertEquals("Enter a new password of 4 characters", ShadowToast.getTextOfLatestToast());
        password.setText("1234");
        confirm.setText("1235");
        change.findViewById(R.id.confirm_button).performClick();
        assertEquals("The two passwords differ", ShadowToast.getTextOfLatestToast());
        confirm.setText("1234");
        change.findViewById(R.id.confirm_button).performClick();
        Host.run(100);
        assertEquals("\u000f1234OK01", new String(diffuser.written.get(diffuser.written.size() - 1), StandardCharsets.UTF_8));
        assertEquals("1234", diffuser.password);
        assertFalse(diffuser.connected());
    }

    @Test
    public void oilEditorCapsRemainderAndChecksNameLength() throws Exception {
        Diffuser diffuser = new Diffuser("SA_AroMini BT", ADDRESS, 3);
        ControlActivity control = login(diffuser);
        List<OilModel> oils = ControlTest.oils(control);
        int[] confirmed = {0};

        OilEditorDialog amount = new OilEditorDialog(control, InputType.TYPE_CLASS_NUMBER, oils, 0);
        amount.setDialogButtonClick(() -> confirmed[0]++);
        amount.show();
        EditText edit = amount.findViewById(R.id.dialog_edit_text);
        assertEquals("320", edit.getText().toString());
        edit.setText("900");
        amount.findViewById(R.id.dialog_confirm_button).performClick();
        Host.run(50);
        assertEquals(500, oils.get(0).remainder);
        assertEquals(500, diffuser.oilAmounts.get(0)[1]);

        OilEditorDialog name = new OilEditorDialog(control, InputType.TYPE_CLASS_TEXT, oils, 1);
        name.setDialogButtonClick(() -> confirmed[0]++);
        name.show();
        edit = name.findViewById(R.id.dialog_edit_text);
        assertEquals("Citrus", edit.getText().toString());
        edit.setText("Rose");
        name.findViewById(R.id.dialog_confirm_button).performClick();
        Host.run(50);
        assertEquals("Rose", diffuser.oilNames.get(1));
        assertEquals(2, confirmed[0]);

        name = new OilEditorDialog(control, InputType.TYPE_CLASS_TEXT, oils, 1);
        name.setDialogButtonClick(() -> confirmed[0]++);
        name.show();
        ((EditText) name.findViewById(R.id.dialog_edit_text)).setText("Bergamot and cedar");
        name.findViewById(R.id.dialog_confirm_button).performClick();
        assertEquals("The name may be at most 16 bytes long", ShadowToast.getTextOfLatestToast());
        assertEquals("Rose", oils.get(1).name);
        assertEquals(2, confirmed[0]);
        assertFalse(name.isShowing());

        amount = new OilEditorDialog(control, InputType.TYPE_CLASS_NUMBER, oils, 0);
        amount.show();
        ((EditText) amount.findViewById(R.id.dialog_edit_text)).setText("");
        amount.findViewById(R.id.dialog_confirm_button).performClick();
        assertEquals(500, oils.get(0).remainder);
        assertFalse(amount.isShowing());
    }

    @Test
    public void masterSwitchRenameAndRunningTimer() {
        Diffuser diffuser = new Diffuser("SA_AroMini BT", ADDRESS, 3);
        ControlActivity control = login(diffuser);
        DeviceTimeModel timer = ControlTest.setFragment(control).timeAdapter.getTimeList().get(0);
        timer.totalFan = true;
        timer.totalFog = false;
        timer.writeTotalOnOff();
        Host.run(50);
        assertTrue(diffuser.totalFan && !diffuser.totalFog);

        DeviceNameModel name = new DeviceNameModel("BAroMini BT".getBytes(StandardCharsets.UTF_8));
        assertNull(name.getWriteNameData("AroMini BT", control));
        BluetoothManager.getInstance().writeData(name.getWriteNameData("Bedroom", control));
        Host.run(50);
        assertEquals("Bedroom", diffuser.name);
        assertNull(name.getWriteNameData("A name over sixteen", control));
        assertEquals("The name may be at most 16 bytes long", ShadowToast.getTextOfLatestToast());
        DeviceInfoModel.getInstance().blueVersion = 2;
        assertArrayEquals(new byte[]{1, 3, 'B', 'e', 'd'}, name.getWriteNameData("Bed", control));

        DeviceTimeModel allDay = new DeviceTimeModel(new byte[]{0x4A, 1, 2, 1, 0, 3, 3, 0, 0, 23, 59, 0x7F, 0, 1});
        DeviceTimeModel fogOff = new DeviceTimeModel(new byte[]{0x4A, 1, 2, 0, 0, 4, 3, 0, 0, 23, 59, 0x7F, 0, 1});
        DeviceTimeModel.updateWorkIndex(Arrays.asList(fogOff, allDay));
        assertEquals(3, fogOff.workIndex);
        DeviceTimeModel.updateWorkIndex(Arrays.asList(fogOff));
        assertEquals(0, fogOff.workIndex);
    }
}

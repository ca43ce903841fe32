/*
 * Drives DeviceControlActivity's screens against a WallSwitch registered to room 1, checking that
 * each control reaches the switch's fields. This covers lamps, voice commands through either the
 * in-app SpeechRecognizer or the system recognition activity, power readings, heating, air
 * conditioning, fan, the alarm, sleep and security timers, and the setup spinners. Each test sets
 * the switch's starting state first, then calls open(). After that, click(), the dialog helpers
 * and type() advance the main looper so both the request and the switch's answer are handled
 * before any assertion reads either side.
 */
package com.jalsavo.iotswitch2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {
    /**
     * JUnit creates one instance per test method, so each test gets its own switch and no state
     * carries into the next test.
     */
    WallSwitch wallSwitch = new WallSwitch("C0:FF:EE:00:00:11", "IOTSW-11");
    DeviceControlActivity activity;

    /**
     * Fields of wallSwitch must be set before this call, because the screen shows the switch's
     * state as soon as the room opens.
     */
    void open() {
        Rooms.start();
        Rooms.register(1, wallSwitch);
        activity = Rooms.open(1);
    }

    /**
     * One second of looper time after the click lets the command go out and the switch's answer be
     * applied before the caller checks anything.
     */
    void click(int id) {
        activity.findViewById(id).performClick();
        Rooms.idle(1000);
    }

    /**
     * Reads a TextView's current text by id, as the screen shows it.
     */
    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the fragment in the control container, which tells which screen is showing.
     */
    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void lampTapSwitchesThatLampAndLampsPastTheCountAreIgnored() {
        // Only two lamps exist, so the third button must send nothing and leave lamps[2] at 0.
        wallSwitch.lampCount = 2;
        open();
        click(R.id.bt_lamp2);
        assertEquals(1, wallSwitch.lamps[1]);
        assertEquals("켜짐", text(R.id.textV2_lamp2));

        wallSwitch.lamps[1] = 0;    // the switch's answer repaints
        // Tapping lamp 1 brings a fresh answer, which repaints lamp 2 from the switch's now-zero
        // value rather than from the earlier tap.
        click(R.id.bt_lamp1);
        assertEquals("꺼짐", text(R.id.textV2_lamp2));

        click(R.id.bt_lamp3);
        assertEquals(0, wallSwitch.lamps[2]);
        // The flag must stay false after the ignored tap.
        assertFalse(activity.txDcommSetLamp);

        // Two taps with no idle between leave the first command unanswered, so the second is
        // refused with the busy toast.
        activity.findViewById(R.id.bt_lamp1).performClick();
        activity.findViewById(R.id.bt_lamp1).performClick();
        assertEquals("동작중입니다.잠시 기다리세요", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Makes a recognizer visible by granting RECORD_AUDIO and adding an activity for
     * ACTION_RECOGNIZE_SPEECH. With inApp, a service with a RecognitionService.SERVICE_INTERFACE
     * filter is added too. isSpeechRecognizer follows that service, true in the first voice tests
     * and false in the last.
     */
    private void recognizerOnThisPhone(boolean inApp) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "voice";
        info.activityInfo.name = "voice.Recognize";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);
        if (inApp) {
            ComponentName service = new ComponentName("voice", "voice.Service");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        }
    }

    /**
     * Wraps one phrase as the single entry of RESULTS_RECOGNITION, the list a SpeechRecognizer
     * result bundle carries.
     */
    private static Bundle said(String words) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        return bundle;
    }

    @Test
    public void voiceInTheAppRecognizerSetsAllLampsAndErrorsShowTheirToast() throws Exception {
        recognizerOnThisPhone(true);
        open();
        assertTrue(DeviceControlActivity.isSpeechRecognizer);
        click(R.id.bt_recognition);
        // This is the recognizer the button press just created and started.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        // A partial result alone must act, and 조명 켜줘 turns all four lamps on.
        recognizer.triggerOnPartialResults(said("조명 켜줘"));
        Rooms.idle(1000);
        assertArrayEquals(new int[]{1, 1, 1, 1}, wallSwitch.lamps);

        recognizer.triggerOnResults(said("에어컨 켜줘"));     // the partial result already acted
        Rooms.idle(1000);
        // Once a partial result has acted, the final result of the same session is ignored, so the
        // air conditioner stays off.
        assertFalse(wallSwitch.airPower);

        // A new press starts a fresh session, and that session's final result does act.
        click(R.id.bt_recognition);
        recognizer.triggerOnResults(said("난방 켜"));
        Rooms.idle(1000);
        assertTrue(wallSwitch.tempExit);

        click(R.id.bt_recognition);
        // Each recognizer error code has its own toast; ERROR_SERVER gives the network message
        // checked next.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_SERVER);
        assertEquals("서버에러! 네트웍을 확인하세요", ShadowToast.getTextOfLatestToast());

        click(R.id.bt_power);       // the main screen's view goes, and its recognizer with it
        assertTrue(recognizer.isDestroyed());
    }

    @Test
    public void voiceOnOffFromTheMainScreenLeavesTheSwitchsOtherSettings() {
        recognizerOnThisPhone(true);
        // Non-default values for every setting an on command could overwrite. The three on
        // commands must leave all five as they are.
        wallSwitch.tempSetting = 255;
        wallSwitch.airSetting = 18;
        wallSwitch.airWind = 2;
        wallSwitch.fanTime = 60;
        wallSwitch.fanWind = 1;
        open();
        for (String words : new String[]{"난방 켜", "에어컨 켜", "환기 켜"}) {
            click(R.id.bt_recognition);
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said(words));
            Rooms.idle(1000);
        }
        // All three on commands must reach the switch, one per recognition session.
        assertTrue(wallSwitch.tempExit && wallSwitch.airPower && wallSwitch.fanPower);
        assertEquals(255, wallSwitch.tempSetting);
        assertEquals(18, wallSwitch.airSetting);
        assertEquals(2, wallSwitch.airWind);
        assertEquals(60, wallSwitch.fanTime);
        assertEquals(1, wallSwitch.fanWind);
    }

    @Test
    public void voiceFromTheSystemRecognitionActivitySetsAllLamps() {
        // Without a recognition service, the button falls back to startActivityForResult with
        // ACTION_RECOGNIZE_SPEECH, and the words come back in EXTRA_RESULTS.
        recognizerOnThisPhone(false);
        // All lamps start on, so the off command's effect shows in the array.
        Arrays.fill(wallSwitch.lamps, 1);
        open();
        assertFalse(DeviceControlActivity.isSpeechRecognizer);
        click(R.id.bt_recognition);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("불 꺼")));
        // receiveResult delivers the answer as if the recognition activity had returned RESULT_OK
        // for that request.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, answer);
        Rooms.idle(1000);
        assertArrayEquals(new int[]{0, 0, 0, 0}, wallSwitch.lamps);
    }

    @Test
    public void powerShowsTheSwitchWattsAndPercentAndRefreshAsksAgain() {
        wallSwitch.government = true;
        open();
        click(R.id.bt_power);
        assertEquals("900w", text(R.id.textPower));
        // 900 W gives 25 and 1800 W gives 50, so both readings fit watts over 3600 as a
        // percentage, e.g. 1800 / 3600 = 50%.
        assertEquals(25, ((ProgressBar) activity.findViewById(R.id.progressBarPower)).getProgress());

        wallSwitch.watt = 1800;
        // Refresh asks the switch again, so the changed watt value appears in textPower2 and moves
        // the bar.
        click(R.id.bt_refresh);
        assertEquals("1800w", text(R.id.textPower2));
        assertEquals(50, ((ProgressBar) activity.findViewById(R.id.progressBarPower)).getProgress());

        click(R.id.imgV_Power);
        assertEquals("123456w", text(R.id.textPower));
    }

    @Test
    @Config(qualifiers = "xlarge-hdpi")
    public void onATabletPowerAndHeatingTextIsOneAndAHalfTimesItsSize() {
        open();
        assertTrue(MainActivity.isTablet);
        click(R.id.bt_power);
        float size = activity.getResources().getDimension(R.dimen.text_power3_size);
        // The 0.5 px tolerance absorbs rounding of the scaled size. For example, a dimension
        // resolving to 30 px requires text of 45 ± 0.5 px.
        assertEquals(1.5f * size, ((TextView) activity.findViewById(R.id.textPower)).getTextSize(), 0.5f);
        // Back pops to the main control screen so the heating screen can be opened from there.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Rooms.idle(500);
        click(R.id.bt_boiler);
        size = activity.getResources().getDimension(R.dimen.text_numtemp_size);
        assertEquals(1.5f * size, ((TextView) activity.findViewById(R.id.textV_curTemp)).getTextSize(), 0.5f);
    }

    @Test
    public void heatingSettingAndOnOffReachTheSwitchWithinLimitsAndPowerOffRefuses() {
        // tempSetting is in tenths of a degree, so 395 shows as 39.5 ℃ and 400 as 40.0 ℃.
        wallSwitch.tempSetting = 395;
        open();
        click(R.id.bt_boiler);
        assertTrue(screen() instanceof FragmentControlTemp);
        assertEquals("21.5℃", text(R.id.textV_curTemp));
        click(R.id.bt_Temp_up);
        click(R.id.bt_Temp_up);
        // Two up taps from 395 stop at 400, so 400 is the upper limit whatever the step.
        assertEquals(400, wallSwitch.tempSetting);
        assertEquals("40.0℃", text(R.id.textV_setTemp));
        click(R.id.bt_temp_exitset);
        assertTrue(wallSwitch.tempExit);

        // With heating power off, a down tap is refused with a toast and the setting stays at 400.
        wallSwitch.tempPower = false;
        activity.getOnBackPressedDispatcher().onBackPressed();
        Rooms.idle(500);
        click(R.id.bt_boiler);
        click(R.id.bt_Temp_down);
        // The refusal must happen before any command is sent, which the unchanged tempSetting
        // confirms.
        assertEquals("난방 전원이 꺼져있습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(400, wallSwitch.tempSetting);
    }

    @Test
    public void airconPowerAndSettingReachTheSwitchWithinLimits() {
        // airSetting is in whole degrees, and textV_curTemp_air shows the room reading rather than
        // this setting.
        wallSwitch.airSetting = 29;
        open();
        click(R.id.bt_aircon);
        assertEquals("27℃", text(R.id.textV_curTemp_air));
        click(R.id.bt_air_up);
        assertEquals(29, wallSwitch.airSetting);      // power off: ignored
        click(R.id.bt_air_onset);
        // Power must be on before setting changes count. After it is on, two up taps from 29 end
        // at 30, the upper limit.
        assertTrue(wallSwitch.airPower);
        click(R.id.bt_air_up);
        click(R.id.bt_air_up);
        assertEquals(30, wallSwitch.airSetting);
        assertEquals("30℃", text(R.id.textV_setTemp_air));
    }

    @Test
    public void fanPowerTimerAndStrengthReachTheSwitch() {
        // fanTime is in minutes; two up taps take it from 60 to 90 and the label shows 90분.
        wallSwitch.fanTime = 60;
        open();
        click(R.id.bt_fan);
        click(R.id.bt_fan_onset);
        assertTrue(wallSwitch.fanPower);
        click(R.id.bt_fan_up);
        click(R.id.bt_fan_up);
        assertEquals(90, wallSwitch.fanTime);
        assertEquals("90분", text(R.id.textV_time_fan));
        // One strength tap sets fanWind to 1 on the switch.
        click(R.id.bt_fan_strength);
        assertEquals(1, wallSwitch.fanWind);
    }

    @Test
    public void convenienceShowsTheTimerStatesAndOpensTheirScreens() {
        // Alarm and security are enabled and sleep is not. Enabled timers show in #61a431 and
        // disabled ones in white.
        wallSwitch.alarmOn = true;
        wallSwitch.safeEnabled = true;
        open();
        click(R.id.bt_convenience);
        assertEquals(Color.parseColor("#61a431"), ((TextView) activity.findViewById(R.id.textV_conv_alarm)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.textV_conv_sleep)).getCurrentTextColor());
        assertEquals(Color.parseColor("#61a431"), ((TextView) activity.findViewById(R.id.textV_conv_safe)).getCurrentTextColor());
        click(R.id.bt_conv_alarm);
        // Each timer button opens its own fragment, and back returns to the convenience screen
        // before the next one.
        assertTrue(screen() instanceof FragmentCtlConvAlarm);
        activity.getOnBackPressedDispatcher().onBackPressed();
        click(R.id.bt_conv_sleep);
        assertTrue(screen() instanceof FragmentCtlConvSleep);
        activity.getOnBackPressedDispatcher().onBackPressed();
        click(R.id.bt_conv_safe);
        assertTrue(screen() instanceof FragmentCtlConvSafe);
    }

    /**
     * Sets the latest TimePickerDialog and confirms it, which is how the alarm and security
     * screens receive a time.
     */
    private void pickTime(int hour, int minute) {
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
        pressOk();
    }

    /**
     * Presses the positive button of the latest picker as it stands, then idles so the time
     * reaches the switch.
     */
    private void pressOk() {
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Rooms.idle(1000);
    }

    /**
     * populateItems lays out the ListView's rows so getChildAt can return one; without it the list
     * has no child views in a test.
     */
    private View alarmItem(int position) {
        ListView list = activity.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    @Test
    public void alarmTimesAndSwitchesReachTheSwitchInBothLayouts() {
        open();
        click(R.id.bt_convenience);
        click(R.id.bt_conv_alarm);
        // Row 1 is the second alarm. Picking 07:30 and tapping its select image must send "0730"
        // to alarms[1] and turn the alarm on.
        alarmItem(1).findViewById(R.id.textV_TimeAlarm).performClick();
        pickTime(7, 30);
        alarmItem(1).findViewById(R.id.imgView_slect).performClick();
        Rooms.idle(1000);
        assertEquals("0730", wallSwitch.alarms[1]);
        assertTrue(wallSwitch.alarmSelect[1] && wallSwitch.alarmOn);

        // AlarmNew is static and selects the other alarm layout, so finally restores it and later
        // tests keep the default layout.
        FragmentCtlConvAlarm.AlarmNew = false;
        try {
            activity.getOnBackPressedDispatcher().onBackPressed();
            click(R.id.bt_conv_alarm);
            click(R.id.textV_alarm_select);
            // In this layout, bt_on_alarm switches the alarm off. After delete resets all three
            // times to 0000, a further press must still leave it off.
            click(R.id.bt_on_alarm);
            assertFalse(wallSwitch.alarmOn);
            click(R.id.bt_del_alarm);
            assertArrayEquals(new String[]{"0000", "0000", "0000"}, wallSwitch.alarms);
            click(R.id.bt_on_alarm);
            assertFalse(wallSwitch.alarmOn);
        } finally {
            FragmentCtlConvAlarm.AlarmNew = true;
        }
    }

    @Test
    public void midnightReopensAsMidnightInAlarmAndSafe() {
        // Times are HHMM strings with midnight as 24, so 2405 is 00:05. Confirming the picker
        // unchanged must send 2405 back, and the same holds for 2445 in the security screen.
        wallSwitch.alarms[1] = "2405";
        wallSwitch.safeOff = "2445";
        wallSwitch.safeEnabled = true;
        open();
        click(R.id.bt_convenience);
        click(R.id.bt_conv_alarm);
        alarmItem(1).findViewById(R.id.textV_TimeAlarm).performClick();
        pressOk();
        assertEquals("2405", wallSwitch.alarms[1]);

        activity.getOnBackPressedDispatcher().onBackPressed();
        click(R.id.bt_conv_safe);
        click(R.id.text_time2);
        pressOk();
        assertEquals("2445", wallSwitch.safeOff);
    }

    /**
     * Types digits and fires IME_ACTION_DONE, the action the sleep fields act on.
     */
    private void type(int id, String digits) {
        EditText edit = activity.findViewById(id);
        edit.setText(digits);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Rooms.idle(1000);
    }

    @Test
    public void sleepTimeTypedAndOnOffReachTheSwitchAndBadInputIsRefused() {
        open();
        click(R.id.bt_convenience);
        click(R.id.bt_conv_sleep);
        // 24 is out of range for the hour field and is refused with the range toast. 22 and 30
        // then form 2230.
        type(R.id.texS_time1, "24");
        assertEquals("범위 초과되었습니다. 다시 입력하세요", ShadowToast.getTextOfLatestToast());
        type(R.id.texS_time1, "22");
        type(R.id.texS_time2, "30");
        click(R.id.bt_on_sleep);
        assertEquals("2230", wallSwitch.sleep);
        assertTrue(wallSwitch.sleepOn);

        // Delete clears the sleep time to 0000. Switching on with no time set is refused with the
        // unset toast and leaves sleepOn false.
        click(R.id.bt_del_sleep);
        assertEquals("0000", wallSwitch.sleep);
        click(R.id.bt_on_sleep);
        assertEquals("[안내]취침시간 미설정!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(wallSwitch.sleepOn);
    }

    @Test
    public void safeTimesAndEnableReachTheSwitchAndUnsetOrEqualIsRefused() {
        open();
        click(R.id.bt_convenience);
        click(R.id.bt_conv_safe);
        // Equal on and off times, 22:00 and 22:00, are refused with the same-time toast. 22:00 to
        // 06:00 is accepted and sent as 2200 and 0600.
        click(R.id.text_time1);
        pickTime(22, 0);
        click(R.id.text_time2);
        pickTime(22, 0);
        click(R.id.bt_on_safe);
        assertEquals("[안내]방범시간 동일!!!", ShadowToast.getTextOfLatestToast());
        click(R.id.text_time2);
        pickTime(6, 0);
        click(R.id.bt_on_safe);
        assertEquals("2200", wallSwitch.safeOn);
        assertEquals("0600", wallSwitch.safeOff);
        assertTrue(wallSwitch.safeEnabled);

        // Delete clears both times to 0000. An enable press then reports them unset and leaves
        // safeEnabled false.
        click(R.id.bt_del_safe);
        click(R.id.bt_on_safe);
        assertEquals("[안내]방범시간 미설정!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(wallSwitch.safeEnabled);
        assertEquals("0000", wallSwitch.safeOn);
    }

    @Test
    public void setupFromTheMenuSendsTheSpinnersAndBackReturns() {
        open();
        // clickMenuItem runs the options-menu item, and the setup screen replaces the control
        // screen.
        shadowOf(activity).clickMenuItem(R.id.menu_setup_switch);
        Rooms.idle(500);
        assertTrue(screen() instanceof FragmenSetupSwitch);
        ((Spinner) activity.findViewById(R.id.sp_lamp)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.sp_touch)).setSelection(3);
        // Spinner selection callbacks are posted to the looper, so it is idled before the setup
        // button reads them.
        Rooms.idle(500);
        click(R.id.bt_setup);
        // sp_lamp position 1 arrives as setup[2] = 2 and sp_touch position 3 as setup[8] = 8, so
        // what is sent is not the raw position.
        assertEquals(2, wallSwitch.setup[2]);
        assertEquals(8, wallSwitch.setup[8]);

        // The first back returns to FragmentControlMain, and a second back from there finishes the
        // activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Rooms.idle(500);
        assertTrue(screen() instanceof FragmentControlMain);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setupValuesAtTheEndOfTheirListsShowTheLastEntry() {
        // setup[7] = 3 must select sp_relay's position 2 and setup[8] = 42 must select sp_touch's
        // position 36, each the last entry of its list.
        wallSwitch.setup[7] = 3;
        wallSwitch.setup[8] = 42;
        open();
        shadowOf(activity).clickMenuItem(R.id.menu_setup_switch);
        Rooms.idle(500);
        assertEquals(2, ((Spinner) activity.findViewById(R.id.sp_relay)).getSelectedItemPosition());
        assertEquals(36, ((Spinner) activity.findViewById(R.id.sp_touch)).getSelectedItemPosition());
    }
}

/*
 * Sends an OTP to a mobile number, waits for an incoming SMS that carries it, and verifies the
 * code with the server. onStartCommand requests the OTP, reloads any OTP saved to "OtpFile",
 * registers an SMS receiver and starts a two-hour stop timer. The send response stores and saves
 * the pin, and the receiver passes each parsed key to validateOtp, which calls the verify API only
 * on an exact match. A verify reply that comes back non-null and marked succeeded stops the
 * service. onDestroy releases the receiver and the timer.
 */
package com.quavodor.school.modules.account.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.manager.OTPManager;
import com.quavodor.school.modules.account.model.parser.OTPParser;

import java.io.IOException;

import org.json.JSONException;

public class OtpListenerService extends Service implements OnAPIResponseListener {

    /**
     * otpPin is compared with incoming SMS keys; userId and finalMobile come from the start
     * intent, or from the profile when that is missing.
     */
    private String otpPin, finalMobile, userId;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Set when a receiver is registered, so unregisterSMSReceivers never unregisters one that is
     * not registered.
     */
    private boolean bReceiversRegistered = false;
    // service stops itself after 2 hours
    private final int SERVICE_WILL_STOP_IN_SECONDS = 2 * 60 * 60;
    private CountDownTimer countDownTimer;

    public static Intent getOtpServiceIntent(Context context, String mobile, String userId) {
        Intent intent = new Intent(context, OtpListenerService.class);
        intent.putExtra("mobileNumber", mobile);
        intent.putExtra("userId", userId);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart can deliver a null intent; then no new OTP is sent and only the
        // saved one is reloaded.
        if (intent != null) {
            finalMobile = intent.getStringExtra("mobileNumber");
            userId = intent.getStringExtra("userId");
            if (finalMobile != null) {
                OTPManager otpManager = new OTPManager(new OTPParser(), this);
                otpManager.sendOtp("SEND_OTP_SMS_FOR_AUTH", finalMobile);
            }
        }
        initOtpSentViaServer();
        waitForOTP_SMS();
        return Service.START_STICKY;
    }

    /**
     * Loads the OTP saved from an earlier send request
     */
    private void initOtpSentViaServer() {
        // The no-argument manager is used here only to read the serialized file.
        OTPManager otpManager = new OTPManager();
        try {
            // A null result or an IOException leaves otpPin null, which makes validateOtp ignore
            // every SMS.
            AppData appData = otpManager.getDeSerializedBeanObject(this, "OtpFile");
            if (appData != null) {
                otpPin = (String) appData.getData();
            } else {
                otpPin = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            otpPin = null;
        }
    }

    private void handleSendOtpResponse(AppData appData) {
        otpPin = (String) appData.getData();
        OTPManager otpManager = new OTPManager();
        try {
            // Saving to "OtpFile" lets a restarted instance with no intent recover the pin; a
            // failed save is only printed.
            otpManager.saveSerializedBeanObject(this, "OtpFile", appData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void waitForOTP_SMS() {
        registerSMSReceivers();
        startTimerToAutoRedirectOnOTPScreen();
    }

    public void validateOtp(String textMessage) {
        try {
            // With no pin known yet, any SMS key is ignored.
            if (TextUtils.isEmpty(otpPin)) {
                return;
            }
            if (otpPin.equals(textMessage)) {
                OTPManager otpManager = new OTPManager(new OTPParser(), this);

                // Both values can be null after a restart without extras, so they are filled from
                // the saved profile before verifying.
                if (userId == null) {
                    userId = QuavodorApplication.getInstance().getNewProfileData().getUserId() + "";
                }
                if(finalMobile == null) {
                    finalMobile = QuavodorApplication.getInstance().getNewProfileData().getMobileNumber();
                }
                otpManager.verifyOtp("VERIFY_OTP", userId, textMessage, finalMobile, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Register broadcast receivers
     */
    private void registerSMSReceivers() {
        // Dropping any earlier receiver first keeps repeated onStartCommand calls from registering
        // duplicate receivers.
        unregisterSMSReceivers();
        IntentFilter intentFilter = new IntentFilter();
        bReceiversRegistered = true;
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        broadcastReceiver = new BroadcastReceiver() {
            final SmsManager sms = SmsManager.getDefault();

            @Override
            public void onReceive(Context context, Intent intent) {
                // Utils.parseSMS returns null when no key is found, and such messages are skipped.
                String authKey = Utils.parseSMS(intent);
                if (authKey != null) {
                    validateOtp(authKey);
                }
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Starts the timer after which the service stops itself
     */
    private void startTimerToAutoRedirectOnOTPScreen() {
        // Cancelling the old timer means each start restarts the full window: 2 × 60 × 60 = 7200
        // s, passed as 7,200,000 ms with a tick every 1000 ms.
        stopTimerToAutoRedirectOnOTPScreen();
        countDownTimer = new CountDownTimer(SERVICE_WILL_STOP_IN_SECONDS * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                MLog.e("OTP_Service", " will stop in " + (int) (millisUntilFinished / 1000) + " seconds");
            }

            @Override
            public void onFinish() {
                stopSelf();
            }
        };
        countDownTimer.start();
    }

    private void unregisterSMSReceivers() {
        if (bReceiversRegistered) {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
                bReceiversRegistered = false;
                broadcastReceiver = null;
            }
        }
    }

    private void stopTimerToAutoRedirectOnOTPScreen() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onAPIParsingException(JSONException error, String action) {

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        // Restricting the intent to this package keeps the scheduled restart aimed only at this
        // app's service.
        restartServiceIntent.setPackage(getPackageName());
        // schedule a restart of the service one second after the task is removed
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, so the restart fires at the next wake if the
        // device is asleep.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps the receiver from outliving the service.
        unregisterSMSReceivers();
        stopTimerToAutoRedirectOnOTPScreen();
    }

    @Override
    public void onAPIResponse(AppData appData, String action) {
        // Failed or null responses are dropped, so a rejected verification leaves the service
        // running until the timer ends.
        if (appData == null || !appData.isSucceeded()) {
            return;
        }
        switch (action) {
            case "SEND_OTP_SMS_FOR_AUTH":
                handleSendOtpResponse(appData);
                break;
            case "VERIFY_OTP":
                boolean otpValidated = (Boolean) appData.getData();
                // the service stops once verification has been answered
                stopSelf();
                break;
        }
    }

    @Override
    public void onInternalServerError(String error, String action) {
    }

}

package com.quavodor.school.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.InitApiCallResult;
import com.quavodor.school.common.MLog;
import com.quavodor.school.db.LessonProgressDao;
import com.quavodor.school.db.LessonProgressUrlSaveDao;
import com.quavodor.school.intentervices.QuavodorServices;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.user.model.manager.LocationManager;
import com.quavodor.school.modules.user.model.parser.LocationParser;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver
        implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,OnAPIResponseListener {

	private static final String TAG = AlarmManagerBroadcastReceiver.class.getSimpleName();
	protected GoogleApiClient mGoogleApiClient;
	protected LocationRequest mLocationRequest;
	protected Location mCurrentLocation;
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		MLog.e("DEBUG123-AlarmManagerBroadcastReceiver", "inalarm bradcast reciever"+intent.getAction());

		if (intent.getAction() != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			MLog.e("DEBUG123-AlarmManagerBroadcastReceiver", "broadcast messages:::connection" + !noConnectivity);
			if (!noConnectivity && NetworkUtils.isConnected(context) && new AuthManager().isUserLoggedIn()) {
				if(!SharedPrefUtils.getIsUpdatedLession()) {
					MLog.e("DEBUG123-AlarmManagerBroadcastReceiver", "broadcast messages");
					serviceCAll(context);
				}
				QuavodorApplication application=QuavodorApplication.getInstance();
				if(application != null && application.getNewProfileData() != null && application.getNewProfileData().getBoardId() != 0 && application.getNewProfileData().getGradeId() != 0) {
					List postParamsList= new LessonProgressUrlSaveDao().getPostParamJson(application.getNewProfileData().getUserId());
					List<String> urlList= new LessonProgressUrlSaveDao().getUrl(application.getNewProfileData().getUserId());
					MLog.e("DEBUG123-AlarmManagerBroadcastReceiver", "urlList"+postParamsList.size());
					if (postParamsList.size() != 0) {
						for(int i=0;i<postParamsList.size();i++)
						{
							if(urlList!=null)
							{
								new QuavodorServices(context).saveLpProgressStatus((String) postParamsList.get(i),urlList.get(i));
							}
						}
					}
				}
			}
		} else if(intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED") && new AuthManager().isUserLoggedIn()){
			MLog.e("DEBUG123-AlarmManagerBroadcastReceiver", "bootCompletedbootCompleted");
			Toast.makeText(context,"bootCompleted",Toast.LENGTH_LONG).show();
			CommonUtils.settingALarm(context.getApplicationContext());
		}else if( intent.getAction() != null && intent.getAction().equals("com.meritnaton.ACTION_LESSION_PROGRESS") && new AuthManager().isUserLoggedIn()){
			if(!TextUtils.isEmpty(intent.getStringExtra("response")) && !intent.getStringExtra("response").equals("null")) {
				new LessonProgressDao().deleteData();;
				LessonProgressDataParseUtil lessonProgressParseDataUtil = new LessonProgressDataParseUtil();
				InitApiCallResult initApiCallResult = lessonProgressParseDataUtil.parseLessionProgressData(intent.getStringExtra("response"), context);
				if (initApiCallResult.getResult() == CommonConstants.API_CALL_RESULT.SUCCESS || initApiCallResult.getResult() == CommonConstants.API_CALL_RESULT.NO_DATA_FOUND) {
					SharedPrefUtils.putInstallationtime(System.currentTimeMillis());
					SharedPrefUtils.putIsUpdatedLession(true);
					MLog.e("DEBUG123-AlarmManagerBroadcastReceiver","now alarm is ringing response"+intent.getStringExtra("response"));
				}else{
					SharedPrefUtils.putIsUpdatedLession(false);
				}
			}else
				SharedPrefUtils.putIsUpdatedLession(false);
        } else if (intent.getAction() != null
                && (intent.getAction().matches(
                "android.location.PROVIDERS_CHANGED"))) {
            String timeNow = SharedPrefUtils.getLocationUpdateTimer();
            MLog.e("Date_Change_boolean", "" + ifDateChange());
            if (ifDateChange()
                    || (timeNow.equalsIgnoreCase(""))) {
                buildGoogleApiClient();
            }
        }else if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("android.intent.action.TIMEZONE_CHANGED"))
		{
			MLog.e("AlarmManagerBroadcastReceiver","TIMEzone Changed");
			Intent alarmIntent = new Intent();
			alarmIntent.setAction("com.meritnaton.ACTION_BROADCAST_INTERVAL");
			alarmIntent.setPackage(context.getPackageName()); // manifest receivers get it on Android 8+
			context.sendBroadcast(alarmIntent);
		}
		else if (!"com.quavodor.ACTION_FETCH_BOARD_GRADE_DATA".equals(intent.getAction())){
			if (NetworkUtils.isConnected(context) && new AuthManager().isUserLoggedIn()) {
				serviceCAll(context);
			}else{
				SharedPrefUtils.putIsUpdatedLession(false);
			}
		}

		if (intent.getAction() != null &&  intent.getAction().equals("com.quavodor.ACTION_FETCH_BOARD_GRADE_DATA")&& !OfflineUtils.isValidOfflineUser){
			new QuavodorServices(context).updateBoardGradeData();
		}
	}
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        createLocationRequest();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }


	private void serviceCAll(Context context) {
        String timeNow = SharedPrefUtils.getLocationUpdateTimer();
        if (ifDateChange()
                || (timeNow.equalsIgnoreCase(""))) {
            buildGoogleApiClient();
        }
		QuavodorApplication application=QuavodorApplication.getInstance();
		QuavodorServices mQuavodorServices = new QuavodorServices(context);
		MLog.e("DEBUG123-AlarmManagerBroadcastReceiver", "now time for ringing"+application);
		if(application != null && application.getNewProfileData() != null && application.getNewProfileData().getBoardId() != 0 && application.getNewProfileData().getGradeId() != 0) {
			mQuavodorServices.reqLessonsProgressStatus(application.getNewProfileData().getBoardId(), application.getNewProfileData().getGradeId());
		}
	}
	@Override
	public void onConnected(Bundle bundle) {
		mCurrentLocation = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient);
        if (mCurrentLocation != null) {
            updateInfo();
        } else {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
    }

    private void updateInfo() {
        if (mCurrentLocation != null) {
            String latitude = mCurrentLocation.getLatitude() + "";
            String longitude = mCurrentLocation.getLongitude() + "";
            if (NetworkUtils.isConnected(context) && new AuthManager()
                    .isUserLoggedIn()) {
                LocationManager locationManager = new LocationManager(
                        new LocationParser(),
                        this);
                locationManager.sendLocation(
                        "SEND_USER_LOCATION", latitude,
                        longitude);
            } else {
                // Keep the location until it can be sent
                SharedPrefUtils.putLatitudeLongitude(latitude, longitude);
                locationSendUnSuccessfull();
            }

        }

    }

    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
        updateInfo();
    }

    public void locationSendSuccessfull() {
        String timeNow = new SimpleDateFormat("MM/dd/yyyy")
                .format(new Date());
        SharedPrefUtils.putLocationUpdateTimer(timeNow);
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }

    }

    public void locationSendUnSuccessfull() {
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
    }

    private boolean ifDateChange() {
        String locationUpDateTimer = SharedPrefUtils
                .getLocationUpdateTimer();
        String timeLabel = new SimpleDateFormat("MM/dd/yyyy")
                .format(new Date());
        if (timeLabel.equalsIgnoreCase(locationUpDateTimer)) {
            return false;
        }
        return true;
    }

	@Override
	public void onAPIResponse(AppData result, String typeFlag) {
		if (typeFlag.equals("SEND_USER_LOCATION")) {
			if(result != null && result.isSucceeded()) {
				locationSendSuccessfull();
			}else
				locationSendUnSuccessfull();

		}
	}


	@Override
	public void onInternalServerError(String message, String flag) {
		if (flag.equals("SEND_USER_LOCATION")) {
			locationSendUnSuccessfull();
		}
	}

	@Override
	public void onAPIParsingException(JSONException ex, String flag) {
		if (flag.equals("SEND_USER_LOCATION")) {
			locationSendUnSuccessfull();
		}
	}
}

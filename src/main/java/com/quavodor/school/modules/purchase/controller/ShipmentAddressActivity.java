/*
 * Collects a delivery address. On creation it requests the state list for a fixed country, and
 * choosing a state triggers a city request. Both results arrive in onAPIResponse and are told
 * apart by their string tag. The spinner listeners keep selectedStateData and selectedCityData in
 * step with the lists, using a leading placeholder entry with id -1 to mean nothing is chosen.
 * saveAddress runs local checks, then asks the server whether the pin code is deliverable. Only a
 * true answer leads to posting the address, and the returned id is handed back as the activity
 * result before the screen closes.
 */
package com.quavodor.school.modules.purchase.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.validator.FormValidatorBuilder;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.purchase.model.data.CityData;
import com.quavodor.school.modules.purchase.model.data.StateData;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.school.modules.purchase.model.parser.PurchaseParser;

import java.util.ArrayList;

import org.json.JSONException;

public class ShipmentAddressActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Country id for the first state request only; the country id used later comes from the chosen
     * StateData entry.
     */
    private static final int INDIA_COUNTRY_ID = 1;
    private Spinner spinnerState,spinnerCity;
    private TextView tvCityTitle;
    /**
     * Replaced whole by each state response. Index 0 is the "Select State" placeholder, so a
     * spinner position indexes this list directly.
     */
    private ArrayList<StateData> stateDataArrayList = new ArrayList<>();
    /**
     * Null while no real state is chosen. submitAddressToServer reads its country and state ids,
     * so isFormValid must have confirmed it first.
     */
    private StateData selectedStateData;
    /**
     * Null when no real city is chosen or when the state placeholder is picked; set only from
     * cityArrayList entries.
     */
    private CityData selectedCityData;
    private EditText etAddress,etPinCode;
    private TextInputLayout tilAddress,tilPinCode;

    private AdapterView.OnItemSelectedListener stateSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The size guard covers a selection callback that arrives before any state response
            // has filled the list.
            if(stateDataArrayList!=null && stateDataArrayList.size()>0){
                // A real state fetches its cities, but the city spinner becomes visible only when
                // that response is handled.
                if(stateDataArrayList.get(position).getStateId()!=-1) {
                    getCitiesList(stateDataArrayList.get(position).getCountryId(), stateDataArrayList.get(position).getStateId());
                    selectedStateData = stateDataArrayList.get(position);
                } else{
                    // Picking the placeholder clears both selections and hides the city controls,
                    // so a city left over from an earlier state cannot pass isFormValid.
                    selectedStateData = null;
                    selectedCityData = null;
                    spinnerCity.setVisibility(View.GONE);
                    tvCityTitle.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Once a city response is handled, index 0 holds the "Select City" placeholder with id -1.
     */
    ArrayList<CityData> cityArrayList = new ArrayList<>();
    private AdapterView.OnItemSelectedListener citySelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if(cityArrayList!=null && cityArrayList.size()>0){
                // Id -1 marks the placeholder, so choosing it leaves no city selected.
                if(cityArrayList.get(position).getCityId()!=-1){
                    selectedCityData = cityArrayList.get(position);
                }else{
                    selectedCityData = null;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public void sendInternalPageView() {

        InternalTrackingManager internalTrackingManager = InternalTrackingManager.getInstance();
        // Reports a page view named "Shipment Address" through the base activity's tracking call.
        sendInternalTracking(internalTrackingManager.getPageViewTrackingInstance("Shipment Address"));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before the state request, because its response sets the adapter on
        // spinnerState.
        initViews();
        initToolbar();
        getStateList(INDIA_COUNTRY_ID);
    }

    private void getStateList( int countryId) {

        showProgressDialog(null);
        // The parser gets the country id and a state id of 0 for this call. The reply comes back
        // to this activity under the tag "GET_STATES_LIST".
        PurchaseManager shopManager = new PurchaseManager(new PurchaseParser(countryId, 0), this);
        shopManager.getStatesListByCountryId("GET_STATES_LIST", countryId);
    }

    private void getCitiesList(int countryId, int  stateId) {
        showProgressDialog(null);
        // A new manager is built for each request. Its reply arrives under "GET_CITIES_LIST",
        // which fills and shows the city spinner.
        PurchaseManager shopManager = new PurchaseManager(new PurchaseParser(countryId, stateId), this);
        shopManager.getCitiesListByStateId("GET_CITIES_LIST", stateId);
    }

    private void initViews() {
        setContentView(R.layout.activity_shipment_address);
        spinnerState = (Spinner) findViewById(R.id.spinnerState);
        spinnerCity = (Spinner) findViewById(R.id.spinnerCity);
        spinnerState.setOnItemSelectedListener(stateSelectListener);
        spinnerCity.setOnItemSelectedListener(citySelectListener);
        tvCityTitle = (TextView) findViewById(R.id.tvCityTitle);
        etAddress = (EditText) findViewById(R.id.etAddress);
        etPinCode = (EditText) findViewById(R.id.etPinCode);
        tilAddress = (TextInputLayout) findViewById(R.id.tilAddress);
        tilPinCode = (TextInputLayout) findViewById(R.id.tilPinCode);

        etPinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears a pin code error, whether it came from local validation or from
                // the server's deliverability check.
                tilPinCode.setErrorEnabled(false);
                tilPinCode.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Delivery Address");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow finishes without setting a result.
                finish();
            }
        });
    }

    /**
     * Local checks must pass before the network check. The progress dialog is hidden again in
     * onAPIResponse, onInternalServerError or onAPIParsingException.
     */
    public void saveAddress(View view){
        if(!isFormValid()){
            return;
        }
        showProgressDialog(null);
        new AccountManager(new UserApiParser(), this)
                .validatePinCode("validate_pincode", etPinCode.getText().toString().trim());
    }

    /**
     * Checks run in the order state, city, pin code, address, and stop at the first failure, so
     * only one problem is reported at a time.
     */
    private boolean isFormValid() {
        if(selectedStateData==null || selectedStateData.getStateId()==-1){
            showLongToast("Please select state");
            // Opening the spinner leads the user straight to the missing choice.
            spinnerState.performClick();
            return false;
        }

        if(selectedCityData==null || selectedCityData.getCityId()==-1){
            showLongToast("Please select city");
            spinnerCity.performClick();
            return false;
        }

        if(!isPinCodeValid(etPinCode.getText().toString().trim()))
            return false;

        if(!FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etAddress,"Please fill Address",tilAddress))
            return false;

        return true;
    }

    /**
     * Checks only emptiness and an exact length of 6 after trimming. For example, "56001" gets the
     * six-digit message; the characters themselves are not examined here.
     */
    private boolean isPinCodeValid(String s) {
        if (TextUtils.isEmpty(s) ||  s.length() != 6 ){
            if(TextUtils.isEmpty(s))
                tilPinCode.setError("Enter pin code");
            else
                tilPinCode.setError("Pin code must be 6 digits long");
            return false;
        }
        return true;
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // The dialog is hidden first on every reply, including failures.
        hideProgressDialog();

        // A null or unsuccessful reply goes to the base handler, and no tag branch runs.
        if (appData == null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }
        switch (tag){
            case "GET_STATES_LIST":
                stateDataArrayList = (ArrayList<StateData>) appData.getData();
                if (stateDataArrayList == null) {
                    stateDataArrayList = new ArrayList<>();
                }
                // A null result becomes an empty list before the placeholder is inserted at index
                // 0. The spinner therefore always has at least one entry and starts on "Select
                // State".
                stateDataArrayList.add(0, new StateData(1).setStateId(-1).setStateName("Select State"));
                spinnerState.setAdapter(new StateAdapter(this, stateDataArrayList));
                break;

            case "GET_CITIES_LIST":
                cityArrayList = (ArrayList<CityData>) appData.getData();
                if(cityArrayList==null){
                    cityArrayList = new ArrayList<>();
                }
                // The city controls are shown even when the server returned no cities, leaving
                // only the placeholder.
                spinnerCity.setVisibility(View.VISIBLE);
                tvCityTitle.setVisibility(View.VISIBLE);
                // The placeholder takes index 0 so spinner positions match cityArrayList.
                cityArrayList.add(0,new CityData(0).setCityId(-1).setCityName("Select City"));
                spinnerCity.setAdapter(new CityAdapter(this,cityArrayList));
                break;

            case "validate_pincode":
                // Null data leaves the screen unchanged with no message. A true value goes on to
                // posting the address, and false marks the pin code field.
                if(appData.getData()!=null){
                    boolean isPinDeliverable = (boolean) appData.getData();
                    if(isPinDeliverable){
                        submitAddressToServer();
                    } else {
                        tilPinCode.setError("Invalid area pin code");
                        etPinCode.requestFocus();
                    }
                }
                break;

            case "post_address":
                // The id is added under "addressId" only when it is non-null. The screen closes
                // either way, so a null id finishes without setting RESULT_OK.
                String serverShipmentId = (String) appData.getData();
                if(serverShipmentId!=null){
                    Intent intent = new Intent();
                    intent.putExtra("addressId",serverShipmentId);
                    setResult(RESULT_OK,intent);
                }
                finish();
                break;
        }
    }

    /**
     * Reached only after a successful pin code check, by which point isFormValid has made both
     * selections non-null. Values are trimmed the same way as during validation.
     */
    private void submitAddressToServer() {
        showProgressDialog(null);
        PurchaseManager purchaseManager = new PurchaseManager(new PurchaseParser(),this);
        Bundle bundle = new Bundle();
        bundle.putInt("countryId",selectedStateData.getCountryId());
        bundle.putInt("stateId",selectedStateData.getStateId());
        bundle.putInt("cityId",selectedCityData.getCityId());
        bundle.putString("pincode",etPinCode.getText().toString().trim());
        bundle.putString("address",etAddress.getText().toString().trim());

        purchaseManager.postAddressForShipmentOrder("post_address",bundle);
    }

    @Override
    public void onInternalServerError(String str, String tag) {
        hideProgressDialog();
        // The server's message is shown as it is, and the form stays as it was so the user can
        // retry.
        showLongToast(str);
    }

    @Override
    public void onAPIParsingException(JSONException e, String str) {
        hideProgressDialog();
        // Shows the parse exception's message after hiding the dialog.
        showLongToast(e.getMessage());
    }
}

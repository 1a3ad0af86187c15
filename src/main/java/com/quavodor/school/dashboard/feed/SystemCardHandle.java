/*
 * Handles taps on the feed's profile prompt cards. Some cards open a profile screen, while the
 * phone and email cards start a verification request to the server. A verification request shows a
 * progress dialog and calls FriendsManager with this object as listener. The tag it passes comes
 * back in onAPIResponse, which dismisses the dialog and, on a success status, opens the
 * verification dialog through ProfileUtils. OnClickUpdateProfileCard stores the FeedDashBoardUtils
 * that OnSucessfullyVerified later uses to remove the verified card, so a card tap must come
 * first. editEmail and openEditProfileActivity turn an inline field into an editor that submits
 * its text as a profile update.
 */
package com.quavodor.school.dashboard.feed;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.dashboard.feed.utils.FeedDashBoardUtils;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.user.controller.AddYourSchoolActivity;
import com.quavodor.school.modules.user.controller.EditProfileActivity;
import com.quavodor.school.modules.user.controller.FindFrndsFromSocialMediaActivity;
import com.quavodor.school.modules.user.controller.UpdateUserAddressActivity;
import com.quavodor.school.modules.user.model.data.APIResponseData;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import org.json.JSONException;

/**
 * Handles taps on the profile cards in the feed. Each instance uses the context it was
 * constructed with.
 */
public class SystemCardHandle implements OnAPIResponseListener{
   /**
    * Used for every toast, dialog and launch. The phone-card branch also casts it to
    * BottomTabParentActivity for logging.
    */
   public Context context;
   /**
    * Progress dialog for the current verification request. It is replaced on each request and
    * dismissed by whichever listener callback arrives.
    */
   private Dialog dialog;
   /**
    * Verification dialog opened after a successful request. Every listener callback dismisses it
    * if it is showing.
    */
   private AlertDialog numberEmailVerificationDialog;
   /**
    * Set only by OnClickUpdateProfileCard. It stays null until the first card tap, and until then
    * OnSucessfullyVerified does nothing.
    */
   private FeedDashBoardUtils feedDashboardUtils;
   public SystemCardHandle(Context contextt){
       this.context = contextt;
     MLog.e("DEBUG123-", "verifycontext:::::::::::constructor"+ context);
   }

    /**
     * Several view ids map to each card, so a tap on the card layout, its inner layout or its
     * label all act the same; ids not listed are ignored. The utils are stored before the switch
     * so that a later verification result can remove the card.
     */
    public void OnClickUpdateProfileCard(View view, FeedDashBoardUtils feedDashboardUtils){
        this.feedDashboardUtils=feedDashboardUtils;
        switch (view.getId()){
            case R.id.verify_head_layout_inner_ll:
            case R.id.verify_head_layout_inner:
            case R.id.profile_verify_msg_label_tv:
                // This log casts context, so a phone-card tap throws ClassCastException unless the
                // context is a BottomTabParentActivity.
                MLog.e("DEBUG123-", "verifycontext:::::::::::verifying numberon "+((BottomTabParentActivity) context).isFinishing());
                verifyPhoneNumber();
                break;
            case R.id.email_verify_head_layout_inner_ll:
            case R.id.email_verify_head_layout_inner:
            case R.id.email_profile_verify_msg_label_tv:
                verifyEmailId();
                break;
            case R.id.add_address_card_ll:
            case R.id.add_address_card_msg_ll:
            case R.id.add_address_card_msg_tv:
                ProfileUtils.launchActivity(context,UpdateUserAddressActivity.class);
                break;
            case R.id.find_friends_card_ll:
            case R.id.find_friends_card_msg_ll:
            case R.id.find_friends_card_msg_tv:
                ProfileUtils.launchActivity(context,FindFrndsFromSocialMediaActivity.class);
                break;
            case R.id.add_school_card_ll:
            case R.id.add_school_card_msg_ll:
            case R.id.profile_add_school_msg_label_tv:
                ProfileUtils.launchActivity(context,AddYourSchoolActivity.class);
                break;
            case R.id.parent_detail_card_ll:
            case R.id.parent_detail_card_msg_ll:
            case R.id.parent_detail_card_msg_tv:
                // The parent-details card opens the profile editor with the parentIntent extra set
                // to showParentDetailsFocus.
                Intent intent = new Intent(context,EditProfileActivity.class);
                intent.putExtra("parentIntent", "showParentDetailsFocus");
                context.startActivity(intent);
                break;
        }
    }

   private void verifyPhoneNumber(){
       MLog.e("DEBUG123-", "verifycontext:::::::::::verifying numberin "+ context);
       // Checks connectivity first, so no progress dialog is shown for a request that cannot be
       // sent.
       if (NetworkUtils.isConnected(context)) {
           dialog = ProfileUtils.createDialog(context);
           dialog.show();
           // The VERIFY_PHONE tag is what onAPIResponse switches on. The user id must parse as an
           // int; otherwise Integer.parseInt throws NumberFormatException after the progress
           // dialog is already showing.
           new FriendsManager(new FriendsParser(), this).
                   getPhone_EmailVerify("VERIFY_PHONE", Integer.parseInt(ProfileUtils.getUserId()), "phone", false, "");
       }else{
           Toast.makeText(context, "No Internet Access! Please check your network settings and try again.",Toast.LENGTH_SHORT).show();
       }
   }

   private void verifyEmailId(){
           if (NetworkUtils.isConnected(context)) {
               dialog = ProfileUtils.createDialog(context);
               dialog.show();
               // Follows the same flow as verifyPhoneNumber, with the tag VERIFY_EMAIL and the
               // type email. Both tags must match the cases in onAPIResponse.
               new FriendsManager(new FriendsParser(), this).
                       getPhone_EmailVerify("VERIFY_EMAIL", Integer.parseInt(ProfileUtils.getUserId()), "email", false, "");
           }else{
               Toast.makeText(context, "No Internet Access! Please check your network settings and try again.",Toast.LENGTH_SHORT).show();
           }
   }

    /**
     * Keeps the returned dialog so that the listener callbacks can dismiss it. The request code is
     * passed through unchanged.
     */
    private void createVerificationDialogue(String type, int requestCode){
        numberEmailVerificationDialog = ProfileUtils.showVerificationDialog(context, type,requestCode, context);
    }

    /**
     * cardType is forwarded unchanged to refreshAdapterToRemoveVerifiedCard.
     */
    public void OnSucessfullyVerified(String cardType){
        boolean isFeedsFragmentAdapterNotNull = context instanceof BottomTabParentActivity;

        if(feedDashboardUtils==null)
            return;
        MLog.d("data", "" + feedDashboardUtils);
        feedDashboardUtils.refreshAdapterToRemoveVerifiedCard(cardType);
    }

    @Override
    public void onAPIResponse(AppData data, String tag){
        // Both dialogs are closed first, whatever the outcome, so neither stays on screen once a
        // response arrives.
        if (dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
        if (numberEmailVerificationDialog!=null && numberEmailVerificationDialog.isShowing()){
            numberEmailVerificationDialog.dismiss();
        }

        if (dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }

        // On success the payload is cast to APIResponseData, and a status other than success,
        // compared ignoring case, shows a generic error toast. For example, a VERIFY_EMAIL
        // response with status SUCCESS opens the email verification dialog with request code 23.
        if (data.getData() != null && data.isSucceeded()) {
            switch (tag) {
                case "VERIFY_PHONE":
                    if (((APIResponseData) data.getData()).getStatus().equalsIgnoreCase("success")) {
                        createVerificationDialogue("phone", 29);
                    } else
                        Toast.makeText(context, "Sorry, something went wrong", Toast.LENGTH_LONG).show();
                    break;
                case "VERIFY_EMAIL":
                    if (((APIResponseData) data.getData()).getStatus().equalsIgnoreCase("success")){
                        createVerificationDialogue("email", 23);
                    }else
                        Toast.makeText(context, "Sorry, something went wrong", Toast.LENGTH_LONG).show();
                    break;
                // Profile updates sent by editEmail and openEditProfileActivity come back with
                // this tag and need no further handling.
                case "USER_UPDATE_PROFILE_TAG":
                    break;
            }
        } else if(data.getData() != null && !data.isSucceeded())
        {
            // On failure the payload is cast to String. The server error message is shown only
            // when that payload equals failed.
            if(((String) data.getData()).equals("failed"))
                Toast.makeText(context , data.getErrorMessage() , Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInternalServerError(String tag, String errorMessage){
        // Server errors only close the dialogs, and the user sees no message.
        if (dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
        if (numberEmailVerificationDialog!=null && numberEmailVerificationDialog.isShowing()){
            numberEmailVerificationDialog.dismiss();
        }

        if (dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String tag){
        // Parsing failures are handled the same way as server errors: dialogs close and nothing is
        // shown.
        if (dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
        if (numberEmailVerificationDialog!=null && numberEmailVerificationDialog.isShowing()){
            numberEmailVerificationDialog.dismiss();
        }

        if (dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }


    /**
     * Makes the field editable with the cursor at the end and the keyboard shown. It then installs
     * a listener that submits the text on the Done action or an Enter key event.
     */
    public void editEmail(final EditText emailEditText){
            emailEditText.setEnabled(true);
            emailEditText.requestFocus();
            emailEditText.setCursorVisible(true);
            emailEditText.setSelection(emailEditText.getText().length());

            CommonUtils.showKeyBoard(emailEditText, context);
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @TargetApi(16)
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        CommonUtils.hideKeyBoard(emailEditText, context);
                        // The field is locked before validation. The empty-text branch below
                        // unlocks it again so the user can retry.
                        emailEditText.setEnabled(false);
                        String emailId = v.getText().toString();
                        emailEditText.setCursorVisible(false);
                        if (emailId.equals("")) {
                            ProfileUtils.showToast(context, "Please fill some text in above field before updating your information..");
                            emailEditText.setEnabled(true);
                            emailEditText.requestFocus();
                            emailEditText.setFocusable(true);
                            emailEditText.setFocusableInTouchMode(true);
                            return false;
                        }
                        // Sends the text under the data[profile][email] key with
                        // USER_UPDATE_PROFILE_TAG, a response that onAPIResponse ignores. The
                        // field stays disabled afterward.
                        new UserManager(new UserParser("data[profile][email]", emailId), SystemCardHandle.this).UpadateProfile("USER_UPDATE_PROFILE_TAG", "data[profile][email]", emailId);

                    }
                    // Returning false leaves the action unconsumed, so the system's default
                    // editor-action handling still runs.
                    return false;
                }
            });

    }

    /**
     * Runs the same edit-then-submit flow as editEmail for the phone field, sending the text under
     * data[profile][mobile]. It starts no activity itself.
     */
    public void openEditProfileActivity(final EditText phoneEditText){
        phoneEditText.setEnabled(true);
        phoneEditText.requestFocus();
        phoneEditText.setSelection(phoneEditText.getText().length());
        phoneEditText.setCursorVisible(true);

        CommonUtils.showKeyBoard(phoneEditText, context);

        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @TargetApi(16)
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    phoneEditText.setEnabled(false);
                    phoneEditText.setCursorVisible(false);
                    String userPhone = v.getText().toString();

                    CommonUtils.hideKeyBoard(phoneEditText, context);

                    // An empty entry shows a toast and re-enables the field, and nothing is sent
                    // to the server.
                    if(userPhone.equals("")){
                        ProfileUtils.showToast(context, "Please fill some text in above field before updating your information..");
                        phoneEditText.setEnabled(true);
                        phoneEditText.requestFocus();
                        phoneEditText.setFocusable(true);
                        phoneEditText.setFocusableInTouchMode(true);
                        return false;
                    }
                    // Uses the same update tag as editEmail, so onAPIResponse treats phone and
                    // email updates alike.
                    new UserManager(new UserParser("data[profile][mobile]", userPhone), SystemCardHandle.this).
                            UpadateProfile("USER_UPDATE_PROFILE_TAG", "data[profile][mobile]", userPhone);
                }
                return false;
            }
        });
    }
}

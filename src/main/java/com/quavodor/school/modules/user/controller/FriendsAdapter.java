/*
 * Builds one list row per User for three kinds of page, picked by the page tag: incoming requests
 * to accept or reject ("accept_frnd"), people to add ("add_frnd"), and friends or sent requests
 * ("friends"). Touching a row's button shows the shared loading dialog and starts a FriendsManager
 * request, with this adapter as the listener. The response callbacks read the status the server
 * returned, show it as a toast, tell the ListCallBack about the change when the host is a
 * FriendsActivity, and dismiss the dialog. Tapping a row opens OtherUserProfilePageActivity with
 * the user in a Bundle, and leaves a status flag in the static statusRequest.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsAdapter extends BaseAdapter implements OnAPIResponseListener{

    /**
     * Rows shown, in list order; getCount and getView index straight into this list.
     */
    private List<User> friendRequests;
    private LayoutInflater mInflater;
    /**
     * Page tag from the constructor; getView compares it, ignoring case, to pick the layout and
     * the actions of every row.
     */
    private String tag;
    /**
     * Static, so it holds the flag from the last row tapped in any adapter instance; it is written
     * just before the profile page is launched.
     */
    public static String statusRequest;
    /**
     * Called from onAPIResponse only when the context is a FriendsActivity, so such a host must
     * set it before a request finishes.
     */
    private ListCallBack listCallBackListener;
    private Context mContext;
    /**
     * Single loading dialog, shown before each request and dismissed by each of the three response
     * callbacks.
     */
    private Dialog dialog;

    public void setListCallBackListener(ListCallBack listener) {
        this.listCallBackListener = listener;
    }

    public interface ListCallBack {

        /**
         * Each list element can add its call back methods in this
         * <p>
         * For Example- If list has one button for {@link View.OnClickListener},
         * it can append it to this in order to receive notification in list.
         */
        public void setCallBack(String id, String fromWhere);

    }

    /**
     * Shows the loading dialog at once and sets neither the list nor the page tag that getCount
     * and getView read; the response callbacks dismiss the dialog.
     */
    public FriendsAdapter(Context context) {
        mContext = context;
        dialog = ProfileUtils.createDialog(mContext);
        dialog.show();


    }
    /**
     * Creates the loading dialog here but shows it only when a button starts a request.
     */
    public FriendsAdapter( Context context, List<User> friends, String page) {
        mContext = context;
        friendRequests = friends;
        tag = page;
        dialog = ProfileUtils.createDialog(mContext);
    }

    @Override
    public int getCount() {

        return friendRequests.size();
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final User fr = friendRequests.get(position);
        View row = null;
        // A new row is inflated on every call and convertView is not reused, so each row's
        // listeners are bound fresh to its own User.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        String friCount = fr.getMutualFriends();
        // Picks singular or plural by exact text, so "1" gives "1 Mutual Friend" and "3" gives "3
        // Mutual Friends".
        if (friCount.equals("1")){
            friCount = friCount + " Mutual Friend";
        } else {
            friCount = friCount + " Mutual Friends";
        }

        if (tag.equalsIgnoreCase("accept_frnd")) { // accept friend req list
            row = mInflater.inflate(R.layout.profile_accept_frnd_req_notification, null);

            TextView name = (TextView) row.findViewById(R.id.user_name_tv);

            name.setText(fr.getName());
            TextView classCounter =  (TextView)row.findViewById(R.id.board_grade_tv);
            classCounter.setText(fr.getBoard() + " " + fr.getGrade());
            TextView frndCounter =  (TextView)row.findViewById(R.id.mutual_friends_tv);
            frndCounter.setText(friCount);

            ImageView profilePic =  (ImageView)row.findViewById(R.id.profile_pic);
            Picasso
                    .with(mContext)
                    .load(fr.getImage())
                    .placeholder(R.drawable.default_image)
                    .into(profilePic);

            //reject the request
            ImageView ivClose =  (ImageView)row.findViewById(R.id.imgClose);
            // Rejection runs on a plain click; the "REJECT_FRIEND_REQUEST" tag comes back to
            // onAPIResponse to identify the reply.
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.show();

                    FriendsManager manager = new FriendsManager(new FriendsParser(), FriendsAdapter.this);
                    manager.rejectFriendRequests("REJECT_FRIEND_REQUEST", Integer.parseInt(ProfileUtils.getUserId()), fr.getId());
                }
            });

            //accept the request
            final Button btnAccept = (Button)row.findViewById(R.id.btnAccept);
            // Flips the text to white while pressed and back to black on release or cancel;
            // returning false leaves the event unconsumed, so the button still runs its own touch
            // handling.
            btnAccept.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnAccept.setTextColor(mContext.getResources().getColor(R.color.white));
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        btnAccept.setTextColor(mContext.getResources().getColor(R.color.black));
                        break;

                    case MotionEvent.ACTION_UP:
                        btnAccept.setTextColor(mContext.getResources().getColor(R.color.black));
                        // A release beyond the touch slop counts as a cancelled press, so no
                        // request is sent.
                        if (isOutside(v, event)) {
                            break;
                        }
                        dialog.show();

                        FriendsManager friendsManager = new FriendsManager(new FriendsParser(), FriendsAdapter.this);
                        // The current user's id comes from ProfileUtils as a string and is parsed
                        // to int; the other party is the row's User id.
                        friendsManager.acceptFriendRequests("ACCEPT_FRIEND_REQUEST", Integer.parseInt(ProfileUtils.getUserId()), fr.getId());
                        break;
                    }
                    return false;
                }
            });       

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoOtherUserProfilePageActivity(fr,"accept_frnd");
                }
            });
        } else {
            // Add-friend rows reuse the layout of the friends list but force the add button
            // visible with the label "Add".
            if (tag.equalsIgnoreCase("add_frnd")) {// add friend req list
                row = mInflater.inflate(R.layout.profile_add_frnd_req_notification, parent, false);
                TextView name = (TextView) row.findViewById(R.id.find_frnd_user_name_tv);
                name.setText(fr.getName());

                TextView classCounter =  (TextView)row.findViewById(R.id.board_grade_tv);
                classCounter.setText(fr.getBoard() + " " + fr.getGrade());
                TextView frndCounter =  (TextView)row.findViewById(R.id.mutual_friends_tv);
                frndCounter.setText(friCount);

                ImageView profilePic =  (ImageView)row.findViewById(R.id.profile_pic_imgv);
                Picasso
                        .with(mContext)
                        .load(fr.getImage())
                        .placeholder(R.drawable.default_image)
                        .into(profilePic);

                //send the request
                final Button profile_invite_add_frnd__btn = (Button)row.findViewById(R.id.profile_invite_add_frnd__btn);
                profile_invite_add_frnd__btn.setVisibility(View.VISIBLE);
                profile_invite_add_frnd__btn.setText("Add");

                profile_invite_add_frnd__btn.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            profile_invite_add_frnd__btn.setTextColor(mContext.getResources().getColor(R.color.white));
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            profile_invite_add_frnd__btn.setTextColor(mContext.getResources().getColor(R.color.black));
                            break;

                        case MotionEvent.ACTION_UP:
                            profile_invite_add_frnd__btn.setTextColor(mContext.getResources().getColor(R.color.black));
                            // Same slop rule as the accept button: lifting the finger off the
                            // button sends nothing.
                            if (isOutside(v, event)) {
                                break;
                            }
                            dialog.show();
                            FriendsManager friendsManager = new FriendsManager(new FriendsParser(), FriendsAdapter.this);
                            friendsManager.sendFriendRequests("SEND_FRIEND_REQUEST", Integer.parseInt(ProfileUtils.getUserId()), fr.getId());
                            break;
                        }
                        return false;
                    }
                });

                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoOtherUserProfilePageActivity(fr,"add_frnd");
                    }
                });

            } else if(tag.equalsIgnoreCase("friends")){ //friend list
                row = mInflater.inflate(R.layout.profile_add_frnd_req_notification, parent, false);

                TextView name = (TextView) row.findViewById(R.id.find_frnd_user_name_tv);
                name.setText(fr.getName());

                TextView classCounter =  (TextView)row.findViewById(R.id.board_grade_tv);
                classCounter.setText(fr.getBoard() + " " + fr.getGrade());
                TextView frndCounter =  (TextView)row.findViewById(R.id.mutual_friends_tv);
                frndCounter.setText(friCount);

                ImageView profilePic =  (ImageView)row.findViewById(R.id.profile_pic_imgv);
                Picasso
                        .with(mContext)
                        .load(fr.getImage())
                        .placeholder(R.drawable.default_image)
                        .into(profilePic);

                // A confirmed friend gets the tick and the friend label and opens the profile with
                // "friends"; any other entry is shown as "Request Sent" and opens it with
                // "request_sent".
                if(fr.getIsFriend()){
                    ImageView tick_mark_imgv =  (ImageView)row.findViewById(R.id.tick_mark_imgv);
                    tick_mark_imgv.setVisibility(View.VISIBLE);
                    TextView tvFriend = (TextView) row.findViewById(R.id.tvFriend);
                    tvFriend.setVisibility(View.VISIBLE);

                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoOtherUserProfilePageActivity(fr,"friends");
                        }
                    });
                }
                else{
                    TextView tvFriend = (TextView) row.findViewById(R.id.tvFriend);
                    tvFriend.setVisibility(View.VISIBLE);
                    tvFriend.setText("Request Sent");

                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoOtherUserProfilePageActivity(fr,"request_sent");
                        }
                    });
                }
                // On another user's friend list both status marks are hidden again, whichever
                // branch set them; the row click set above still applies.
                if(mContext instanceof OtherUserFriendsActivity){
                    TextView tvFriend = (TextView) row.findViewById(R.id.tvFriend);
                    ImageView ivTickMark = (ImageView)row.findViewById(R.id.tick_mark_imgv);

                    tvFriend.setVisibility(View.GONE);
                    ivTickMark.setVisibility(View.GONE);
                }
            }
        }

        // Stays null when the tag matches none of the three page names.
        return row;
    }

    /** Whether the finger was lifted off the button, farther than the touch slop that a click allows. */
    private boolean isOutside(View v, MotionEvent event) {
        // Worked case: with a slop of 8 px and a 100 px wide button, x = -8 or 107 is inside,
        // while x = -9 or 108 is outside.
        int slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        return event.getX() < -slop || event.getY() < -slop || event.getX() >= v.getWidth() + slop || event.getY() >= v.getHeight() + slop;
    }

    /**
     * The profile page gets the User under "key" and, for the two known hosts only, the host's
     * class name under "parent"; for other contexts "parent" is not set.
     */
    private void gotoOtherUserProfilePageActivity(User fr,String statusFlag){
        Bundle bundle = new Bundle();
        bundle.putSerializable("key", fr);

        if( mContext instanceof FriendsActivity ){
            bundle.putString("parent", "FriendsActivity");
        }
        else if(mContext instanceof OtherUserFriendsActivity)
        {
            bundle.putString("parent", "OtherUserFriendsActivity");
        }

        statusRequest = statusFlag;
        ProfileUtils.launchActivity(mContext,OtherUserProfilePageActivity.class,bundle);
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        String reject_frnd_request = "REJECT_FRIEND_REQUEST";
        String accept_frnd_request = "ACCEPT_FRIEND_REQUEST";
        String send_frnd_request = "SEND_FRIEND_REQUEST";


        if (data != null) {
            if (data.isSucceeded()) {

                if (tag.equalsIgnoreCase(reject_frnd_request) || tag.equalsIgnoreCase(accept_frnd_request) || tag.equalsIgnoreCase(send_frnd_request)) {

                    String statusMsg = null, friendId=null;
                    try {
                        JSONObject mainObject = new JSONObject((String)data.getData());
                        Iterator<String> iterator = mainObject.keys();
                        // Only the first key is read; any further keys in the object are ignored.
                        friendId = String.valueOf(iterator.next());
                        statusMsg = mainObject.getString(friendId);

                    } catch (JSONException e) {
                        // A body that does not parse shows no toast; the dialog is dismissed
                        // before returning, because the closing dismiss below is skipped.
                        e.printStackTrace();
                        if(dialog != null){
                            dialog.dismiss();
                        }
                        return;
                    }

                    if( statusMsg.equals("accepted") ){
                        statusMsg = "Friend Request Accepted";
                        if( mContext instanceof FriendsActivity ){
                            listCallBackListener.setCallBack(friendId,"accept");
                        }
                    }
                    else if( statusMsg.equals("rejected") ){
                        if( mContext instanceof FriendsActivity ){
                            listCallBackListener.setCallBack(friendId,"reject");
                        }
                        statusMsg = "Friend Request Rejected";
                    }
                    else if( statusMsg.equals("invited") ){
                        if( mContext instanceof FriendsActivity ){
                            listCallBackListener.setCallBack(friendId,"invite");
                        }
                        statusMsg = "Friend Request Sent";
                    }
                    else if( statusMsg.equals("not_friend") ){
                        statusMsg = "Friend Removed";
                    }
                    else if( statusMsg.equals("unfriended") ){
                        statusMsg = "Friend Removed";
                        //Decrement the count in OtherUserProfilePageActivity
                        if(mContext instanceof OtherUserProfilePageActivity ){
                            ((OtherUserProfilePageActivity)(mContext)).decrementFrndsCount();
                        }

                    }
                    else if( statusMsg.equals("cancelled") ){
                        if( mContext instanceof FriendsActivity ){
                            listCallBackListener.setCallBack(friendId,"cancelled");
                        }
                        statusMsg = "Cancelled";
                    }
                    // A status matching none of the known values is shown in the toast as
                    // received.
                    ProfileUtils.showToast(mContext, statusMsg);
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }
            }
        }
        // Reached for null data, for a failed reply and for other tags, so the dialog never stays
        // open after a response.
        if(dialog != null){
            dialog.dismiss();
        }
    }




    @Override
    public void onInternalServerError(String tag, String message) {
        if(dialog != null){
            dialog.dismiss();
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        if(dialog != null){
            dialog.dismiss();
        }
    }


}

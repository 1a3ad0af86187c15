/*
 * Lists friends found through social media, one row per FrndsFromSocialMedia. Each row shows the
 * name, the class, the mutual-friend count and a picture loaded through ImageLoader, plus either
 * an invite button or a tick, depending on the is-friend flag. Releasing the invite button sends
 * "INVITE_ALL_FRIENDS" through UserManager and hands that row's views to the UserParser. The reply
 * therefore carries them back, as InviteAllFriendsData, to onAPIResponse, which toasts the
 * server's message and switches the row to "Request Sent". The error callbacks do nothing.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.controller.lazzyLoader.ImageLoader;
import com.quavodor.school.modules.user.model.data.FrndsFromSocialMedia;
import com.quavodor.school.modules.user.model.data.InviteAllFriendsData;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FrndsFromSocialMediaAdapter extends BaseAdapter implements OnAPIResponseListener{

    /**
     * Overwritten on every getView call, so it holds the entry of the row drawn last; the touch
     * listener uses the per-row copy instead.
     */
    FrndsFromSocialMedia frndsFromSocialMediaInstance;
    private LayoutInflater mInflater;
    /**
     * Public and created once per adapter, so all rows share one loader for their pictures.
     */
    public ImageLoader imageLoader;

    public interface ListCallBack {

        /**
         * Each list element can add its call back methods in this
         * <p>
         * For Example- If list has one button for {@link View.OnClickListener},
         * it can append it to this in order to receive notification in list.
         */
        public void setCallBack(String id, String fromWhere);

    }

    private List<FrndsFromSocialMedia> frndsFromSocialMedia;
    private Context mContext;

    public FrndsFromSocialMediaAdapter(Context context, List<FrndsFromSocialMedia> friends) {
        mContext = context;
        frndsFromSocialMedia = friends;
        imageLoader=new ImageLoader(mContext);
    }

    @Override
    public int getCount() {
        return frndsFromSocialMedia.size();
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

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, without a parent, and convertView is not reused.
        View row = mInflater.inflate(R.layout.profile_add_frnd_req_notification, null);
        frndsFromSocialMediaInstance = frndsFromSocialMedia.get(position);
        // the friend shown in this row, used when its invite button is touched
        final FrndsFromSocialMedia rowFriend = frndsFromSocialMediaInstance;

        final TextView tvName = (TextView) row.findViewById(R.id.find_frnd_user_name_tv);
        tvName.setText(frndsFromSocialMediaInstance.getFirstName());

        final TextView tvFrnd = (TextView) row.findViewById(R.id.tvFriend);
        TextView classCounter =  (TextView)row.findViewById(R.id.board_grade_tv);
        // Shows the grade id, not a name; grade 7 gives "Class", a tab, then "7".
        classCounter.setText("Class"+"\t"+frndsFromSocialMediaInstance.getGradeId());
        TextView frndCounter =  (TextView)row.findViewById(R.id.mutual_friends_tv);
        // Always plural, so a count of 1 reads "1", a tab, then "Mutual Friends".
        frndCounter.setText(frndsFromSocialMediaInstance.getMutual_friend_count() + "\t" +"Mutual Friends");

        final ImageView ivTickMarkImgv =  (ImageView)row.findViewById(R.id.tick_mark_imgv);
        final Button inviteFrndBtn = (Button)row.findViewById(R.id.profile_invite_add_frnd__btn);

        // The flag is text; only "false", in any case, shows the invite button, and every other
        // value, "true" included, shows the tick instead.
        if(frndsFromSocialMediaInstance.getIs_friend().equalsIgnoreCase("false")){
            ivTickMarkImgv.setVisibility(View.GONE);
            inviteFrndBtn.setVisibility(View.VISIBLE);
        }else{
            ivTickMarkImgv.setVisibility(View.VISIBLE);
            inviteFrndBtn.setVisibility(View.GONE);
        }

        ImageView profilePic =  (ImageView)row.findViewById(R.id.profile_pic_imgv);
        imageLoader.DisplayImage(frndsFromSocialMediaInstance.getPicture(), profilePic);

        //Invite frnd button
        inviteFrndBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // These are three separate checks on the action, so at most one of them matches
                // each event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    inviteFrndBtn.setTextColor(mContext.getResources().getColor(R.color.white));
                }
                // Any release sends the invite, including one lifted outside the button; the views
                // passed to UserParser are the ones this row's reply will update.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    inviteFrndBtn.setTextColor(mContext.getResources().getColor(R.color.profile_top_bar_bg));
                    UserManager userManager = new UserManager( new UserParser(tvName, v, tvFrnd ,ivTickMarkImgv), FrndsFromSocialMediaAdapter.this);
                    userManager.inviteAll("INVITE_ALL_FRIENDS", rowFriend.getUid());
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    inviteFrndBtn.setTextColor(mContext.getResources().getColor(R.color.profile_top_bar_bg));
                }
                return false;
            }
        });

        // Runs after the is-friend check, so a request already sent overrides it and hides both
        // the tick and the button.
        if(frndsFromSocialMediaInstance.isRequestSent()){
            tvFrnd.setVisibility(View.VISIBLE);
            tvFrnd.setText("Request Sent");
            ivTickMarkImgv.setVisibility(View.GONE);
            inviteFrndBtn.setVisibility(View.GONE);
        }


        return row;
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {

        if (data != null) {

            InviteAllFriendsData inviteAllFriendsData = (InviteAllFriendsData)data;

            try {
                JSONObject mainObject = new JSONObject(inviteAllFriendsData.getResponse());
                Iterator<String> iterator = mainObject.keys();
                String data1 = mainObject.getString(iterator.next());
                ProfileUtils.showToast(mContext,data1);

                inviteAllFriendsData.getTvFrnd().setVisibility(View.VISIBLE);
                inviteAllFriendsData.getTvFrnd().setText("Request Sent");
                (inviteAllFriendsData.getTextView()).setVisibility(View.GONE);
                ((inviteAllFriendsData).getIvTickMarkImgv()).setVisibility(View.GONE);
                (inviteAllFriendsData.getButtonView()).setVisibility(View.GONE);

            } catch (JSONException e) {
                // A body that does not parse leaves the row unchanged and shows no toast.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onInternalServerError(String tag, String message) {

    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {

    }
}

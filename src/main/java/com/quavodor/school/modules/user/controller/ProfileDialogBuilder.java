/*
 * Builds the app's profile dialogs on one inflated shell and also receives the replies to the
 * requests those dialogs start, as their OnAPIResponseListener. The shell is a title bar with a
 * close icon above a customPanel frame. Each set... method inflates a caller-supplied layout into
 * customPanel, keeps the views it needs in fields, stores the AlertDialog it is given for later
 * dismissal and attaches touch or click handlers. Those handlers call UserManager, FriendsManager
 * or AccountManager with this builder as listener, so every reply comes back to onAPIResponse.
 * There it is dispatched on its request tag, which updates the shared NewProfileData from
 * QuavodorApplication, starts follow-up requests or activities, and closes the stored dialog and
 * loader. The board and grade flow also needs the host activity to pass picker results to getData
 * before the save button is released.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.dashboard.feed.FeedShareWithMNFriendsActivity;
import com.quavodor.school.dashboard.feed.model.Card;
import com.quavodor.school.db.LessonProgressDao;
import com.quavodor.school.modules.account.model.data.Board;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.data.Grade;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.controller.activities.UpgradeCourseActivity;
import com.quavodor.school.modules.dashboard.controller.activities.ViewSubscriptionActivity;
import com.quavodor.school.modules.feed.controller.SystemCardHandleNew;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.user.model.data.APIResponseData;
import com.quavodor.school.modules.user.model.data.ProductInfo;
import com.quavodor.school.modules.user.model.data.UpdateProfileData;
import com.quavodor.school.modules.user.model.listeners.ProfileTakePhotoListener;
import com.quavodor.school.modules.user.model.listeners.ProfileThemeUpdateCancelListener;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ProfileDialogBuilder extends AlertDialog.Builder implements
        OnAPIResponseListener {

    /**
     * Host context, used for inflating, toasts, starting activities and casts to the host activity
     * types; setchangeClassDilaogBtnSelector replaces it with the context it is given.
     */
    private Context context;
    /**
     * The inflated shell; every set... method adds its content to this view's customPanel, so
     * calling two of them on one builder puts both layouts into the same frame.
     */
    private View mDialogView;
    private TextView mTitle;
    private Button mCancelBtn, mSaveBtn,mclassSave,mChangePasswordSaveBtn;
    private Button mYesBtn, mNoBtn;
    private EditText edtv_changepassword_0,edtv_changepassword_1,edtv_changepassword_2;
    /**
     * Dialog closed by the close icons, the content buttons and the API callbacks; only the set...
     * methods that store their dialog argument assign it, and create() and show() do not.
     */
    private AlertDialog dialog;
    private EditText edtv1, edtv2;
    /**
     * Typed as Object and cast to View where the gender touch listeners are attached.
     */
    private Object IV_boy, IV_girl;
	private View customView;
	/**
	 * Request body built by setUpdateProfileData from the picked board and grade ids and sent with
	 * the profile update call.
	 */
	private UpdateProfileData updateddata;
	/**
	 * Shared profile object fetched from QuavodorApplication when the class save is released and
	 * again when the profile update reply arrives.
	 */
	private NewProfileData newProfileData;
	/**
	 * Loader shown while the profile update or the subject reload runs; the end of onAPIResponse
	 * and both error callbacks dismiss it.
	 */
	private Dialog loginLoaderWaitDialog;
	private List<Board> boardList;
	private String TAG="ProfileDialogBuilder";
	/**
	 * Grade id string from the grade picker result; stays null until a grade is picked and then
	 * decides, together with selectedBoardId, whether the save sends an update.
	 */
	private String selectedGradeId;
	/**
	 * Board id string from the board picker result, or the board's own id when the picker returns
	 * none; null until a board is picked.
	 */
	private String selectedBoardId;
	private List<Grade> updatedGradesList;
	private TextView mClass1,mBoard1;
	private ImageView IV_changepassword_old,IV_changepassword_new,IV_changepassword_confirm;
	private AccountManager accountManager;
    /**
     * Index of the board in the current board list, -1 until a board is picked or looked up; the
     * grade picker receives it under UserSelectedBoardName.
     */
    private int board = -1;
    private ProfileThemeUpdateCancelListener profileThemeUpdateCancelListener;
    private ArrayList<String> boardNameList;
    private ArrayList<String> classNameList;
    /**
     * Grade name from the grade picker; stays null unless a grade is picked, and only then
     * replaces the stored grade name after a successful update.
     */
    private String GradeName = null;
    /**
     * Label texts read from the board and grade views when the save button is released.
     */
    private String ClassName,BoardName;
    /**
     * Receives the option codes of the photo-selection dialog; it must be set before any option is
     * tapped.
     */
    private ProfileTakePhotoListener listener;
    /**
     * Product id and order detail id of the single subscribed product, captured in
     * UpdateSubscription and passed on to UpgradeCourseActivity.
     */
    private int clickedProductId;
    private int pbmId;
    private int changeflag = 0;
    /**
     * Grade id the profile held before the save handler overwrote it; restored before the cohort
     * check so that the check compares the old grade with the pick.
     */
    private int previousGradeId;
    
    /**
     * Standard shell: inflates the dialog layout, makes it the builder's view and resolves the
     * title view that both setTitle overloads write to.
     */
    public ProfileDialogBuilder(Context context) {
        super(context);
        this.context = context;
        mDialogView = View.inflate(context, R.layout.profile_qustom_dialog_layout, null);
        setView(mDialogView);
        mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
    }
    
    /**
     * Inflates the photo-selection shell instead of the standard one; the String argument only
     * selects this overload.
     */
    public ProfileDialogBuilder(Context context, String str) {
        super(context);
        this.context = context;
        mDialogView = View.inflate(context, R.layout.profile_qustom_dialog_select_photo_layout, null);
        setView(mDialogView);
        mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
    }
    
    /**
     * Same shell as the one-argument constructor, but passing true hides the close icon before the
     * view is attached.
     */
    public ProfileDialogBuilder(Context context, boolean z) {
        super(context);
        this.context = context;
        mDialogView = View.inflate(context, R.layout.profile_qustom_dialog_layout, null);
        if(z == true){
        	mDialogView.findViewById(R.id.search_close_icon).setVisibility(View.GONE);
        }
        setView(mDialogView);
        mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
    }
    /**
     * Two overloads share this name and are told apart by parameter type; this one sets the
     * listener that the theme-progress Cancel button calls.
     */
    public void setProfilkeTakePhotoListener(ProfileThemeUpdateCancelListener drawer) {
    	profileThemeUpdateCancelListener = drawer;
    }
    /**
     * Sets the listener that receives the option codes from selectProfilePhotoView.
     */
    public void setProfilkeTakePhotoListener(ProfileTakePhotoListener listener) {
        this.listener = listener;
    }
    /**
     * Photo-selection shell like the String constructor, except that the title view is not
     * resolved, so mTitle stays null for builders made this way.
     */
    public ProfileDialogBuilder(Context context, Integer pos, int index) {
        super(context);
        this.context = context;
        mDialogView = View.inflate(context, R.layout.profile_qustom_dialog_select_photo_layout, null);
        setView(mDialogView);
    }

	/**
	 * Returns the profile object captured by the last class save or update reply, or null before
	 * either has run.
	 */
	public NewProfileData getNewProfileData() {
		return newProfileData;
	}

	/**
	 * Both overrides only delegate; neither stores the returned dialog in the dialog field, so
	 * handlers that dismiss it depend on a set... method having stored one.
	 */
	@Override
    public AlertDialog create() {
        return super.create();
    }

    @Override
    public AlertDialog show() {
        return super.show();
    }
    
    /**
     * Adds the option layout and maps each tap to a code for the listener: use_facebook_photo_tv
     * reports 0, take_selfie_tv reports 1 and your_photos_tv reports 2. The context argument is
     * only used for inflating, and the dialog argument is not stored, so closing is left to the
     * listener.
     */
    public ProfileDialogBuilder selectProfilePhotoView(int id, Context context,
            AlertDialog dialog) {
        View customContentView = View.inflate(context, id, null);
        FrameLayout ll_custom = ((FrameLayout) mDialogView.findViewById(R.id.customPanel));
        ll_custom.addView(customContentView);
        
        LinearLayout closeIconll = (LinearLayout) mDialogView.findViewById(R.id.search_close_icon_ll);
        ImageView closeIconIV = (ImageView) mDialogView.findViewById(R.id.search_close_icon);
        
        TextView facebook = (TextView) mDialogView.findViewById(R.id.use_facebook_photo_tv);
        TextView selfie = (TextView) mDialogView.findViewById(R.id.take_selfie_tv);
        TextView phones = (TextView) mDialogView.findViewById(R.id.your_photos_tv);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.ProfileTakePhotoClick(0); 
            }
        });
        selfie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.ProfileTakePhotoClick(1);
            }
        });
        phones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.ProfileTakePhotoClick(2);
            }
        });
        // Both close targets report 3; a later setTitle call replaces these listeners with its own
        // dismiss handlers.
        closeIconll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.ProfileTakePhotoClick(3);
            }
        });
        closeIconIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.ProfileTakePhotoClick(3);
            }
        });
        return this;
    }
    /**
     * Tints the Cancel button with the given color; tapping it calls the theme cancel listener,
     * which must first be set through the ProfileThemeUpdateCancelListener overload. The dialog
     * argument is not stored.
     */
    public ProfileDialogBuilder showProgressUpdateThemeView(int id, Context context,AlertDialog dialog, int color) {
        View customContentView = View.inflate(context, id, null);
        FrameLayout ll_custom = ((FrameLayout) mDialogView.findViewById(R.id.customPanel));
        ll_custom.addView(customContentView);
        Button cancelBtn = (Button) mDialogView.findViewById(R.id.cancel_btn);
        cancelBtn.setBackgroundColor(color);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	profileThemeUpdateCancelListener.onclickCancel();                    
        	}
       });
        return this;
    }
    /**
     * Sets the title and tints the top panel. The close listeners read the dialog field only when
     * tapped, so they work whether this runs before or after the set... method that stores the
     * dialog.
     */
    public ProfileDialogBuilder setTitle(int color, CharSequence title) {
        mTitle.setText(title);
        LinearLayout ll_top = ((LinearLayout) mDialogView.findViewById(R.id.topPanel));
        ll_top.setBackgroundColor(color);
        ImageView closeIconIV = (ImageView) mDialogView.findViewById(R.id.search_close_icon);
        LinearLayout closeIconll = (LinearLayout) mDialogView.findViewById(R.id.search_close_icon_ll);
        closeIconIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon closes the dialog only while it is showing; the row around it dismisses
                // any stored dialog.
                if(dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
       
        });
        closeIconll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               
                if(dialog != null)
                dialog.dismiss();
            }
       
        });
        return this;
    }
    
    /**
     * Same close wiring as the colored overload, leaving the top panel's color as laid out;
     * returning ProfileDialogBuilder keeps chained calls on this type.
     */
    @Override
    public ProfileDialogBuilder setTitle(CharSequence title) {
        mTitle.setText(title);
        ImageView closeIconIV = (ImageView) mDialogView.findViewById(R.id.search_close_icon);
        LinearLayout closeIconll = (LinearLayout) mDialogView.findViewById(R.id.search_close_icon_ll);
        closeIconIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
       
        });
        closeIconll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null)
                dialog.dismiss();
            }
       
        });
        return this;
    }
    
    
    
    /**
     * Keeps the Yes and No buttons and the dialog; both buttons only change their text color while
     * pressed and dismiss the dialog on release.
     */
    public ProfileDialogBuilder setFacebookDisconnectDialog(int id,Context context,AlertDialog dialog) {
        View customContentView = View.inflate(context, id, null);
        FrameLayout ll_custom = ((FrameLayout) mDialogView.findViewById(R.id.customPanel));
        ll_custom.addView(customContentView);
        mYesBtn = (Button) customContentView.findViewById(R.id.btn_yes);
        mNoBtn = (Button) customContentView.findViewById(R.id.btn_no);
        this.dialog=dialog;
        setDilaogBtnSelector(context, dialog);
        return this;
        
    }

    /**
     * Both fields get a close drawable at their end, and both buttons take the theme color. edtv1
     * and edtv2 must be resolved before setCreatePasswordBtnSelector runs, because its save
     * handler reads them.
     */
    public ProfileDialogBuilder setCreatePassword(int id,Context context,AlertDialog dialog, int color) {
        View customContentView = View.inflate(context, id, null);
        FrameLayout ll_custom = ((FrameLayout) mDialogView.findViewById(R.id.customPanel));
        ll_custom.addView(customContentView);
        edtv1=(EditText)customContentView.findViewById(R.id.create_password_edit_text_1);
        edtv2=(EditText)customContentView.findViewById(R.id.create_password_edit_text_2);
        mCancelBtn=(Button)customContentView.findViewById(R.id.btn_cancel);
        mSaveBtn=(Button)customContentView.findViewById(R.id.btn_save);
        Drawable iconClose =context.getResources().getDrawable(R.drawable.search_close_black);
        edtv1.setCompoundDrawablesWithIntrinsicBounds(null,null,iconClose,null);
        edtv2.setCompoundDrawablesWithIntrinsicBounds(null,null,iconClose,null);
        mSaveBtn.setBackgroundColor(color);
        mCancelBtn.setBackgroundColor(color);
        this.dialog=dialog;
        setCreatePasswordBtnSelector(context, dialog, color);
        return this;
        
    }
    /**
     * The str argument picks the channel. Any case of "email" shows the profile's email address in
     * the subtitle and sends VERIFY_EMAIL_OTP; anything else shows the mobile number and sends
     * VERIFY_PHONE_OTP. The Proceed button and the keyboard's Done or Enter key both go through
     * sendCode.
     */
    public ProfileDialogBuilder setVerifyNumberCustomView(int id,Context context,AlertDialog dialog, String str,
    		int color, int color1, final Context activity) {
    	MLog.e("URL", "verifing the email:verifing");
        View customContentView = View.inflate(activity, id, null);
        FrameLayout ll_custom = ((FrameLayout) mDialogView.findViewById(R.id.customPanel));
        ll_custom.addView(customContentView);
        TextView subTitle = (TextView) customContentView.findViewById(R.id.second_layout);
        
        if(str.equalsIgnoreCase("email")){
        	subTitle.setText("A code was sent to "+ QuavodorApplication.getInstance().getNewProfileData().getEmail() + "." + " Please enter the code to proceed.");
        }else{
        	subTitle.setText("A code was sent to "+ QuavodorApplication.getInstance().getNewProfileData().getMobileNumber()+ "." + " Please enter the code to proceed.");
        }
         final Button verifyNumber = (Button) customContentView.findViewById(R.id.proceed);
         verifyNumber.setBackgroundColor(color1);
         final EditText email_edt = (EditText)customContentView.findViewById(R.id.enter_code);
         email_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
             @Override
             public boolean onEditorAction(TextView v, int actionId,
                     KeyEvent event) {
                 // Done arrives as an action id, while Enter arrives as a key event, so either one
                 // submits. The event can be null when only an action id is reported, hence the
                 // null check. Returning false lets the default editor action run afterwards.
                 if (actionId == EditorInfo.IME_ACTION_DONE
                         || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                	 sendCode(activity, color1, verifyNumber, email_edt,str);
                 }
                 return false;
             }
         });
         verifyNumber.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {            	 
                 sendCode(activity, color1, verifyNumber, email_edt,str);
             }
         });
         // Number input makes the soft keyboard offer digits for the code field.
         email_edt.setInputType(InputType.TYPE_CLASS_NUMBER);
         this.dialog = dialog;
         return this;
    }
    /**
     * Checks the code and starts the request. An empty field shows a toast, and no network shows
     * another toast. Otherwise FriendsManager sends the code with the user id, and the reply
     * reaches onAPIResponse under the matching VERIFY tag. The user id string must parse as an
     * int, or Integer.parseInt throws NumberFormatException.
     */
    private void sendCode(Context activity, int color1, Button verifyNumber,
			EditText email_edt,String str) {
    	// The button takes a shade from ProfileUtils.darker with factor 0.9 on each attempt.
    	verifyNumber.setBackgroundColor(ProfileUtils.darker(color1, .9));
		if(email_edt.getText().toString().equals("")){
			Toast.makeText(activity, "Please enter the code", Toast.LENGTH_SHORT).show();
		}
		else{
			if(NetworkUtils.isConnected(activity)){
				if(str.equalsIgnoreCase("email")){
					new FriendsManager(new FriendsParser(), this).getPhone_EmailVerify("VERIFY_EMAIL_OTP", Integer.parseInt(ProfileUtils.getUserId()),str,true,email_edt.getText().toString());
				}else{
				new FriendsManager(new FriendsParser(), this).getPhone_EmailVerify("VERIFY_PHONE_OTP", Integer.parseInt(ProfileUtils.getUserId()),str,true,email_edt.getText().toString());
				}
	        }else{
				Toast.makeText(activity, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
		     }
		}
	}
    
    
    /**
     * Order matters: getBoardGradeDataByIdVariables resolves mclassSave, mBoard1 and mClass1,
     * which setChangeClassOnClickListeners and the save selector then use. The save button takes
     * the theme color with white text.
     */
    public ProfileDialogBuilder setChangeClassCustomView(int id,Context context,AlertDialog dialog, int color) {
        customView = View.inflate(context, id, null);
        FrameLayout ll_custom = ((FrameLayout) mDialogView.findViewById(R.id.customPanel));
        ll_custom.addView(customView);
        Drawable iconClose =context.getResources().getDrawable(R.drawable.search_close_black);
        final List<Board> boardList =QuavodorApplication.getInstance().getCurrentBoardList();
        
		getBoardGradeDataByIdVariables();
		setChangeClassOnClickListeners();
        this.dialog=dialog;
        mclassSave.setBackgroundColor(color);
        mclassSave.setTextColor(context.getResources().getColor(R.color.white));                            
        setchangeClassDilaogBtnSelector(context, dialog, color);
        return this;
    }
    
    
    
	
	/**
	 * Fills both labels from the stored profile and turns them into launchers for the pickers. The
	 * board label starts BoardDialogActivity with request code 2, and the grade label starts
	 * GradeDialogActivity with request code 1; these are the codes getData expects. The context
	 * must be an Activity for startActivityForResult.
	 */
	private void setChangeClassOnClickListeners() {
		final String boardName = QuavodorApplication.getInstance().getNewProfileData().getBoardName();
		final Integer currentBoardId = QuavodorApplication.getInstance().getNewProfileData().getBoardId();
		mBoard1.setText(boardName);
		mBoard1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        Intent intent = new Intent(context, BoardDialogActivity.class);
		        ((Activity)context).startActivityForResult(intent,2);
			}
		});
		final String gradeName = QuavodorApplication.getInstance().getNewProfileData().getGradeName();
		mClass1.setText(gradeName);
		mClass1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        Intent intent = new Intent(context, GradeDialogActivity.class);
		        // fall back to the position of the profile's current board
		        if(board == -1){
		        // Example: a board list [id 3, id 5] with stored board id 5 gives board = 1. A
		        // stored id missing from the list leaves board at -1, which is still sent.
		        // currentBoardId must not be null here.
		        for(int i =0;i<QuavodorApplication.getInstance().getCurrentBoardList().size();i++){
		        	if(currentBoardId.equals(QuavodorApplication.getInstance().getCurrentBoardList().get(i).getId())){
		        		board = i;
		        		break;
		        	}
		        }
		        }
		        // The grade picker gets the board's position in the list, not its id.
		        intent.putExtra("UserSelectedBoardName",board);
		        ((Activity)context).startActivityForResult(intent,1);
			}
		});
		
		
	}
	
		/**
		 * Resolves the save button and the two labels from the custom view; it must run after
		 * customView is inflated and before any code reads those fields.
		 */
		private void getBoardGradeDataByIdVariables() {
			mclassSave = (Button)customView.findViewById(R.id.btn_save);
			mBoard1 = (TextView) customView
					.findViewById(R.id.s_profileupdate_board);
			LinearLayout mBoard1ll = (LinearLayout) customView
					.findViewById(R.id.s_profileupdate_board_ll);
			mClass1 = (TextView) customView
					.findViewById(R.id.s_profileupdate_class);
		}

		/**
		 * Host activities call this from onActivityResult. Request 1 carries the grade name under
		 * askanswer_chapter_intent and its id under SelectedGradeId. Request 2 carries the board
		 * index as an int under the same askanswer_chapter_intent key. A null intent changes
		 * nothing.
		 */
		public void getData(Intent data, int requestCode) {
			if(data != null){
				if (requestCode == 1) {
					GradeName = data.getExtras().getString("askanswer_chapter_intent");
					selectedGradeId = data.getExtras().getString("SelectedGradeId");
					mClass1.setText(GradeName);
				} else if(requestCode == 2){
	                // A missing index defaults to 0, the first board; the index must lie within
	                // the current board list, or get throws IndexOutOfBoundsException.
	                board =     data.getIntExtra("askanswer_chapter_intent",0);
	                boardList =    QuavodorApplication.getInstance().getCurrentBoardList();
	                        Board updatedBoard = boardList.get(board);
	                        selectedBoardId =   data.getExtras().getString("SelectedBoardId");
	                        updatedGradesList = updatedBoard.getGradeList();
	                        // Without a SelectedBoardId extra, the board's own id is used, so
	                        // selectedBoardId is never left empty after a board pick.
	                        if(TextUtils.isEmpty(selectedBoardId))
	                        {
	                        	selectedBoardId = String.valueOf(updatedBoard.getId());
	                        }
	                        mBoard1.setText(updatedBoard.getName());
	                        // A new board resets the grade label to the placeholder, and the save
	                        // handler refuses to go on while the label reads Select Grade, so a
	                        // grade must be picked again.
	                        mClass1.setText("Select Grade");
			    }
			}
		}
		
		private String getTextToShow(String gradename) {
			return "Current board does not support"+gradename;

		}
	
    
    /**
     * Pressing darkens the button and releasing it commits the change. Returning false leaves the
     * event unconsumed, so the button's own click handling still runs.
     */
    private void setchangeClassDilaogBtnSelector(final Context context, final AlertDialog dialog,final int color) {
    	this.context = context;	
    	mclassSave.setOnTouchListener(new View.OnTouchListener() {
       	 @Override
       	 public boolean onTouch(View v, MotionEvent event) {
       		 if (event.getAction() == MotionEvent.ACTION_DOWN) {
       			int color1 = ProfileUtils.darker(color,.9);
                mclassSave.setBackgroundColor(color1);
       		 } else if (event.getAction() == MotionEvent.ACTION_UP) {
       			 // The labels are read here, not the selection fields, so the names are whatever
       			 // the pickers last displayed.
       			 ClassName = mClass1.getText().toString();
    			 BoardName = mBoard1.getText().toString();
       			 mclassSave.setBackgroundColor(color);
       			 // The placeholder that getData sets after a board change blocks saving until a
       			 // grade is picked.
       			 if(ClassName.equals("Select Grade")){
       				Toast.makeText(context, "Please select grade first !!",Toast.LENGTH_SHORT).show();
       			 }else{	       			
       			 // The profile is updated before the request is sent: the names always, the ids
       			 // only for what was picked. previousGradeId is captured first, because setGradeId
       			 // below overwrites the value that the success branch restores.
       			 newProfileData = QuavodorApplication.getInstance().getNewProfileData();
					previousGradeId = newProfileData.getGradeId();
					newProfileData.setBoardName(BoardName);
					newProfileData.setGradeName(ClassName);
					if (selectedBoardId != null) {
						newProfileData.setBoardId(Utils.parseInt(selectedBoardId,0));
					}
					if (selectedGradeId != null) {
						newProfileData.setGradeId(Utils.parseInt(selectedGradeId,0));
					}
					// Example: board Alpha and grade Seven give Alpha-Seven for the profile page,
					// while the edit page receives the two names separately.
					String setboardGrade = BoardName + "-" + ClassName;
					if (context instanceof UserProfilePageActivity){
						((UserProfilePageActivity) context).setBoardGradeCombination(setboardGrade);
					}
					if (context instanceof EditProfileActivity){
						((EditProfileActivity)context).updateEditProfileActivityBoardGradeData(BoardName, ClassName);
					}
       			// The loader and the request run only when setUpdateProfileData finds a picked id.
       			// The dialog is dismissed either way, and onAPIResponse closes the loader.
       			loginLoaderWaitDialog = ProfileUtils.createDialog(context);
       			if(setUpdateProfileData()){       					
       				loginLoaderWaitDialog.show();
   				new UserManager(new UserParser(), ProfileDialogBuilder.this).makeProfileUpdateCall(context, "USER_POFILE_OBJECT_TAG", updateddata);
	               }
       			dialog.dismiss();
       		    }
       		 }
       		 return false;
       	 }
    	});	
   }
    
	/**
	 * Builds updateddata from the picked ids. It returns false with an empty body when neither id
	 * is set, so the caller skips the request. Example: picking only board "4" gives boardId 4 and
	 * no grade. A non-numeric id string makes Integer.parseInt throw NumberFormatException.
	 */
	private boolean setUpdateProfileData() {
		updateddata = new UpdateProfileData();
		if(selectedBoardId == null && selectedGradeId == null){
			return false;
		}
		if(selectedBoardId != null){
			updateddata.setBoardId(Integer.parseInt(selectedBoardId));
			MLog.e("DEBUG123-" + TAG,"change in mboard");
		}
		if(selectedGradeId != null){
			updateddata.setGradeId(Integer.parseInt(selectedGradeId));
			MLog.e("DEBUG123-" + TAG,"change in class");
		}
		return true;
	}
	    
	/**
	 * Both buttons behave the same way: white text while pressed, then the profile_top_bar_bg
	 * color and dismissal on release. Returning false keeps normal click processing.
	 */
	private void setDilaogBtnSelector(final Context context, final AlertDialog dialog) {
   	 mYesBtn.setOnTouchListener(new View.OnTouchListener() {
       	 @Override
       	 public boolean onTouch(View v, MotionEvent event) {
       		 if (event.getAction() == MotionEvent.ACTION_DOWN) {
       			    mYesBtn.setTextColor(context.getResources().getColor(R.color.white));
       		 } else if (event.getAction() == MotionEvent.ACTION_UP) {
       			 mYesBtn.setTextColor(context.getResources().getColor(R.color.profile_top_bar_bg));
       			dialog.dismiss();
       		 }
       		 return false;
       	 }
        }); 
   	 mNoBtn.setOnTouchListener(new View.OnTouchListener() {
       	 @Override
       	 public boolean onTouch(View v, MotionEvent event) {
       		 if (event.getAction() == MotionEvent.ACTION_DOWN) {
       			    mNoBtn.setTextColor(context.getResources().getColor(R.color.white));
       		 } else if (event.getAction() == MotionEvent.ACTION_UP) {
       			 mNoBtn.setTextColor(context.getResources().getColor(R.color.profile_top_bar_bg));
       			dialog.dismiss();
       		 }
       		 return false;
       	 }
        });	 
    }
	  
	    /**
	     * Delegates to ProfileUtils with the given context; this builder plays no part in that
	     * dialog.
	     */
	    protected void showCreatePasswordDialog(Context context) {
	    	ProfileUtils.showCreatePasswordDialog(context);
		}

		/**
		 * Cancel and Save darken while pressed and restore the theme color on release. Cancel only
		 * dismisses. Save sends CREATE_PASSWORD with an empty old password and both typed values,
		 * without a local check, and closes the dialog at once, leaving the outcome to the reply.
		 */
		private void setCreatePasswordBtnSelector(final Context context, final AlertDialog dialog, final int color) {
	    	 mCancelBtn.setOnTouchListener(new View.OnTouchListener() {
	        	 @Override
	        	 public boolean onTouch(View v, MotionEvent event) {
	        		 if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        			int color1= ProfileUtils.darker(color,.9);
	        			 mCancelBtn.setBackgroundColor(color1);
	        		 } else if (event.getAction() == MotionEvent.ACTION_UP) {
	        			 mCancelBtn.setBackgroundColor(color);
	        			dialog.dismiss();
	        		 }
	        		 return false;
	        	 }
	         });
	    	 
	    	 mSaveBtn.setOnTouchListener(new View.OnTouchListener() {
	        	 @Override
	        	 public boolean onTouch(View v, MotionEvent event) {
	        		 if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        			int color1= ProfileUtils.darker(color,.9);
	        			 mSaveBtn.setBackgroundColor(color1);
	        		 } else if (event.getAction() == MotionEvent.ACTION_UP) {
	        			 mSaveBtn.setBackgroundColor(color);
	        			 new UserManager(new UserParser(), ProfileDialogBuilder.this).makeDeviceInfoCallSetup("CREATE_PASSWORD", "", edtv1.getText().toString(), edtv2.getText().toString());
	        			dialog.dismiss();
	        		 }
	        		 return false;
	        	 }
	         }); 
	    }
		
		 /**
		  * Resolves the three password fields, their clear icons and the save button, then wires
		  * both; the dialog is stored before the save selector so that callbacks can dismiss it.
		  */
		 public ProfileDialogBuilder setChangePasswordCustomView(int id, Context context,
		            AlertDialog dialog,int color) {
			  	 View customContentView = View.inflate(context, id, null);
			     FrameLayout ll_custom = ((FrameLayout) mDialogView.findViewById(R.id.customPanel));
			     ll_custom.addView(customContentView);
			     edtv_changepassword_0 = (EditText) customContentView.findViewById(R.id.change_password_edit_text_0);
			     edtv_changepassword_1 = (EditText) customContentView.findViewById(R.id.change_password_edit_text_1);
			     edtv_changepassword_2 = (EditText) customContentView.findViewById(R.id.change_password_edit_text_2);
			     mChangePasswordSaveBtn = (Button)customContentView.findViewById(R.id.btn_save);
			     mChangePasswordSaveBtn.setBackgroundColor(color);
			     IV_changepassword_old = (ImageView) customContentView.findViewById(R.id.changePasswordOldViewIcon);
			     IV_changepassword_new = (ImageView) customContentView.findViewById(R.id.changePasswordNewViewIcon);
			     IV_changepassword_confirm = (ImageView) customContentView.findViewById(R.id.changePasswordConfirmViewIcon);
			     setChangePasswordSetOnClickListeners();
			     this.dialog = dialog;
			     setchangePasswordDilaogBtnSelector(context,dialog,color);
				 return this;
		 }

		/**
		 * Each icon clears only its own field: old, new or confirm.
		 */
		private void setChangePasswordSetOnClickListeners() {
			IV_changepassword_old.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					edtv_changepassword_0.setText("");

				}
			});
			IV_changepassword_new.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					edtv_changepassword_1.setText("");
				}
			});
			IV_changepassword_confirm.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					edtv_changepassword_2.setText("");
				}
			});
			
		}
		/**
		 * Checks run on release: any empty field shows a toast, and differing new and confirm
		 * values show another; only matching values send CHANGE_PASSWORD. The dialog stays open
		 * until the CHANGE_PASSWORD success branch of onAPIResponse dismisses it, and that branch
		 * reads the new password from the field again.
		 */
		private void setchangePasswordDilaogBtnSelector(final Context context, final AlertDialog dialog,final int color) {
			mChangePasswordSaveBtn.setBackgroundColor(color);
	    	mChangePasswordSaveBtn.setOnTouchListener(new View.OnTouchListener() {
	        	 @Override
	        	 public boolean onTouch(View v, MotionEvent event) {
	        		 if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        			 int color1= ProfileUtils.darker(color,.9);
		       			 mChangePasswordSaveBtn.setBackgroundColor(color1);
	        		 } else if (event.getAction() == MotionEvent.ACTION_UP) {
	        			 String oldPassword = edtv_changepassword_0.getText().toString();
       			         String newPassword = edtv_changepassword_1.getText().toString();
       			         String confirmPassword = edtv_changepassword_2.getText().toString();
	        			 mChangePasswordSaveBtn.setBackgroundColor(color);
	        			 if(oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty()){
	        				 ProfileUtils.showToast(context, "Please fill all fields first before updating password... ");
	        			 }else{
	        				 if(!(newPassword.isEmpty()) && !(confirmPassword.isEmpty())){
	        					 if(!(newPassword.equals(confirmPassword))){
	        						 ProfileUtils.showToast(context, "New password and confirm password field should be same... ");
	        						 Toast.makeText(context, "New password and confirm password field should be same... ", Toast.LENGTH_SHORT);
	        					 }else{
	        						 new UserManager(new UserParser(), ProfileDialogBuilder.this).makeDeviceInfoCallSetup("CHANGE_PASSWORD",oldPassword,newPassword,confirmPassword);
	        					 }
	        				 }
	        			 }
	        		 }
	        		 return false;
	        	 }
	         }); 
			
		}

		/**
		 * The gender views are looked up in the whole shell, which works because the content has
		 * just been added to its customPanel. Both captions take the theme color.
		 */
		public ProfileDialogBuilder setSelectGenderCustomView(int id,
				Context context, AlertDialog dialog, int color) {
			View customContentView = View.inflate(context, id, null);
			FrameLayout ll_custom = ((FrameLayout) mDialogView
					.findViewById(R.id.customPanel));
			ll_custom.addView(customContentView);
			IV_boy = (ImageView) mDialogView
					.findViewById(R.id.boy_image);
			IV_girl = (ImageView) mDialogView
					.findViewById(R.id.girl_image);
			TextView boytext = (TextView) mDialogView
					.findViewById(R.id.boy_text);
			TextView girltext = (TextView) mDialogView
					.findViewById(R.id.girl_text);
			boytext.setTextColor(color);
			girltext.setTextColor(color);
			this.dialog = dialog;
			setchangeGenderDilaogBtnSelector(context, dialog);
			return this;
		}
		private void setchangeGenderDilaogBtnSelector(final Context context, final AlertDialog dialog) {
			((View) IV_boy).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Sends the gender update tagged USER_UPDATE_PROFILE_TAG and updates the edit
					// page at once, without waiting for the reply. The context must be
					// EditProfileActivity, or the cast throws ClassCastException. Returning false
					// leaves the touch unconsumed.
					new UserManager(new UserParser("data[profile][gender]", "M"), ProfileDialogBuilder.this).UpadateProfile("USER_UPDATE_PROFILE_TAG", "data[profile][gender]", "M");
					((EditProfileActivity)context).setGender("M");
					dialog.dismiss();
					return false;
				}

			});
			((View) IV_girl).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Same as the boy image, with F as the value.
					new UserManager(new UserParser("data[profile][gender]", "F"),ProfileDialogBuilder.this).UpadateProfile("USER_UPDATE_PROFILE_TAG", "data[profile][gender]", "F");
					((EditProfileActivity)context).setGender("F");
					dialog.dismiss();
					return false;
				}
			});
		}
		
		/**
		 * The close targets dismiss the dialog passed in, which is not stored in the field. The
		 * girl_ll row opens FeedShareWithMNFriendsActivity with jsonStringCard under the
		 * jsonString extra and then dismisses.
		 */
		public ProfileDialogBuilder setShareDialog(int id, final Context context,
				final AlertDialog dialog, final Card resultObj, final String title, final String jsonStringCard, TextView myTextView) {
			View customContentView = View.inflate(context, id, null);
			FrameLayout ll_custom = ((FrameLayout) mDialogView
					.findViewById(R.id.customPanel));
			ll_custom.addView(customContentView);
			LinearLayout closeIconll = (LinearLayout) mDialogView.findViewById(R.id.search_close_icon_ll);
	        ImageView closeIconIV = (ImageView) mDialogView.findViewById(R.id.search_close_icon);
			LinearLayout ll_boy = (LinearLayout) mDialogView
					.findViewById(R.id.boy_ll);
			LinearLayout ll_girl = (LinearLayout) mDialogView
					.findViewById(R.id.girl_ll);
			closeIconll.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                dialog.dismiss();
	            }
	       
	        });
			closeIconIV.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                dialog.dismiss();
	            }
	       
	        });
			ll_girl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					Intent intent = new Intent(context, FeedShareWithMNFriendsActivity.class);
					intent.putExtra("jsonString", jsonStringCard);
					context.startActivity(intent);
					dialog.dismiss();
					return false;
				}
			});
			return this;
		}

		/**
		 * A success status toasts and dismisses the stored dialog. A failed status toasts the
		 * server message and keeps the dialog open. Any other status does nothing.
		 */
		public void updatePasswordCallBack(String responseStatus, String errorMessage) {
			if (responseStatus.equals("success")) {
				Toast.makeText(context, "Password Changed Successfully", Toast.LENGTH_LONG).show();
				dialog.dismiss();
			} else if (responseStatus.equals("failed")) {
				Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
			}
		}

	   	/**
	   	 * Sends an implicit broadcast that carries only the action string; receivers registered
	   	 * for that action get it.
	   	 */
	   	private void broadcastProfileUpdate(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.meritnaton.ACTION_PROFILE_UPDATED");
		context.sendBroadcast(intent);
		}
		
		 /**
		  * Builds the subscribed-class card on a support AlertDialog: show() creates it, then
		  * setContentView replaces its content and the window is made full width. Back and outside
		  * taps cannot cancel it, so the user leaves through one of its two actions.
		  */
		 private android.support.v7.app.AlertDialog editSubscribedClass(){
				 final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getContext()).show();
		         dialog.setCancelable(false);
		         dialog.setContentView(R.layout.edit_subscribed_class_aler_card);
		         WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		         Window window = dialog.getWindow();
		         lp.copyFrom(window.getAttributes());
		         lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		         lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		         window.setAttributes(lp);

		         TextView tvUpdate = (TextView) dialog.findViewById(R.id.tvUpdate);
		         TextView tvClose = (TextView) dialog.findViewById(R.id.tvClose);
		         
		         tvClose.setVisibility(View.VISIBLE);
		         // Close restarts the flow in NewPostAuthActivity with REQUEST_TAG profile,
		         // clearing the task so the back stack starts over.
		         tvClose.setOnClickListener(new View.OnClickListener() {

		             @Override
		             public void onClick(View v) {
		            	 dialog.dismiss();
			             Intent intent = new Intent(context, NewPostAuthActivity.class);  
			     		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);  
			     		 intent.putExtra("REQUEST_TAG", "profile");  
			     		 context.startActivity(intent);
		             }
		         });
		         // Update starts the subscription upgrade chain and closes the card.
		         tvUpdate.setOnClickListener(new View.OnClickListener() {

		             @Override
		             public void onClick(View v) {
		            	  UpdateSubscription();
		            	  dialog.dismiss();
		             }
		         });
		         dialog.show();
			 return dialog;	
		 }
		 
		/**
		 * Reads the product list. Several products open ViewSubscriptionActivity with relogin.
		 * Exactly one shows the BaseActivity progress dialog, keeps the product's ids and asks for
		 * the upgraded product list. A null or empty list does nothing. The context must be a
		 * BaseActivity for the one-product case.
		 */
		private void UpdateSubscription() {
			
			List<ProductInfo> prodList = (new AccountManager()).getProductList();
			if (prodList != null && prodList.size() > 0) {
				if (prodList.size() > 1) {
					Intent intent = new Intent(context, ViewSubscriptionActivity.class);
					intent.putExtra("relogin", true);
					context.startActivity(intent);
				} else {
					((BaseActivity) context).showProgressDialog(context);
					clickedProductId = prodList.get(0).getProductId();
					pbmId = prodList.get(0).getAssociated_order_detail_id();
					
					(new AccountManager(new UserApiParser(), this))
							.getUpgradedProducts("get_upgraded_product_list",
									""+ prodList.get(0).getProductId());
				}
				
			}
		}
		 
		
		/**
		 * Dispatches on the tag when the reply has a payload, and runs the failure handling
		 * otherwise. Unless an unauthorized reply returns early, every path ends by dismissing the
		 * stored dialog and the loader.
		 */
		@Override
		public void onAPIResponse(AppData data, String tag) {
			
			if(data != null && data.getData() != null ){
			 	
			 	// An Unauthorized access message, compared ignoring case, gets error code 3 and
			 	// goes to the activity's common error handling; returning here skips the final
			 	// dismissals.
			 	if(!TextUtils.isEmpty(data.getErrorMessage()) && data.getErrorMessage().equalsIgnoreCase("Unauthorized access")){
					data.setErrorCode(3);
					((BaseActivity)context).handleCommonErrors(data);
					return;
				}
			 	
			 	// Second step of the upgrade chain: the payload is a single ProductInfo, and its
			 	// linked product ids are requested under get_upgraded_product_info with a parser
			 	// built from the product id.
			 	if (tag.equals("get_upgraded_product_list")){
	    			ProductInfo product = (ProductInfo) data.getData();
	    			(new AccountManager(new UserApiParser(
	    					product.getProductId()), this))
	    					.getUpgradedProductInfo("get_upgraded_product_info",
	    							product.getLinkedProductIds());
	    			
		 	}else if (tag.equals("get_upgraded_product_info")){
			  		// Third step: a non-empty list opens UpgradeCourseActivity with the ids kept
			  		// by UpdateSubscription. The progress dialog shown there is hidden whether or
			  		// not the list is empty.
			  		List<ProductInfo> prodList = (List<ProductInfo>) data
			  				.getData();
			  		if (prodList != null && prodList.size() > 0) {
			  			Intent intent = new Intent(context,
			  					UpgradeCourseActivity.class);
			  			intent.putExtra("relogin", true);
			  			intent.putExtra("clickedProductId", clickedProductId);
			  			intent.putExtra("pbmId", pbmId);
			  			context.startActivity(intent);
			  		}
			  		((BaseActivity) context).hideProgressDialog();
		 	}else if(tag.equals("CHANGE_PASSWORD") && data.isSucceeded()){ // a refusal goes on to "failed"
						// Saves the new password from the new-password field into the stored
						// profile through AuthManager before confirming.
						AuthManager manager = new AuthManager();
						NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
						newProfileData.setPassword(edtv_changepassword_1.getText().toString());
						manager.updateUserProfile(newProfileData);
						Toast.makeText(context, "Password Changed Successfully", Toast.LENGTH_LONG).show();
						dialog.dismiss();
			}else if(data.getData().equals("failed")) {
						Toast.makeText(context, data.getErrorMessage(), Toast.LENGTH_LONG).show();
			}else if(tag.equals("USER_UPDATE_PROFILE_TAG")){
		  		Toast.makeText(context, "Profile updated successfully", Toast.LENGTH_LONG).show();
				dialog.dismiss();
		  		if(loginLoaderWaitDialog != null){
						loginLoaderWaitDialog.dismiss();
				}
			}else if(tag.equals("USER_POFILE_OBJECT_TAG")){
			    // Reply to the board and grade save. The steps below decide on the subscription
			    // prompt, restore the old grade for the cohort check, reapply the picks and
			    // persist the profile. Unless the prompt took over, they then restart into
			    // NewPostAuthActivity.
			    Toast.makeText(context, "Profile updated successfully", Toast.LENGTH_LONG).show();
			    // next gates the restart block at the end of this branch.
			    boolean next = true;
			    newProfileData = QuavodorApplication.getInstance().getNewProfileData();
				// The prompt appears only when an upgradable product exists and either the picked
				// grade id equals the stored grade id plus one, or the stored grade id is 10 and
				// the pick is 13 or 14. Example: a stored 7 with a pick of 8 passes the first
				// test. selectedGradeId must be set here, because Integer.parseInt(null) throws
				// NumberFormatException.
				if ((new AccountManager()).isUpgradableProductAvaialable() && (Integer.parseInt(selectedGradeId) == (newProfileData.getGradeId() + 1) || ((newProfileData.getGradeId() == 10) && (selectedGradeId.equals("13") || selectedGradeId.equals("14"))))){
					
					// Yes opens the subscribed-class card. No restarts into NewPostAuthActivity
					// with a cleared task and records the Change Class event with the user id
					// through Utils.
					new AlertDialog.Builder(context).setTitle("Edit Subscribed Class")
					.setMessage("Do you want to edit your subscribed class?")
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	editSubscribedClass();
					        dialog.dismiss();
					    }
					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
					        Intent intent = new Intent(context, NewPostAuthActivity.class);  
					        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);  
							intent.putExtra("REQUEST_TAG", "profile");  
							context.startActivity(intent);
							
							Map<String,Object> eventData1 = new HashMap<>();
					        eventData1.put("UserId",newProfileData.getUserId());
					        Utils.trackWebEngageEvent("Change Class",eventData1);
					    }
					})
					.show();
					// the subscribed-class prompt handles navigation from here
					next=false;
				}			
				// Restoring the pre-save grade lets isCohortChanged compare the old grade with the
				// pick. A cohort change clears the challenge notifications, which needs an
				// Activity context.
				newProfileData.setGradeId(previousGradeId);
				if(ChallengeUtility.isCohortChanged(newProfileData, Integer.parseInt(selectedGradeId)))
				{
					ChallengeUtility.clearChallengeNotificationTray((Activity)context);
				}
				// Only picked values overwrite the profile. BoardName comes from the label, so it
				// is set whenever the save ran, while GradeName is set only after a grade pick.
				if(!TextUtils.isEmpty(selectedBoardId)){
					newProfileData.setBoardId(Utils.parseInt(selectedBoardId,0));
				}
				if(!TextUtils.isEmpty(selectedGradeId)){
					newProfileData.setGradeId(Utils.parseInt(selectedGradeId,0));
				}
				if(!TextUtils.isEmpty(BoardName)){
					newProfileData.setBoardName(BoardName);
				}
				if(!TextUtils.isEmpty(GradeName)){
					newProfileData.setGradeName(GradeName);
				}
				// Persists the profile, records the cache update time and marks the offline user
				// as not valid, all before any navigation.
				AuthManager manager = new AuthManager();
			    manager.updateUserProfile(newProfileData);
				SharedPrefUtils.putCacheUpdationtime(System.currentTimeMillis());				
				MLog.d("selectedBoardId", "selectedBoardId" + selectedBoardId);
				MLog.d("selectedBoardId", "selectedGradeId" + selectedGradeId);
				MLog.d("selectedBoardId", "BoardName" + BoardName);
				MLog.d("selectedBoardId", "GradeName" + GradeName);
				MLog.d("selectedBoardId", "selectedBoardId" + selectedBoardId);
				MLog.d("selectedBoardId", "selectedBoardId" + selectedBoardId);
				OfflineUtils.isValidOfflineUser = false;
				// Clears the micro product table, restarts the flow in NewPostAuthActivity with a
				// cleared task and records the Change Class event.
				if(next){
			    QuavodorApplication.getInstance().getHelper().clearMicroProductTable();
		        Intent intent = new Intent(context, NewPostAuthActivity.class);  
		         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);  
		         intent.putExtra("REQUEST_TAG", "profile");  
		         context.startActivity(intent);

				Map<String,Object> eventData1 = new HashMap<>();
		        eventData1.put("UserId",newProfileData.getUserId());
		        Utils.trackWebEngageEvent("Change Class",eventData1);
				}
			}else if (tag.equals("PURCHASE_ORDER_SEARCH_API") && data != null && data.isSucceeded()) {
				
				// A successful purchase search turns the payload JSONArray into course id details.
				// These are stored on the profile as foundation course details and persisted.
				// Board and grade course ids are then requested with an empty id list.
				AccountManager manager = null;
				NewProfileData newProfileData = null;
				String courseIds = "";
				manager = new AccountManager(new UserApiParser(), this);
				newProfileData = QuavodorApplication.getInstance()
						.getNewProfileData();
				if(data.getData() != null){
					courseIds = manager.getBoardGradeCourseIdDetails((JSONArray) data.getData());
				}
				MLog.e(TAG, "User CategoryIds:" + courseIds);
				newProfileData.setFoundationCourseDetails(courseIds);
				(new AuthManager()).updateUserProfile(newProfileData);
				manager.doBoardGradeCourseIds(
						"BOARD_GRADE_COURSEID_API",
						newProfileData.getBoardId(),
						newProfileData.getGradeId(), "");

			} else if (tag.equals("BOARD_GRADE_PRODUCT_COURSEID_API")
						&& data != null && data.isSucceeded()) {
				
				// Merges the user's product course ids with the foundation ids for the current
				// board and grade, keeping the first occurrence of each. Example: user ids
				// ["12","15"] with foundation "15,20" give "12,15,20", and no ids at all give an
				// empty string. The merged list is sent with BOARD_GRADE_COURSEID_API.
				AccountManager manager = null;
				NewProfileData newProfileData = null;
				String courseIds = "";
				List<Object> userCourseId = new ArrayList<Object>();
				manager = new AccountManager(new UserApiParser(), this);
				newProfileData = QuavodorApplication.getInstance().getNewProfileData();
				if(data.getData() != null){
					userCourseId = (ArrayList<Object>) data.getData();
				}

				String foundationCourseId = manager.getBoardGradeCourseId(
						"" + newProfileData.getBoardId(),
						"" + newProfileData.getGradeId(),
						newProfileData.getFoundationCourseDetails());

				if (!foundationCourseId.equals("")) {

					List<String> boardCourseId = new ArrayList<String>(
							Arrays.asList(foundationCourseId.split(",")));

						for (int i = 0; i < boardCourseId.size(); i++) {
						if (!userCourseId.contains(boardCourseId.get(i))) {
							userCourseId.add(boardCourseId.get(i));
						}
					}
					
				}
				if(userCourseId.size() > 0){
					courseIds = TextUtils.join(",", userCourseId);
				}else{
					courseIds = "";
				}
				MLog.e(TAG, "User Course Ids:" + courseIds);
				manager.doBoardGradeCourseIds("BOARD_GRADE_COURSEID_API",	newProfileData.getBoardId(), newProfileData.getGradeId(), courseIds);
				
			} else if (tag.equals("BOARD_GRADE_COURSEID_API") && data != null
						&& data.isSucceeded()) {
					
					// Stores the returned course data, then joins the distinct course ids in
					// order. Example: courses 4, 4 and 9 give "4,9". A null payload or an empty
					// list leaves the default "0". The result drives updateSubjectData.
					AccountManager manager = null;
					String courseIds = "0";
					manager = new AccountManager(new UserApiParser(), this);
					List<CourseData> courseIdList = null;
					if(data.getData() != null){
						courseIdList = (List<CourseData>)data.getData();
						manager.createUpdateCourseData((List<CourseData>) (data.getData()));
						List<String> compareCoursesData = new ArrayList<String>();
						if(courseIdList.size() > 0){
							for(CourseData requestCourseData : courseIdList){
								if(!compareCoursesData.contains(requestCourseData.getCourseId())){
									compareCoursesData.add(requestCourseData.getCourseId());
								}
							}
							courseIds = TextUtils.join(",", compareCoursesData);
					}
					}
					MLog.e(TAG, "User CourseIds:" + courseIds);
					updateSubjectData(courseIds);
			}else if (tag.equals("COMPLETE_SUBJECT_API"))
		  		{
		  		   // The subject reply closes the dialogs before navigating. With a payload, it
		  		   // saves the subject data, cancels the alarm, removes the installation time and
		  		   // opens BottomTabParentActivity as a fresh task.
		  		   dialog.dismiss();
		  		   if(loginLoaderWaitDialog != null)
					{
					loginLoaderWaitDialog.dismiss();
					}
		  		   if(data != null && data.getData() != null)
					{
					(new AccountManager(new UserApiParser(), this)).setSubjectData();
		  		    Intent intent = new Intent(context, BottomTabParentActivity.class);
		  		    CommonUtils.CancelAlarm(QuavodorApplication.getInstance()
	  		          .getApplicationContext());
		  		    SharedPrefUtils.removeInstallationTime();
	  		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);  
	  		      context.startActivity(intent);
					}
		  		}else if(tag.equalsIgnoreCase("VERIFY_PHONE_OTP")){
		  			// The payload is read as APIResponseData. On the profile page its status goes
		  			// to onVerifyPhoneOtp; elsewhere the dialogs are dismissed and then passed to
		  			// SystemCardHandleNew.onverify. The cast needs an Activity context.
		  			APIResponseData apiresponsedata = (APIResponseData) data.getData();
					if((Activity)context instanceof UserProfilePageActivity){
						((UserProfilePageActivity)context).onVerifyPhoneOtp(apiresponsedata.getStatus());
					}else{if (dialog != null)
		  			{
		  				dialog.dismiss();
		  				
		  			}
		  			if (dialog != null)
		  				{
		  				dialog.dismiss();
		  				
		  				}
					if(loginLoaderWaitDialog != null){
						loginLoaderWaitDialog.dismiss();
				}
					 SystemCardHandleNew systemCardHandleNew = new
							 SystemCardHandleNew(context);
					systemCardHandleNew.onverify("VERIFY_PHONE_OTP", dialog,loginLoaderWaitDialog);
					}
				
		  		}else if(tag.equalsIgnoreCase("VERIFY_EMAIL_OTP")){
		  			// Email counterpart of the phone branch, reporting through onVerifyEmailOtp.
		  			APIResponseData apiresponsedata = (APIResponseData) data.getData();
					if((Activity)context instanceof UserProfilePageActivity){
						((UserProfilePageActivity)context).onVerifyEmailOtp(apiresponsedata.getStatus());
					}else{
					if (dialog != null)
					{
						dialog.dismiss();
						
					}
					if (dialog != null)
						{
						dialog.dismiss();
						
						}
		  		if(loginLoaderWaitDialog != null){
						loginLoaderWaitDialog.dismiss();
				}
		  		
		  		SystemCardHandleNew systemCardHandleNew = new
						 SystemCardHandleNew(context);
				systemCardHandleNew.onverify("VERIFY_EMAIL_OTP",dialog,loginLoaderWaitDialog);
				}
			}
		  }else{
			  // Reached when there is no reply or no payload. An Unauthorized access message is
			  // handled as in the payload branch, with the same early return.
			  if(data != null && data.getErrorMessage() != null && !TextUtils.isEmpty(data.getErrorMessage()) && data.getErrorMessage().equalsIgnoreCase("Unauthorized access")){
					data.setErrorCode(3);
					((BaseActivity)context).handleCommonErrors(data);
					return;
				}
			 hideUpgradedProductProgress(tag);
			 // A failed code check shows its toast through runOnUiThread, which needs an Activity
			 // context.
			 if(tag.equalsIgnoreCase("VERIFY_EMAIL_OTP") || tag.equalsIgnoreCase("VERIFY_PHONE_OTP")){
		  		((Activity)context).runOnUiThread(new Runnable(){

					@Override
					public void run() {
						Toast.makeText(context, "Verification Code is either invalid or expired", Toast.LENGTH_LONG).show();
					}
		  			
		  		});
		  		
		  		
		  	}else if (tag.equalsIgnoreCase("PURCHASE_ORDER_SEARCH_API")){
		  		// A failed purchase search clears the foundation course details and persists that.
		  		// It then falls back to the product course id request, so the merge step runs with
		  		// no foundation ids.
		  		AccountManager manager = null;
				NewProfileData newProfileData = null;
				manager = new AccountManager(new UserApiParser(), this);
				newProfileData = QuavodorApplication.getInstance().getNewProfileData();
				newProfileData.setFoundationCourseDetails("");
				(new AuthManager()).updateUserProfile(newProfileData);
				manager.doBoardGradeProductCourseIds(
						"BOARD_GRADE_PRODUCT_COURSEID_API",
						newProfileData.getBoardId(),
						newProfileData.getGradeId());
		  	}else {
		  	
		  	// Other failures go to the common error handler of whichever host type the context is.
		  	// A context of any other type gets no handling, and data may be null here.
		  	if(((Activity)context) instanceof UserProfilePageActivity){
		  		((UserProfilePageActivity)context).handleCommonErrors(data);
		  	}
		  	if(((Activity)context) instanceof EditProfileActivity){
		  		((EditProfileActivity)context).handleCommonErrors(data);
		  	}
		  	if(context instanceof BottomTabParentActivity) {
		  		((BottomTabParentActivity)context).handleCommonErrors(data);
		  	}
		  	}
		  }
			// Final dismissals for every path that did not return early.
			if(dialog != null){
			dialog.dismiss();
			}
			if(loginLoaderWaitDialog != null){
				loginLoaderWaitDialog.dismiss();
		}
			
		}

		/**
		 * Resets local learning data and reloads subjects. It marks the offline user as not valid
		 * and revalidates, clears the tuition, purchase and lesson progress data, and shows the
		 * loader. It then deletes chapter, mapping, subject, textbook and download status data,
		 * clears the listing table and requests COMPLETE_SUBJECT_API. All deletions happen before
		 * the request, so a failed request leaves them deleted.
		 */
		private void updateSubjectData(String courseIds) {
		   	        OfflineUtils.isValidOfflineUser = false;
			   		OfflineUtils.validateUser();
			   		QuavodorApplication.getInstance().getHelper().clearOnlineTuitionTable();
			   		SharedPrefUtils.clearPurchaseDetails();
					LessonProgressDao lessonProgressDao = new LessonProgressDao();
					lessonProgressDao.deleteData();
   	                MLog.e("DEBUG123-","update subject data::::::::");
	   				Toast.makeText(context, "Updating your profile please wait.", Toast.LENGTH_LONG).show();
					loginLoaderWaitDialog = ProfileUtils.createDialog(context);
					loginLoaderWaitDialog.show();
					accountManager = new AccountManager(new UserApiParser(), this);
					accountManager.deleteChapterData();
					accountManager.deleteMappingData();
					accountManager.deleteSubjectData();
					accountManager.deleteTextBookData();
					accountManager.deleteChapterDownloadStatus();
					QuavodorApplication.getInstance().getHelper().clearListingTable();
					// The request uses the app grade id that CommonUtils derives from the app
					// board id and the profile grade id, not the profile grade id itself.
					int gradeId = CommonUtils.getAppGradeId(CommonUtils.getAppBoardId(),QuavodorApplication.getInstance().getNewProfileData().getGradeId());
	   				accountManager.doSubjectApiDataCall("COMPLETE_SUBJECT_API",CommonUtils.getAppBoardId(),gradeId,courseIds);
		}
		 	
		
		/** The upgraded-product calls show the progress dialog, which a failed call hides. */
		private void hideUpgradedProductProgress(String tag) {
			// Needs a BaseActivity context; other tags leave the progress dialog alone.
			if(tag.equals("get_upgraded_product_list") || tag.equals("get_upgraded_product_info")){
				((BaseActivity) context).hideProgressDialog();
			}
		}

		/**
		 * The progress dialog is hidden at once, while the toast and dismissals are posted with
		 * runOnUiThread, so the context must be a BaseActivity.
		 */
		@Override
		public void onInternalServerError(final String errorMessage, String action) {
			
			hideUpgradedProductProgress(action);
			((BaseActivity)context).runOnUiThread(new Runnable(){

				@Override
				public void run() {
					ProfileUtils.showToast((BaseActivity) context , errorMessage);

					if (dialog != null) {
						dialog.dismiss();
					}
					if (loginLoaderWaitDialog != null) {
						loginLoaderWaitDialog.dismiss();
					}
				}
				
			});
			
		}

		/**
		 * Handled like a server error, with the exception's text as the message.
		 */
		@Override
		public void onAPIParsingException(final JSONException e, String event) {
			
			hideUpgradedProductProgress(event);
			((BaseActivity)context).runOnUiThread(new Runnable(){

				@Override
				public void run() {
					ProfileUtils.showToast((BaseActivity) context , e.toString());

					if (dialog != null) {
						dialog.dismiss();
					}
					if (loginLoaderWaitDialog != null) {
						loginLoaderWaitDialog.dismiss();
					}
				}
				
			});
			
		}

		/**
		 * Has no effect.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		}

}

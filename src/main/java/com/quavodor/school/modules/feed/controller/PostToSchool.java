/*
 * Lets the user write a school feed post from text and images, then hands the post to a background
 * service and closes. Images come in three ways: an ImageArrayLists extra, a multi-image share
 * intent, and the gallery or custom camera screens, whose results return through onActivityResult.
 * All of them go into the GridImageAdapter, which is built around imageUriList and supplies the
 * image paths that get posted. Opening the gallery or camera first goes through a permission
 * chain, where request code 0 is storage and 1 is camera. The two launch flags from the intent
 * make the first resume open the gallery or camera instead of the keyboard.
 */
package com.quavodor.school.modules.feed.controller;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.application.validator.FormValidatorBuilder;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;

import java.util.ArrayList;

import org.json.JSONException;

public class PostToSchool extends BaseActivity implements GridImageAdapter.GridImageAdapterCallBack, OnAPIResponseListener, BaseActivity.PermissionListener {

    private RecyclerView gridRecycleView;
    private GridImageAdapter gridImageAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;
    private RelativeLayout imageSelectorContainer;
    private EditText etText;
    private ImageView ivSend;
    /**
     * Read from the launch intent and also forwarded to the posting service. While true and the
     * gallery flag is false, openKeyboardOnPostToSchool opens the camera instead of the keyboard.
     * It is cleared on the first activity result so the camera does not reopen on every resume.
     */
    private boolean fromCustomCamera = false;
    /**
     * Read from the launch intent. While true, openKeyboardOnPostToSchool opens the gallery, and
     * it wins over the camera flag. It is cleared on the first activity result.
     */
    private boolean fromGalleryClickedOnDashboard = false;
    private ArrayList<Uri> imageUriList;
    /**
     * Records which path asked for storage permission: true for the gallery, false for the camera
     * chain. permissionGranted uses it with request code 0 to decide which screen to open.
     */
    private boolean isPermissionToAccessGallery = false;

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("post_on_feed"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromCustomCamera = getIntent().getBooleanExtra("FromCustomCamera", false);
        fromGalleryClickedOnDashboard = getIntent().getBooleanExtra("FromGalleryClickedOnDashboard", false);
        setContentView(R.layout.activity_post_to_school);

        // A missing extra gives null, which is replaced by an empty list so the adapter always
        // receives a list.
        imageUriList = getIntent().getParcelableArrayListExtra("ImageArrayLists");
        if (imageUriList == null)
            imageUriList = new ArrayList<>();
        imageSelectorContainer = (RelativeLayout) findViewById(R.id.imageSelectorContainer);

        etText = (EditText) findViewById(R.id.etText);
        etText.setHint("Say something rad!\n\n\n");
        etText.setHintTextColor(getResources().getColor(R.color.edit_text_hint_color));
        ivSend = (ImageView) findViewById(R.id.ivSend);
        ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPost();
            }
        });

        mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        gridRecycleView = (RecyclerView) findViewById(R.id.staggeredGridRecycleView);
        gridRecycleView.setLayoutManager(mLayoutManager);

        gridImageAdapter = new GridImageAdapter(this, imageUriList, this);
        gridRecycleView.setAdapter(gridImageAdapter);
        setupToolbar();
        sendScreenView("Post to school");
        // Runs after the adapter is attached, because shared images are added straight to it.
        handleShareIntent();
    }

    private void handleShareIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent); // Handle multiple images being sent
            }
        }
    }

    /**
     * Adds shared images in order but stops after the fourth. With six shared images, indexes 0 to
     * 3 are added, the popup shows at index 3 because the size exceeds 4, and the loop breaks.
     * Exactly four images are all added with no popup. A missing stream extra adds nothing.
     */
    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            for (int i = 0; i< imageUris.size(); i++) {
                gridImageAdapter.addImageUri(imageUris.get(i));
                if (i == 3) {
                    if (imageUris.size() > 4)
                        showPopupMessage("Only 4 images are allowed ...", "Oops!", "Ok");
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including after the gallery or camera returns, so focus and the
        // keyboard come back. If a launch flag is still set, it opens that picker instead.
        openKeyboardOnPostToSchool();
    }

    @Override
    public void setupToolbar() {
        Toolbar ripple_Toolbar = (Toolbar) findViewById(R.id.ripple_toolbar);
        ripple_Toolbar.setNavigationIcon(R.drawable.arrow_back);
        ripple_Toolbar.setTitle("Post to school");
        ripple_Toolbar.setTitleTextColor(Color.WHITE);

        ripple_Toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboardOnLeavingScreen(PostToSchool.this, etText);
                PostToSchool.this.finish();
            }
        });
    }

    private void createPost() {
        Utils.hideKeyboardOnLeavingScreen(PostToSchool.this, etText);
        // A non-zero image count short-circuits the check, so the text is validated, with its
        // error message, only when no image is attached. With no connection nothing happens.
        if (Utils.isInternetConnected(this) && ((gridImageAdapter.getGridImagePaths().size() > 0) ||
                FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etText, "Please write story"))) {

            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            // A post needs a school. A missing profile or a school id of 0 stops here with a toast
            // and keeps the screen open.
            if (newProfileData == null || newProfileData.getSchoolId() == 0) {
                showShortToast("Please fill your school first");
                return;
            }
            // The upload runs in the service, not here. The activity passes the story text, the
            // camera flag and the adapter's image paths, broadcasts a request to show a loader,
            // then finishes.
            Intent intent = new Intent(this, PostRipplService.class);
            intent.setAction("com.quavodor.rippl.action.startforeground");
            intent.putExtra("story", etText.getText().toString());
            intent.putExtra("fromCustomCamera", fromCustomCamera);
            intent.putExtra("ImageList", (ArrayList<String>) gridImageAdapter.getGridImagePaths());
            startService(intent);
            sendBroadcast(new Intent("com.quavodor.school.SHOW_POST_LOADER"));
            finish();
        }
    }

    /**
     * Takes a View so a layout click can call it; internal callers pass null. When storage
     * permission is missing, the flag is set to true before asking with code 0, so a grant opens
     * the gallery.
     */
    public void openGallery(View view) {
        if(checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            onOpenImageGalleryScreen();
        }else{
            isPermissionToAccessGallery = true;
            requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0,
                    "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        }
    }

    /**
     * The camera path needs two permissions in order: camera first, under code 1, then storage
     * through checkStoragePermission.
     */
    public void openCamera(View view) {
        if(checkPermission(Manifest.permission.CAMERA)){
            checkStoragePermission();
        } else {
            requestPermission(this, Manifest.permission.CAMERA, 1,
                    "Allow app to access camera ?\nGo to permission setting");
        }
    }

    private void onOpenImageGalleryScreen() {
        Utils.hideKeyboardOnLeavingScreen(PostToSchool.this, etText);
        try {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 22 marks a gallery pick in onActivityResult.
            startActivityForResult(i, 22);
        } catch (Exception exp) {
        }
    }

    private void onOpenCameraScreen() {
        Utils.hideKeyboardOnLeavingScreen(PostToSchool.this, etText);
        Intent i = new Intent(PostToSchool.this, CustomizedCameraActivity.class);
        i.putExtra("FromLastActivity", "PostToSchool");
        // Request code 23 marks a custom camera result, which returns its images in an
        // ImageArrayLists extra.
        startActivityForResult(i, 23);
    }

    private void checkStoragePermission() {
        if(checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            onOpenCameraScreen();
        }else{
            // Marks this storage request as coming from the camera path, so a grant opens the
            // camera screen.
            isPermissionToAccessGallery = false;
            requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0,
                    "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        }
    }

    @Override
    public void onOpenImageGallery() {
        openGallery(null);
    }

    @Override
    public void hideImagePickingOptions(boolean hideImageSelectorContainer) {
        if (hideImageSelectorContainer) {
            // INVISIBLE keeps the container's space in the layout, unlike GONE.
            imageSelectorContainer.setVisibility(View.INVISIBLE);
        } else {
            imageSelectorContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both launch flags are cleared before openKeyboardOnPostToSchool, so returning from a
        // picker shows the keyboard rather than opening the picker again. Any result clears them,
        // including a cancelled one.
        fromGalleryClickedOnDashboard = false;
        fromCustomCamera = false;
        openKeyboardOnPostToSchool();
        switch (requestCode) {
            case 22:
                if (resultCode == RESULT_OK) {
                    // The gallery returns one image Uri per pick.
                    Uri selectedImage = data.getData();
                    gridImageAdapter.addImageUri(selectedImage);
                }
                break;
            case 23:
                if (resultCode == RESULT_OK) {
                    ArrayList<Uri> imageArrayLists = data.getParcelableArrayListExtra("ImageArrayLists");
                    for (int i = 0; i < imageArrayLists.size(); i++) {
                        gridImageAdapter.addImageUri(imageArrayLists.get(i));
                    }
                }
                break;
        }
    }

    private void openKeyboardOnPostToSchool() {
        etText.requestFocus();
        if (fromGalleryClickedOnDashboard) {
            openGallery(null);
        } else if (fromCustomCamera) {
            openCamera(null);
        } else {
            Utils.showKeyboard(this);
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String whichAPI) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            finish();
        } else {
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String whichAPI, String errorMessage) {
        hideProgressDialog();
        showLongToast(whichAPI);
    }

    @Override
    public void onAPIParsingException(JSONException e, String whichAPI) {
        hideProgressDialog();
    }

    /**
     * called when permission is granted
     *
     * @param requestCode GREAT FOR IDENTIFYING from where it is called
     */
    @Override
    public void permissionGranted(int requestCode) {
        // Code 0 is storage, which leads to the gallery or the camera screen as the flag says.
        // Code 1 is camera, which still needs storage before the camera screen opens.
        switch (requestCode){
            case 0:
                if(isPermissionToAccessGallery) onOpenImageGalleryScreen(); else onOpenCameraScreen();
                break;
            case 1:
                checkStoragePermission();
                break;
        }
    }

    /**
     * called when permission is denied
     *
     * @param requestCode GREAT FOR IDENTIFYING from where it is called
     */
    @Override
    public void permissionDenied(int requestCode) {
        // Shows the same message for both request codes.
        showPopupMessage("Please provide permission to post in feed","Info", "OK");
    }

    /**
     * called when permission is denied and told to never ask again
     *
     * @param requestCode GREAT FOR IDENTIFYING from where it is called
     */
    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {

    }
}

/*
 * Dialog-styled activity that lists the grades of one board and returns the chosen grade to its
 * caller. onCreate reads a board position from the launching intent, takes that board's grades
 * from the application's current board list, and fills the ListView through the inner
 * ChapterSelector. A tap maps the grade id through CommonUtils.getAppGradeId and shows a toast
 * when the id changes. It then finishes with RESULT_OK, carrying the grade name and the id as
 * string extras. The header colour follows the saved profile theme colour and is refreshed through
 * a receiver registered in onCreate and unregistered in onDestroy.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.Board;
import com.quavodor.school.modules.account.model.data.Grade;
import com.quavodor.school.modules.askandanswer.model.data.Subject;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.List;

public class GradeDialogActivity extends BaseActivity {

    private BroadcastReceiver broadcastReceiver;
    private int themeColor;
    private TextView tv_HeadingTextView;
    private Handler handler;
    private Subject subject;
    private ListView lv;
    private final String TAG = "DEBUG123-GradeDialogActivity";
    private List<Board> boardList;
    /**
     * The same list object backs ChapterSelector and the click handler, so a list position indexes
     * the same grade in both.
     */
    private List<Grade> gradesList;                 // list to be shown
    /**
     * Index into the application's current board list, so it must be below that list's size when
     * onCreate runs.
     */
    private int boardPos;                          

    private Dialog loginLoaderWaitDialog;

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance(
                "choose_grade"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set before setContentView, so the dialog theme applies to the views inflated next.
        setTheme(R.style.CustomDialogTheme);
        setContentView(R.layout.dialog_askandanswer_select);
        setupToolbar();

        lv = (ListView)findViewById(R.id.dialog_askandanswer_listview);   // displays grades

        Bundle b = getIntent().getExtras();
        // Read as a position into the current board list from QuavodorApplication.
        boardPos = b.getInt("UserSelectedBoardName");
        boardList = QuavodorApplication.getInstance().getCurrentBoardList();

        MLog.d("boardPos","boardPos " + boardPos +"\t"+ boardList.size());
        for (int i = 0 ; i < boardList.size() ; i++){
            MLog.d("boardPos", boardList.size()+"");
        }
        gradesList = boardList.get(boardPos).getGradeList();
        // List.remove(Object) drops only an element equal to this string; if none is equal, the
        // list is left unchanged.
        gradesList.remove("Select Class");
        lv.setAdapter(new ChapterSelector(this, gradesList));
        setOnItemClickListener();
        // Theme colour broadcasts call back into onThemeColorChange; the receiver is kept so that
        // onDestroy can unregister it.
        broadcastReceiver = ProfileUtils.registerThemeColorChangeReceivers(this);
        setColorTheme();
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(getResources().getString(
                    R.string.question_select_class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;

        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Facebook AppEventsLogger is deactivated here and reactivated in onResume, so app events
        // are logged only while the activity is in the foreground.
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);

    }
    public void onThemeColorChange() {
        setColorTheme();
    }

    /**
     * Reads the saved colour text, for example "#3F51B5", and paints the title bar with it; it
     * runs at creation and again on every theme change.
     */
    private void setColorTheme() {
        String colorCode = SharedPrefUtils.getUserProfileThemeColor(this);
        themeColor = Color.parseColor(colorCode);
        LinearLayout ll=(LinearLayout)findViewById(R.id.title_template_title_head_ll);
        ll.setBackgroundColor(themeColor);
    }
    /**
     * Both the close icon and its surrounding layout close the dialog without setting a result.
     */
    public void onClickEditIcon1(View view) {
        switch(view.getId()) {
        case R.id.search_close_icon1:
            finish();
            break;

        case R.id.search_close_icon1_ll:
            finish();
            break;

        }
    }

    private void setOnItemClickListener() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long id) {

                // If the tapped grade has id 11 and the mapping returns 10, the toast names the
                // grade with id 10, and "10" is returned as SelectedGradeId.
                int gradeId = gradesList.get(position).getId();
                int availableGradeId = CommonUtils.getAppGradeId(0,gradeId);    
                // getGradeName searches only this board's grades, so a mapped id missing from the
                // list gives a null name in the toast and in the result.
                String gradeName = getGradeName(availableGradeId);       //  gradeName will be diplayed in toast

                if(gradeId != availableGradeId){
                    Toast.makeText(GradeDialogActivity.this, textToShow(position, gradeName), Toast.LENGTH_LONG).show();
                }

                Intent resultIntent = new Intent();
                resultIntent.putExtra("askanswer_chapter_intent",gradeName);
                // The id goes back as a string, for example "10", not as an int extra.
                resultIntent.putExtra("SelectedGradeId",""+availableGradeId);

                setResult(RESULT_OK, resultIntent);
                finish();       

            }
        });

    }
    /**
     * Builds the redirect warning from the tapped grade's name and the name of the grade it maps
     * to.
     */
    private String textToShow(int position, String gradeName){

        String str = "Current boardPos does not support " + gradesList.get(position).getName()+ ""
                + "You are redirecting to "+ gradeName;

        return str;

    }
    /**
     * Linear search that returns the first grade with a matching id, or null when there is none.
     */
    private String getGradeName(int gradeId){
        String gradeName = null;
        for(int i = 0 ; i < gradesList.size() ; i++){
            int gId = gradesList.get(i).getId();
            if(gId == gradeId){
                gradeName = gradesList.get(i).getName();
                break;
            }
        }
        return gradeName;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProfileUtils.unRegisterThemeColorChangeReceivers(this, broadcastReceiver);
    }
    /**
     * Inflates a new row on each call and shows only the grade name; getItemId is always 0 and
     * getItem returns the position, so clicks are resolved through gradesList.
     */
    class ChapterSelector extends BaseAdapter {

        private Context context;
        private List<Grade> values;

        public ChapterSelector(Context context, List<Grade> values) {

            this.context = context;
            this.values = values;
        }

        @Override
        public int getCount() {            
            return values.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.e_askanswer_spinner, parent, false);

            TextView textView = (TextView) view.findViewById(R.id.e_askanswer_spinner_adapter_txt);
            textView.setText(values.get(position).getName());

            return view;
        }
    }
}

/*
 * Shows one student's discipline header and a form for posting a merit or demerit entry for them.
 * onCreate reads the StudReport and class name from the intent and wires the views. onResume, and
 * any switch between the merit and demerit tabs, call getItems, which loads the item list for the
 * current isMerit mode into the item spinner. Opening the notify panel fetches teachers and
 * discipline masters into two more spinners while their lists are still empty. submit reads the
 * spinner choices, the date text and the description, builds a URL through DataManager and sends
 * it as a GET. The three inner adapters read the activity's list fields on each call, so a
 * callback only has to replace a list and notify.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Fragment.DatePickerFragment;
import com.telvivan.wizlearnapp.Objects.DesItem;
import com.telvivan.wizlearnapp.Objects.DispMaster;
import com.telvivan.wizlearnapp.Objects.StudReport;
import com.telvivan.wizlearnapp.Objects.Teacher;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.ThirdParty.NothingSelectedSpinnerAdapter;
import com.telvivan.wizlearnapp.ThirdParty.SmartImageView;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Tracking;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StudReportDesActivity extends FragmentActivity implements View.OnClickListener{
    private final String TAG = "StudReportDesActivity";
    private StudReport studReport;
    private Button meritBtn, demeritBtn;
    private Button notifyBtn;
    /**
     * Holds the incident date as text; submit refuses to send while it is empty.
     */
    public EditText calendarText;
    private Spinner itemSpinner,teacherSpinner,dispSpinner;
    private TeacherListAdapter teacherAdapter;
    private List<Teacher> teachers;
    private List<DispMaster>masters;
    private DispListAdapter masterAdapter;
    private List<DesItem>items;
    private ItemListAdapter itemAdapter;
    private LinearLayout personContainer;
    /**
     * Picks which item list getItems requests ("Merit" or "Demerit") and which entry type submit
     * sends ("Merit" or "DeMerit").
     */
    private boolean isMerit;
    private String classname;
    private EditText descEditText;
    private ProgressBar itemProgressBar,teacherProBar,dispProBar;

    protected void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        setContentView(R.layout.stud_report_des_layout);
        studReport = getIntent().getParcelableExtra("student");
        classname = getIntent().getStringExtra("class");
        // Without a "student" extra nothing is initialised, so onResume does not call getItems.
        if(studReport!=null){
            // Starting in merit mode means the first getItems from onResume loads merit items.
            isMerit = true;
            // The lists start empty so each adapter reports zero entries until its reply arrives.
            items = new ArrayList<DesItem>();
            teachers = new ArrayList<Teacher>();
            masters = new ArrayList<DispMaster>();

            initViews();
        }
    }

    protected void onResume(){
        super.onResume();
        if(studReport!=null)
            getItems();

    }

    private void initViews(){
        Button backBtn = (Button)findViewById(R.id.stud_des_back_btn);
        backBtn.setOnClickListener(this);
        descEditText = (EditText)findViewById(R.id.stud_desc_edit_tv);
        SmartImageView profileImgView = (SmartImageView)findViewById(R.id.student_profile_image);
        profileImgView.setImageUrl(studReport.getAvatarUrl());
        TextView studName = (TextView)findViewById(R.id.stud_dsp_de_name_tv);
        studName.setText(studReport.getUserName());
        TextView curPoint = (TextView)findViewById(R.id.stud_cur_point_tv);
        // The student's total point is appended directly after the localized label text.
        curPoint.setText(getResources().getString(R.string.total_point)+studReport.getTotalPoint());
        meritBtn = (Button)findViewById(R.id.merit_btn);
        meritBtn.setOnClickListener(this);
        demeritBtn = (Button)findViewById(R.id.demerit_btn);
        demeritBtn.setOnClickListener(this);
        calendarText = (EditText)findViewById(R.id.datetime_edit_tv);
        // Prefilled with today's date, so a user who never opens the picker still passes submit's
        // non-empty check.
        calendarText.setText(getDateText());
        calendarText.setOnClickListener(this);
        notifyBtn = (Button)findViewById(R.id.person_notify_btn);
        notifyBtn.setOnClickListener(this);
        Button submitBtn = (Button)findViewById(R.id.stud_dis_submit_btn);
        submitBtn.setOnClickListener(this);
        personContainer = (LinearLayout)findViewById(R.id.notify_per_container);
        itemProgressBar = (ProgressBar)findViewById(R.id.stud_des_item_progressbar);
        // Shown from the start because onResume fetches items right after this setup.
        itemProgressBar.setVisibility(View.VISIBLE);
        itemSpinner = (Spinner)findViewById(R.id.stud_des_item_spinner);
        itemAdapter = new ItemListAdapter();
        // Each spinner's adapter is wrapped in NothingSelectedSpinnerAdapter with its own layout,
        // and the listeners below treat position 0 apart from the rest.
        itemSpinner.setAdapter(new NothingSelectedSpinnerAdapter(itemAdapter,R.layout.discipline_item_tv,this));

        itemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is skipped and other positions are only logged; submit reads the
                // actual choice back through getSelectedItem.
                if (i!=0){
                    Log.v(TAG,"position ---> "+i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        teacherSpinner =(Spinner)findViewById(R.id.stud_des_teacher_spinner);
        teacherProBar = (ProgressBar)findViewById(R.id.stud_des_teacher_progressbar);
        teacherAdapter = new TeacherListAdapter();
        teacherSpinner.setAdapter(new NothingSelectedSpinnerAdapter(teacherAdapter,R.layout.discipline_teacher_tv,this));
        teacherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i!=0){
                    Log.v(TAG,"position ---> "+i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        dispSpinner = (Spinner)findViewById(R.id.stud_des_discipline_spinner);
        dispProBar = (ProgressBar)findViewById(R.id.stud_des_discipline_progressbar);
        masterAdapter =new DispListAdapter();
        dispSpinner.setAdapter(new NothingSelectedSpinnerAdapter(masterAdapter,R.layout.discipline_master_tv,this));
        dispSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i!=0){
                    Log.v(TAG,"position ---> "+i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Formats the device's current time in the default time zone as a four-digit year, two-digit
     * month and two-digit day joined by hyphens.
     */
    private String getDateText(){
        SimpleDateFormat fm =new SimpleDateFormat("yyyy-MM-dd");
        return fm.format(new Date());
    }
    @Override
    public void onClick(View v) {
        // Every clickable view wired in initViews shares this activity as its listener, and the
        // cases below are chosen by view id.
        switch (v.getId()){
            case R.id.stud_des_back_btn:
                finish();
                break;
            case R.id.stud_dis_submit_btn:
                submit();
                // The analytics event goes out after submit returns, whether submit sent a request
                // or stopped at its empty-field check.
                Bundle params = new Bundle();
                params.putString("cate_id","Native View");
                params.putString("act_id","Post");
                params.putString("lbl_id","Discipline post");
                Tracking.getInstance().sendModuleByGoogleAnalysis(getApplicationContext(),"Discipline",params);
                break;
            case R.id.merit_btn:
                // Only a real change of mode refetches and restyles the tabs, so a second tap on
                // the active tab does nothing.
                if (!isMerit){
                    isMerit= true;
                    getItems();
                    meritBtn.setTextColor(getResources().getColor(R.color.white));
                    demeritBtn.setTextColor(getResources().getColor(R.color.holo_blue));
                    meritBtn.setBackgroundResource(R.drawable.tab_btn_press);
                    demeritBtn.setBackgroundResource(R.drawable.tab_btn_nor);
                }
                break;
            case R.id.demerit_btn:
                if (isMerit){
                    isMerit = false;
                    getItems();
                    meritBtn.setTextColor(getResources().getColor(R.color.holo_blue));
                    demeritBtn.setTextColor(getResources().getColor(R.color.white));
                    meritBtn.setBackgroundResource(R.drawable.tab_btn_nor);
                    demeritBtn.setBackgroundResource(R.drawable.tab_btn_press);

                }
                break;
            case R.id.datetime_edit_tv:
                // Uses the platform android.app DialogFragment with getFragmentManager, not the
                // support fragment manager of this FragmentActivity.
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getFragmentManager(),"datepicker");
                break;

            case R.id.person_notify_btn:
                // Toggles the notify panel; opening it fetches teachers or masters only while that
                // list is still empty, so later openings reuse the data already loaded.
                if(personContainer.getVisibility()==View.GONE){
                    personContainer.setVisibility(View.VISIBLE);
                    if(teachers.size()==0){
                        getTeachers();
                    }
                    if (masters.size()==0){
                        getMasters();
                    }
                }else{
                    personContainer.setVisibility(View.GONE);
                }
                break;
        }
        // setBackgroundResource can reset a view's padding to that of the new drawable, so both
        // tabs get 10-pixel padding back after every click.
        meritBtn.setPadding(10,10,10,10);
        demeritBtn.setPadding(10,10,10,10);
    }



    private void submit(){
        // The submit button is hidden and a progress bar shown for the whole request, and each
        // branch below restores them.
        findViewById(R.id.stud_dis_submit_btn).setVisibility(View.GONE);
        findViewById(R.id.stud_submit_progressbar).setVisibility(View.VISIBLE);

        // The item and date are required, while the teacher and master choices are optional.
        if (itemSpinner.getSelectedItem()!=null && (calendarText.getText().toString().length() != 0)){
            String teacherPuid = "";
            String masterPuid = "";
            if (teacherSpinner.getSelectedItem()!=null){
                // An optional id is sent with a leading "~" when chosen and as an empty string
                // otherwise; for example, teacher PUID T1 becomes "~T1".
                teacherPuid = "~"+((Teacher)teacherSpinner.getSelectedItem()).getTeacherPUID();
            }
            if (dispSpinner.getSelectedItem()!=null){
                masterPuid = "~"+((DispMaster)dispSpinner.getSelectedItem()).getPuid();
            }

            // All form values go into one URL built by DataManager, with the item contributing
            // both its id and its text.
            String url = DataManager.getDispSubmitUrl(this,studReport.getPuid(),calendarText.getText().toString(),isMerit?"Merit":"DeMerit",((DesItem)itemSpinner.getSelectedItem()).getId(),
                    ((DesItem)itemSpinner.getSelectedItem()).getItems(),descEditText.getText().toString(),teacherPuid,masterPuid,studReport.getUserName(),classname);
             AsyncHttpClient client = new AsyncHttpClient();
             client.get(url,new AsyncHttpResponseHandler(){
                 @Override
                 public void onSuccess(String s) {
                     // Success is judged by the substring "true" anywhere in the reply, and either
                     // outcome shows a toast and then closes the screen.
                     if (s.contains("true")){
                         Toast.makeText(StudReportDesActivity.this,R.string.added_successfully,Toast.LENGTH_LONG).show();
                     }else{
                         Toast.makeText(StudReportDesActivity.this,R.string.added_failed,Toast.LENGTH_LONG).show();
                     }
                     findViewById(R.id.stud_submit_progressbar).setVisibility(View.GONE);
                     findViewById(R.id.stud_dis_submit_btn).setVisibility(View.VISIBLE);
                     // When this screen was launched from StudReportActivity, returning there
                     // triggers its onResume fetch, so the new points are listed.
                     finish();
                 }

                 @Override
                 public void onFailure(Throwable throwable, String s) {
                     // On a failed request the screen stays open with the button restored, so the
                     // user can send again.
                     Toast.makeText(StudReportDesActivity.this, R.string.sorry_data_error,Toast.LENGTH_LONG).show();
                     findViewById(R.id.stud_submit_progressbar).setVisibility(View.GONE);
                     findViewById(R.id.stud_dis_submit_btn).setVisibility(View.VISIBLE);
                 }
             });

        }else{
            Toast.makeText(this,R.string.incident_date_and_item_cannot_be_empty_,Toast.LENGTH_LONG).show();
            findViewById(R.id.stud_submit_progressbar).setVisibility(View.GONE);
            findViewById(R.id.stud_dis_submit_btn).setVisibility(View.VISIBLE);
        }
    }
    private void getItems(){
        // The spinner is hidden while a new list loads, so a stale item from the other mode cannot
        // be picked.
        itemSpinner.setVisibility(View.GONE);
        itemProgressBar.setVisibility(View.VISIBLE);
        // Snapshot of the mode at request time, compared when the reply arrives.
        final boolean merit = isMerit;
        String url = DataManager.getDspItemsUrl(this,isMerit?"Merit":"Demerit");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String s) {
                // A reply for the mode left since is dropped; the request of the current mode follows.
                if (merit != isMerit){
                    return;
                }
                items = DataManager.parseXml4Item(s);
                // An empty parsed list leaves the spinner hidden and the progress bar showing.
                if (items.size()>0){
                    itemProgressBar.setVisibility(View.GONE);
                    itemSpinner.setVisibility(View.VISIBLE);
                    itemAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                Toast.makeText(StudReportDesActivity.this,R.string.sorry_data_error,Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getTeachers(){
        // Teachers are requested for this student and class, so the list depends on both values
        // from the intent.
        String url = DataManager.getDspTeacherUrl(this,studReport.getPuid(),classname);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String s) {
                teachers = DataManager.parseXml4Teacher(s);
                // As with items, the spinner appears only when at least one teacher was parsed.
                if (teachers.size()>0){
                    teacherProBar.setVisibility(View.GONE);
                    teacherSpinner.setVisibility(View.VISIBLE);
                    teacherAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                Toast.makeText(StudReportDesActivity.this,R.string.sorry_data_error,Toast.LENGTH_LONG).show();
            }
        });
    }
    private void getMasters(){
        // The master list takes no student or class parameters.
        String url = DataManager.getDspMasterUrl(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String s) {
                masters = DataManager.parseXml4Master(s);
                 if (masters.size()>0){
                     dispProBar.setVisibility(View.GONE);
                     dispSpinner.setVisibility(View.VISIBLE);
                     masterAdapter.notifyDataSetChanged();
                 }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                Toast.makeText(StudReportDesActivity.this,R.string.sorry_data_error,Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Spinner adapter over the masters field that shows each master's user name.
     */
    private class DispListAdapter extends BaseAdapter{
        private LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public DispListAdapter(){
            super();
        }

        @Override
        public int getCount() {
            return masters.size();
        }

        @Override
        public DispMaster getItem(int i) {
            return masters.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id; submit uses getSelectedItem, not the id.
            return i;
        }

        @Override
        public View getView(int i, View convertview, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertview==null){
                holder = new ViewHolder();
                convertview = inflater.inflate(R.layout.school_name_autotextview,null);
                holder.textView = (TextView)convertview.findViewById(R.id.schoolname_text);
                convertview.setTag(holder);
            }else{
                holder = (ViewHolder)convertview.getTag();
            }
            // The size is in scaled pixels and is set on every bind, whether the view is new or
            // recycled.
            holder.textView.setTextSize(22);
            holder.textView.setText(masters.get(i).getUserName());
            return convertview;
        }
        class ViewHolder{
            private TextView textView;
        }
    }
    /**
     * Spinner adapter over the teachers field that shows each teacher's name in the same one-line
     * layout as the master spinner.
     */
    private class TeacherListAdapter extends BaseAdapter{
        private LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public TeacherListAdapter(){
            super();
        }

        @Override
        public int getCount() {
            return teachers.size();
        }

        @Override
        public Teacher getItem(int i) {
            return teachers.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertview, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertview==null){
                holder = new ViewHolder();
                convertview = inflater.inflate(R.layout.school_name_autotextview,null);
                holder.textView = (TextView)convertview.findViewById(R.id.schoolname_text);
                convertview.setTag(holder);
            }else{
                holder = (ViewHolder)convertview.getTag();
            }
            holder.textView.setTextSize(22);
            // Reads the teachers field on every bind, so a list swapped in by getTeachers shows up
            // after notifyDataSetChanged.
            holder.textView.setText(teachers.get(i).getTeacher());
            return convertview;
        }
        class ViewHolder{
            private TextView textView;
        }
    }

    /**
     * Spinner adapter over the items field, which getItems replaces on each mode switch.
     */
    private class ItemListAdapter extends BaseAdapter{
        private LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public ItemListAdapter(){
            super();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public DesItem getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertview, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertview==null){
                holder = new ViewHolder();
                convertview = inflater.inflate(R.layout.school_name_autotextview,null);
                holder.textView = (TextView)convertview.findViewById(R.id.schoolname_text);
                convertview.setTag(holder);
            }else{
                holder = (ViewHolder)convertview.getTag();
            }
            holder.textView.setTextSize(22);
            // Each label joins the item text and its points, for example an item "Late" worth 2
            // points reads "Late(2)".
            holder.textView.setText(items.get(i).getItems()+"("+items.get(i).getPoints()+")");
            return convertview;
        }
        class ViewHolder{
            private TextView textView;
        }
    }
}

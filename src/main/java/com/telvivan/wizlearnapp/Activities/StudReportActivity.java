/*
 * Lists discipline-report rows for the students tied to a child PUID passed in the launching
 * intent, with each row showing a name and its merit, demerit and total points. onCreate builds an
 * empty list, the adapter and the views, and onResume then calls getStudReport. getStudReport gets
 * the URL from DataManager and parses the XML reply into studReports, which the inner adapter
 * reads directly. Tapping a row opens StudReportDesActivity with that StudReport and the class
 * name, and sends an analytics event.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.StudReport;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Tracking;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class StudReportActivity extends Activity{
    private final String TAG = "StudReportActivity";
    private String childPUID;
    private ListView studlistView;
    /**
     * Passed on unchanged to the detail screen; the "" start value is replaced by getStringExtra,
     * which returns null when the extra is absent.
     */
    private String classname="";
    private StudListAdapter adapter;
    /**
     * Shared by the fetch callback and the adapter: onSuccess swaps in a new list object, and the
     * adapter reads this field on every call, so it sees the new list once notifyDataSetChanged
     * runs.
     */
    private List<StudReport> studReports;
    private ProgressBar loadingBar;
    private TextView noResultTV;

    protected void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        setContentView(R.layout.stud_report_layout);
        childPUID = getIntent().getStringExtra("child_puid");
        classname = getIntent().getStringExtra("class");
        // Without a "child_puid" extra no views are wired, so loadingBar, studlistView and adapter
        // stay null and onResume fetches nothing.
        if (childPUID !=null){
            // Starts empty so the adapter reports zero rows until the first reply arrives.
            studReports = new ArrayList<StudReport>();
            adapter = new StudListAdapter();
            initViews();
        }
    }

    protected void onResume(){
        super.onResume();
        if (childPUID !=null)
            getStudReport();
    }
    private void initViews(){
        Button backBtn = (Button)findViewById(R.id.stud_report_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingBar = (ProgressBar)findViewById(R.id.loading_tud_report_bar);
        studlistView = (ListView)findViewById(R.id.stud_report_listview);
        // Stays hidden while the loading bar shows, and becomes visible only when a reply has at
        // least one row.
        studlistView.setVisibility(View.GONE);
        studlistView.setCacheColorHint(getResources().getColor(R.color.white));
        studlistView.setAdapter(adapter);
        studlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(StudReportActivity.this,StudReportDesActivity.class);
                // The clicked position indexes studReports directly; the StudReport travels as an
                // extra that the detail screen reads with getParcelableExtra.
                intent.putExtra("student",studReports.get(position));
                intent.putExtra("class",classname);
                startActivity(intent);
                Bundle params = new Bundle();
                params.putString("cate_id","Native View");
                params.putString("act_id","Sub Page");
                params.putString("lbl_id","Discipline Report");
                // The analytics event is sent after the detail screen has been started.
                Tracking.getInstance().sendModuleByGoogleAnalysis(getApplicationContext(),"Discipline",params);

            }
        });
        noResultTV =(TextView)findViewById(R.id.no_result_tv);
    }

    private void getStudReport(){
        AsyncHttpClient client = new AsyncHttpClient();
        String url = DataManager.getDspStudReportUrl(this,childPUID);
        Log.v(TAG,url);
        client.get(url,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String s) {
                // Replaces the shared list rather than filling it, which the adapter picks up
                // through the field.
                studReports = DataManager.parseXml4DspStudReport(s);
                loadingBar.setVisibility(View.GONE);
                // With zero parsed rows the list stays hidden and noResultTV is shown in its
                // place.
                if (studReports.size()>0){
                    studlistView.setVisibility(View.VISIBLE);
                    // The notify call is posted to the UI thread, where the ListView then
                    // re-queries getCount and getView.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }else{
                    studlistView.setVisibility(View.GONE);
                    noResultTV.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                // On failure only a toast is shown, and the views are left as they were.
                Toast.makeText(StudReportActivity.this, R.string.sorry_data_error,Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Adapter over the activity's studReports field, with one row per StudReport, and no copy of
     * the list is kept here.
     */
    class StudListAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public StudListAdapter(){
            super();
        }

        @Override
        public int getCount() {
            return studReports.size();
        }

        @Override
        public Object getItem(int i) {
            return studReports.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id, which matches how the click listener indexes
            // studReports.
            return i;
        }

        @Override
        public View getView(int i, View convertview, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered, and its TextViews are
            // cached in a ViewHolder tag so reused rows skip findViewById.
            if (convertview==null){
                holder = new ViewHolder();
                convertview = inflater.inflate(R.layout.stud_rep_list_item,null);
                holder.nameTV = (TextView)convertview.findViewById(R.id.stud_report_name_tv);
                holder.meritTv = (TextView)convertview.findViewById(R.id.stud_report_merit_tv);
                holder.demeritTV =(TextView)convertview.findViewById(R.id.stud_report_demerit_tv);
                holder.totalPointTV = (TextView)convertview.findViewById(R.id.stud_report_totalpoint_tv);
                convertview.setTag(holder);
            }else{
                holder = (ViewHolder)convertview.getTag();
            }
            holder.nameTV.setText(studReports.get(i).getUserName());
            // Appending "" turns the value into a String, so setText shows it as text rather than
            // reading an int as a resource id.
            holder.meritTv.setText(studReports.get(i).getTotalMerit()+"");
            holder.demeritTV.setText(studReports.get(i).getTotalDemerit()+"");
            holder.totalPointTV.setText(studReports.get(i).getTotalPoint()+"");

            return convertview;
        }
        class ViewHolder{
            private TextView nameTV;
            private TextView meritTv;
            private TextView demeritTV;
            private TextView totalPointTV;
        }
    }
}

/*
 * Shows a pull-to-refresh list of eConsent forms fetched from the server and opens a chosen form
 * in WebViewActivity. onCreate builds the adapter, wires the views and starts geteConsents. The
 * HTTP callback replaces the shared msgeConsents list, which the inner adapter reads directly for
 * its count and its rows. A pull gesture calls onRefresh, which empties the list and repeats the
 * fetch. Pull refresh is switched off while a request runs and is switched back on only after a
 * successful response, and a failed request closes the screen.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.MSGeConsent;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.ThirdParty.NiuListView;
import com.telvivan.wizlearnapp.ThirdParty.SmartImageView;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.EConsentHelper;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

public class EConsentActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, NiuListView.IXListViewListener {

    private NiuListView listView;
    private LayoutInflater inflater;
    
    private eConsentAdapter eConsentAdapter;
    /**
     * Shared by the fetch callback and the adapter. It starts empty, so the adapter reports zero
     * rows until the first response arrives.
     */
    private ArrayList<MSGeConsent> msgeConsents = new ArrayList<MSGeConsent>();
    protected String puid;
    private SharedPreferences sp;
    private ProgressBar loadingBar;
    private Button backBtn;
    private TextView headerTV;
    private TextView noeConsentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.econsent_layout);
        // Created before initViews, because initViews hands this adapter to the list view.
        eConsentAdapter = new eConsentAdapter();
        
        initViews();
        sp = getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
        puid = sp.getString("puid", null);
        
        loadingBar.setVisibility(View.VISIBLE);
        geteConsents();
    }
    
    protected void geteConsents() {
        // Pull refresh stays off while a request is in flight, so a second pull cannot start an
        // overlapping fetch. Only the success path turns it back on.
        listView.setPullRefreshEnable(false);
        String url = DataManager.geteConsentListUrl(this);
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is given in milliseconds, so this is 20 seconds.
        client.setTimeout(20*1000);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            protected void handleSuccessMessage(String responseBody) {
                super.handleSuccessMessage(responseBody);
                // The parsed list replaces the field rather than filling it. The adapter still
                // sees the new list because it reads the field on every call.
                msgeConsents = EConsentHelper.getInstance(EConsentActivity.this).geteConsents(responseBody);
                if(msgeConsents != null && msgeConsents.size() > 0){
                    
                    eConsentAdapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                    listView.stopRefresh();
                }else{
                    Toast.makeText(EConsentActivity.this, R.string.there_is_no_econsent_form, Toast.LENGTH_LONG).show();
                    listView.stopRefresh();
                }
                loadingBar.setVisibility(View.GONE);
                listView.setPullRefreshEnable(true);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                loadingBar.setVisibility(View.GONE);
                Toast.makeText(EConsentActivity.this, "Failed to get eConsent forms from server.", Toast.LENGTH_LONG).show();
                // A failed request closes the screen rather than leaving an empty list.
                finish();
            }
        });
    }

    private void initViews() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        loadingBar = (ProgressBar) findViewById(R.id.loading_econsent_bar);
        
        
        listView = (NiuListView) findViewById(R.id.econsent_listview);
        listView.setAdapter(eConsentAdapter);
        listView.setXListViewListener(this);
        // Load-more at the bottom is disabled, so only pull-to-refresh at the top is used, and
        // onRefresh handles it.
        listView.setPullLoadEnable(false);
        listView.setSelectionAfterHeaderView();
        
        headerTV = (TextView) findViewById(R.id.econsent_header_logo);
        // The header text comes from the launching intent's header_title extra.
        headerTV.setText(getIntent().getStringExtra("header_title"));
        noeConsentTextView = (TextView) findViewById(R.id.no_econsent_textview);
        noeConsentTextView.setVisibility(View.GONE);
        
        backBtn = (Button) findViewById(R.id.econsent_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                finish();
                
            }
            
        });
        
        //click on the econsent item, this econsent item will be displayed in web view
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                try {
                    // List positions count the view placed before the first row, so position 1
                    // maps to index 0 of msgeConsents. If building the URL throws an encoding
                    // error, the error is only printed and nothing opens.
                    String url = DataManager.getURL4eConsent(EConsentActivity.this, "econsent", msgeConsents.get(position-1).getId());
                    Intent intent = new Intent(EConsentActivity.this, WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            
        });
        
    }
    
    //handle adapter
    class eConsentAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return msgeConsents.size();
        }

        @Override
        public Object getItem(int position) {
            return msgeConsents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A row is inflated and its three child views are cached in a tag
            // only when convertView is null, and reused rows take the cached holder, so
            // findViewById runs once per row view.
            ViewHolder holder;
            
            if(convertView == null){
                convertView = inflater.inflate(R.layout.econsent_item_layout, null);
                holder = new ViewHolder();
                holder.photoImageView = (SmartImageView) convertView.findViewById(R.id.econsent_author_photo);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.econsent_title_text);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.econsent_author_name);
                
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
                
            }
            
            // The creator's photo path is appended to a fixed base URL, and the portrait drawable
            // serves as the fallback image.
            holder.photoImageView.setImageUrl("https://lms.example/" + msgeConsents.get(position).getCreatorPhotoUrl(), R.drawable.portrait);
            holder.titleTextView.setText(msgeConsents.get(position).getTitle());
            holder.nameTextView.setText(msgeConsents.get(position).getCreatorName());
            
            return convertView;
        }
        
        private class ViewHolder{
            private TextView titleTextView;
            private TextView nameTextView;
            
            private SmartImageView photoImageView;
        }
    }

    /**
     * Item clicks go to the anonymous listener set in initViews, which is the one registered on
     * the list, so this method stays empty.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        
    }

    @Override
    public void onClick(View arg0) {
        
    }

    @Override
    public void onRefresh() {
        // The last-refresh label shows the current time as formatted by Utils.DateConvertor.
        listView.setRefreshTime(String.valueOf(Utils.DateConvertor(new Date())));
        if(msgeConsents != null){
            // Clearing the list and notifying the adapter empties the visible rows while the new
            // request runs.
            msgeConsents.clear();
            eConsentAdapter.notifyDataSetChanged();
        }
        
        loadingBar.setVisibility(View.VISIBLE);
        geteConsents();
        
    }

    @Override
    public void onLoadMore() {
        
    }
    
}

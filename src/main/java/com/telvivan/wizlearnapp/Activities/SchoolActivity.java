/*
 * Lets the user choose a school from a server list through an auto-complete box, checks it with
 * the server, and then opens LoginActivity. onCreate restores the last choice from preferences,
 * then fetches the full list. When the list arrives, SchoolListAdapter is attached and filters it
 * as the user types, keeping the hits in matchSchools. Picking an entry sets selectedSchool, and
 * Next proceeds only while the box text equals that school's name. checkCorp sends the school id,
 * and the reply decides the is_corp flag that goes to the login screen with the saved choice.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.School;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

public class SchoolActivity extends Activity {
    private LayoutInflater inflater;
    private AutoCompleteTextView schoolBox;
    private TextView txtversionInfo;
    /**
     * Full list parsed from the server reply; null until the download succeeds.
     */
    private ArrayList<School> schools;
    /**
     * Current filter hits, shared by the filter, the adapter and the item click handler, so a
     * click position indexes this list.
     */
    private ArrayList<School> matchSchools;
    private ProgressBar bar = null;
    private ProgressBar nextBar;
    private Button nextBtn;
    /**
     * Set by picking a suggestion or by restoring preferences. Editing the text afterwards does
     * not clear it, which is why Next compares the names.
     */
    private School selectedSchool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.school_layout);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        bar = (ProgressBar) findViewById(R.id.school_process_bar);
        nextBar = (ProgressBar) findViewById(R.id.next_process_bar);

        nextBtn = (Button) findViewById(R.id.school_next_btn);
        txtversionInfo = (TextView) findViewById(R.id.txtversionInfo);
        txtversionInfo.setText(Utils.getAppVersionName(this));
        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: after picking a school, typing one extra letter makes the text differ
                // from getGroupName, so the second check rejects it until a suggestion is picked
                // again.
                if (Utils.isBlank(schoolBox.getText().toString())) {
                    Toast.makeText(SchoolActivity.this, R.string.you_must_select_your_school_at_list_box,
                            Toast.LENGTH_LONG).show();
                    return;
                } else if (selectedSchool == null
                        || !schoolBox.getText().toString().equals(selectedSchool.getGroupName())) {
                    Toast.makeText(SchoolActivity.this, R.string.school_select_not_valid,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                checkCorp();
            }
        });

        schoolBox = (AutoCompleteTextView) findViewById(R.id.school_auto_compl);
        schoolBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // pos refers to the filtered rows, which the adapter serves from matchSchools.
                if (matchSchools != null && matchSchools.size() > 0)
                    selectedSchool = matchSchools.get(pos);

            }
        });
        schoolBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The mask keeps only the action bits and drops any IME option flags combined with
                // them.
                int result = actionId & EditorInfo.IME_MASK_ACTION;
                switch (result) {
                    case EditorInfo.IME_ACTION_NEXT:
                        // The Next key runs the button's checks before checkCorp.
                        nextBtn.performClick();
                        break;
                    default:
                }
                // Always returns true, so every editor action is consumed here, including actions
                // other than Next.
                return true;
            }
        });

        // Both calls come after schoolBox is looked up, because getLatestSchool writes into it and
        // the list callback attaches its adapter.
        getLatestSchool();
        getSchoolList();
    }

    /**
     * Restores the last choice only when all three keys are present; a saved empty path still
     * counts as present.
     */
    public void getLatestSchool() {
        SharedPreferences sp = getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);

        String schoolName = sp.getString("school", null);
        String instance = sp.getString("school_id", null);
        String path = sp.getString("school_path", null);

        if (schoolName != null && instance != null && path != null) {
            selectedSchool = new School();

            selectedSchool.setGroupID(instance);
            selectedSchool.setGroupName(schoolName);
            selectedSchool.setPath(path);

            schoolBox.setText(schoolName);
        }

    }

    public void checkCorp() {
        String school;

        // The Next handler only calls this with selectedSchool set, so the server receives its
        // group id.
        if (selectedSchool != null) {
            school = selectedSchool.getGroupID();
        } else {
            school = schoolBox.getText().toString();
        }
        AsyncHttpClient client = new AsyncHttpClient();

        String url = DataManager.checkCorp(school);

        // A null URL means no request is made and the Next button stays visible.
        if (url == null) {
            Toast.makeText(SchoolActivity.this, R.string.school_instance_get_error, Toast.LENGTH_LONG)
                    .show();
        } else {
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String xmlStr) {
                    hiddenNextBtn(false);

                    // Any reply body containing "true" counts as a corporate school; every other
                    // body does not.
                    if (xmlStr.contains("true")) {
                        goToLoginPage(true);
                    } else {
                        goToLoginPage(false);
                    }

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(SchoolActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    hiddenNextBtn(false);
                }

                @Override
                protected void handleSuccessMessage(String responseBody) {
                    super.handleSuccessMessage(responseBody);
                }

            });

            // Runs right after the request is queued and before any reply. It swaps Next for the
            // spinner so Next cannot be pressed twice, and both callbacks swap it back.
            hiddenNextBtn(true);
        }

    }

    /**
     * true shows the spinner in place of Next, and false restores Next, so after each call only
     * one of the two is visible.
     */
    private void hiddenNextBtn(boolean canHidden) {
        if (canHidden) {
            nextBar.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.GONE);
        } else {
            nextBar.setVisibility(View.GONE);
            nextBtn.setVisibility(View.VISIBLE);
        }
    }

    private class SchoolListAdapter extends ArrayAdapter<School> {
        private int resourceId = 0;
        private School school;
        /**
         * Matches case-insensitively on any part of the group name, so typing "hill" keeps "North
         * Hill School". An empty constraint returns a copy of every school.
         */
        private Filter nameFilter = new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // This string is what the box shows after a pick, and it is the name the Next
                // check compares against.
                return resultValue == null ? "" : ((School) resultValue).getGroupName();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<School> nlist = new ArrayList<School>();
                    // Reads schools from the activity; the adapter is attached only after the list
                    // has loaded.
                    for (School school : schools) {
                        if (school.getGroupName().toLowerCase()
                                .contains(constraint.toString().toLowerCase())) {
                            nlist.add(school);
                        }
                    }
                    filterResults.values = nlist;
                    filterResults.count = nlist.size();
                } else {
                    ArrayList<School> list = new ArrayList<School>(schools);
                    filterResults.values = list;
                    filterResults.count = list.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // matchSchools is replaced on every pass, but the adapter's own contents are
                // rebuilt only when there is at least one hit.
                matchSchools = (ArrayList<School>) results.values;
                if (results != null && results.count > 0) {
                    clear();
                    for (School school : matchSchools) {
                        add(school);
                    }
                }

            }
        };

        public SchoolListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            resourceId = textViewResourceId;
            // Starts with no hits, so the drop-down is empty until the first filter pass.
            matchSchools = new ArrayList<School>();
        }

        @Override
        public Filter getFilter() {
            return nameFilter;
        }

        /**
         * The count and the items come from matchSchools, not from the ArrayAdapter's own storage.
         */
        @Override
        public int getCount() {
            return matchSchools.size();
        }

        @Override
        public School getItem(int position) {
            return matchSchools.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(resourceId, null);
                holder.textView = (TextView) convertView.findViewById(R.id.schoolname_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (matchSchools.size() > 0) {
                // school keeps the last row bound, so with no hits a row shows that school's name.
                this.school = matchSchools.get(position);
            }

            if (this.school != null) {
                holder.textView.setText(this.school.getGroupName());
            }

            return convertView;
        }

        class ViewHolder {
            private TextView textView;
        }

    }

    /**
     * Passes the choice as a Parcelable School. When none was picked, it passes the typed text
     * instead and saves that text as both the name and the id, with an empty path.
     */
    private void goToLoginPage(boolean isCorp) {

        // Uses the same preference keys that getLatestSchool reads.
        SharedPreferences.Editor editor = getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).edit();

        Intent intent = new Intent(this, LoginActivity.class);

        if (selectedSchool == null) {
            intent.putExtra("schoolStr", schoolBox.getText().toString());

            editor.putString("school", schoolBox.getText().toString());
            editor.putString("school_id", schoolBox.getText().toString());
            editor.putString("school_path", "");

        } else {
            intent.putExtra("school", selectedSchool);

            editor.putString("school", selectedSchool.getGroupName());
            editor.putString("school_id", selectedSchool.getGroupID());
            editor.putString("school_path", selectedSchool.getPath());
        }

        // commit writes synchronously, so the choice is stored before the next screen starts.
        editor.commit();

        // The full list is passed along and is null if it never loaded.
        intent.putParcelableArrayListExtra("schools", schools);
        intent.putExtra("is_corp", isCorp);

        startActivity(intent);

        finish();

    }

    public void getSchoolList() {
        // With no network the list is never requested and no adapter is attached, so the box
        // offers no suggestions.
        if (!Utils.hasNetwork(this)) {
            Toast.makeText(this, R.string.sorry_no_network_connection, Toast.LENGTH_LONG).show();
        } else {
            bar.setVisibility(View.VISIBLE);
            // Next stays disabled until the request ends, whether it succeeds or fails.
            nextBtn.setEnabled(false);

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(DataManager.getURL_AllSchools(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String xmlStr) {
                    // Only parses the reply; the UI changes happen in handleSuccessMessage below.
                    schools = DataManager.parseXML_AllSchools(xmlStr);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(SchoolActivity.this, R.string.sorry_data_error, Toast.LENGTH_LONG)
                            .show();
                    bar.setVisibility(View.GONE);
                    nextBtn.setEnabled(true);
                }

                @Override
                protected void handleSuccessMessage(String responseBody) {
                    // After the superclass handling, this hides the bar, enables Next and attaches
                    // a new adapter whose filter reads schools.
                    super.handleSuccessMessage(responseBody);
                    bar.setVisibility(View.GONE);
                    nextBtn.setEnabled(true);
                    schoolBox.setAdapter(new SchoolListAdapter(SchoolActivity.this,
                            R.layout.school_name_autotextview));
                }
            });
        }
    }
}

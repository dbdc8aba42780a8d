/*
 * Shows the comment thread of the announcement passed in the launching intent as a chat-style
 * list, drawing the logged-in user's comments on one side and everyone else's on the other. On
 * creation it loads the whole thread over HTTP. If that load yields a list, a background thread
 * polls every two seconds for comments after the last one held, pull-to-refresh puts older
 * comments in front, and the send button appends an unsent local comment that the adapter posts
 * when it binds that row. Boolean request flags are shared between these paths, and the loop and
 * handlers check them to skip or refuse a request while another one runs. A popup off the
 * subscribe button toggles the announcement's subscription and copies the result into
 * WebViewActivity's static announcement.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.Objects.Comment;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.ThirdParty.NiuListView;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * The activity is the click listener for its own buttons and for the popup's button, and it
 * receives the list's pull-to-refresh callbacks through onRefresh and onLoadMore.
 */
public class CommentActivity extends Activity implements View.OnClickListener, NiuListView.IXListViewListener {


    private LayoutInflater inflater;
    private Button backBtn;
    private Button sendBtn;
    private NiuListView listView;
    private ProgressBar loadingBar;
    private ProgressBar sendingBar;

    /**
     * Each of the four in-progress flags is set before its HTTP request starts and cleared in both
     * its success and failure handlers; the polling loop, refresh, subscribe and send test some or
     * all of them before starting their own request.
     */
    private boolean isRefreshing = false;
    private boolean isPolling = false;
    /**
     * Keeps the polling loop running; it is cleared only in onDestroy.
     */
    private boolean canPoll = true;
    private boolean isSending = false;
    private boolean subscribing = false;

    private Announcement announcement;
    /**
     * Ordered oldest first: refresh fetches comments before index 0 and polling fetches comments
     * after the last element. The adapter reads this field directly, so replacing it in the
     * initial load is enough, as long as notifyDataSetChanged follows.
     */
    private Vector<Comment> comments;
    /**
     * Compared with each comment's author to choose the own-comment layout; it is empty when no
     * display name has been stored.
     */
    private String loginUserName;
    private EditText commentEdit;
    private CommentAdapter adapter;
    private Button openPopBtn;
    private PopupWindow popupWindow;
    private View pwinView;
    private Button subscribeBtn;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_layout);

        // Retrieve the login user name
        inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        SharedPreferences sp = getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
        loginUserName = sp.getString("displayname", "");

        // Get the announcement object and share it in whole comment activity
        announcement = getIntent().getParcelableExtra("announce");

        // Initialize UI
        initViews();

        // Initialize comment list view
        comments = new Vector<Comment>();
        // The adapter holds no copy of its own and always reads the comments field, which must
        // therefore be non-null before the list first asks for rows.
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);

        // Get the comments from server
        getComments();
    }

    /**
     * Must run after inflater and announcement are set, because the popup is inflated here and its
     * label is taken from the announcement's subscription state.
     */
    private void initViews() {

        backBtn = (Button)this.findViewById(R.id.comment_back_btn);
        backBtn.setOnClickListener(this);

        sendBtn = (Button)this.findViewById(R.id.comment_send_btn);
        sendBtn.setOnClickListener(this);

        openPopBtn = (Button)this.findViewById(R.id.comment_subscribe_btn);
        openPopBtn.setOnClickListener(this);

        listView = (NiuListView)this.findViewById(R.id.comment_listview);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        commentEdit = (EditText)this.findViewById(R.id.comment_edit);
        loadingBar = (ProgressBar)this.findViewById(R.id.loading_comment_bar);

        sendingBar = (ProgressBar)findViewById(R.id.comment_send_progressbar);

        // The popup's content is inflated with no parent; the subscribe button inside it shares
        // this activity's click listener.
        pwinView = inflater.inflate(R.layout.popwin_btn, null);
        subscribeBtn = (Button)pwinView.findViewById(R.id.pop_subscribe_btn);
        subscribeBtn.setOnClickListener(this);
        updateSubscribeTxt(announcement.isSubscribe());
        // The 150 by 72 size is replaced on the next line by wrap-content measure specs, so the
        // popup sizes itself to the button.
        popupWindow = new PopupWindow(pwinView, 150, 72, true);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(pwinView);
        popupWindow.setOutsideTouchable(true);
        // A non-null background lets touches outside the popup dismiss it, alongside
        // setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

    }

    /**
     * With no network it only shows a toast: the loading bar stays visible and polling never
     * starts, since that only follows a successful load.
     */
    private void getComments() {
        if (! Utils.hasNetwork(this)) {
            Toast.makeText(this, R.string.network_connection_issue, Toast.LENGTH_LONG).show();
            return ;
        }
        String apiUrl = DataManager.getCommentListUrl(this, announcement.getId());
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(apiUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                loadingBar.setVisibility(View.GONE);
                // This replaces the whole list with the server result. Polling starts only when
                // parsing returned a list; otherwise the list is left empty.
                comments = Comment.parseXml4Item(content);
                if (comments == null) {
                    comments = new Vector<Comment>();
                } else {
                    // Load the comments successfully
                    adapter.notifyDataSetChanged();
                    listView.scrollToBottom();
                    // Start polling
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // startPolling loops and sleeps until canPoll is cleared, so it gets
                            // its own thread instead of blocking the thread that delivers this
                            // callback.
                            startPolling();
                        }
                    }).start();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // On failure the list stays empty, the loading bar stays visible and polling is
                // not started.
                Toast.makeText(CommentActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Each pass sleeps two seconds, then skips while any request flag is set or there is no
     * network. It uses the id of the last held comment as the point to poll from, and it skips
     * while the list is empty or that id is 0.
     */
    private void startPolling() {
        // A single client is reused for every pass of the loop.
        AsyncHttpClient client = new AsyncHttpClient();
        while (canPoll) {
            try {
                Thread.sleep(2000l);
                if (isPolling || isRefreshing || isSending || subscribing)
                    continue;
                if (! Utils.hasNetwork(this))
                    continue;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (comments.size() <= 0)
                continue;
            int latestCommId = comments.get(comments.size() - 1).getId();
            if (latestCommId == 0)
                continue;
            // Set before the request so that later passes skip and refresh and subscribe are
            // refused until one of the handlers clears it.
            isPolling = true;

            // The URL carries the announcement id and the last held comment id; for example, with
            // a last id of 57 the server is asked from comment 57 on.
            String apiUrl = DataManager.getCommentPollingUrl(this, announcement.getId(), latestCommId);
            client.get(apiUrl, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    final List<Comment> pollingComments = Comment.parseXml4Item(content);
                    if (pollingComments != null && pollingComments.size() > 0) {

                        // The list and list views may only be changed on the UI thread.
                        CommentActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Avoid duplicate
                                for (Comment comment : pollingComments) {
                                    // Any polled comment whose id matches the current last element
                                    // replaces it. For example, a list ending 56, 57 and a poll
                                    // returning 57, 58: 57 matches and is removed, 58 does not
                                    // match 56, and addAll gives 56, 57, 58.
                                    if (comments.size() > 0 && comment.getId() == comments.get(comments.size() - 1).getId()) {
                                        comments.remove(comments.size() - 1);
                                    }
                                }

                                comments.addAll(pollingComments);
                                adapter.notifyDataSetChanged();
                                listView.scrollToBottom();
                            }

                        });
                    }

                    // Cleared whether or not anything new arrived, so the next pass after the
                    // two-second sleep can poll again.
                    isPolling = false;
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    // This callback is not assumed to run on the UI thread, so the toast is posted
                    // there.
                    CommentActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(CommentActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                        }

                    });
                    isPolling = false;
                }

            });
        }
    }

    /**
     * Each row layout holds both the own-comment and the other-comment variant, and getView hides
     * whichever one does not apply.
     */
    private class ViewHolder {
        // My comments
        private LinearLayout mineContainer;
        private TextView mineMsgTextView;
        private TextView mineTimeTextView;
        private RelativeLayout mineWrap;

        // Other's comments
        private LinearLayout otherContainer;
        private TextView otherNameTextView;
        private TextView otherMsgTextView;
        private TextView otherTimeTextView;
        private RelativeLayout otherWrap;
    }

    /**
     * Rows are built straight from the activity's comments list. Binding an own comment that is
     * still unsent is also what triggers sending it to the server.
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id changes when refresh inserts older comments in
            // front.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows cannot be selected or clicked, while the long-press listeners on the message
            // text views still work.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {

                holder = new ViewHolder();

                // The holder is created only for freshly inflated rows and kept in the view's tag,
                // so recycled rows skip the findViewById lookups.
                convertView = inflater.inflate(R.layout.comment_item_layout, null);

                // Other's comments
                holder.otherWrap = (RelativeLayout)convertView.findViewById(R.id.other_wrap);
                holder.otherContainer = (LinearLayout)convertView.findViewById(R.id.other_comment_info_container);
                holder.otherNameTextView = (TextView)convertView.findViewById(R.id.other_comment_autor_text);
                holder.otherMsgTextView = (TextView)convertView.findViewById(R.id.other_comment_msg_text);
                holder.otherTimeTextView = (TextView)convertView.findViewById(R.id.other_dtime_txt);

                // My comments
                holder.mineWrap = (RelativeLayout)convertView.findViewById(R.id.mine_wrap);
                holder.mineContainer = (LinearLayout)convertView.findViewById(R.id.mine_comment_info_container);
                holder.mineMsgTextView = (TextView)convertView.findViewById(R.id.mine_comment_msg_text);
                holder.mineTimeTextView = (TextView)convertView.findViewById(R.id.mine_dtime_txt);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Exact match of author with the stored display name; for example, login "Ann" and
            // author "Ann" gives the own layout, and any other author gives the other layout.
            if (loginUserName.equals(comments.get(position).getAuthor())) {
                // My own comment
                holder.otherWrap.setVisibility(View.GONE);
                holder.mineWrap.setVisibility(View.VISIBLE);

                // The ISO date string is formatted by Utils, and any "PM" or "AM" in the result is
                // lower-cased to "pm" or "am".
                holder.mineTimeTextView.setText(Utils.getDateTimeDescByISOStr
                        (CommentActivity.this, comments.get(position).getCreatedDateStr()).replace("PM", "pm").replace("AM", "am"));

                holder.mineMsgTextView.setText(comments.get(position).getComment());
                holder.mineContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_to_bg_normal));

                // Listeners are set again on every bind, because a recycled row may have shown a
                // different comment.
                holder.mineMsgTextView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        final String msg = ((TextView)v).getText().toString();
                        showCopyAlert(msg);
                        return true;
                    }

                });

                // Try to send this comment to server if this comment has not been sent
                if (comments.get(position).isSent() == false) {
                    // sendComment returns without sending while a refresh or another send is
                    // running, and the comment then stays unsent and is tried again the next time
                    // its row is bound.
                    sendComment(comments.get(position));
                }

            } else {

                holder.mineWrap.setVisibility(View.GONE);
                holder.otherWrap.setVisibility(View.VISIBLE);

                // Other people's rows show getChild() as the name line, not the author value
                // compared above.
                holder.otherNameTextView.setText(comments.get(position).getChild());
                holder.otherMsgTextView.setText(comments.get(position).getComment());
                holder.otherTimeTextView.setText(Utils.getDateTimeDescByISOStr
                        (CommentActivity.this, comments.get(position).getCreatedDateStr()).replace("PM", "pm").replace("AM", "am"));
                holder.otherContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_from_bg_normal));

                holder.otherMsgTextView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        final String msg = ((TextView)v).getText().toString();
                        showCopyAlert(msg);
                        return true;
                    }

                });
            }


            return convertView;
        }

        /**
         * Shows a one-item list with that item preselected; tapping it copies the text and closes
         * the dialog.
         */
        private void showCopyAlert(final String msg) {
            // Show a dialog to copy the comment
            AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(CommentActivity.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth));
            alert.setSingleChoiceItems(
                    new String[]{"Copy the comment"}, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            copyMsg(msg);
                            dialog.dismiss();
                        }
                    }).show();
        }

        @SuppressWarnings("deprecation")
        private void copyMsg(String msg) {
            // Before Honeycomb only the android.text clipboard class exists, so it is used there;
            // later versions use the android.content clipboard with a plain-text ClipData labelled
            // "Copied Text".
            if (Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB ) {
                ClipboardManager clipboard =
                        (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(msg);
            } else {
                android.content.ClipboardManager clipboard =
                        (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip =
                        ClipData.newPlainText("Copied Text", msg);
                clipboard.setPrimaryClip(clip);
            }
        }

        /**
         * Synchronized on the adapter instance. The URL is built from the announcement id and the
         * comment text before the in-progress check, and the early return leaves the comment
         * unsent.
         */
        private synchronized void sendComment(final Comment pendingComment) {
            String comment = pendingComment.getComment();
            String apiUrl = DataManager.getSendCommentUrl(CommentActivity.this, announcement.getId(), comment);
            AsyncHttpClient client = new AsyncHttpClient();

            if (isRefreshing || isSending)
                return;

            // Set before the request so that a rebind during the send does not post the same or
            // another pending comment a second time.
            isSending = true;

            hideSendBtn();

            client.get(apiUrl, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);

                    ArrayList<String> result = DataManager.parseXML_LoginReply(content);
                    // Only a reply that parses to exactly one value marks the comment sent, and
                    // its id becomes that value plus one; a reply of "41" gives id 42. Any other
                    // reply leaves the comment unsent, so it is posted again on a later bind.
                    if (result != null && result.size() == 1) {

                        pendingComment.setSent(true);
                        pendingComment.setId(Integer.parseInt(result.get(0)) + 1);
                    }

                    // Clean the edit box
                    commentEdit.setText("");
                    isSending = false;
                    hideSendBtn();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);

                    // The toast shows the error's own string form rather than a string resource.
                    Toast.makeText(CommentActivity.this, error.toString(), Toast.LENGTH_LONG).show();

                    // Clean the edit box
                    commentEdit.setText("");
                    // The edit box is cleared even on failure, because the text already lives in
                    // the pending list item.
                    isSending = false;
                    hideSendBtn();
                }

            });
        }

        /**
         * Shows the progress bar in place of the send button while isSending is true, and the
         * button otherwise; it is called once before each request and once in each handler.
         */
        private void hideSendBtn() {
            if (isSending) {
                sendBtn.setVisibility(View.GONE);
                sendingBar.setVisibility(View.VISIBLE);
            } else {
                sendBtn.setVisibility(View.VISIBLE);
                sendingBar.setVisibility(View.GONE);
            }
        }
    }



    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the popup's button reaches this method too because
        // it shares the listener.
        switch (v.getId()) {

            case R.id.comment_back_btn:

                this.finish();
                break;

            case R.id.comment_subscribe_btn:

                showPopWin(v);
                break;

            case R.id.comment_send_btn:

                // Blank input is ignored. Otherwise the new unsent comment is appended, and the
                // rebind from notifyDataSetChanged is what sends it through getView.
                if (! Utils.isBlank(commentEdit.getText().toString())) {
                    Comment comment = initComment(commentEdit.getText().toString());
                    comment.setSent(false);
                    comments.add(comment);
                    adapter.notifyDataSetChanged();
                    listView.scrollToBottom();
                }
                break;

            case R.id.pop_subscribe_btn:

                subscribe();
                // The popup closes as soon as the request is started, or at once if subscribe
                // refused to start.
                if (popupWindow!=null&&popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
        }

    }

    private void showPopWin(View parent) {
        // Anchors the popup directly below the clicked button, with no offset.
        popupWindow.showAsDropDown(parent, 0, 0);
    }

    /**
     * Refused silently with no network or while any other request runs. It asks for the opposite
     * of the current state, and on success it stores the state parsed from the server's reply
     * instead of assuming the toggle took effect.
     */
    private void subscribe() {
        if (Utils.hasNetwork(this) && !isRefreshing && !isPolling && !isSending && !subscribing) {

            String apiUrl = DataManager.getSubscribeUrl(CommentActivity.this,
                    announcement.getId(), !announcement.isSubscribe());
            AsyncHttpClient client = new AsyncHttpClient();

            subscribing = true;
            client.get(apiUrl, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    subscribing = false;

                    announcement.setSubscribe(Announcement.parseXml4SubscribeStatus(content));
                    // Update the global announcement variable
                    if (WebViewActivity.announcement != null)
                        WebViewActivity.announcement = announcement;

                    updateSubscribeTxt(announcement.isSubscribe());
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    subscribing = false;
                    // On failure the announcement's state is left as it was; the label is only
                    // refreshed to match it.
                    updateSubscribeTxt(announcement.isSubscribe());
                    Toast.makeText(CommentActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                }

            });
        }
    }

    /**
     * The label names the action a tap will take: when subscribed it reads as the unsubscribe
     * string, otherwise as the subscribe string.
     */
    private void updateSubscribeTxt(boolean isSubscribe) {
        if (isSubscribe) {
            subscribeBtn.setText(getResources().getString(R.string.unsubscribe));
        } else {
            subscribeBtn.setText(getResources().getString(R.string.subscribe));
        }
    }

    /**
     * Setting the author to the login name makes getView draw this comment as the user's own and
     * send it. No id is set here, and the timestamp is the current time in the ISO format Utils
     * produces.
     */
    private Comment initComment(String msg) {

        Comment comment = new Comment();

        comment.setComment(msg);
        comment.setSent(false);
        comment.setAuthor(loginUserName);
        comment.setCreatedDateStr(Utils.getDateInISOFormat(new Date()));

        return comment;
    }

    @Override
    public void onRefresh() {
        // Refresh is refused while other requests run, before the first load has produced a
        // list, while no comments have come from the server, or with no network; a refused
        // refresh lets the header go.
        if (isRefreshing || isPolling || isSending || comments == null || subscribing
                || comments.size() < 1 || ! Utils.hasNetwork(this)) {
            listView.stopRefresh();
            return ;
        }

        isRefreshing = true;

        // The oldest held comment's id is the point to load earlier comments from.
        String apiUrl = DataManager.getPreviousCommentUrl(this, announcement.getId(), comments.get(0).getId());
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(apiUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                listView.stopRefresh();
                List<Comment> preComments = Comment.parseXml4Item(content);
                if (preComments != null && preComments.size() > 0) {

                    // Inserting at index 0 keeps the list oldest first; the refresh time label is
                    // updated only when something arrived.
                    comments.addAll(0, preComments);
                    adapter.notifyDataSetChanged();

                    listView.setRefreshTime(Utils.DateConvertor(new Date()));

                } else {
                    // An empty reply and an unparsable reply both end up here and show the
                    // no-comment toast.
                    Toast.makeText(CommentActivity.this, R.string.no_comment, Toast.LENGTH_LONG).show();
                }
                isRefreshing = false;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                listView.stopRefresh();

                isRefreshing = false;
                Toast.makeText(CommentActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Pull-to-load-more is turned off in initViews, so this callback does nothing.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The polling thread sees this only after its current sleep and then leaves its loop; a
        // request already in flight can still call back.
        canPoll = false;
    }
}

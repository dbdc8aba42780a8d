/*
 * Sends usage tracking in two ways: HTTP GETs to learning-system web services, and hits to Google
 * Analytics through the app's tracker. Each HTTP method builds a plain query string that starts
 * with the Utils.getYYYYMMDD() value joined to the puid. It passes that string through
 * DataManager.cipher and puts the result in the param of a URL under the given instance path.
 * Every call uses a fresh AsyncHttpClient with empty handlers, so callers get no result or error
 * back. The Analytics methods require the application context to be a WizlearnMainApp.
 */
package com.telvivan.wizlearnapp.Utility;

import android.content.Context;
import android.os.Bundle;

import com.telvivan.wizlearnapp.Activities.WizlearnMainApp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

public class Tracking {

    /**
     * Created lazily by getInstance; the class has no other fields, so each method depends only on
     * its arguments.
     */
    protected static Tracking tracking = null;

    public Tracking() {
    }

    public static Tracking getInstance() {
        if (tracking == null) {
            tracking = new Tracking();
        }

        return tracking;
    }

    /**
     * The only checked failure is the UnsupportedEncodingException declared by moduleTrackingUrl;
     * it is printed and no request is sent.
     */
    public void sendModTrack(final String instance, final String puid, final int trackingCode) {

        AsyncHttpClient client = new AsyncHttpClient();

        try {
            String trackingUrl = moduleTrackingUrl(instance, puid, trackingCode);
            client.get(trackingUrl, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onFailure(Throwable e, String response) {
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    private String moduleTrackingUrl(String instance, String puid, int trackingCode) throws UnsupportedEncodingException {
        // For puid "u1" and trackingCode 5, the plain text is "puid=", then the date value, then
        // "_u1&actionid=5".
        String preEncryptedString = "puid=" + Utils.getYYYYMMDD() + "_" + puid + "&actionid=" + trackingCode;

        String cipherText = DataManager.cipher(preEncryptedString);

        return "https://lms.learning.example/" + instance + "/webservice/tracking/trackingpublicwebservice.asmx/TR_Tracking_InsertBasicAndriod?param=" + cipherText;
    }

    public void sendContentTracking(final String instance, final String puid, final String topicId, String contentType) {

        // contentType is appended verbatim after an ampersand rather than as a named value. For
        // topicId "t9", the plain text ends with "&topicId=t9&" followed by contentType.
        String preEncryptedString = "puid=" + Utils.getYYYYMMDD() + "_" + puid + "&topicId=" + topicId + "&" + contentType;

        String cipherText = DataManager.cipher(preEncryptedString);

        String url = "https://lms.learning.example/" + instance + "/webservice/ANLLesson/CDTWebService.asmx/CDT_Tracking_SetAccessByDeviceType?param=" + cipherText + "&paramType=android";

        AsyncHttpClient client = new AsyncHttpClient();

        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(Throwable e, String response) {
            }
        });
    }

    public void sendContentDurationTracking(final String instance, final String puid, final String topicId, String contentType) {

        // Same plain text as sendContentTracking plus a firstAccess value from
        // Utils.Date2String4ContentTracking(), sent to the session endpoint.
        String preEncryptedString = "puid=" + Utils.getYYYYMMDD() + "_" + puid + "&topicId=" + topicId + "&" + contentType + "&firstAccess=" + Utils.Date2String4ContentTracking();

        String cipherText = DataManager.cipher(preEncryptedString);

        String url = "https://lms.learning.example/" + instance + "/webservice/ANLLesson/CDTWebService.asmx/CDT_Tracking_SetSessionByDeviceType?param=" + cipherText + "&paramType=android";

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(Throwable e, String response) {
            }
        });
    }

    public void sendContentStatusTracking(final String instance, final String puid, final String topicId, String contentType) {

        // Same plain text as sendContentTracking with a fixed status=2 appended, sent to the
        // status endpoint.
        String preEncryptedString = "puid=" + Utils.getYYYYMMDD() + "_" + puid + "&topicId=" + topicId + "&" + contentType + "&status=2";

        String cipherText = DataManager.cipher(preEncryptedString);

        String url = "https://lms.learning.example/" + instance + "/webservice/ANLLesson/CDTWebService.asmx/CDT_Tracking_SetStatusByDeviceType?param=" + cipherText + "&paramType=android";

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(Throwable e, String response) {
            }
        });
    }

    /**
     * The screen name is set before both the app view and the event, so both hits carry it. It is
     * cleared afterwards so later hits on the shared tracker do not inherit it.
     */
    public void sendModuleByGoogleAnalysis(Context context, String screenName, Bundle params) {
        Tracker appTracker = ((WizlearnMainApp) context.getApplicationContext()).getTracker(WizlearnMainApp.TrackerName.APP_TRACKER);
        appTracker.setScreenName(screenName);
        appTracker.send(new HitBuilders.AppViewBuilder().build());
        sendEventByGoogleAnalysis(appTracker, params);
        appTracker.setScreenName(null);
    }

    public void sendEventByGoogleAnalysis(Tracker appTracker, Bundle params) {

        // With null params the event has category "Click", action "Launch" and an empty label.
        // With a Bundle, each missing key gives null for that field.
        String cate = params == null ? "Click" : params.getString("cate_id");
        String act = params == null ? "Launch" : params.getString("act_id");
        String lbl = params == null ? "" : params.getString("lbl_id");

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory(cate)
                .setAction(act)
                .setLabel(lbl)
                .build());
    }

    /**
     * Only the time varies; category, variable and label are fixed strings, so every timing sent
     * here shares them.
     */
    public void sendTimingByGoogleAnalysis(Context context, int time) {
        Tracker appTracker = ((WizlearnMainApp) context.getApplicationContext()).getTracker(WizlearnMainApp.TrackerName.APP_TRACKER);

        appTracker.send(new HitBuilders.TimingBuilder()
                // Category associated with the timing
                .setCategory("Timing category")
                .setValue(time)
                .setVariable("Timing name")
                .setLabel("Timing label")
                .build());
    }
}

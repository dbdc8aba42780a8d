/*
 * Shows one staff member's profile, passed in as the "staff" extra, and offers call, SMS, email
 * and add-to-contacts actions. onCreate must read the profile first because initViews both finds
 * the views and disables buttons for missing data. It disables call and SMS when there is no
 * mobile number, and email when there is no address. The labels combine string resources with
 * profile fields, and each button builds an Android intent from the same profile.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Objects.PPUserProfile;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.ThirdParty.SmartImageView;

public class StaffDetailActivity extends Activity {
    private Button backBtn;
    private TextView nameText;
    private SmartImageView staffPhotoView;
    private TextView nameView;
    private TextView departmentView;
    private TextView positionView;
    private TextView belowMobileText;
    private TextView belowEmailText;
    private TextView belowOfficeText;
    private TextView belowTelephoneText;
    private Button smsBtn;
    private Button emailBtn;
    private Button callBtn;
    private Button add2Contact;
    private PPUserProfile contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_staff_detail_layout);

        // Must be set before initViews, which reads it.
        contact = getIntent().getParcelableExtra("staff");

        initViews();

        nameText.setText(contact.getUserName() != null ? contact.getUserName() : "");
        // Html.fromHtml lets the label resources carry markup.
        nameView.setText(Html.fromHtml(getString(R.string.name) + " " + contact.getUserName()));
        departmentView.setText(Html.fromHtml(getString(R.string.department) + " " + contact.getGroupName()));
        positionView.setText(Html.fromHtml(getString(R.string.title) + " " + contact.getPosition()));

        // The stored photo value is appended to a fixed base address, with the portrait drawable
        // passed alongside.
        staffPhotoView.setImageUrl("https://lms.portal.example/" + contact.getPhotoUrl(), R.drawable.portrait);

        belowMobileText.setText(getString(R.string.mobile) + contact.getMobile());
        belowEmailText.setText(getString(R.string.email) + contact.getEmail());
        belowOfficeText.setText(getString(R.string.office) + contact.getOffice());
        belowTelephoneText.setText(getString(R.string.telephone) + contact.getTelephone());

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        callBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly instead of opening the dialer.
                Intent intentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact.getMobile()));
                startActivity(intentDial);
            }
        });

        smsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The smsto: scheme opens a messaging app addressed to the mobile number.
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.getMobile()));
                startActivity(smsIntent);
            }
        });

        emailBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact.getEmail()});
                // The chooser lets the user pick a mail app, and the address goes into EXTRA_EMAIL
                // as a one-element array.
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });

        add2Contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked again here because initViews does not disable this button when the
                // mobile number is missing.
                if (contact.getMobile() == null) {
                    new AlertDialog.Builder(StaffDetailActivity.this).setTitle(getString(R.string.the_staff_has_no_mobile_number)).setNegativeButton(getString(R.string.cancel), null).show();
                } else {
                    // Opens the system contact editor prefilled with the phone number, email and
                    // name.
                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getMobile());
                    intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contact.getEmail());
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getUserName());
                    startActivity(intent);
                }
            }
        });
    }

    private void initViews() {
        backBtn = (Button) findViewById(R.id.staffdetail_back_btn);
        nameText = (TextView) findViewById(R.id.staffdetail_subheader_nametext);
        staffPhotoView = (SmartImageView) findViewById(R.id.contactuser_profile_image);
        nameView = (TextView) findViewById(R.id.staff_name_textview);
        departmentView = (TextView) findViewById(R.id.staff_department_textview);
        positionView = (TextView) findViewById(R.id.staff_position);

        callBtn = (Button) findViewById(R.id.contact_call_btn);
        smsBtn = (Button) findViewById(R.id.contact_sms_btn);
        emailBtn = (Button) findViewById(R.id.contact_email_btn);
        add2Contact = (Button) findViewById(R.id.staffdetail_add_contact_btn);

        belowMobileText = (TextView) findViewById(R.id.contact_below_mobile);
        belowEmailText = (TextView) findViewById(R.id.contact_below_email);
        belowOfficeText = (TextView) findViewById(R.id.contact_below_office);
        belowTelephoneText = (TextView) findViewById(R.id.contact_below_telephone);

        // Only null counts as missing, so an empty number leaves the buttons enabled.
        if (contact.getMobile() == null) {
            setButtonDisable(callBtn);
            setButtonDisable(smsBtn);
        }

        if (contact.getEmail() == null) {
            setButtonDisable(emailBtn);
        }

    }

    /**
     * Besides disabling the button, this marks it pressed so it keeps its pressed look.
     */
    private void setButtonDisable(Button btn) {
        btn.setEnabled(false);
        btn.setPressed(true);
    }
}

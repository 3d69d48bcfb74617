/*
 * Collects the registration form and checks it field by field. On success it saves one Account
 * through NFCDateSource, sets the showWelcome flag, starts TapCardActivity and closes this screen.
 * A refused field only shows a short toast and leaves the form as typed.
 */
package com.priviro.my_talritix_mobile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.Account;
import com.priviro.my_talritix_mobile.models.SharedValue;

/**
 * First run: the user's name, mobile number, e-mail, date of birth (ddMMyyyy) and promotion consent become the
 * account, and the tap screen greets the user by name.
 */
public class RegisterActivity extends Activity {

	private EditText nameEdit, mobileEdit, emailEdit, dobEdit;
	private CheckBox consentCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		nameEdit = (EditText) findViewById(R.id.register_name);
		mobileEdit = (EditText) findViewById(R.id.register_mobile);
		emailEdit = (EditText) findViewById(R.id.register_email);
		dobEdit = (EditText) findViewById(R.id.register_dob);
		consentCheckBox = (CheckBox) findViewById(R.id.register_consent);
		findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	private void register() {
		String name = nameEdit.getText().toString();
		String mobile = mobileEdit.getText().toString();
		// Only the e-mail is trimmed. Name, mobile and date of birth are checked and stored as
		// typed, so a name with surrounding spaces keeps them.
		String email = emailEdit.getText().toString().trim();
		String dob = dobEdit.getText().toString();
		String error = checkFields(name, mobile, email, dob);
		if (error != null) {
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			return;
		}

		Account account = new Account();
		account.setName(name);
		account.setHandphone(mobile);
		account.setEmail(email);
		account.setDateOfBirth(dob);
		account.setLastUsed(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH).format(new Date()));
		// Consent is stored as the text "1" or "0".
		account.setAgree(consentCheckBox.isChecked() ? "1" : "0");
		NFCDateSource datasource = new NFCDateSource(this);
		// The data source is opened, written once and closed before moving on.
		datasource.open();
		datasource.create(account);
		datasource.close();

		// The flag is stored before the tap screen is started.
		SharedValue.setValue(this, "showWelcome", "Yes");
		startActivity(new Intent(this, TapCardActivity.class));
		finish();
	}

	/** The message for the first field that is refused, or null; name and mobile as InformationActivity checks them. */
	private static String checkFields(String name, String mobile, String email, String dob) {
		// The checks run in order and the first failure wins, so a user with several bad fields
		// sees only the first message. An empty name and a spaces-only name get different
		// messages.
		if (name.length() == 0) {
			return "Name is required.";
		}
		if (name.trim().length() == 0) {
			return "Name is invalid";
		}
		if (mobile.length() == 0) {
			return "Mobile number is required.";
		}
		// Requires eight digits starting with 8 or 9, excluding the 995 and 999 prefixes. For
		// example, 91234567 passes and 99512345 is refused.
		if (!mobile.matches("[89][0-9]{7}") || mobile.startsWith("995") || mobile.startsWith("999")) {
			return "Mobile number is invalid.";
		}
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			return "E-mail address is invalid.";
		}
		SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
		// Non-lenient parsing makes an impossible date such as 31022000 fail instead of rolling
		// over into March.
		format.setLenient(false);
		try {
			// The 8-digit regex comes first because parse may stop before the end of the text. A
			// date later than now is refused; today's date parses to midnight, so it passes.
			if (!dob.matches("[0-9]{8}") || format.parse(dob).after(new Date())) {
				return "Date of birth is invalid.";
			}
		} catch (ParseException e) {
			// A date that cannot be parsed gets the same message as one in the future.
			return "Date of birth is invalid.";
		}
		return null;
	}
}

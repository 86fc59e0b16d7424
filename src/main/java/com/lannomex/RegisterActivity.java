/*
 * Checks the form on the main thread, shows a progress dialog, then runs the request in an
 * AsyncTask. The task parses the reply into a RegisterResult, whose code chooses success, a known
 * error or a generic error. A server-change code repeats the request.
 */
package com.lannomex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lannomex.base.BaseActivity;
import com.lannomex.network.OldNet;
import com.lannomex.p2pcoreback.network.NetManager;
import com.lannomex.p2pcoreback.network.RegisterResult;
import com.lannomex.utils.JDialog;
import com.lannomex.utils.T;

import org.json.JSONObject;

/**
 * Registers a new account by e-mail. Started for result by LoginActivity: result code 1 with
 * "email" and "contactId" (the new account's ID) on success.
 */
public class RegisterActivity extends BaseActivity {
    EditText edit_email, edit_pwd, edit_confirm_pwd;
    TextView text_button_register;
    MaterialDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initView() {
        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        edit_confirm_pwd = (EditText) findViewById(R.id.edit_confirm_pwd);
        text_button_register = (TextView) findViewById(R.id.text_button_register);
        text_button_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_button_register:
                String email = edit_email.getText().toString();
                String pwd = edit_pwd.getText().toString();
                String confirmPwd = edit_confirm_pwd.getText().toString();
                if (email.equals("")) {
                    T.showShort(mContext, R.string.error_empty_email);
                    return;
                }
                if (pwd.equals("")) {
                    T.showShort(mContext, R.string.error_empty_pwd);
                    return;
                }
                // Only checked locally; confirmPwd is still sent to the server along with the
                // password.
                if (!pwd.equals(confirmPwd)) {
                    T.showShort(mContext, R.string.error_pwd_differ);
                    return;
                }
                // Kept in a field so the task can close it; it stays open through a server-change
                // retry.
                mDialog = JDialog.showProgressDialog(mContext);
                new RegisterTask(email, pwd, confirmPwd).execute();
                break;
            default:
                break;
        }
    }

    /**
     * Raw AsyncTask type, so the server's JSONObject travels as Object and onPostExecute casts it
     * back.
     */
    private class RegisterTask extends AsyncTask {
        String email, pwd, confirmPwd;

        public RegisterTask(String email, String pwd, String confirmPwd) {
            this.email = email;
            this.pwd = pwd;
            this.confirmPwd = confirmPwd;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs off the main thread, so the blocking network call does not freeze the UI.
            return NetManager.getInstance(mContext).register(email, pwd, confirmPwd);
        }

        @Override
        protected void onPostExecute(Object object) {
            RegisterResult result = NetManager.createRegisterResult((JSONObject) object);
            // error_code arrives as a string; a non-numeric value throws NumberFormatException
            // here.
            int code = Integer.parseInt(result.error_code);
            // A fresh task repeats the same request with the same three values, and returns before
            // the dialog is closed.
            if (code == OldNet.SERVER_CHANGE) {
                // retry the registration
                new RegisterTask(email, pwd, confirmPwd).execute();
                return;
            }
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            switch (code) {
                case 0:
                    T.showShort(mContext, R.string.register_success);
                    Intent data = new Intent();
                    data.putExtra("email", email);
                    data.putExtra("contactId", result.contactId);
                    // Finishing right after setResult delivers code 1 and these extras to the
                    // caller's onActivityResult.
                    setResult(1, data);
                    finish();
                    break;
                // Only code 7 has its own message; any other code shows the operator_error text, a
                // colon and the raw code, e.g. with 12.
                case 7:
                    T.showShort(mContext, R.string.error_email_used);
                    break;
                default:
                    T.showShort(mContext, mContext.getString(R.string.operator_error) + ":" + result.error_code);
                    break;
            }
        }
    }
}

/*
 * Sends the trimmed account and the untrimmed password to LoginViewModel.login on each button
 * press, and reacts to two streams. General messages become toasts. The login result either moves
 * on to MainActivity or shows its message.
 */
package com.example.sgvisioncheck.ui.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.example.sgvisioncheck.ui.viewmodel.LoginViewModel;
import com.jmwyw.sgvisioncheckks.R;

import me.fhq.basekits.ui.BaseActivity;

/**
 * Account and password; a successful login opens the main screen, a refused one shows the
 * server's message.
 */
public class LoginActivity extends BaseActivity {
    private LoginViewModel loginViewModel;
    private EditText etAccount;
    private EditText etPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etAccount = findViewById(R.id.et_account);
        etPwd = findViewById(R.id.et_pwd);
        Button btnLogin = findViewById(R.id.btn_login);

        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        loginViewModel.init();
        loginViewModel.getMsgShow().observe(this, this::showToast);
        loginViewModel.getLoginResult().observe(this, result -> {
            // Status 1 is the only success. Any other status shows result.getMsg() and stays on
            // this screen.
            if (result.getStatus() == 1) {
                navigateToNewPageWithFinish(MainActivity.class, "");
            } else {
                showToast(result.getMsg());
            }
        });
        // Only the account is trimmed, so leading or trailing spaces in the password are kept.
        btnLogin.setOnClickListener(v -> loginViewModel.login(etAccount.getText().toString().trim(), etPwd.getText().toString()));
    }
}

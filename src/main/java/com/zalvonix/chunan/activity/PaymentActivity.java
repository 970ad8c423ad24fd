/*
 * Menu screen for the payment password: one row opens the change-password screen and the other
 * opens the retrieve-password screen.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.ManageActivity;

public class PaymentActivity extends Activity implements OnClickListener {

    private LinearLayout ll_modify_paymeny_password;
    private ImageView back;
    private LinearLayout ll_retrive_payment_password;
    /**
     * A single Intent field is reused and replaced on each row tap.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registering with ManageActivity lets the back button and back key close this screen
        // through ManageActivity.pop.
        ManageActivity.push(this);
        setContentView(R.layout.activity_payment_password_admin);
        init();
    }

    private void init() {
        back = (ImageView) findViewById(R.id.back);
        ll_modify_paymeny_password = (LinearLayout) findViewById(R.id.ll_modify_paymeny_password);
        ll_retrive_payment_password = (LinearLayout) findViewById(R.id.ll_retrive_payment_password);
        back.setOnClickListener(this);
        ll_modify_paymeny_password.setOnClickListener(this);
        ll_retrive_payment_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ManageActivity.pop(getClass());
                break;
            case R.id.ll_modify_paymeny_password:
                intent = new Intent(PaymentActivity.this, ChangePayPWDActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_retrive_payment_password:
                intent = new Intent(PaymentActivity.this, ForgetPayPWDActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen through ManageActivity; super is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ManageActivity.pop(getClass());
        }
        return false;
    }
}

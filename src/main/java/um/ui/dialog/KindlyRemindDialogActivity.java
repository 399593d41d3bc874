package um.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.unblock.proxy.unlimitedvpn.R;

import um.ui.base.BaseActivity;
import um.ui.vip.VipActivity;

/**
 * Tells a free user that VIP lines need VIP; its button opens the plans and closes the dialog.
 */
public class KindlyRemindDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kindly_remind_dialog);
        // The button is the only way out this screen offers besides Back.
        findViewById(R.id.go_vip).setOnClickListener(this::onGoVipClick);
    }

    private void onGoVipClick(View view) {
        startActivity(new Intent(this, VipActivity.class));
        // Finished after starting the plans, so Back from the plans skips this dialog.
        finish();
    }
}

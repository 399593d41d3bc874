/*
 * One-button screen that closes itself when its "enjoy it now" view is tapped; VipDetailActivity
 * opens it after a successful purchase, so closing it shows that detail screen again.
 */
package um.ui.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.unblock.proxy.unlimitedvpn.R;

import um.ui.base.BaseActivity;

public class SuperVipDialogActivity extends BaseActivity {
	
	private TextView enjoyItNowView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_super_vip_dialog);

		initViews();
		initExtras();
		setupViews();
	}
	
	private void initViews() {
		enjoyItNowView = findViewById(R.id.enjoy_it_now);
	}
	
	private void initExtras() {
		
	}
	
	private void onEnjoyClick(View view) {
		finish();
	}
	
	private void setupViews() {
		enjoyItNowView.setOnClickListener(this::onEnjoyClick);
	}
}

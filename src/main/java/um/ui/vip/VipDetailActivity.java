/*
 * Shows the subscription detail screen with a toolbar back button, a fixed title and the expiry
 * date read from the shared settings store. If started with the "success" extra true, it also
 * opens SuperVipDialogActivity on top.
 */
package um.ui.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.unblock.proxy.unlimitedvpn.R;

import java.text.SimpleDateFormat;

import um.util.SettingsStore;
import um.ui.base.BaseActivity;

public class VipDetailActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleView;
	private TextView planView;
	private TextView dayView;
	private TextView autoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_detail);

		initViews();
		initExtras();
		setupViews();
	}
	
	private void initViews() {
		backButton = findViewById(R.id.toolbar).findViewById(R.id.back);
		titleView = findViewById(R.id.toolbar).findViewById(R.id.title);
		planView = findViewById(R.id.plan);
		dayView = findViewById(R.id.day);
		autoView = findViewById(R.id.auto);
	}
	
	private void initExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			// startActivity only queues the dialog screen, so onCreate still runs setupViews and
			// this screen stays beneath the dialog.
			boolean isBuySuccess = intent.getBooleanExtra("success", false);
			if (isBuySuccess) {
				Intent toDialogIntent = new Intent(this, SuperVipDialogActivity.class);
				startActivity(toDialogIntent);
			}
		}
	}
	
	private void onBackClick(View view) {
		finish();
	}
	
	private void setupViews() {
		backButton.setOnClickListener(this::onBackClick);
		
		titleView.setText(getString(R.string.label_super_vip_plan));
		// MMM gives the abbreviated month name in the device's default locale.
		SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
		//unit seconds
		long expiredDay = SettingsStore.getInstance().getLong("expired_day");
		// The stored value is in seconds but format takes milliseconds, hence × 1000; the product
		// is a long, so values like 1,700,000,000 s become 1,700,000,000,000 ms without overflow.
		dayView.setText(format.format(expiredDay * 1000));
	}
}

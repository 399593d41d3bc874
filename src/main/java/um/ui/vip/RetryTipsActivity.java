/*
 * Shows a help screen whose text and contact link both open a mail composer, and whose button
 * closes the screen. It reports RESULT_OK to the caller only when it was started with the "retry"
 * extra set to true. onCreate binds the views, reads the extra, then wires the views. That order
 * matters because the button label depends on the flag.
 */
package um.ui.vip;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.unblock.proxy.unlimitedvpn.R;

import um.ui.base.BaseActivity;

public class RetryTipsActivity extends BaseActivity{

    private TextView contentView;
    private TextView retryButton;
    private TextView contactView;

    /**
     * Stays false when there is no intent or the extra is absent, which gives the "retry later"
     * label and sets no OK result.
     */
    private boolean retry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retry_tips);

		initViews();
		readIntent();
		setupViews();
	}
    
    private void initViews() {
        contentView = findViewById(R.id.content);
        retryButton = findViewById(R.id.retry);
        contactView = findViewById(R.id.contact);
    }

    private void readIntent() {
    	Intent intent = getIntent();
    	if (intent != null) {
    		retry = intent.getBooleanExtra("retry", false);
    	}
    }

    private void setupViews() {
        // The string resource is formatted with the address and then parsed as HTML, so markup in
        // the resource is rendered as styled text.
        contentView.setText(Html.fromHtml(getString(R.string.retry_content, "support@mail.example")));
        contentView.setOnClickListener(view -> onContentClick(view));
        retryButton.setText(getString(retry ? R.string.retry_retry : R.string.retry_retry_later));
        retryButton.setOnClickListener(view -> onRetryClick(view));
        contactView.setOnClickListener(view -> onContactClick(view));
    }

    private void onContentClick(View view) {
        // 点击contentView跳到联系客户处
        contactView.performClick();
    }

    private void onRetryClick(View view) {
    	// Without retry no result is set, so the caller sees the default RESULT_CANCELED.
    	if (retry) {
    		setResult(Activity.RESULT_OK);
    	}
        finish();  
    }

    private void onContactClick(View view) {
        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps; if none is installed,
        // a toast says so.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + "support@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.msg_no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }
}

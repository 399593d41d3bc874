/*
 * Lets the user tick listed problems and submit them to a server, with a progress dialog shown
 * until the reply arrives. setupListeners wires the list adapter to the confirm button, so confirm
 * is enabled whenever some box is ticked and disabled when none is. Tapping confirm joins the
 * ticked items into text and runs FeedbackTask to post it through ApiClient off the main thread.
 * The reply goes to onFeedbackResult, which closes the dialog and toasts the outcome.
 * progressDialog and submitTask are shared fields so that cancelling the dialog can also stop the
 * running request.
 */
package um.ui.feedback;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.unblock.proxy.unlimitedvpn.R;

import um.network.ApiClient;
import um.util.GsonHelper;
import um.model.BaseResponseModel;
import um.ui.base.BaseActivity;
import um.ui.feedback.adapter.FeedbackAdapter;
import um.ui.widget.FrameImageView;

public class FeedbackActivity extends BaseActivity {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView confirmView;
    private ImageView backButton;
    private ImageView shareButton;
    private TextView toolbarTitle;
    /**
     * Only one dialog is kept at a time: a new submit cancels the old one, and onDestroy cancels
     * it so it does not outlive the activity's window.
     */
    private ProgressDialog progressDialog;
    private FeedbackAdapter adapter;
    /**
     * The most recent submit, read by onProgressCancelled to stop its request.
     */
    private FeedbackTask submitTask;
    private TextView contactUsText;
    private FrameImageView frameImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.um_feedback_activity);

        bindViews();
        initExtras();
        setupListeners();
    }

    private void setupListeners() {
        initToolbar(toolbar);
        toolbarTitle.setText(getString(R.string.feedback_label));

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this::onBackClicked);
        shareButton.setOnClickListener(this::onShareClicked);

        adapter = new FeedbackAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        confirmView.setOnClickListener(this::onConfirmClicked);
        // After each tick change the adapter reports whether any item is ticked, and that flag
        // turns the confirm button on or off.
        adapter.setItemStateListener(this::setConfirmEnabled);

        // Html.fromHtml turns markup inside the string resource, such as links or bold text, into
        // styled text.
        contactUsText.setText(Html.fromHtml(getString(R.string.feedback_contact_us)));
        contactUsText.setOnClickListener(this::onContactUsClicked);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onShareClicked(View view) {
        shareApp();
    }

    /**
     * A previous dialog is cancelled first, so repeated taps leave one dialog on screen. Each tap
     * starts a new FeedbackTask and overwrites submitTask, so only the latest task can be
     * cancelled from the dialog.
     */
    private void onConfirmClicked(View view) {
        String selectedProblems = adapter.getSelectedProblems();
        if (progressDialog != null)
            progressDialog.cancel();
        progressDialog = ProgressDialog.show(this, "", getString(R.string.msg_feedback_waiting));

        submitTask = new FeedbackTask(selectedProblems);
        submitTask.execute();
        progressDialog.setOnCancelListener(this::onProgressCancelled);
        // Being cancelable lets the back key dismiss the dialog, which runs onProgressCancelled.
        progressDialog.setCancelable(true);
    }

    /**
     * Only a task still RUNNING is cancelled; one that is pending or finished is left alone, and
     * cancel(true) may interrupt its background thread.
     */
    private void onProgressCancelled(DialogInterface dialog) {
        dialog.cancel();
        if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING) {
            submitTask.cancel(true);
        }
    }

    private void setConfirmEnabled(boolean enabled) {
        confirmView.setEnabled(enabled);
    }

    /**
     * Opens the same mailto draft as the FAQ screen's feedback button, with a toast when no mail
     * app can take it.
     */
    private void onContactUsClicked(View view) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:feedback@mail.example")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_label));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.msg_no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.back);
        toolbarTitle = findViewById(R.id.toolbar_title);
        shareButton = findViewById(R.id.share);
        recyclerView = findViewById(R.id.recycler_view);
        contactUsText = findViewById(R.id.feedback_contact_us);
        confirmView = findViewById(R.id.confirm);
        frameImageView = findViewById(R.id.frame_iv);
    }

    /**
     * Posts the ticked-problem text captured at construction on a background thread and hands the
     * reply string back on the main thread.
     */
    class FeedbackTask extends AsyncTask<Object, Void, String> {

        private String content;

        FeedbackTask(String inputContent) {
            content = inputContent;
        }

        @Override
        protected String doInBackground(Object... params) {
            return sendInBackground(params);
        }

        @Override
        protected void onPostExecute(String response) {
            onResultReceived(response);
        }

        /**
         * The string from ApiClient.postFeedback goes unchanged to onPostExecute; a null result is
         * treated later as a failed submit.
         */
        protected String sendInBackground(Object... params) {
            return ApiClient.postFeedback(content);
        }

        /**
         * A task cancelled from the dialog returns early, so no toast appears for a request the
         * user gave up on.
         */
        protected void onResultReceived(String result) {
            if (isCancelled()) {
                return;
            }
            onFeedbackResult(result);
        }
    }

    /**
     * There are three outcomes. A null reply shows the submit-failure toast. A reply that parses
     * to null, or whose code is not 0, shows the error toast. Code 0 shows the success toast. For
     * example, a JSON body with code 0 succeeds, while code 1 gives the error message.
     */
    private void onFeedbackResult(String response) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (response == null) {
            Toast.makeText(this, R.string.msg_feedback_submit_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        BaseResponseModel responseModel = GsonHelper.getInstance().fromJson(response, BaseResponseModel.class);
        if (responseModel == null || responseModel.getCode() != 0) {
            Toast.makeText(this, getString(R.string.feedback_error_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, getString(R.string.msg_feedback_submit_success), Toast.LENGTH_SHORT).show();
    }

    /**
     * Its body is empty, so calling it from onCreate between binding and setup has no effect.
     */
    private void initExtras() {
    }
}

/*
 * Shows a fixed list of six question-and-answer rows where tapping a row shows or hides its
 * answer, with a toolbar holding a back button and a feedback button that opens a mail draft.
 * onCreate inflates the layout, then bindViews fills every view field, and only then does
 * setupViews set texts and click handlers, so that order must be kept. A row's open or closed
 * state lives only in its answer view's visibility. Each toggle method reads and flips that
 * visibility, then swaps the icon on the matching question text.
 */
package um.ui.faq;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unblock.proxy.unlimitedvpn.R;

import um.ui.base.BaseActivity;

public class FaqActivity extends BaseActivity {
    private Toolbar toolbar;
    private ImageView backButton;
    private ImageView shareButton;
    private ImageView feedbackButton;
    private TextView toolbarTitle;
    /**
     * Tappable containers for the six rows; a tap on row N runs toggleAnswerN, which flips answerN
     * and updates questionN's icon.
     */
    private RelativeLayout questionLayout1;
    private RelativeLayout questionLayout2;
    private RelativeLayout questionLayout3;
    private RelativeLayout questionLayout4;
    private RelativeLayout questionLayout5;
    private RelativeLayout questionLayout6;
    /**
     * Question texts; each carries the open or closed icon as its left compound drawable.
     */
    private TextView question1;
    private TextView question2;
    private TextView question3;
    private TextView question4;
    private TextView question5;
    private TextView question6;
    /**
     * Answer texts whose visibility is the row's only open or closed state: VISIBLE means
     * expanded, anything else means collapsed.
     */
    private TextView answer1;
    private TextView answer2;
    private TextView answer3;
    private TextView answer4;
    private TextView answer5;
    private TextView answer6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        // Views are looked up before setupViews runs, since setupViews dereferences every field
        // and would throw on a null one.
        bindViews();
        initExtras();
        setupViews();
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        backButton = findViewById(R.id.back);
        shareButton = findViewById(R.id.share);
        feedbackButton = findViewById(R.id.feedback);

        questionLayout1 = findViewById(R.id.rl1);
        questionLayout2 = findViewById(R.id.rl2);
        questionLayout3 = findViewById(R.id.rl3);
        questionLayout4 = findViewById(R.id.rl4);
        questionLayout5 = findViewById(R.id.rl5);
        questionLayout6 = findViewById(R.id.rl6);

        answer1 = findViewById(R.id.answer1);
        answer2 = findViewById(R.id.answer2);
        answer3 = findViewById(R.id.answer3);
        answer4 = findViewById(R.id.answer4);
        answer5 = findViewById(R.id.answer5);
        answer6 = findViewById(R.id.answer6);

        question1 = findViewById(R.id.question1);
        question2 = findViewById(R.id.question2);
        question3 = findViewById(R.id.question3);
        question4 = findViewById(R.id.question4);
        question5 = findViewById(R.id.question5);
        question6 = findViewById(R.id.question6);
    }

    private void setupViews() {
        initToolbar(toolbar);
        // The title goes on the custom title view after initToolbar from the base class has set up
        // the toolbar.
        toolbarTitle.setText(getString(R.string.label_faq));

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this::onBackClicked);

        // Share is hidden on this screen, while back is explicitly made visible above.
        shareButton.setVisibility(View.GONE);

        // These strings take the app name as a format argument, so a template such as "What is
        // %s?" is shown with the app name filled in; question2 and answers 1 to 5 keep the text
        // they have in the layout.
        question1.setText(getString(R.string.faq_question1, getString(R.string.app)));
        question3.setText(getString(R.string.faq_question3, getString(R.string.app)));
        question4.setText(getString(R.string.faq_question4, getString(R.string.app)));
        question5.setText(getString(R.string.faq_question5, getString(R.string.app)));
        question6.setText(getString(R.string.faq_question6, getString(R.string.app)));
        answer6.setText(getString(R.string.faq_answer6, getString(R.string.app)));

        feedbackButton.setOnClickListener(this::onFeedbackClicked);

        // The whole row container receives the tap, not just its question text.
        questionLayout1.setOnClickListener(this::toggleAnswer1);
        questionLayout2.setOnClickListener(this::toggleAnswer2);
        questionLayout3.setOnClickListener(this::toggleAnswer3);
        questionLayout4.setOnClickListener(this::toggleAnswer4);
        questionLayout5.setOnClickListener(this::toggleAnswer5);
        questionLayout6.setOnClickListener(this::toggleAnswer6);
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * The subject is the localized feedback label and the body is left empty.
     */
    private void onFeedbackClicked(View view) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI limits the chooser to mail clients. If none is
        // installed, a toast says so.
        intent.setData(Uri.parse("mailto:feedback@mail.example")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_label));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.msg_no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flips answer1 between VISIBLE and GONE and shows the matching icon on question1:
     * faq_question when collapsed, faq_question_show when expanded. Because the state is read from
     * the view itself, a row whose answer starts visible in the layout collapses on its first tap.
     */
    private void toggleAnswer1(View view) {
        Drawable drawable;
        // Any visibility other than VISIBLE, including INVISIBLE, counts as collapsed, so that row
        // is opened.
        if (answer1.getVisibility() == View.VISIBLE) {
            answer1.setVisibility(View.GONE);
            drawable = getResources().getDrawable(R.drawable.faq_question);
        } else {
            answer1.setVisibility(View.VISIBLE);
            drawable = getResources().getDrawable(R.drawable.faq_question_show);
        }
        // setCompoundDrawables draws with the drawable's current bounds, so they are set here to
        // its minimum size; with empty bounds the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Only the left slot gets the icon; passing null for the others clears any top, right or
        // bottom drawable.
        question1.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Same flip-and-icon logic as toggleAnswer1, applied to answer2 and question2.
     */
    private void toggleAnswer2(View view) {
        Drawable drawable;
        if (answer2.getVisibility() == View.VISIBLE) {
            answer2.setVisibility(View.GONE);
            drawable = getResources().getDrawable(R.drawable.faq_question);
        } else {
            answer2.setVisibility(View.VISIBLE);
            drawable = getResources().getDrawable(R.drawable.faq_question_show);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        question2.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Same flip-and-icon logic as toggleAnswer1, applied to answer3 and question3.
     */
    private void toggleAnswer3(View view) {
        Drawable drawable;
        if (answer3.getVisibility() == View.VISIBLE) {
            answer3.setVisibility(View.GONE);
            drawable = getResources().getDrawable(R.drawable.faq_question);
        } else {
            answer3.setVisibility(View.VISIBLE);
            drawable = getResources().getDrawable(R.drawable.faq_question_show);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        question3.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Same flip-and-icon logic as toggleAnswer1, applied to answer4 and question4.
     */
    private void toggleAnswer4(View view) {
        Drawable drawable;
        if (answer4.getVisibility() == View.VISIBLE) {
            answer4.setVisibility(View.GONE);
            drawable = getResources().getDrawable(R.drawable.faq_question);
        } else {
            answer4.setVisibility(View.VISIBLE);
            drawable = getResources().getDrawable(R.drawable.faq_question_show);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        question4.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Same flip-and-icon logic as toggleAnswer1, applied to answer5 and question5.
     */
    private void toggleAnswer5(View view) {
        Drawable drawable;
        if (answer5.getVisibility() == View.VISIBLE) {
            answer5.setVisibility(View.GONE);
            drawable = getResources().getDrawable(R.drawable.faq_question);
        } else {
            answer5.setVisibility(View.VISIBLE);
            drawable = getResources().getDrawable(R.drawable.faq_question_show);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        question5.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Same flip-and-icon logic as toggleAnswer1, applied to answer6 and question6.
     */
    private void toggleAnswer6(View view) {
        Drawable drawable;
        if (answer6.getVisibility() == View.VISIBLE) {
            answer6.setVisibility(View.GONE);
            drawable = getResources().getDrawable(R.drawable.faq_question);
        } else {
            answer6.setVisibility(View.VISIBLE);
            drawable = getResources().getDrawable(R.drawable.faq_question_show);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        question6.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Its body is empty, so calling it between bindViews and setupViews changes nothing.
     */
    private void initExtras() {
    }

}

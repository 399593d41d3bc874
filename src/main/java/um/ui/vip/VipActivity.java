/*
 * Shows three subscription plans with fixed prices and lets the user pick one, keeping the choice
 * in selectedPlan as "1_month", "3_months" or "12_months". setupViews fills in the texts, selects
 * the three-month plan, then attaches the handlers. Each handler returns early if its plan is
 * already chosen; otherwise it gives the chosen card the selected background and the radio image
 * and resets the other two. Tapping a card and tapping its radio run identical code.
 */
package um.ui.vip;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unblock.proxy.unlimitedvpn.R;

import um.ui.base.BaseActivity;

public class VipActivity extends BaseActivity {
	
	private ImageView closeButton;
	private TextView purchaseButton;
	private RelativeLayout oneMonthLayout;
	private RelativeLayout threeMonthsLayout;
	private RelativeLayout oneYearLayout;
	private TextView oneMonthPlan;
	private TextView oneMonthPerMonth;
	private TextView threeMonthsPlan;
	private TextView threeMonthsPerMonth;
	private TextView threeMonthsTotalOld;
	private TextView threeMonthsTotal;
	private TextView oneYearPlan;
	private TextView oneYearPerMonth;
	private TextView oneYearTotalOld;
	private TextView oneYearTotal;
	private ImageView oneMonthRadio;
	private ImageView threeMonthsRadio;
	private ImageView oneYearRadio;
	
	/**
	 * Handlers call equals on this, so it must be set before any click, which setupViews does. The
	 * strings are compared exactly, so a new plan needs its own value in every handler.
	 */
	private String selectedPlan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);

		initViews();
		initExtras();
		setupViews();
	}
	
	private void initViews() {
		closeButton = findViewById(R.id.close);
		oneMonthLayout = findViewById(R.id.one_month);
		oneMonthPlan = findViewById(R.id.one_month_plan);
		oneMonthPerMonth = findViewById(R.id.one_mont_per_month);
		threeMonthsLayout = findViewById(R.id.three_months);
		threeMonthsPlan = findViewById(R.id.three_months_plan);
		threeMonthsPerMonth = findViewById(R.id.three_months_per_month);
		threeMonthsTotalOld = findViewById(R.id.three_months_in_total_old);
		threeMonthsTotal = findViewById(R.id.three_months_in_total);
		oneYearLayout = findViewById(R.id.one_year);
		oneYearPlan = findViewById(R.id.one_year_plan);
		oneYearPerMonth = findViewById(R.id.one_year_per_month);
		oneYearTotalOld = findViewById(R.id.one_year_in_total_old);
		oneYearTotal = findViewById(R.id.one_year_in_total);
		oneMonthRadio = findViewById(R.id.one_month_radio);
		threeMonthsRadio = findViewById(R.id.three_months_radio);
		oneYearRadio = findViewById(R.id.one_year_radio);
		purchaseButton = findViewById(R.id.purchase);
	}
	
	private void initExtras() {
		
	}
	
	private void onCloseClick(View view) {
		finish();
	}
	
	private void setupViews() {
		closeButton.setOnClickListener(this::onCloseClick);
		
		// The plan resource is formatted with the plan's month count (1, 3 or 12) and a fixed
		// second argument of 3.
		oneMonthPlan.setText(getString(R.string.plan, 1, 3));
		oneMonthPerMonth.setText(getString(R.string.per_month, "$ 11.99"));
		threeMonthsPlan.setText(getString(R.string.plan, 3, 3));
		// Per-month prices are the totals divided by the months and rounded: 19.99 / 3 ≈ 6.66 and
		// 49.99 / 12 ≈ 4.17.
		threeMonthsPerMonth.setText(getString(R.string.per_month, "$ 6.66"));
		threeMonthsTotalOld.setText(getString(R.string.in_total, "$71.94"));
		threeMonthsTotalOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置中划线样式
		threeMonthsTotal.setText(getString(R.string.in_total, "$19.99"));
		oneYearPlan.setText(getString(R.string.plan, 12, 3));
		oneYearPerMonth.setText(getString(R.string.per_month, "$ 4.17"));
		// The crossed-out yearly price is twelve one-month prices: 12 × 11.99 = 143.88.
		oneYearTotalOld.setText(getString(R.string.in_total, "$143.88"));
        oneYearTotalOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置中划线样式
		oneYearTotal.setText(getString(R.string.in_total, "$49.99"));
		
		//default,set 3 months plan selected
		oneMonthLayout.setBackgroundResource(R.drawable.bg_plan);
		threeMonthsLayout.setBackgroundResource(R.drawable.bg_plan_selected);
		oneYearLayout.setBackgroundResource(R.drawable.bg_plan);
		// Unselected radios get a transparent color resource as their image, so only the chosen
		// plan shows the radio foreground image.
		oneMonthRadio.setImageResource(R.color.transparent);
		threeMonthsRadio.setImageResource(R.drawable.ic_radio_fg);
		oneYearRadio.setImageResource(R.color.transparent);
		// This value must match the card drawn as selected above; otherwise the first tap on the
		// three-month card would return at its guard and redraw nothing.
		selectedPlan = "3_months";
		
		oneMonthLayout.setOnClickListener(this::onOneMonthClick);
		threeMonthsLayout.setOnClickListener(this::onThreeMonthsClick);
		oneYearLayout.setOnClickListener(this::onOneYearClick);
		oneMonthRadio.setOnClickListener(this::onOneMonthRadioClick);
		threeMonthsRadio.setOnClickListener(this::onThreeMonthsRadioClick);
		oneYearRadio.setOnClickListener(this::onOneYearRadioClick);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Example: with "3_months" chosen, tapping the one-month card selects it and clears the
	 * three-month card and radio. Tapping it again returns at the guard and redraws nothing.
	 */
	private void onOneMonthClick(View view) {
		if (selectedPlan.equals("1_month")) {
			return;
		}
		oneMonthLayout.setBackgroundResource(R.drawable.bg_plan_selected);
		threeMonthsLayout.setBackgroundResource(R.drawable.bg_plan);
		oneYearLayout.setBackgroundResource(R.drawable.bg_plan);
		oneMonthRadio.setImageResource(R.drawable.ic_radio_fg);
		threeMonthsRadio.setImageResource(R.color.transparent);
		oneYearRadio.setImageResource(R.color.transparent);
		selectedPlan = "1_month";
	}
	
	/**
	 * Same logic for the three-month card; because of the default selection, its first tap does
	 * nothing.
	 */
	private void onThreeMonthsClick(View view) {
		if (selectedPlan.equals("3_months")) {
			return;
		}
		oneMonthLayout.setBackgroundResource(R.drawable.bg_plan);
		threeMonthsLayout.setBackgroundResource(R.drawable.bg_plan_selected);
		oneYearLayout.setBackgroundResource(R.drawable.bg_plan);
		oneMonthRadio.setImageResource(R.color.transparent);
		threeMonthsRadio.setImageResource(R.drawable.ic_radio_fg);
		oneYearRadio.setImageResource(R.color.transparent);
		selectedPlan = "3_months";
	}
	
	/**
	 * Stores "12_months" for the yearly card, so the value names the month count, not "1_year".
	 */
	private void onOneYearClick(View view) {
		if (selectedPlan.equals("12_months")) {
			return;
		}
		oneMonthLayout.setBackgroundResource(R.drawable.bg_plan);
		threeMonthsLayout.setBackgroundResource(R.drawable.bg_plan);
		oneYearLayout.setBackgroundResource(R.drawable.bg_plan_selected);
		oneMonthRadio.setImageResource(R.color.transparent);
		threeMonthsRadio.setImageResource(R.color.transparent);
		oneYearRadio.setImageResource(R.drawable.ic_radio_fg);
		selectedPlan = "12_months";
	}
	
	/**
	 * Same body as onOneMonthClick, so tapping the radio or the card around it leaves identical
	 * state; a change to one must be made to both.
	 */
	private void onOneMonthRadioClick(View view) {
		if (selectedPlan.equals("1_month")) {
			return;
		}
		oneMonthLayout.setBackgroundResource(R.drawable.bg_plan_selected);
		threeMonthsLayout.setBackgroundResource(R.drawable.bg_plan);
		oneYearLayout.setBackgroundResource(R.drawable.bg_plan);
		oneMonthRadio.setImageResource(R.drawable.ic_radio_fg);
		threeMonthsRadio.setImageResource(R.color.transparent);
		oneYearRadio.setImageResource(R.color.transparent);
		selectedPlan = "1_month";
	}
	
	/**
	 * Radio twin of onThreeMonthsClick; keep the two bodies in step.
	 */
	private void onThreeMonthsRadioClick(View view) {
		if (selectedPlan.equals("3_months")) {
			return;
		}
		oneMonthLayout.setBackgroundResource(R.drawable.bg_plan);
		threeMonthsLayout.setBackgroundResource(R.drawable.bg_plan_selected);
		oneYearLayout.setBackgroundResource(R.drawable.bg_plan);
		oneMonthRadio.setImageResource(R.color.transparent);
		threeMonthsRadio.setImageResource(R.drawable.ic_radio_fg);
		oneYearRadio.setImageResource(R.color.transparent);
		selectedPlan = "3_months";
	}
	
	/**
	 * Radio twin of onOneYearClick, storing the same "12_months" value.
	 */
	private void onOneYearRadioClick(View view) {
		if (selectedPlan.equals("12_months")) {
			return;
		}
		oneMonthLayout.setBackgroundResource(R.drawable.bg_plan);
		threeMonthsLayout.setBackgroundResource(R.drawable.bg_plan);
		oneYearLayout.setBackgroundResource(R.drawable.bg_plan_selected);
		oneMonthRadio.setImageResource(R.color.transparent);
		threeMonthsRadio.setImageResource(R.color.transparent);
		oneYearRadio.setImageResource(R.drawable.ic_radio_fg);
		selectedPlan = "12_months";
	}
}

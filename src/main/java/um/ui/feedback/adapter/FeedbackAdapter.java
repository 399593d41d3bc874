/*
 * Feeds a RecyclerView with one checkbox row per string in the feedback_problem array and tracks
 * which rows are ticked. Tick state is kept twice: checkedStates by position, which each bind
 * reads to restore a box, and checkedItems in tick order, which getSelectedProblems joins into the
 * submitted text. After every tick change it tells the registered listener whether any box is
 * ticked.
 */
package um.ui.feedback.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.unblock.proxy.unlimitedvpn.R;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String[] problems;
    private Context context;
    private OnItemStateChangedListener itemStateListener;

    /**
     * Boxed Booleans, so the constructor fills every slot with false; a null slot would throw when
     * unboxed in onBindViewHolder or hasAnyChecked.
     */
    private Boolean[] checkedStates;
    /**
     * Problem strings in the order they were ticked; unticking removes the first equal string.
     */
    private List<String> checkedItems;

    public FeedbackAdapter(Context context) {
        this.context = context;
        problems = context.getResources().getStringArray(R.array.feedback_problem);
        checkedStates = new Boolean[this.problems.length];
        for (int i = 0; i < checkedStates.length; i++)
            checkedStates[i] = false;
        checkedItems = new ArrayList<>();
    }

    /**
     * Must be set before the user ticks anything, because onItemChecked calls it without a null
     * check.
     */
    public void setItemStateListener(OnItemStateChangedListener itemStateListener) {
        this.itemStateListener = itemStateListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.um_feedback_item_checkbox, null, false);
        return new FeedbackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FeedbackViewHolder viewHolder = (FeedbackViewHolder) holder;
        viewHolder.textView.setText(problems[position]);

        CheckBox checkBox = viewHolder.checkBox;
        checkBox.setContentDescription(problems[position]);
        // The tag holds the problem string, so onItemChecked can add or remove it without looking
        // it up by position.
        checkBox.setTag(problems[position]);
        // The listener is replaced on each bind. It is dropped while the tick is restored from
        // checkedStates, so a recycled view shows its own row's tick and untracks nothing.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checkedStates[position]);
        // position is captured at each bind, so the lambda writes to the slot this view currently
        // shows.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                onItemChecked(position, buttonView, isChecked));
    }

    private void onItemChecked(int position, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            checkedItems.add((String) buttonView.getTag());
            checkedStates[position] = true;
        } else {
            checkedItems.remove(buttonView.getTag());
            checkedStates[position] = false;
        }

        itemStateListener.onItemStateChanged(hasAnyChecked());
    }

    @Override
    public int getItemCount() {
        return problems.length;
    }

    /**
     * Each ticked item is followed by a newline, so ticking "A" then "B" gives "A\nB\n", and with
     * nothing ticked the result is empty.
     */
    public String getSelectedProblems() {
        StringBuilder buffer = new StringBuilder();
        for (String item : checkedItems) {
            buffer.append(item + "\n");
        }
        return buffer.toString();
    }

    /**
     * Returns true at the first ticked slot; with an empty problem array it returns false.
     */
    private boolean hasAnyChecked() {
        for (Boolean checked : checkedStates) {
            if (checked)
                return true;
        }
        return false;
    }

    /**
     * enabled is true when at least one row is ticked.
     */
    public interface OnItemStateChangedListener {
        void onItemStateChanged(boolean enabled);
    }
}

/*
 * Holds one feedback row's checkbox and label, looked up once when the row view is created so
 * FeedbackAdapter can rebind them through fields.
 */
package um.ui.feedback.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.unblock.proxy.unlimitedvpn.R;

class FeedbackViewHolder extends RecyclerView.ViewHolder {
    CheckBox checkBox;
    TextView textView;

    FeedbackViewHolder(View itemView) {
        super(itemView);
        checkBox = itemView.findViewById(R.id.checkbox_state);
        textView = itemView.findViewById(R.id.text);
    }
}

/*
 * Binds each HighlightLengthModel to a single text row and routes taps back to the hosting
 * MultipleLengthActivity. A row shows the model's name, in white and enabled when isEnabled is
 * true, and greyed out and disabled otherwise.
 */
package com.callelia.cycliqplus2.highlight;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.models.HighlightLengthModel;

import java.util.List;

public class MultipleLengthAdapter extends RecyclerView.Adapter<MultipleLengthAdapter.ViewHolder> {

    /**
     * Must be a MultipleLengthActivity, because the click handler casts it to that class.
     */
    private Context mContext;
    private List<HighlightLengthModel> lengthList;

    MultipleLengthAdapter(Context context, List<HighlightLengthModel> list) {
        mContext = context;
        lengthList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_highlight_length, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final HighlightLengthModel model = lengthList.get(position);
        holder.textView.setText(model.getName());
        // Both branches set the enabled state and colour explicitly, because a recycled holder
        // keeps whatever its previous row set.
        if (model.isEnabled()) {
            holder.textView.setEnabled(true);
            holder.textView.setTextColor(Color.WHITE);
        } else {
            holder.textView.setEnabled(false);
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.settings_disabled_text));
        }
        // The listener is attached to every row, but a disabled TextView does not perform clicks,
        // so only enabled lengths navigate. The seconds value comes from the model bound here, not
        // from a later position lookup.
        holder.textView.setOnClickListener(view -> ((MultipleLengthActivity) mContext).goToHighlightActivity(model.getSeconds()));
    }

    @Override
    public int getItemCount() {
        return lengthList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        ViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.item_length_text);
        }
    }


}

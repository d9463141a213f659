/*
 * Shows each HighlightLengthModel as a one-TextView row labelled with its name. Enabled entries
 * are drawn in white, and disabled ones are greyed and disabled. A tap calls goToHighlightActivity
 * with the model's seconds, which needs the context to be a MultipleLengthActivity.
 */
package com.callelia.cycliqplus2.ui.highlight;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.HighlightLengthModel;

import java.util.List;

public class MultipleLengthAdapter extends RecyclerView.Adapter<MultipleLengthAdapter.ViewHolder> {
    private Context mContext;
    private List<HighlightLengthModel> lengthList;

    /**
     * The context must be a MultipleLengthActivity, because the click handler casts to it.
     */
    MultipleLengthAdapter(Context context, List<HighlightLengthModel> lengthList) {
        mContext = context;
        this.lengthList = lengthList;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        ViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.item_length_text);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_highlight_length, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HighlightLengthModel model = lengthList.get(position);
        holder.textView.setText(model.getName());
        // Both branches set the enabled state and the colour, since a recycled holder may still
        // carry the previous row's state.
        if (model.isEnabled()) {
            holder.textView.setEnabled(true);
            holder.textView.setTextColor(Color.WHITE);
        }
        else {
            // A disabled view does not perform clicks, so only enabled lengths lead on to
            // generation.
            holder.textView.setEnabled(false);
            holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.settings_disabled_text));
        }
        // The model is captured per bind, so a recycled row always reports the seconds of the
        // entry it currently shows.
        holder.textView.setOnClickListener(view -> ((MultipleLengthActivity)mContext).goToHighlightActivity(model.getSeconds()));
    }

    @Override
    public int getItemCount() {
        return lengthList.size();
    }
}

/*
 * Shows each HighlightLengthModel as a text row, white when enabled and greyed out when not.
 * Tapping a row sends its seconds to HighlightLengthActivity.goToHighlightActivity. The row count
 * and order follow the list passed to the constructor.
 */
package com.callelia.cycliqplus2.highlight;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.HighlightLengthModel;

import java.util.List;

public class HighlightLengthAdapter extends RecyclerView.Adapter<HighlightLengthAdapter.ViewHolder> {

    private Context mContext;
    private List<HighlightLengthModel> lengthList;

    HighlightLengthAdapter(Context context, List<HighlightLengthModel> list) {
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
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HighlightLengthModel model = lengthList.get(position);
        holder.textView.setText(model.getName());

        // A disabled TextView does not fire its click listener on tap, so only enabled lengths can
        // be chosen.
        if(model.isEnabled()){
            holder.textView.setEnabled(true);
            holder.textView.setTextColor(Color.WHITE);
        } else {
            holder.textView.setEnabled(false);
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.settings_disabled_text));
        }

        // The cast requires the adapter to be built with a HighlightLengthActivity as its context;
        // any other context throws ClassCastException on tap.
        holder.textView.setOnClickListener(view -> ((HighlightLengthActivity) mContext).goToHighlightActivity(
                model.getSeconds()));
    }

    @Override
    public int getItemCount() {
        return lengthList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_length_text);
        }
    }
}

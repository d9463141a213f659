/*
 * Backs the expandable FAQ list in FaqDetailsActivity with question and answer rows and supports
 * text search. It keeps two lists: faqModels, which is the same list handed to ArrayAdapter and
 * the one rows are read from, and faqList, a full copy taken at construction. filter rebuilds
 * faqModels from that copy and notifies the list. Each row's tutorial link calls back into the
 * owning activity.
 */
package com.callelia.cycliqplus2.faq;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.models.FaqModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FaqAdapter extends ArrayAdapter<FaqModel> {

    private Context ctx;
    private int resourceId;
    private List<FaqModel> faqModels;
    /**
     * Unfiltered snapshot. filter reads from it, so a narrow search never loses items for later
     * searches.
     */
    private List<FaqModel> faqList;
    private FaqDetailsActivity faqDetailsActivity;

    FaqAdapter(FaqDetailsActivity faqDetailsActivity, Context ctx, int resourceId, List<FaqModel> models) {
        super(ctx, resourceId, models);
        this.faqDetailsActivity = faqDetailsActivity;
        this.ctx = ctx;
        this.resourceId = resourceId;
        this.faqModels = models;
        this.faqList = new ArrayList<>();
        this.faqList.addAll(faqModels);
    }

    @Override
    public int getCount() {
        return faqModels.size();
    }

    @Override
    public FaqModel getItem(int position) {
        return faqModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A fresh Holder is made on every call, but it is only kept when a new row is inflated;
        // recycled rows reuse the one stored in their tag.
        Holder holder = new Holder();
        View rowView = convertView;

        if (rowView == null) {
            rowView = LayoutInflater.from(ctx).inflate(resourceId, null);
            holder.question = rowView.findViewById(R.id.expandable_toggle_button);
            holder.answer = rowView.findViewById(R.id.answer);
            // LinkMovementMethod makes the links inside the HTML answer text clickable.
            holder.answer.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tutorialLink = rowView.findViewById(R.id.faq_tutorial);
            rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }
        FaqModel model = faqModels.get(position);
        holder.question.setText(model.getQuestion());
        holder.answer.setText(Html.fromHtml(model.getAnswer()));
        holder.tutorialLink.setVisibility(model.isWithTutorialLink() ? View.VISIBLE : View.GONE);
        // The listener is set on every bind, which replaces any earlier one on a recycled row.
        holder.tutorialLink.setOnClickListener(v -> faqDetailsActivity.navigateToTutorial());
        return rowView;
    }

    /**
     * Matching is a case-insensitive substring test against the question or the answer. For
     * example, "Battery" becomes "battery" and keeps any item whose answer contains "battery
     * life". An empty query restores every item. The answer is searched as stored, before HTML
     * rendering.
     */
    void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        faqModels.clear();
        if (charText.length() == 0) {
            faqModels.addAll(faqList);
        } else {
            for (FaqModel model : faqList) {
                if (model.getAnswer().toLowerCase(Locale.getDefault()).contains(charText) ||
                        model.getQuestion().toLowerCase(Locale.getDefault()).contains(charText)) {
                    faqModels.add(model);
                }
            }
        }
        notifyDataSetChanged();
    }

    private class Holder {
        TextView question;
        TextView answer;
        TextView tutorialLink;
    }
}

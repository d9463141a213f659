/*
 * An ArrayAdapter that feeds FAQ rows to the expandable list in FaqDetailsActivity and filters
 * them by a search string. It holds two lists: faqModels is the caller's list, shared with
 * ArrayAdapter and shown on screen, and faqList is a copy of every entry taken at construction.
 * filter rebuilds faqModels from that copy and notifies the list. Each row shows the question, the
 * answer rendered from HTML with clickable links, and an optional tutorial link that calls back
 * into the activity.
 */
package com.callelia.cycliqplus2.ui.faq;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.FaqModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FaqAdapter extends ArrayAdapter<FaqModel> {

    private Context ctx;
    private int resourceId;
    /**
     * The same list object handed to super, so clearing or adding to it in filter changes what the
     * ArrayAdapter, getCount and getItem see.
     */
    private List<FaqModel> faqModels;
    /**
     * Full set of entries; filter reads it but never changes it, so an empty query can always
     * restore everything.
     */
    private List<FaqModel> faqList;
    private FaqDetailsActivity faqDetailsActivity;

    FaqAdapter(FaqDetailsActivity faqDetailsActivity, Context context, int layoutResourceId, List<FaqModel> faqModels) {
        super(context, layoutResourceId, faqModels);
        this.faqDetailsActivity = faqDetailsActivity;
        this.ctx = context;
        resourceId = layoutResourceId;
        this.faqModels = faqModels;

        faqList = new ArrayList<>();
        faqList.addAll(faqModels);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an entry's id changes when filtering moves it.
        return position;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(ctx);
            // Holder views are looked up only once per inflated row and then reused through the
            // view tag.
            convertView = layoutInflater.inflate(resourceId, null);

            holder.question = convertView.findViewById(R.id.expandable_toggle_button);
            holder.answer = convertView.findViewById(R.id.answer);
            // Without a LinkMovementMethod, links inside the HTML answer would render but not
            // respond to taps.
            holder.answer.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tutorialLink = convertView.findViewById(R.id.faq_tutorial);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final FaqModel faqModel = faqModels.get(position);

        //Set text for TextView
        holder.question.setText(faqModel.getQuestion());
        holder.answer.setText(Html.fromHtml(faqModel.getAnswer()));
        // Visibility and the click listener are set on every bind because rows are recycled; a row
        // reused from one with a link would otherwise keep it.
        holder.tutorialLink.setVisibility(faqModel.isWithTutorialLink() ? View.VISIBLE : View.GONE);
        holder.tutorialLink.setOnClickListener(v -> faqDetailsActivity.navigateToTutorial());

        return convertView;
    }

    void filter(String charText) {
        // Query and entries are both lowercased with the default locale, so "BATTERY" matches
        // "battery".
        charText = charText.toLowerCase(Locale.getDefault());
        faqModels.clear();
        // An empty query puts back every entry in its original order.
        if (charText.length() == 0) {
            faqModels.addAll(faqList);
        } else {
            for (FaqModel faq : faqList) {
                // Matching runs on the raw answer string before HTML rendering, so text inside
                // tags also counts as a match.
                if (faq.getAnswer().toLowerCase(Locale.getDefault()).contains(charText) || faq.getQuestion().toLowerCase(Locale.getDefault()).contains(charText)) {
                    faqModels.add(faq);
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

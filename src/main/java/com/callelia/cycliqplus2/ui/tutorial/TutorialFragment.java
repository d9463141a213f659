/*
 * Fills one tutorial page from its arguments: onCreateView finds the device label, image, title
 * and message views, reads "deviceId" and "page" from the bundle set by
 * TutorialActivity.getFragment, then refresh sets all four views for that pair. Ids 4, 5 and 6
 * share their page 0 and page 1 texts and differ on page 2, while id 3 uses its own three reset
 * texts.
 */
package com.callelia.cycliqplus2.ui.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.callelia.cycliqplus2.R;

public class TutorialFragment extends Fragment {

    private ImageView imageView;
    private TextView deviceTextView;
    private TextView titleTextView;
    private TextView messageTextView;
    /**
     * Copied from the arguments in onCreateView and fixed for the life of this page.
     */
    private int deviceId;
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        deviceTextView = view.findViewById(R.id.tutorial_list_item_device);
        imageView = view.findViewById(R.id.tutorial_list_item_image);
        titleTextView = view.findViewById(R.id.tutorial_list_item_title);
        messageTextView = view.findViewById(R.id.tutorial_list_item_msg);

        Bundle args = getArguments();
        // getInt returns 0 for an absent key, which would select the first page.
        deviceId = args.getInt("deviceId");
        page = args.getInt("page");
        // refresh writes to the four view fields, so it can only run after they are looked up
        // above.
        refresh();
        return view;
    }

    /**
     * Chooses content by device id first, then by page index 0 to 2. An id other than 3, 4, 5 or
     * 6, or a page outside 0 to 2, leaves the affected views as inflated from the layout. Example:
     * deviceId 4 with page 2 sets the fly6ce label, the tutorial_fly6ce_2 image and the fly6ce
     * master reset message.
     */
    private void refresh() {
        if (deviceId == 5) {
            deviceTextView.setText(getString(R.string.fly12ce));

            switch (page) {
                case 0:
                    imageView.setImageResource(R.drawable.tutorial_fly12ce_1);
                    titleTextView.setText(getString(R.string.power_on_title));
                    messageTextView.setText(getString(R.string.power_on_msg));
                    break;
                case 1:
                    // Page 1 uses the same tutorial_reset_ble image and ble_con texts for ids 4, 5
                    // and 6.
                    imageView.setImageResource(R.drawable.tutorial_reset_ble);
                    titleTextView.setText(getString(R.string.ble_con_title));
                    messageTextView.setText(getString(R.string.ble_con_msg));
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.tutorial_fly12ce_2);
                    titleTextView.setText(getString(R.string.master_reset_title));
                    messageTextView.setText(getString(R.string.master_reset_msg_fly12ce));
                    break;
                default:
                    break;
            }
        } else if (deviceId == 4) {
            deviceTextView.setText(getString(R.string.fly6ce));

            switch (page) {
                case 0:
                    imageView.setImageResource(R.drawable.tutorial_fly6ce_1);
                    titleTextView.setText(getString(R.string.power_on_title));
                    messageTextView.setText(getString(R.string.power_on_msg));
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.tutorial_reset_ble);
                    titleTextView.setText(getString(R.string.ble_con_title));
                    messageTextView.setText(getString(R.string.ble_con_msg));
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.tutorial_fly6ce_2);
                    titleTextView.setText(getString(R.string.master_reset_title));
                    messageTextView.setText(getString(R.string.master_reset_msg_fly6ce));
                    break;
                default:
                    break;
            }
        } else if (deviceId == 3) {
            deviceTextView.setText(getString(R.string.fly12));

            switch (page) {
                case 0:
                    imageView.setImageResource(R.drawable.tutorial_fly12_1);
                    titleTextView.setText(getString(R.string.reset_one_title));
                    messageTextView.setText(getString(R.string.reset_one_text));
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.tutorial_fly12_2);
                    titleTextView.setText(getString(R.string.reset_two_title));
                    messageTextView.setText(getString(R.string.reset_two_text));
                    break;
                case 2:
                    // Page 2 for id 3 reuses the page 0 image with the third reset texts.
                    imageView.setImageResource(R.drawable.tutorial_fly12_1);
                    titleTextView.setText(getString(R.string.reset_three_title));
                    messageTextView.setText(getString(R.string.reset_three_text));
                    break;
            }
        } else if (deviceId == 6) {
            deviceTextView.setText(getString(R.string.fly6ce3));

            switch (page) {
                case 0:
                    imageView.setImageResource(R.drawable.tutorial_6ce03_1);
                    titleTextView.setText(getString(R.string.power_on_title));
                    messageTextView.setText(getString(R.string.power_on_msg));
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.tutorial_reset_ble);
                    titleTextView.setText(getString(R.string.ble_con_title));
                    messageTextView.setText(getString(R.string.ble_con_msg));
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.tutorial_6ce03_3);
                    titleTextView.setText(getString(R.string.master_reset_title));
                    messageTextView.setText(getString(R.string.master_reset_msg_fly6ce03));
                    break;
            }
        }
    }
}

/*
 * Renders one tutorial page. onCreateView inflates the page layout, reads the device id and page
 * index from the fragment arguments that TutorialActivity.getFragment sets, and calls refresh to
 * fill in the device name, image, title and message. Devices 3 to 5 have three pages each, while
 * devices 1 and 2 show one fixed page whatever the index.
 */
package com.callelia.cycliqplus2.tutorial;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;

public class TutorialFragment extends Fragment {
    private TextView deviceTextView;
    private ImageView imageView;
    private TextView titleTextView;
    private TextView messageTextView;
    /**
     * Both are read from the arguments rather than set directly, so they come back when the system
     * re-creates the fragment with its saved arguments.
     */
    private int deviceId;
    private int page;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_tutorial,container,false);
        deviceTextView=view.findViewById(R.id.tutorial_list_item_device);
        imageView=view.findViewById(R.id.tutorial_list_item_image);
        titleTextView=view.findViewById(R.id.tutorial_list_item_title);
        messageTextView= view.findViewById(R.id.tutorial_list_item_msg);

        // Assumes the fragment was created with arguments holding both keys; getArguments returns
        // null for a fragment built without setArguments, and a missing key reads as 0.
        Bundle bundle= getArguments();
        deviceId=bundle.getInt("deviceId");
        page=bundle.getInt("page");
        // Runs after the four views are found, since refresh writes into them.
        refresh();
        return view;
    }

    /**
     * Public, but it must only be called after onCreateView has assigned the views. For ids 3 to 5
     * a page outside 0 to 2 sets only the device name; an id outside 1 to 5 sets nothing.
     */
    public void refresh(){
        // Checks ids from 5 down; each branch sets the device name first and then the page
        // content.
        if(deviceId==5){
            deviceTextView.setText(getString(R.string.fly12ce));
            switch (page){
                case 0:
                    imageView.setImageResource(R.drawable.tutorial_fly12ce_1);
                    titleTextView.setText(getString(R.string.power_on_title));
                    messageTextView.setText(getString(R.string.power_on_msg));
                    break;
                // Page 1 uses the same image and texts for ids 5 and 4; only pages 0 and 2 differ
                // by device.
                case 1:
                    imageView.setImageResource(R.drawable.tutorial_reset_ble);
                    titleTextView.setText(getString(R.string.ble_con_title));
                    messageTextView.setText(getString(R.string.ble_con_msg));
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.tutorial_fly12ce_2);
                    titleTextView.setText(getString(R.string.master_reset_title));
                    messageTextView.setText(getString(R.string.master_reset_msg_fly12ce));
                    break;
            }
        }else if(deviceId==4){
            deviceTextView.setText(getString(R.string.fly6ce));
            switch (page){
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
            }
        }else if(deviceId==3){
            deviceTextView.setText(getString(R.string.fly12));
            switch (page){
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
                    // Page 2 for id 3 reuses the page 0 image with its own title and text.
                    imageView.setImageResource(R.drawable.tutorial_fly12_1);
                    titleTextView.setText(getString(R.string.reset_three_title));
                    messageTextView.setText(getString(R.string.reset_three_text));
                    break;
            }
        }
        else if(deviceId==2){
            deviceTextView.setText(getString(R.string.fly6v));
            imageView.setImageResource(R.drawable.fly6_side);
            titleTextView.setText(getString(R.string.no_bluetooth));
            messageTextView.setText(getString(R.string.no_bluetooth_msg_fly6v));
        }
        else if(deviceId==1){
            deviceTextView.setText(getString(R.string.fly6));
            imageView.setImageResource(R.drawable.fly6_front);
            titleTextView.setText(getString(R.string.no_bluetooth));
            messageTextView.setText(getString(R.string.no_bluetooth_msg_fly6));
        }
    }
}

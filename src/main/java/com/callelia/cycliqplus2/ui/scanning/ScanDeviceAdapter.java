/*
 * Renders a list of BluetoothDeviceModel entries and passes every user action back to
 * ScanningActivity: connect, offline handling, delete confirmation and removal of entries that
 * have no type. Each bind tags the row view with its status. RecyclerItemTouchHelper reads that
 * tag to allow swipes, and the click handlers read it to choose an action. Binding a Fly6CE or
 * Fly12 entry also unpairs the phone from a bonded device with the same MAC address. updateViews
 * resets the entry animation and redraws every row.
 */
package com.callelia.cycliqplus2.ui.scanning;

import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.utils.MobileUtils;
import com.callelia.cycliqplus2.utils.Values;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;

import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class ScanDeviceAdapter extends RecyclerView.Adapter<ScanDeviceAdapter.ViewHolder> {

  /**
   * Starts at -1 so that position 0 animates on the first bind.
   */
  private int lastPosition = -1;
  private final ScanningActivity mActivity;
  private final List<BluetoothDeviceModel> mDeviceList;

  ScanDeviceAdapter(ScanningActivity activity, List<BluetoothDeviceModel> deviceList) {
    mActivity = activity;
    mDeviceList = deviceList;
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scanning_swipe, parent, false);
    return new ViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
    Timber.i("Running onBindViewHolder()...");

    BluetoothDeviceModel bluetoothDeviceModel = mDeviceList.get(position);

    Timber.d("name: " + bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothDeviceName() +
        " - " + bluetoothDeviceModel.getBluetoothDeviceType());

    Timber.d("model.getBluetoothDeviceInfo().getBluetoothDeviceName(): %s",
        bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothDeviceName());
    Timber.d("model.getBluetoothDeviceType().name(): %s",
        bluetoothDeviceModel.getBluetoothDeviceType());

    /* Name String */
    String name = bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothDeviceName();
    // An empty name falls back to the enum constant's name. For example, a Fly12 entry with an
    // empty name shows "Fly12".
    if(name.isEmpty()) {
      name = bluetoothDeviceModel.getBluetoothDeviceType().name();
    }

    /* Set Values */
    viewHolder.imageView.setImageResource(Values.getImageResource(bluetoothDeviceModel.getBluetoothDeviceType()));
    viewHolder.nameTextView.setText(name);
    // Holders are recycled, so the defaults are restored before the status branch. Without this, a
    // row reused from an offline entry would keep its disabled connect text and its offline label.
    viewHolder.statusTextView.setText(mActivity.getString(R.string.detected));
    viewHolder.connectTextView.setEnabled(true);
    viewHolder.layout.setBackground(new ColorDrawable(0x0B1026));
    viewHolder.layout.setBackground(ContextCompat.getDrawable(mActivity,R.drawable.bg_color));

    Timber.tag("Devices ").d( bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothDeviceName()+" "+
        bluetoothDeviceModel.getBluetoothDeviceInfo() + " "+bluetoothDeviceModel.getBluetoothDeviceType());

    // Each branch sets exactly one of the three tags "Online", "Offline" or "Detected". The swipe
    // helper and the click listeners below depend on that tag.
    if (bluetoothDeviceModel.getBluetoothStatus().equals(BluetoothDeviceModel.BluetoothStatus.Online)) {
      viewHolder.statusTextView.setText(mActivity.getString(R.string.online));
      viewHolder.itemView.setTag("Online");
      Timber.i("device is online");
    } else if (bluetoothDeviceModel.getBluetoothStatus().equals(BluetoothDeviceModel.BluetoothStatus.Offline)) {
      viewHolder.statusTextView.setText(mActivity.getString(R.string.offline));
      viewHolder.connectTextView.setEnabled(false);
      viewHolder.itemView.setTag("Offline");
      Timber.i("device is offline");
    } else {
      viewHolder.itemView.setTag("Detected");
      Timber.i("new device is detected");
    }

    /* Unpair Fly6 CE / Fly12 if the phone has it paired */
    if ((bluetoothDeviceModel.getBluetoothDeviceType() == BluetoothDeviceType.Fly6CE) || (bluetoothDeviceModel.getBluetoothDeviceType() == BluetoothDeviceType.Fly12)) {
      // The flag only chooses whether to log that no unpairing was needed.
      boolean bluetoothPairedDeviceFound = false;

      if (bluetoothDeviceModel.getBluetoothDeviceType() == BluetoothDeviceType.Fly6CE) {
        Timber.i("Fly6 CE detected, attempt to unpair it");
      }

      if (bluetoothDeviceModel.getBluetoothDeviceType() == BluetoothDeviceType.Fly12) {
        Timber.i("Fly12 detected, attempt to unpair it");
      }

      // get list of paired devices and iterate through them
      Set<BluetoothDevice> pairedDevices = MobileUtils.getBluetoothPairedDevices();
      Timber.d("pairedDevices: " + pairedDevices);
      // An empty set skips the comparison, and in that case nothing is logged about unpairing.
      if (pairedDevices.size() > 0) {
        Timber.d("pairedDevices is not empty");
        // there are paired devices. Compare the address of each paired device.
        for (BluetoothDevice device : pairedDevices) {
          Timber.d("device.getAddress(): " + device.getAddress());
          Timber.d("model.getBluetoothDeviceInfo().getBluetoothMacAddress(): "
              + bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothMacAddress());
          // The MAC addresses are compared as strings, and the loop stops at the first match, so
          // at most one device is unpaired. This runs on every bind, so rebinding a row repeats
          // the scan of paired devices.
          if (bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothMacAddress().equals(device.getAddress())) {
            Timber.i("pairedDevices contains our Fly device");
            Timber.i("Attempt to unpair...");
            MobileUtils.unpairBluetoothDevice(device);
            bluetoothPairedDeviceFound = true;
            break;
          }
        }
        if (bluetoothPairedDeviceFound == false) {
          Timber.i("No need to unpair");
        }
      }
    }

    // A model without a type is handed to the activity to remove from the list.
    if (bluetoothDeviceModel.getBluetoothDeviceType() == null) {
      mActivity.deleteNullDevice(bluetoothDeviceModel);
    }

    /* Listeners */
      viewHolder.connectTextView.setOnClickListener(v -> {
        // Rows that are not offline go on to the main screen, and offline rows are passed to
        // offlineDevice.
        if (viewHolder.itemView.getTag() != "Offline") {
          mActivity.navigateToMainActivity(bluetoothDeviceModel);
        } else {
          mActivity.offlineDevice(bluetoothDeviceModel);
        }
      });

    // On a row tap that is not offline, the foreground is tinted with the pressed colour before
    // navigating. For an offline row, a type-specific toast is shown for Fly6GEN3, Fly6CE or
    // Fly12, with no toast for other types, and then offlineDevice is called in every offline
    // case.
    viewHolder.layout.setOnClickListener(v -> {
      if (viewHolder.itemView.getTag() != "Offline") {
        viewHolder.viewForeground.setBackgroundResource(R.color.connect_pressed);
        mActivity.navigateToMainActivity(bluetoothDeviceModel);
      } else {
        if (bluetoothDeviceModel.getBluetoothDeviceType() == BluetoothDeviceType.Fly6GEN3) {
          Toast.makeText(mActivity, mActivity.getString(R.string.dialog_turn_on_gen3), Toast.LENGTH_LONG).show();
        } else if (bluetoothDeviceModel.getBluetoothDeviceType() == BluetoothDeviceType.Fly6CE) {
          Toast.makeText(mActivity, mActivity.getString(R.string.dialog_unpair_fly6ce), Toast.LENGTH_LONG).show();
        } else if (bluetoothDeviceModel.getBluetoothDeviceType() == BluetoothDeviceType.Fly12) {
          Toast.makeText(mActivity, mActivity.getString(R.string.dialog_unpair_fly12), Toast.LENGTH_LONG).show();
        }
        mActivity.offlineDevice(bluetoothDeviceModel);
      }
    });

    // The long press is consumed, and a delete is offered, only when the status is not Detected.
    // Returning false for detected rows leaves the event unhandled.
    viewHolder.layout.setOnLongClickListener(v -> {
      if (bluetoothDeviceModel.getBluetoothStatus() != BluetoothDeviceModel.BluetoothStatus.Detected) {
        mActivity.confirmDelete(bluetoothDeviceModel);
        return true;
      } else {
        return false;
      }
    });

    setAnimation(viewHolder.layout, position);
  }

  /**
   * Same fade-in as the device selection list: position 3 waits 300 ms, then fades in over 200 ms,
   * and only positions above lastPosition animate.
   */
  private void setAnimation(View cardViewitem, int position) {
    if (position > lastPosition) {
      cardViewitem.animate().cancel();
      cardViewitem.setTranslationY(0);
      cardViewitem.setAlpha(0);
      cardViewitem.animate().alpha(1.0f).translationX(0).setDuration(200).setStartDelay(100 * position);
      lastPosition = position;
    }
  }

  @Override
  public int getItemCount() {
    return mDeviceList.size();
  }

  static class ViewHolder extends RecyclerView.ViewHolder {

    private final LinearLayout layout;
    private final ImageView imageView;
    private final TextView nameTextView;
    private final TextView statusTextView;
    private final TextView connectTextView;

    /**
     * These two fields are package-visible because RecyclerItemTouchHelper reads viewForeground to
     * move only that layer during a swipe.
     */
    RelativeLayout viewBackground;
    RelativeLayout viewForeground;

    ViewHolder(View view) {
      super(view);
      this.layout = view.findViewById(R.id.adapter_search_layout);
      this.imageView = view.findViewById(R.id.adapter_search_icon);
      this.nameTextView = view.findViewById(R.id.adapter_search_name);
      this.statusTextView = view.findViewById(R.id.adapter_search_status);
      this.connectTextView = view.findViewById(R.id.adapter_search_connect);

      this.viewBackground = view.findViewById(R.id.view_background);
      this.viewForeground = view.findViewById(R.id.view_foreground);
    }
  }

  /**
   * Resetting lastPosition makes every row replay the fade-in. notifyDataSetChanged rebinds the
   * visible rows, which also refreshes their tags and reruns the unpairing check for Fly6CE and
   * Fly12 entries.
   */
  public void updateViews() {
    lastPosition = -1;
    notifyDataSetChanged();
  }

}

/*
 * Adapts ItemTouchHelper swipes to rows of ScanDeviceAdapter. Only rows tagged "Online" or
 * "Offline" may be swiped. A finished swipe is forwarded, with the row's adapter position, to a
 * RecyclerItemTouchHelperListener. The selection, drawing and clear callbacks hand the row's
 * viewForeground to the default UI helper, so only the foreground layer moves and the background
 * layer underneath shows through. Every callback casts the holder to ScanDeviceAdapter.ViewHolder,
 * so this callback must only be attached to that adapter's list.
 */
package com.callelia.cycliqplus2.ui.scanning;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

  private RecyclerItemTouchHelperListener listener;

  RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
    super(dragDirs, swipeDirs);
    this.listener = listener;
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    return true;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is no longer tied
    // to an adapter item, so the listener has to cope with -1.
    listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
  }

  @Override
  public int convertToAbsoluteDirection(int flags, int layoutDirection) {
    return super.convertToAbsoluteDirection(flags, layoutDirection);
  }

  @Override
  public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // The tags are set in ScanDeviceAdapter.onBindViewHolder. A row tagged "Detected" gets 0,
    // which disables swiping for it. Every bound row must carry a tag, because getTag() is
    // dereferenced here.
    if (viewHolder.itemView.getTag().equals("Online") || (viewHolder.itemView.getTag().equals("Offline"))) {
      return super.getSwipeDirs(recyclerView, viewHolder);
    }
    return 0;
  }

  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    // ItemTouchHelper passes null when a swipe or drag ends, so there is no foreground view to
    // mark then.
    if (viewHolder != null) {
      final View foregroundView = ((ScanDeviceAdapter.ViewHolder) viewHolder).viewForeground;
      getDefaultUIUtil().onSelected(foregroundView);
    }
  }

  @Override
  public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    final View foregroundView = ((ScanDeviceAdapter.ViewHolder) viewHolder).viewForeground;
    getDefaultUIUtil().onDraw(canvas, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
  }

  @Override
  public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    final View foregroundView = ((ScanDeviceAdapter.ViewHolder) viewHolder).viewForeground;
    getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
  }

  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    final View foregroundView = ((ScanDeviceAdapter.ViewHolder) viewHolder).viewForeground;
    getDefaultUIUtil().clearView(foregroundView);
  }

  public interface RecyclerItemTouchHelperListener {
    void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
  }

}

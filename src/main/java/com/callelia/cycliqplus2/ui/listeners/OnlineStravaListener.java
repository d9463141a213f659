/*
 * Callbacks for an online lookup: success with an AvatarItem, plain failure, a noStrava case, or
 * an error message.
 */
package com.callelia.cycliqplus2.ui.listeners;

import com.callelia.cycliqplus2.data.model.AvatarItem;

public interface OnlineStravaListener {
    void onSuccess(AvatarItem avatarItem);

    void onFail();

    void noStrava();

    void errorMessage(String message);
}

/*
 * Callback returning an AvatarItem on success, or signalling failure or the noStrava case.
 */
package com.callelia.cycliqplus2.listeners;

import com.callelia.cycliqplus2.models.AvatarItem;

public interface OnlineStravaListener {
    void onSuccess(AvatarItem avatarItem);

    void onFail();

    void noStrava();
}

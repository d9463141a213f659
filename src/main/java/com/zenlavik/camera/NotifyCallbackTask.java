package com.zenlavik.camera;

import java.util.HashMap;

/**
 * Runnable that hands one camera notification to every camera listener, in list order.
 */
class NotifyCallbackTask implements Runnable {
    final RemoteCamera camera;
    final HashMap map;

    NotifyCallbackTask(RemoteCamera camera, HashMap map) {
        this.camera = camera;
        this.map = map;
    }

    @Override
    public void run() {
        for (int round = 0; round < camera.listeners.size(); round++)
            ((OnRemoteCameraListener) camera.listeners.get(round)).onNotification(map);
    }
}

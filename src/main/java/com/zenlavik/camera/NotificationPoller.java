/*
 * Polls the camera for notifications every half second until the service reports disconnection,
 * then clears the service's listening flag.
 */
package com.zenlavik.camera;

import java.util.HashMap;

class NotificationPoller implements Runnable {

    final AmbaCameraControl service;

    NotificationPoller(AmbaCameraControl service) {
        this.service = service;
    }

    @Override
    public void run() {
        while (!service.disconnected) {
            HashMap<String, Object> result;
            // Request again at once while the camera answers with an empty notification
            do {
                result = service.sendRequest("Notification", false);
            } while (result != null && result.size() == 0);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        service.listening = false;
    }

}

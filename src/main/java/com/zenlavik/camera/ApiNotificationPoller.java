/*
 * Loops on its own thread, reading "Notification" replies from an AmbaControl until that owner's
 * disconnected flag is set, then clears the owner's pollerStarted flag; here the replies are only
 * checked for being empty.
 */
package com.zenlavik.camera;

import java.util.HashMap;

class ApiNotificationPoller implements Runnable
{
    final AmbaControl owner;

    ApiNotificationPoller(final AmbaControl owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        while (!this.owner.disconnected) {
            HashMap readResponse;
            // read again right away while the response is empty
            do {
                readResponse = this.owner.readResponse("Notification", false);
            } while (readResponse != null && readResponse.size() == 0);
            try {
                Thread.sleep(500L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        this.owner.pollerStarted = false;
    }
}

/* Stand-in for the Facebook SDK (com.facebook.share.Sharer): names the result type of a share. */
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}

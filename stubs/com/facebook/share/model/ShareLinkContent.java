/* Stand-in for the Facebook SDK (com.facebook.share.model.ShareLinkContent): only its class is asked about (ShareDialog.canShow). */
package com.facebook.share.model;

public class ShareLinkContent {
}

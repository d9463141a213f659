/* Stand-in for the Facebook SDK (com.facebook.share.model.ShareVideoContent): a video post with its hashtag. */
package com.facebook.share.model;

/**
 * Unlike the SDK class, it has no getters, so video and hashtag stay unread.
 */
public class ShareVideoContent {

    private final ShareVideo video;
    private final ShareHashtag shareHashtag;

    private ShareVideoContent(ShareVideo video, ShareHashtag shareHashtag) {
        this.video = video;
        this.shareHashtag = shareHashtag;
    }

    public static class Builder {
        private ShareVideo video;
        private ShareHashtag shareHashtag;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(video, shareHashtag);
        }
    }
}

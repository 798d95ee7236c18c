/*
 * Callback that carries one post's upload fields, poll details included, all as separate strings.
 */
package com.torritra.interfaces;

public interface UploadMediaMessage {
    void uploadMediaData(String uploadId, String info, String mediaPath, String url, String title, String desc,
                         String videoId, String videoSubType, String feedType, String uploadStatus,
                         String pollQuestion, String pollStartMilli, String pollEndMilli,
                         String options, String isOther, String pollType);
}
